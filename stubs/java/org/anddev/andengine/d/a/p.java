// Stand-in for AndEngine's RotationByModifier (GLES1): rotates by an angle.
package org.anddev.andengine.d.a;

public class p extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final float mRotation;
	private float mDone;

	public p(float pDuration, float pRotation) {
		super(pDuration);
		mRotation = pRotation;
	}

	private p(org.anddev.andengine.d.a.p pOther) {
		super(pOther);
		mRotation = pOther.mRotation;
	}

	public org.anddev.andengine.d.a.p deepCopy() { return new org.anddev.andengine.d.a.p(this); }
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { mDone = 0; }

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) {
		final float d = mRotation * getPercentageDone() - mDone;
		mDone += d;
		pItem.setRotation(pItem.getRotation() + d);
	}
}
