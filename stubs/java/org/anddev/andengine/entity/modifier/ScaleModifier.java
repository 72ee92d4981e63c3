// Stand-in for AndEngine's ScaleModifier (GLES1): scale from one value to another, uniform or per axis.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class ScaleModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mFromX, mToX, mFromY, mToY;

	public ScaleModifier(float pDuration, float pFromScale, float pToScale) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale);
	}

	public ScaleModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY) {
		super(pDuration);
		mFromX = pFromScaleX;
		mToX = pToScaleX;
		mFromY = pFromScaleY;
		mToY = pToScaleY;
	}

	protected ScaleModifier(ScaleModifier pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
		mFromY = pOther.mFromY;
		mToY = pOther.mToY;
	}

	public ScaleModifier deepCopy() { return new ScaleModifier(this); }
	protected void onManagedInitialize(IEntity pItem) { pItem.setScale(mFromX, mFromY); }

	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		final float p = getPercentageDone();
		pItem.setScale(mFromX + (mToX - mFromX) * p, mFromY + (mToY - mFromY) * p);
	}
}
