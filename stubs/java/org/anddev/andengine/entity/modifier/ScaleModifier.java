// Stand-in for AndEngine's ScaleModifier (GLES1): scale from one value to another, uniform or per axis.
package org.anddev.andengine.entity.modifier;

public class ScaleModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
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

	protected ScaleModifier(org.anddev.andengine.entity.modifier.ScaleModifier pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
		mFromY = pOther.mFromY;
		mToY = pOther.mToY;
	}

	public org.anddev.andengine.entity.modifier.ScaleModifier deepCopy() { return new org.anddev.andengine.entity.modifier.ScaleModifier(this); }
	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { pItem.setScale(mFromX, mFromY); }

	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) {
		final float p = getPercentageDone();
		pItem.setScale(mFromX + (mToX - mFromX) * p, mFromY + (mToY - mFromY) * p);
	}
}
