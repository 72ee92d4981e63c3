// Stand-in for AndEngine's MoveByModifier (GLES1): moves by a distance, handing each frame's share to a().
package org.anddev.andengine.d.a;

public class l extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final float mX, mY;
	private float mDoneX, mDoneY;

	public l(float pDuration, float pX, float pY) {
		super(pDuration);
		mX = pX;
		mY = pY;
	}

	public l(float pDuration, float pX, float pY, j.a_2 pListener) {
		this(pDuration, pX, pY);
		addModifierListener(pListener);
	}

	private l(org.anddev.andengine.d.a.l pOther) {
		super(pOther);
		mX = pOther.mX;
		mY = pOther.mY;
	}

	public org.anddev.andengine.d.a.l deepCopy() { return new org.anddev.andengine.d.a.l(this); }

	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) {
		mDoneX = mDoneY = 0;
	}

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) {
		final float p = getPercentageDone(), dx = mX * p - mDoneX, dy = mY * p - mDoneY;
		mDoneX += dx;
		mDoneY += dy;
		a(pSecondsElapsed, pItem, dx, dy);
	}

	/** Applies this frame's share (pX, pY) of the move. */
	protected void a(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem, float pX, float pY) {
		pItem.setPosition(pItem.getX() + pX, pItem.getY() + pY);
	}
}
