// Stand-in for AndEngine's TouchEvent (GLES1): one touch, in the coordinates of the scene it is handed to.
package org.anddev.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
	private float mX, mY;
	private final int mAction;
	private final MotionEvent mMotionEvent;

	public TouchEvent(float pX, float pY, int pAction, MotionEvent pMotionEvent) {
		mX = pX;
		mY = pY;
		mAction = pAction;
		mMotionEvent = pMotionEvent;
	}

	public float getX() { return mX; }
	public float getY() { return mY; }

	public void set(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public int getAction() { return mAction; }
	public boolean isActionDown() { return mAction == MotionEvent.ACTION_DOWN; }
	public boolean isActionUp() { return mAction == MotionEvent.ACTION_UP; }
	public boolean isActionMove() { return mAction == MotionEvent.ACTION_MOVE; }
	/** The raw event, in surface pixels. */
	public MotionEvent getMotionEvent() { return mMotionEvent; }
}
