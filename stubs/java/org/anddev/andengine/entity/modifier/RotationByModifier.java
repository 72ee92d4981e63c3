// Stand-in for AndEngine's RotationByModifier (GLES1): rotates by an angle.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class RotationByModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mRotation;
	private float mDone;

	public RotationByModifier(float pDuration, float pRotation) {
		super(pDuration);
		mRotation = pRotation;
	}

	private RotationByModifier(RotationByModifier pOther) {
		super(pOther);
		mRotation = pOther.mRotation;
	}

	public RotationByModifier deepCopy() { return new RotationByModifier(this); }
	protected void onManagedInitialize(IEntity pItem) { mDone = 0; }

	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		final float d = mRotation * getPercentageDone() - mDone;
		mDone += d;
		pItem.setRotation(pItem.getRotation() + d);
	}
}
