/*
 * Shows three sound-level readings as whole numbers: a peak on the left, an average in large type
 * in the centre and a max on the right. Box positions are given in a 400 by 200 logical grid;
 * onMeasure scales them to the offered size, fixes a text anchor per box and sizes the paints, so
 * it must run before onDraw reads those anchors. Touches go to MyGestureDetector, which calls back
 * here; a double tap in the centre box broadcasts a reset request and shows RESET until a
 * touch-up.
 */
package com.lordavio.dbmeter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DisplayView extends View implements MyGestureDetector.EventListener {
    /**
     * Readings are stored as floats and truncated toward zero by an int cast when drawn, so 62.9
     * shows as 62.
     */
    private float mAverage = 0.0f;
    private float mMax = 0.0f;
    private float mPeak = 0.0f;

    TextPaint mPaintText2;
    TextPaint mPaintText1;
    TextPaint mPaintBtn;

    private MyGestureDetector mDetector;
    private PointF[] mPointPhy;
    RectF[] mRectPhy;
    /**
     * Boxes in logical units, ordered left, centre, right; onDraw puts peak in box 0, average in
     * box 1 and max in box 2.
     */
    protected final RectF[] rectLogic =
            {
                    new RectF(20, 48, 109, 90),
                    new RectF(142, 31, 252, 100),
                    new RectF(282, 48, 371, 90),
            };

    protected final PointF sizeLogic =
            new PointF(400, 200);

    /**
     * Set by a double tap on the centre box and cleared by the next touch-up; while set, onDraw
     * paints RESET over the average.
     */
    boolean mIsResetting = false;

    public DisplayView(Context context) {
        super(context);
        init(null, 0);
    }

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The setters and reset only store values and nothing here calls invalidate, so new numbers
     * appear at the next redraw requested elsewhere.
     */
    public void setAverage(float a) {mAverage = a;}
    public void setMax(float a) {mMax = a;}
    public void setPeak(float a) {mPeak = a;}
    public void reset() {mPeak = mMax = mAverage = 0;}

    private void init(AttributeSet attrs, int defStyle) {
        mPaintText1 = new TextPaint();
        mPaintText1.setColor(0xEEFFAA44);
        mPaintText1.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintText1.setTextAlign(Paint.Align.CENTER);

        mPaintText2 = new TextPaint();
        mPaintText2.setColor(0xEEFFAA44);
        mPaintText2.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintText2.setTextAlign(Paint.Align.CENTER);

        // register gesture detector
        mDetector = new MyGestureDetector(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int w, h;
        if (wMode == MeasureSpec.EXACTLY || wMode == MeasureSpec.AT_MOST)
            w =  wSize;
        else w =-1;

        if (hMode == MeasureSpec.EXACTLY || hMode == MeasureSpec.AT_MOST)
            h =  hSize;
        else h =-1;

        // Scale factors from logical to physical pixels; for an 800 by 400 view both are 2, so the
        // centre box becomes 284,62 to 504,200.
        float ratioW = w / sizeLogic.x;
        float ratioH = h / sizeLogic.y;

        mRectPhy = new RectF[3];
        mPointPhy = new PointF[3];
        for (int i = 0; i < 3; i++) {
            mRectPhy[i] = new RectF(
                    rectLogic[i].left   * ratioW,
                    rectLogic[i].top    * ratioH,
                    rectLogic[i].right  * ratioW,
                    rectLogic[i].bottom * ratioH
            );

            // The anchor is the horizontal middle and bottom edge of each box, so with
            // centre-aligned paints the bottom edge is the text baseline, e.g. 394,200 for the
            // centre box above.
            mPointPhy[i] = new PointF(
                    mRectPhy[i].left + mRectPhy[i].width()/2,
                    mRectPhy[i].bottom
            );
        }
        // Text fills 98 percent of its box height: the centre box (69 logical units tall) gives
        // 135.24 px at ratio 2, and the side boxes (42 units) give 82.32 px.
        mPaintText1.setStrokeWidth(mRectPhy[1].height() * 10 / 100);
        mPaintText1.setTextSize(mRectPhy[1].height() * 98 / 100);

        mPaintText2.setStrokeWidth(mRectPhy[2].height() * 10 / 100);
        mPaintText2.setTextSize(mRectPhy[2].height() * 98 / 100);

        // The RESET paint is red, uses the centre box's text size and is rebuilt on every measure
        // pass.
        mPaintBtn = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaintBtn.setColor(0xEEAA1111);
        mPaintBtn.setStyle(Paint.Style.FILL);
        mPaintBtn.setTextSize(mRectPhy[1].height() * 98 / 100);
        mPaintBtn.setStrokeWidth(mRectPhy[1].height() / 20);
        mPaintBtn.setTextAlign(Paint.Align.CENTER);

        // The view takes whatever size its parent offers.
        setMeasuredDimension(wSize, hSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawText(
                Integer.toString((int)mPeak),
                mPointPhy[0].x,
                mPointPhy[0].y,
                mPaintText2
        );

        canvas.drawText(
                Integer.toString((int)mMax),
                mPointPhy[2].x,
                mPointPhy[2].y,
                mPaintText2
        );

        canvas.drawText(
                Integer.toString((int)mAverage),
                mPointPhy[1].x,
                mPointPhy[1].y,
                mPaintText1
        );

        if (mIsResetting) {
            canvas.drawText(
                    "RESET",
                    mPointPhy[1].x,
                    mPointPhy[1].y,
                    mPaintBtn
            );
        }

    }

    /**
     * Strict comparisons, so a touch exactly on an edge counts as outside.
     */
    private boolean isInRect(RectF rc, float x, float y) {
        if (x > rc.left && x < rc.right)
            if (y > rc.top && y < rc.bottom)
                return true;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mDetector.onTouchEvent(e);
    }

    @Override
    public void onLeftSwip(MotionEvent e) {
    }

    @Override
    public void onRightSwip(MotionEvent e) {
    }

    @Override
    public void onDoubleTap(MotionEvent e) {

        // Only the centre box reacts; the broadcast carries just the action reset_record, and this
        // view's own readings are not cleared here.
        if (isInRect(mRectPhy[1], e.getX(), e.getY())) {
            Intent intent = new Intent();
            intent.setAction("reset_record");
            getContext().sendBroadcast(intent);
            mIsResetting = true;
        }
    }

    @Override
    public void onTouchUp(MotionEvent e) {
        mIsResetting = false;
    }
}
