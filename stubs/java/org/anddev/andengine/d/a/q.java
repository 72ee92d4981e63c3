// Stand-in for AndEngine's RotationModifier (GLES1): rotation from one angle to another.
package org.anddev.andengine.d.a;

public class q extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final float mFrom, mTo;

	public q(float pDuration, float pFromRotation, float pToRotation) {
		super(pDuration);
		mFrom = pFromRotation;
		mTo = pToRotation;
	}

	private q(org.anddev.andengine.d.a.q pOther) {
		super(pOther);
		mFrom = pOther.mFrom;
		mTo = pOther.mTo;
	}

	public org.anddev.andengine.d.a.q deepCopy() { return new org.anddev.andengine.d.a.q(this); }
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { pItem.setRotation(mFrom); }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) { pItem.setRotation(mFrom + (mTo - mFrom) * getPercentageDone()); }
}
