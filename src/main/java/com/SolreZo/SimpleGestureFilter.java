/*
 * Wraps a GestureDetector that calls back into this object: the activity forwards each touch to
 * onTouchEvent, and flings and double taps come back as calls on the listener. A fling counts only
 * along its longer axis, and must cover at least 100 pixels at a speed of at least 100 along that
 * axis.
 */
package com.SolreZo;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity sees into swipes (1 up, 2 down, 3 left, 4 right) and double taps
 * for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public final static int SWIPE_UP = 1;
	public final static int SWIPE_DOWN = 2;
	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		this.detector = new GestureDetector(context, this);
		this.listener = sgl;
	}

	public void onTouchEvent(MotionEvent event) {
		this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 can be null when the detector did not see the down event; such a fling is ignored.
		if (e1 == null)
			return false;
		final float xDistance = e2.getX() - e1.getX();
		final float yDistance = e2.getY() - e1.getY();
		// Ties go to the horizontal: a fling of 120 right and 120 down is a right swipe.
		if (Math.abs(xDistance) >= Math.abs(yDistance)) {
			// A fling 80 pixels to the left returns false and reports nothing, whatever its speed.
			if (Math.abs(xDistance) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY)
				return false;
			listener.onSwipe(xDistance < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		} else {
			if (Math.abs(yDistance) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY)
				return false;
			listener.onSwipe(yDistance < 0 ? SWIPE_UP : SWIPE_DOWN);
		}
		// True tells the detector the fling was used.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
