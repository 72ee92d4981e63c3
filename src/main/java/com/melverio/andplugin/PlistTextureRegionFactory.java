package com.melverio.andplugin;

/**
 * Builds regions over the frames of a PlistTexture, looked up by frame name.
 */
public class PlistTextureRegionFactory {
	public static PlistTextureRegion createFromAsset(PlistTexture pTexture, String frameName) {
		return new PlistTextureRegion(pTexture, pTexture.getItem(frameName));
	}

	/** Tile k of the result is the frame frameNames[k]. */
	public static PlistComposedTextureRegion createComposedFromAsset(PlistTexture pTexture, String... frameNames) {
		return new PlistComposedTextureRegion(pTexture, frameNames);
	}

	/** The frame frameName cut into equal tiles, columns by rows. */
	public static PlistTiledTextureRegion createTiledFromAsset(PlistTexture pTexture, String frameName, int pTileColumns, int pTileRows) {
		return new PlistTiledTextureRegion(pTexture, pTexture.getItem(frameName), pTileColumns, pTileRows);
	}
}
