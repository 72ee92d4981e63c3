// Stand-in for AndEngine's ScaleAtModifier (GLES1): sets the scale centre, then scales.
package org.anddev.andengine.d.a;

public class r extends org.anddev.andengine.d.a.s {
	private final float mCenterX, mCenterY;

	public r(float pDuration, float pFromScale, float pToScale, float pScaleCenterX, float pScaleCenterY) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, null);
	}

	public r(float pDuration, float pFromScale, float pToScale, float pScaleCenterX, float pScaleCenterY, j.a_2 pListener) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, pListener);
	}

	public r(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY, float pScaleCenterX, float pScaleCenterY, j.a_2 pListener) {
		super(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY);
		mCenterX = pScaleCenterX;
		mCenterY = pScaleCenterY;
		addModifierListener(pListener);
	}

	private r(org.anddev.andengine.d.a.r pOther) {
		super(pOther);
		mCenterX = pOther.mCenterX;
		mCenterY = pOther.mCenterY;
	}

	public org.anddev.andengine.d.a.r deepCopy() { return new org.anddev.andengine.d.a.r(this); }

	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) {
		pItem.setScaleCenter(mCenterX, mCenterY);
		super.onManagedInitialize(pItem);
	}
}
