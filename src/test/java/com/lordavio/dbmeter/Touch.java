package com.lordavio.dbmeter;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger gestures sent to a view as MotionEvents.
 */
final class Touch {
    private Touch() {
    }

    static void send(View view, int action, long downTime, long eventTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled once dispatched. The view must not keep the event.
        event.recycle();
    }

    /**
     * Two quick taps; the finger stays down after the second until up() is sent.
     */
    static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(view, MotionEvent.ACTION_DOWN, t, t, x, y);
        // The second press comes 100 ms after the first release, within the double-tap timeout.
        send(view, MotionEvent.ACTION_UP, t, t + 50, x, y);
        send(view, MotionEvent.ACTION_DOWN, t + 150, t + 150, x, y);
    }

    static void up(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Released 500 ms after its down time, so it cannot count as a tap.
        send(view, MotionEvent.ACTION_UP, t, t + 500, x, y);
    }

    /**
     * A drag of dx pixels along the middle of the view, negative to the left.
     */
    static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // The drag is centred on the view's middle.
        float x = view.getWidth() / 2f - dx / 2, y = view.getHeight() / 2f;
        send(view, MotionEvent.ACTION_DOWN, t, t, x, y);
        // There are no move events in between. The view sees only the down point and the up point
        // 300 ms later.
        send(view, MotionEvent.ACTION_UP, t, t + 300, x + dx, y);
    }
}
