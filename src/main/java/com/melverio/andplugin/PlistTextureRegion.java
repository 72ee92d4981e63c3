/*
 * Wraps one named sub-image of a PlistTexture as a texture region. The rectangle comes from the
 * item's x, y, width and height, and the name and offsets are read back from the item on each
 * call.
 */
package com.melverio.andplugin;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class PlistTextureRegion extends TextureRegion {
	private PlistCache.PlistItemInfo _itemInfo;

	public PlistTextureRegion(PlistTexture pTexture, PlistCache.PlistItemInfo itemInfo) {
		super(pTexture, itemInfo.x, itemInfo.y, itemInfo.width, itemInfo.height);
		_itemInfo = itemInfo;
	}

	public String getName() {
		return this._itemInfo.itemName;
	}

	public float xOffset() {
		return this._itemInfo.xOffset();
	}

	public float yOffset() {
		return this._itemInfo.yOffset();
	}
}
