// Stand-in for AndEngine's MoveModifier (GLES1): moves from one point to another.
package org.anddev.andengine.entity.modifier;

public class MoveModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
	private final float mFromX, mToX, mFromY, mToY;

	public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY) {
		super(pDuration);
		mFromX = pFromX;
		mToX = pToX;
		mFromY = pFromY;
		mToY = pToY;
	}

	private MoveModifier(org.anddev.andengine.entity.modifier.MoveModifier pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
		mFromY = pOther.mFromY;
		mToY = pOther.mToY;
	}

	public org.anddev.andengine.entity.modifier.MoveModifier deepCopy() { return new org.anddev.andengine.entity.modifier.MoveModifier(this); }
	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { pItem.setPosition(mFromX, mFromY); }

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) {
		final float p = getPercentageDone();
		pItem.setPosition(mFromX + (mToX - mFromX) * p, mFromY + (mToY - mFromY) * p);
	}
}
