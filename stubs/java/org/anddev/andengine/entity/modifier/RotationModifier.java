// Stand-in for AndEngine's RotationModifier (GLES1): rotation from one angle to another.
package org.anddev.andengine.entity.modifier;

public class RotationModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
	private final float mFrom, mTo;

	public RotationModifier(float pDuration, float pFromRotation, float pToRotation) {
		super(pDuration);
		mFrom = pFromRotation;
		mTo = pToRotation;
	}

	private RotationModifier(org.anddev.andengine.entity.modifier.RotationModifier pOther) {
		super(pOther);
		mFrom = pOther.mFrom;
		mTo = pOther.mTo;
	}

	public org.anddev.andengine.entity.modifier.RotationModifier deepCopy() { return new org.anddev.andengine.entity.modifier.RotationModifier(this); }
	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { pItem.setRotation(mFrom); }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) { pItem.setRotation(mFrom + (mTo - mFrom) * getPercentageDone()); }
}
