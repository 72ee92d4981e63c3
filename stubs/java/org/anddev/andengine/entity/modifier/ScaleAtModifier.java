// Stand-in for AndEngine's ScaleAtModifier (GLES1): sets the scale centre, then scales.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class ScaleAtModifier extends ScaleModifier {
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

	private ScaleAtModifier(ScaleAtModifier pOther) {
		super(pOther);
		mCenterX = pOther.mCenterX;
		mCenterY = pOther.mCenterY;
	}

	public ScaleAtModifier deepCopy() { return new ScaleAtModifier(this); }

	protected void onManagedInitialize(IEntity pItem) {
		pItem.setScaleCenter(mCenterX, mCenterY);
		super.onManagedInitialize(pItem);
	}
}
