// Stand-in for AndEngine's TextureRegion (GLES1): a plain region.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public class TextureRegion extends BaseTextureRegion {
	public TextureRegion(ITexture pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight) {
		super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
	}

	@Override
	public TextureRegion deepCopy() {
		TextureRegion copy = new TextureRegion(mTexture, mTexturePositionX, mTexturePositionY, mWidth, mHeight);
		copy.setFlippedHorizontal(isFlippedHorizontal());
		return copy;
	}
}
