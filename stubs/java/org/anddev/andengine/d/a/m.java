// Stand-in for AndEngine's MoveModifier (GLES1): moves from one point to another.
package org.anddev.andengine.d.a;

public class m extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final float mFromX, mToX, mFromY, mToY;

	public m(float pDuration, float pFromX, float pToX, float pFromY, float pToY) {
		super(pDuration);
		mFromX = pFromX;
		mToX = pToX;
		mFromY = pFromY;
		mToY = pToY;
	}

	private m(org.anddev.andengine.d.a.m pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
		mFromY = pOther.mFromY;
		mToY = pOther.mToY;
	}

	public org.anddev.andengine.d.a.m deepCopy() { return new org.anddev.andengine.d.a.m(this); }
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { pItem.setPosition(mFromX, mFromY); }

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) {
		final float p = getPercentageDone();
		pItem.setPosition(mFromX + (mToX - mFromX) * p, mFromY + (mToY - mFromY) * p);
	}
}
