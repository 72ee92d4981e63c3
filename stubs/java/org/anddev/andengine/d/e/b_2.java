// Stand-in for AndEngine's BaseSprite (GLES1): a shape showing a texture region, flipped through the region.
package org.anddev.andengine.d.e;

import javax.microedition.khronos.opengles.GL10;

public abstract class b_2 extends org.anddev.andengine.d.d.a_2 {
	protected final org.anddev.andengine.f.c.d.a_2 mTextureRegion;

	public b_2(float pX, float pY, float pWidth, float pHeight, org.anddev.andengine.f.c.d.a_2 pTextureRegion) {
		super(pX, pY, pWidth, pHeight);
		mTextureRegion = pTextureRegion;
	}

	public void setFlippedHorizontal(boolean pFlippedHorizontal) {
		mTextureRegion.setFlippedHorizontal(pFlippedHorizontal);
	}

	/** Turns the matrix by the rotation about the rotation centre; a renderer calls it between translation and scale. */
	protected void applyRotation(GL10 pGL) {
		if (mRotation != 0) {
			pGL.glTranslatef(mRotationCenterX, mRotationCenterY, 0);
			pGL.glRotatef(mRotation, 0, 0, 1);
			pGL.glTranslatef(-mRotationCenterX, -mRotationCenterY, 0);
		}
	}
}
