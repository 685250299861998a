/*
 * Draws a scrolling chart of the last 180 one-second columns of sound level, with the newest
 * column at the right edge of the plot. setData folds readings into the loudest value per second
 * and writes it into a circular buffer at mIndCurrent. setMax and setPeak pin a marker to the
 * column being filled, and onDraw walks the buffer backwards from the newest column. All of them
 * hold the same fair lock around the shared buffer, indices and markers. A right swipe calls
 * MainActivity's changeChartMode with 0.
 */
package com.lordavio.dbmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TimeView extends View implements MyGestureDetector.EventListener {
    static String TAG = TimeView.class.getSimpleName();
    /**
     * Number of columns kept in the circular buffer and drawn across the plot width.
     */
    static final int MAX_XDIV = 180;
    Paint mPaintCurve, mPaintFill, mPaintPeak, mPaintMax;
    private final Lock mMutex =  new ReentrantLock(true);
    private float[] buffer = new float[MAX_XDIV];
    private boolean mPeakOut = true;
    private boolean mMaxOut = true;
    private float mPeak;
    private float mMax;
    private int mIndPeak = 0;
    private int mIndMax = 0;
    /**
     * Slot that the current one-second window will be written to; the slot before it is the newest
     * drawn column.
     */
    private int mIndCurrent = 0;
    /**
     * Uptime at which the current one-second window began.
     */
    private long mStartTime = 0;
    RectF mPhyRect = new RectF(0,0,100,100);
    float mDxPhy = 0.0f;
    float mDyPhy = 0.0f;
    float mLastDb = 0.0f;
    private MyGestureDetector mDetector;

    public TimeView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void onLeftSwip(MotionEvent ev) {}

    @Override
    public void onRightSwip(MotionEvent ev) {
        MainActivity.getInstance().changeChartMode(0);
    }

    @Override
    public void onDoubleTap(MotionEvent ev) {}    

    @Override
    public void onTouchUp(MotionEvent ev) {}

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mPaintCurve = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCurve.setColor(0xa044aa44);
        mPaintCurve.setStyle(Paint.Style.FILL);
        mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFill.setColor(0x6044aa44);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintPeak = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintPeak.setColor(0xddde0000);
        mPaintPeak.setStyle(Paint.Style.FILL);
        mPaintMax = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintMax.setColor(0xddffcc44);
        mPaintMax.setStyle(Paint.Style.FILL);
        mDetector = new MyGestureDetector(this);
        
        // The view starts hidden; nothing in this class makes it visible again.
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// A zero width is skipped, so the previous plot rectangle is kept.
    	if(w!=0)
    	{
    		final PointF LOGIC_SIZE = new PointF(400,200);
    		final RectF LOGIC_RECT = new RectF(14,38,381,168);
    		// The plot area is defined in a 400x200 logical space and scaled per axis; for w=800,
    		// h=400 the rect becomes 28,76 to 762,336.
    		float xrate = w / LOGIC_SIZE.x;
    		float yrate = h / LOGIC_SIZE.y;
    		mPhyRect = new RectF(LOGIC_RECT.left * xrate,
                    LOGIC_RECT.top * yrate, LOGIC_RECT.right * xrate,
                    LOGIC_RECT.bottom * yrate);
    		
    		// Continuing that example, each column is 734/180 ≈ 4.08 px wide and each dB is
    		// 260/120 ≈ 2.17 px high, so a value of 120 reaches the top.
    		mDxPhy = mPhyRect.width() / MAX_XDIV;
    		mDyPhy = mPhyRect.height() / 120.0f;
    		
    		mPaintCurve.setStrokeWidth( (int)mDxPhy); 
    		// The cast truncates before multiplying, so 4.08 px columns give 12 px marker lines.
    		mPaintPeak.setStrokeWidth( (int)mDxPhy * 3);
    		mPaintMax.setStrokeWidth( (int)mDxPhy * 3);
    	}
    }    
 
    public void reset() {
		mMutex.lock();
        mIndCurrent = 0;
        for (int ii = 0; ii < MAX_XDIV; ++ii){
            buffer[ii] = 0;
        }
        

		mMaxOut = true;
		mMax = 0;
		
		mPeakOut = true;
		mPeak = 0;
		mLastDb = 0;
		
		// Restarts the one-second window so the next column collects a full second.
		mStartTime = SystemClock.uptimeMillis();
		mMutex.unlock();
        
    } 

 

    public void  setMax(float db)
    {
		mMutex.lock();
		mMax = db;
		// The marker belongs to the slot still being filled, not the last one written.
		mIndMax = mIndCurrent;
		mMaxOut = false;
		mMutex.unlock();
    }
    
    public void  setPeak(float db)
    {
		mMutex.lock();
		mPeak = db;
		mIndPeak = mIndCurrent;
		mPeakOut = false;
		mMutex.unlock();
		
    }
    public void  setData(float db)
    {
		mMutex.lock();
		// Until a second has elapsed only the running maximum is kept; no column is stored.
		long tmNow = SystemClock.uptimeMillis() - mStartTime;
		
		// keep the loudest value until a full second has passed, then store it as one column
		if(tmNow < 1000)
		{
			if(db > mLastDb)
			{
				mLastDb = db;
			}
			mMutex.unlock();
			return;
		}
		
		
		// The stored column is the window's loudest value, while the reading that closed the
		// window starts the next one.
		buffer[mIndCurrent] = mLastDb;
		
		++mIndCurrent;
		if (mIndCurrent >= MAX_XDIV)
			mIndCurrent = 0;
		
		// Equivalent to setting the start to now, so time past one second is not carried over.
		mStartTime += tmNow ;
		mLastDb = db;
		
		// Once the write index wraps back to a marker's slot, that slot is about to be
		// overwritten, so the marker is hidden.
		if(mIndMax == mIndCurrent)
		{
			mMaxOut= true;
		}
		
		if(mIndPeak == mIndCurrent)
		{
			mPeakOut = true;
		}

		mMutex.unlock();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);       
		mMutex.lock();
		Path fillPath = new Path();
		float [] points = new float[4];
		// The fill path starts at the bottom-right corner so it can be closed along the baseline.
		fillPath.moveTo(mPhyRect.right, mPhyRect.bottom-1);
		points[0] = mPhyRect.right - mDxPhy ;
		// Steps back one slot, wrapping to 179 when the current slot is 0.
		int ii = mIndCurrent -1;
        if(ii <0)ii=MAX_XDIV-1;
        points[1] = mPhyRect.bottom - mDyPhy * buffer[ii];
        fillPath.lineTo(points[0], points[1]);
        // Draws 179 segments leftwards, each from the previous point to the next older column.
        for (int jj = 1; jj < MAX_XDIV  ; ++jj) {           	
             ii--;
             if(ii <0)ii=MAX_XDIV-1;
              
             points[2] = points[0] - mDxPhy ;
             points[3] = mPhyRect.bottom - mDyPhy * buffer[ii];
              

             canvas.drawLines(points, mPaintCurve);
             fillPath.lineTo(points[2], points[3]);
             points[0] = points[2]; 
             points[1] = points[3];
        }
        // Drops back to the baseline at the leftmost column so the fill covers the area under the
        // curve.
        fillPath.lineTo(points[2], mPhyRect.bottom-1);
        
       canvas.drawPath(fillPath, mPaintFill);
        
        if(!mMaxOut)
        {
	         // Counts columns back from the current slot; with current 5 and max at 178, ii is
	         // -173 + 180 = 7.
	         ii = (mIndCurrent - mIndMax);
	         if(ii<0)ii = MAX_XDIV + ii;
	         // The marker is an 8-column horizontal tick centred on the marked column's x position.
	         points[0] = mPhyRect.right - mDxPhy * ii - 4*mDxPhy;
	         points[2] = points[0] + 8*mDxPhy;
	         
	         // The max marker sits 2 dB above its value and the peak marker 1 dB above, so they
	         // stay separated when equal.
	         points[1] = mPhyRect.bottom - mDyPhy * (mMax + 2);
	         points[3] = points[1]; 
	         canvas.drawLines(points, mPaintMax);
        }
        
        if(!mPeakOut)
        {
             ii = (mIndCurrent - mIndPeak);
	         if(ii<0)ii = MAX_XDIV + ii;
	         points[0] = mPhyRect.right - mDxPhy * ii - 4*mDxPhy;
	         points[2] = points[0] + 8*mDxPhy;
	         
	         points[1] = mPhyRect.bottom - mDyPhy * (mPeak + 1);
	         points[3] = points[1]; 
	          
	         canvas.drawLines(points, mPaintPeak);
        }
        
 
         mMutex.unlock();
    } 
}
