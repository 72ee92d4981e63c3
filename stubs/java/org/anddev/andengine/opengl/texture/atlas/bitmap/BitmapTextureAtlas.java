// Stand-in for AndEngine's BitmapTextureAtlas (GLES1): an atlas of bitmap sources, any size.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.TextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

public class BitmapTextureAtlas extends TextureAtlas {
	protected BitmapTextureAtlas(int pWidth, int pHeight) {
		this(pWidth, pHeight, TextureOptions.NEAREST_PREMULTIPLYALPHA);
	}

	public BitmapTextureAtlas(int pWidth, int pHeight, TextureOptions pTextureOptions) {
		super(pWidth, pHeight, pTextureOptions);
	}

	/** Places a source with its top left corner at (pX, pY). */
	public synchronized void addTextureAtlasSource(AssetBitmapTextureAtlasSource pSource, int pX, int pY) {
		mTextureAtlasSources.add(pSource);
		mUpdateOnHardwareNeeded = true;
	}
}
