/*
 * Like the plain region, but splits the item's rectangle into a grid of tiles whose counts the
 * caller gives; offsets are read from the item on each call.
 */
package com.melverio.andplugin;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PlistTiledTextureRegion extends TiledTextureRegion {
	
	private PlistCache.PlistItemInfo _itemInfo;
	
	public PlistTiledTextureRegion(PlistTexture pTexture, PlistCache.PlistItemInfo itemInfo, int pTileCountHorizontal, int pTileCountVertical) {
		// The item's width and height are divided by the tile counts, so a 128 by 32 item with 4
		// by 1 tiles yields 32 by 32 frames.
		super(pTexture, itemInfo.x, itemInfo.y, itemInfo.width, itemInfo.height, pTileCountHorizontal, pTileCountVertical);
		_itemInfo = itemInfo;
	}
	
	public float xOffset(){
		return this._itemInfo.xOffset();
	}
	
	public float yOffset(){
		return this._itemInfo.yOffset();
	}

}
