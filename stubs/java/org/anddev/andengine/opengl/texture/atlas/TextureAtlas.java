// Stand-in for AndEngine's TextureAtlas (GLES1): a texture that holds the sources placed on it.
package org.anddev.andengine.opengl.texture.atlas;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

public abstract class TextureAtlas extends Texture {
	/**
	 * Only asset sources are held here, while AndEngine's atlas is generic over any texture atlas
	 * source type.
	 */
	protected final ArrayList<AssetBitmapTextureAtlasSource> mTextureAtlasSources = new ArrayList<AssetBitmapTextureAtlasSource>();

	protected TextureAtlas(int pWidth, int pHeight, TextureOptions pTextureOptions) {
		super(pWidth, pHeight, pTextureOptions);
	}

	public synchronized void clearTextureAtlasSources() {
		mTextureAtlasSources.clear();
		mUpdateOnHardwareNeeded = true;
	}
}
