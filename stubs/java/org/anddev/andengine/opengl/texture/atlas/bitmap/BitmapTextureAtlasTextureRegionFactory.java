// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory (GLES1): regions made from asset images.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

public class BitmapTextureAtlasTextureRegionFactory {
	private BitmapTextureAtlasTextureRegionFactory() {
	}

	/** Places the image at (pX, pY) on the atlas and returns a region of the image's size there. */
	public static org.anddev.andengine.opengl.texture.region.TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath, int pX, int pY) {
		org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource source = new org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource(pContext, pAssetPath);
		pAtlas.addTextureAtlasSource(source, pX, pY);
		return new org.anddev.andengine.opengl.texture.region.TextureRegion(pAtlas, pX, pY, source.getWidth(), source.getHeight());
	}
}
