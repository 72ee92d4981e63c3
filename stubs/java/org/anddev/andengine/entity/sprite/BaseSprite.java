// Stand-in for AndEngine's BaseSprite (GLES1): a shape showing a texture region, flipped through the region.
package org.anddev.andengine.entity.sprite;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

public abstract class BaseSprite extends RectangularShape {
	protected final BaseTextureRegion mTextureRegion;

	public BaseSprite(float pX, float pY, float pWidth, float pHeight, BaseTextureRegion pTextureRegion) {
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
