// Stand-in for AndEngine's MoveXModifier (GLES1): moves x from one value to another.
package org.anddev.andengine.d.a;

public class n extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final float mFromX, mToX;

	public n(float pDuration, float pFromX, float pToX, j.a_2 pListener) {
		super(pDuration);
		mFromX = pFromX;
		mToX = pToX;
		addModifierListener(pListener);
	}

	private n(org.anddev.andengine.d.a.n pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
	}

	public org.anddev.andengine.d.a.n deepCopy() { return new org.anddev.andengine.d.a.n(this); }
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { pItem.setPosition(mFromX, pItem.getY()); }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) { pItem.setPosition(mFromX + (mToX - mFromX) * getPercentageDone(), pItem.getY()); }
}
