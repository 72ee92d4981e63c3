// Stand-in for AndEngine's ScaleAtModifier (GLES1): sets the scale centre, then scales.
package org.anddev.andengine.entity.modifier;

public class ScaleAtModifier extends org.anddev.andengine.entity.modifier.ScaleModifier {
	private final float mCenterX, mCenterY;

	public ScaleAtModifier(float pDuration, float pFromScale, float pToScale, float pScaleCenterX, float pScaleCenterY) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, null);
	}

	public ScaleAtModifier(float pDuration, float pFromScale, float pToScale, float pScaleCenterX, float pScaleCenterY, IEntityModifier.IEntityModifierListener pListener) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, pListener);
	}

	public ScaleAtModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY, float pScaleCenterX, float pScaleCenterY, IEntityModifier.IEntityModifierListener pListener) {
		super(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY);
		mCenterX = pScaleCenterX;
		mCenterY = pScaleCenterY;
		addModifierListener(pListener);
	}

	private ScaleAtModifier(org.anddev.andengine.entity.modifier.ScaleAtModifier pOther) {
		super(pOther);
		mCenterX = pOther.mCenterX;
		mCenterY = pOther.mCenterY;
	}

	public org.anddev.andengine.entity.modifier.ScaleAtModifier deepCopy() { return new org.anddev.andengine.entity.modifier.ScaleAtModifier(this); }

	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) {
		pItem.setScaleCenter(mCenterX, mCenterY);
		super.onManagedInitialize(pItem);
	}
}
