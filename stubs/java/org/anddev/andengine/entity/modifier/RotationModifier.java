// Stand-in for AndEngine's RotationModifier (GLES1): rotation from one angle to another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class RotationModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mFrom, mTo;

	public RotationModifier(float pDuration, float pFromRotation, float pToRotation) {
		super(pDuration);
		mFrom = pFromRotation;
		mTo = pToRotation;
	}

	private RotationModifier(RotationModifier pOther) {
		super(pOther);
		mFrom = pOther.mFrom;
		mTo = pOther.mTo;
	}

	public RotationModifier deepCopy() { return new RotationModifier(this); }
	protected void onManagedInitialize(IEntity pItem) { pItem.setRotation(mFrom); }
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) { pItem.setRotation(mFrom + (mTo - mFrom) * getPercentageDone()); }
}
