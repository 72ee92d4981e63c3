// Stand-in for AndEngine's TouchEvent (GLES1): one touch, in the coordinates of the scene it is handed to.
package org.anddev.andengine.e.a;

import android.view.MotionEvent;

public class a_2 {
	private float mX, mY;
	private final int mAction;
	private final MotionEvent mMotionEvent;

	public a_2(float pX, float pY, int pAction, MotionEvent pMotionEvent) {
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
	/** isActionDown */
	public boolean Fe() { return mAction == MotionEvent.ACTION_DOWN; }
	/** isActionUp */
	public boolean Ff() { return mAction == MotionEvent.ACTION_UP; }
	/** isActionMove */
	public boolean Fg() { return mAction == MotionEvent.ACTION_MOVE; }
	/** getMotionEvent: the raw event, in surface pixels */
	public MotionEvent Fh() { return mMotionEvent; }
}
