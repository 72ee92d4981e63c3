// Stand-in for AndEngine's MoveXModifier (GLES1): moves x from one value to another.
package org.anddev.andengine.entity.modifier;

public class MoveXModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
	private final float mFromX, mToX;

	public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifier.IEntityModifierListener pListener) {
		super(pDuration);
		mFromX = pFromX;
		mToX = pToX;
		addModifierListener(pListener);
	}

	private MoveXModifier(org.anddev.andengine.entity.modifier.MoveXModifier pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
	}

	public org.anddev.andengine.entity.modifier.MoveXModifier deepCopy() { return new org.anddev.andengine.entity.modifier.MoveXModifier(this); }
	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { pItem.setPosition(mFromX, pItem.getY()); }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) { pItem.setPosition(mFromX + (mToX - mFromX) * getPercentageDone(), pItem.getY()); }
}
