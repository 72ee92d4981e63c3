// Stand-in for AndEngine's ColorModifier (GLES1): red, green and blue from one colour to another.
package org.anddev.andengine.d.a;

public class b_2 extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final float[] mFromTo;

	public b_2(float pDuration, float pFromRed, float pToRed, float pFromGreen, float pToGreen, float pFromBlue, float pToBlue) {
		super(pDuration);
		mFromTo = new float[] { pFromRed, pToRed, pFromGreen, pToGreen, pFromBlue, pToBlue };
	}

	private b_2(org.anddev.andengine.d.a.b_2 pOther) {
		super(pOther);
		mFromTo = pOther.mFromTo;
	}

	public org.anddev.andengine.d.a.b_2 deepCopy() { return new org.anddev.andengine.d.a.b_2(this); }
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { pItem.setColor(mFromTo[0], mFromTo[2], mFromTo[4]); }

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) {
		final float p = getPercentageDone();
		pItem.setColor(mFromTo[0] + (mFromTo[1] - mFromTo[0]) * p, mFromTo[2] + (mFromTo[3] - mFromTo[2]) * p, mFromTo[4] + (mFromTo[5] - mFromTo[4]) * p);
	}
}
