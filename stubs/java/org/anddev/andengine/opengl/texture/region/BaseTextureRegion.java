// Stand-in for AndEngine's BaseTextureRegion (GLES1): a rectangle on a texture, with its horizontal flip.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public abstract class BaseTextureRegion {
	protected final ITexture mTexture;
	protected final int mTexturePositionX, mTexturePositionY, mWidth, mHeight;
	private boolean mFlippedHorizontal;

	public BaseTextureRegion(ITexture pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight) {
		mTexture = pTexture;
		mTexturePositionX = pTexturePositionX;
		mTexturePositionY = pTexturePositionY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
	public boolean isFlippedHorizontal() { return mFlippedHorizontal; }
	public void setFlippedHorizontal(boolean pFlippedHorizontal) { mFlippedHorizontal = pFlippedHorizontal; }

	/** An independent region over the same rectangle, with the same state. */
	public abstract BaseTextureRegion deepCopy();
}
