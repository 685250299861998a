/*
 * Turns touch events into double taps, horizontal swipes and touch-ups for an EventListener. A
 * quick short tap only arms mIsFirstTap, with no callback; a down close to it in time and place
 * then fires onDoubleTap.
 */
package com.lordavio.dbmeter;

import android.view.MotionEvent;

public class MyGestureDetector {

	static int TIME_TAP = 200;
	static int TIME_TAP2 = 400;
	static float DIST_TAP = 60;
	static float DIST_SWIP = 120;
	
	boolean mIsFirstTap = false;
	float mLastX;
	float mLastY;
	long mLastTime;
	EventListener mListener;

	public MyGestureDetector( EventListener listener ) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent e) {
		
		// When armed, only a down is checked; one that misses the limits disarms and becomes the
		// origin of a new gesture.
		if( mIsFirstTap ) {
			if( e.getAction()==MotionEvent.ACTION_DOWN ) {
				if( e.getEventTime()-mLastTime<TIME_TAP2 
						&& Math.abs(e.getX()-mLastX)<DIST_TAP 
						&& Math.abs(e.getY()-mLastY )<DIST_TAP ) {
					mIsFirstTap = false;
					mListener.onDoubleTap(e);
					return true;
				}else {
					mIsFirstTap = false;
					mLastX = e.getX();
					mLastY = e.getY();
					mLastTime = e.getDownTime();
				}
			}
		} else {
			
			if( e.getAction()==MotionEvent.ACTION_DOWN ) {
				mLastX = e.getX();
				mLastY = e.getY();
				mLastTime = e.getDownTime();
			}
			
			if( e.getAction()==MotionEvent.ACTION_UP ) {
				if(e.getEventTime()-mLastTime<TIME_TAP 
						&& Math.abs(e.getX()-mLastX)<DIST_TAP 
						&& Math.abs(e.getY()-mLastY )<DIST_TAP ) {
					mIsFirstTap = true;
					return true;
				}else {
					// A slow or moving touch ends here with onTouchUp; the swipe check below may
					// also fire for the same up.
					mIsFirstTap = false;
					mListener.onTouchUp(e);
				}			
			}
		}
		if( e.getAction()==MotionEvent.ACTION_UP ) {
			// Travel over 120 px from the last down counts as a swipe, e.g. down at x 100 and up
			// at x 250 is a right swipe.
			if( e.getX()-mLastX>DIST_SWIP ) {
				mListener.onRightSwip(e);
			}else if( mLastX-e.getX()>DIST_SWIP ) {
				mListener.onLeftSwip(e);
			}
		}
		
		return true;
	}

	public interface EventListener {
		void onDoubleTap(MotionEvent event);
		void onLeftSwip(MotionEvent event);
		void onRightSwip(MotionEvent event);
		void onTouchUp(MotionEvent event);
	}
}
