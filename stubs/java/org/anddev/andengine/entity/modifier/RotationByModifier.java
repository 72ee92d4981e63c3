// Stand-in for AndEngine's RotationByModifier (GLES1): rotates by an angle.
package org.anddev.andengine.entity.modifier;

public class RotationByModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
	private final float mRotation;
	private float mDone;

	public RotationByModifier(float pDuration, float pRotation) {
		super(pDuration);
		mRotation = pRotation;
	}

	private RotationByModifier(org.anddev.andengine.entity.modifier.RotationByModifier pOther) {
		super(pOther);
		mRotation = pOther.mRotation;
	}

	public org.anddev.andengine.entity.modifier.RotationByModifier deepCopy() { return new org.anddev.andengine.entity.modifier.RotationByModifier(this); }
	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { mDone = 0; }

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) {
		final float d = mRotation * getPercentageDone() - mDone;
		mDone += d;
		pItem.setRotation(pItem.getRotation() + d);
	}
}
