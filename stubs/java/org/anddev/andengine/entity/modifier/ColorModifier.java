// Stand-in for AndEngine's ColorModifier (GLES1): red, green and blue from one colour to another.
package org.anddev.andengine.entity.modifier;

public class ColorModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
	private final float[] mFromTo;

	public ColorModifier(float pDuration, float pFromRed, float pToRed, float pFromGreen, float pToGreen, float pFromBlue, float pToBlue) {
		super(pDuration);
		mFromTo = new float[] { pFromRed, pToRed, pFromGreen, pToGreen, pFromBlue, pToBlue };
	}

	private ColorModifier(org.anddev.andengine.entity.modifier.ColorModifier pOther) {
		super(pOther);
		mFromTo = pOther.mFromTo;
	}

	public org.anddev.andengine.entity.modifier.ColorModifier deepCopy() { return new org.anddev.andengine.entity.modifier.ColorModifier(this); }
	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { pItem.setColor(mFromTo[0], mFromTo[2], mFromTo[4]); }

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) {
		final float p = getPercentageDone();
		pItem.setColor(mFromTo[0] + (mFromTo[1] - mFromTo[0]) * p, mFromTo[2] + (mFromTo[3] - mFromTo[2]) * p, mFromTo[4] + (mFromTo[5] - mFromTo[4]) * p);
	}
}
