// Stand-in for AndEngine's ColorModifier (GLES1): red, green and blue from one colour to another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class ColorModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float[] mFromTo;

	public ColorModifier(float pDuration, float pFromRed, float pToRed, float pFromGreen, float pToGreen, float pFromBlue, float pToBlue) {
		super(pDuration);
		mFromTo = new float[] { pFromRed, pToRed, pFromGreen, pToGreen, pFromBlue, pToBlue };
	}

	private ColorModifier(ColorModifier pOther) {
		super(pOther);
		mFromTo = pOther.mFromTo;
	}

	public ColorModifier deepCopy() { return new ColorModifier(this); }
	protected void onManagedInitialize(IEntity pItem) { pItem.setColor(mFromTo[0], mFromTo[2], mFromTo[4]); }

	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		final float p = getPercentageDone();
		pItem.setColor(mFromTo[0] + (mFromTo[1] - mFromTo[0]) * p, mFromTo[2] + (mFromTo[3] - mFromTo[2]) * p, mFromTo[4] + (mFromTo[5] - mFromTo[4]) * p);
	}
}
