// Stand-in for AndEngine's ScaleModifier (GLES1): scale from one value to another, uniform or per axis.
package org.anddev.andengine.d.a;

public class s extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final float mFromX, mToX, mFromY, mToY;

	public s(float pDuration, float pFromScale, float pToScale) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale);
	}

	public s(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY) {
		super(pDuration);
		mFromX = pFromScaleX;
		mToX = pToScaleX;
		mFromY = pFromScaleY;
		mToY = pToScaleY;
	}

	protected s(org.anddev.andengine.d.a.s pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
		mFromY = pOther.mFromY;
		mToY = pOther.mToY;
	}

	public org.anddev.andengine.d.a.s deepCopy() { return new org.anddev.andengine.d.a.s(this); }
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { pItem.setScale(mFromX, mFromY); }

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) {
		final float p = getPercentageDone();
		pItem.setScale(mFromX + (mToX - mFromX) * p, mFromY + (mToY - mFromY) * p);
	}
}
