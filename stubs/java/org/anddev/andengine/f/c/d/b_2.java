// Stand-in for AndEngine's TextureRegion (GLES1): a plain region.
package org.anddev.andengine.f.c.d;

public class b_2 extends a_2 {
	public b_2(org.anddev.andengine.f.c.a_2 pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight) {
		super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
	}

	@Override
	public b_2 deepCopy() {
		b_2 copy = new b_2(mTexture, mTexturePositionX, mTexturePositionY, mWidth, mHeight);
		copy.setFlippedHorizontal(isFlippedHorizontal());
		return copy;
	}
}
