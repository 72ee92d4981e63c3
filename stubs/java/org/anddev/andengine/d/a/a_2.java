// Stand-in for AndEngine's AlphaModifier (GLES1): alpha from one value to another.
package org.anddev.andengine.d.a;

public class a_2 extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final float mFrom, mTo;

	public a_2(float pDuration, float pFromAlpha, float pToAlpha) {
		super(pDuration);
		mFrom = pFromAlpha;
		mTo = pToAlpha;
	}

	private a_2(org.anddev.andengine.d.a.a_2 pOther) {
		super(pOther);
		mFrom = pOther.mFrom;
		mTo = pOther.mTo;
	}

	public org.anddev.andengine.d.a.a_2 deepCopy() { return new org.anddev.andengine.d.a.a_2(this); }
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { pItem.setAlpha(mFrom); }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) { pItem.setAlpha(mFrom + (mTo - mFrom) * getPercentageDone()); }
}
