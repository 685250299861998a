/*
 * Draws a bar chart of sound energy in 8 or 24 frequency bands and, with 24 bands, the frequency
 * of the strongest bin. setFreqSeries folds a bin array into per-band sums of squares, tracks a
 * smoothed peak frequency and picks a rounded y scale; onDraw and changeBands use the same fields
 * under one fair lock. onSizeChanged must run first: it lays out the plot area, reads FFT order
 * and sample rate from MainActivity and selects 8 bands; until then mMaxBands is 0, so updates and
 * drawing are skipped.
 */
package com.lordavio.dbmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FreqView extends View implements MyGestureDetector.EventListener{
    static String TAG = "FreqView";

    /**
     * Arrays are sized for 24 bands; only the first mMaxBands entries are recomputed, and
     * changeBands zeroes the rest.
     */
    int mMaxBands = 0;
    static final int MAX_BANDS = 24;
    static final int MAX_BANDS_0 = 8;
    static final int MAX_BANDS_1 = 24;
    private final Lock mMutex = new ReentrantLock(true);


    public float[] mFreqX = new float[MAX_BANDS];
    double[] mFreqSpect = new double[MAX_BANDS];

    public float mFreqBarW;
    public float mFreqY0;
    public float mFreqY1;
    /**
     * Full-height value of the bar scale; findYmaxScale keeps it at 1e5 or more, so the divisor in
     * onDraw is never zero.
     */
    double mMaxFreqSpect = 1;
    float mMaxFreq = 0;

    int mFftOrder = 4096;
    int mSampleRate = 48000;
    boolean mModeChanged = true;

    protected Paint mPaintBar;
    TextPaint mPaintText;
    Point mTextPos;
    RectF mPhyRect = new RectF(0, 0, 100, 100);

    private MyGestureDetector mDetector;
    int mAvgCount = 0;

    /**
     * Upper band edges in Hz; changeBands reads all but the last entry of each table, because the
     * top band always runs to mFftOrder.
     */
    final double[] mBandUpper8 =  {44.19, 88.39, 176.78, 353.55, 707.11, 1414.21, 2828.43, 24000};

    final double[] mBandUpper24 =
            {27.84, 35.077, 44.19, 55.68, 70.15, 88.39, 111.36, 140.31,
             176.78, 222.72, 280.62, 353.55, 445.45, 561.23,
             707.11, 890.9, 1122.46, 1414.21, 1781.79, 2244.92,
             2828.43, 3563.59, 4489.85, 5656.85
            };

    /**
     * Exclusive upper bin index of each band; band i covers the bins from the previous edge (0 for
     * the first) up to this one.
     */
    private int[] mBandUpperX = new int[MAX_BANDS];

    public FreqView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FreqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FreqView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void setFftOrder(int order, int fs) {
        // Returns only when both values are low, so order 512 with 44100 Hz, for instance, is
        // accepted.
        if (order < 1000 && fs < 8000)
            return;
        mFftOrder = order;
        mSampleRate = fs;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mPaintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBar.setColor(0xAAFFAA00);
        mPaintBar.setStyle(Paint.Style.FILL);
        mDetector = new MyGestureDetector(this);

        mPaintText = new TextPaint();
        mPaintText.setColor(0xEEFFEEEE);
        mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mDetector.onTouchEvent(e);
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        if (MAX_BANDS_0 == mMaxBands)
            changeBands(MAX_BANDS_1);
        else
            changeBands(MAX_BANDS_0);
    }

    @Override
    public void onTouchUp(MotionEvent e) {
    }

    @Override
    public void onLeftSwip(MotionEvent e) {
        MainActivity.getInstance().changeChartMode(1);
    }

    @Override
    public void onRightSwip(MotionEvent e) {
        Log.d(TAG, "onRightSwip");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w == 0) {
            Log.d(TAG, "Do you see this?");
            return;
        }
        // Plot area in a 400 by 200 logical grid, scaled to the new size: an 800 by 400 view gives
        // 28,76 to 762,336.
        final PointF sizeLogic = new PointF(400, 200);
        final RectF rectArea = new RectF(14, 38, 381, 168);

        float ratioW = w / sizeLogic.x;
        float ratioH = h / sizeLogic.y;

        mPhyRect = new RectF(
                rectArea.left * ratioW,
                rectArea.top * ratioH,
                rectArea.right * ratioW,
                rectArea.bottom * ratioH
            );

        setFftOrder(MainActivity.getFftOrder(), MainActivity.getSampleRate());

        // Every size change drops back to 8 bands and rebuilds the edges with the FFT settings
        // just read.
        mMaxBands = MAX_BANDS_0;
        mPaintText.setStrokeWidth(1);
        mPaintText.setTextSize((int)(17 * ratioH));
        mTextPos = new Point((int)(365 * ratioW), (int)(20 * ratioH));
        changeBands(MAX_BANDS_0);
    }

    public void setFreqSeries(double[] freqSeries) {
        if (mMaxBands > 0) {
            mMutex.lock();
                getBandSpectrum(freqSeries);

                double ymax = 0;
                for (int i = 0; i< mFreqSpect.length; i++) {
                    if (mFreqSpect[i] > ymax) {
                        ymax = mFreqSpect[i];
                    }
                }

                int imax = 0; double fmax = 100;
                // The peak search ignores bins of 100 or less; if none is higher, fmax stays 100
                // and the readout is cleared.
                for (int i = 0; i < freqSeries.length; i++) {
                    if (freqSeries[i]> fmax) {
                        fmax = freqSeries[i];
                        imax = i;
                    }
                }

                if (fmax > 100) {
                    // Bin index to Hz: bin 100 at 48000 Hz and order 4096 is 1171.875 Hz. A value
                    // within 10 percent of the current one joins a running mean and bumps
                    // mAvgCount; otherwise averaging restarts. When mMaxFreq is 0 the ratio is
                    // infinite or NaN, so the test fails and a fresh average starts.
                    float freq = (float)(imax * (double)mSampleRate/mFftOrder);
                    if (Math.abs(freq - mMaxFreq) / mMaxFreq < 0.1) {
                        mMaxFreq = (mMaxFreq * mAvgCount + freq) / (mAvgCount + 1);
                        mAvgCount++;
                    } else {
                        mAvgCount = 0;
                        mMaxFreq = freq;
                    }
                } else
                    mMaxFreq = 0;

                mMaxFreqSpect = findYmaxScale(ymax);
            mMutex.unlock();
        }
    }
    /**
     * Rounds ymax up to 1, 2, 5 or 10 times a power of ten, with a floor of 1e5: 3.2e6 gives 5e6,
     * 4e4 gives 5e4 and then 1e5, and 0 gives 1 and then 1e5.
     */
    protected double findYmaxScale(double ymax) {
        double multiple = 1;
        double y = ymax;
        while (y >= 10) {
            y /= 10;
            multiple *= 10;
        }
        double ymaxF;
        if (y > 5)
            ymaxF = 10 * multiple;
        else if (y > 2)
            ymaxF = 5 * multiple;
        else if (y > 1)
            ymaxF = 2 * multiple;
        else
            ymaxF = multiple;

        if (ymaxF < 100000)
            ymaxF = 1e5;
        return ymaxF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mMaxBands > 0) {
            mMutex.lock();
                // mFreqY1 is the top and mFreqY0 the bottom, so dy is negative and bars grow
                // upward; a band equal to mMaxFreqSpect reaches the top edge.
                double dy = (mFreqY1 - mFreqY0) / mMaxFreqSpect;
                for (int i = 0; i < mFreqX.length; i++) {
                    canvas.drawLine(
                            mFreqX[i], mFreqY0,
                            mFreqX[i], (float) (mFreqY0 + mFreqSpect[i] * dy), mPaintBar);
                }
                // The peak frequency shows only with 24 bands and after at least two updates have
                // merged into the running mean.
                if (mMaxBands > MAX_BANDS_0 + 4 && mMaxFreq > 0 && mAvgCount > 1) {
                    canvas.drawText(Integer.toString((int) mMaxFreq),
                            mTextPos.x, mTextPos.y, mPaintText);
                }
            mMutex.unlock();

        }
    }

    private void changeBands(int maxBands) {
        mMutex.lock();
        for (int i=0; i<mFreqSpect.length; i++)
            mFreqSpect[i] = 0;
        int i=0;
        if (maxBands == MAX_BANDS_0) {
            mMaxBands = MAX_BANDS_0;
            for (i = 0; i < mMaxBands-1; i++) {
                // Only the frequency is cast to int, and the product is then divided in integer
                // math: 44.19 Hz at order 4096 and 48000 Hz gives 44*4096/48000 = 3.
                mBandUpperX[i] = (int) (mBandUpper8[i]) * mFftOrder / mSampleRate;
            }
        } else {
            mMaxBands = MAX_BANDS_1;
            for (i = 0; i < mMaxBands-1; i++) {
                mBandUpperX[i] = (int) (mBandUpper24[i]) * mFftOrder / mSampleRate;
            }
        }
        // After the loop i is mMaxBands-1, so this sets the top band's edge.
        mBandUpperX[i] = mFftOrder;
        float dx = mPhyRect.width() / mMaxBands;
        mFreqBarW = 0.7f * dx;
        mFreqY1 = mPhyRect.top;
        mFreqY0 = mPhyRect.bottom;
        mPaintBar.setStrokeWidth(mFreqBarW);

        float x0 = mPhyRect.left + dx / 2;
        for (i = 0; i < mMaxBands; i++) {
            mFreqX[i] = x0 + i * dx;
        }
        mMutex.unlock();
    }

    private void getBandSpectrum(double[] spectrum) {
        int k = 0, n;

        for (int i = 0; i < mMaxBands; i++) {
            mFreqSpect[i] = 0;
            // n and k advance together, so each term is the square of one bin; spectrum must hold
            // at least mFftOrder values, because the top band runs to that index.
            for (n = k; n < mBandUpperX[i]; n++, k++) {
                mFreqSpect[i] += spectrum[n] * spectrum[k];
            }
            if (mFreqSpect[i] < 0)
                mFreqSpect[i] = 0;
        }
    }
}
