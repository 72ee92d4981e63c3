package com.melverio.andplugin;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Tiled region whose tile i is the plist frame names[i] of one PlistTexture (a button's faces, a
 * set of icons, animation frames); the tile size is the size of the frame shown. A copy keeps its
 * own tile index and flip.
 */
public class PlistComposedTextureRegion extends TiledTextureRegion {
	private final PlistTexture _texture;
	private final PlistCache.PlistItemInfo[] _items;

	public PlistComposedTextureRegion(PlistTexture pTexture, String... names) {
		this(pTexture, items(pTexture, names));
	}

	private PlistComposedTextureRegion(PlistTexture pTexture, PlistCache.PlistItemInfo[] items) {
		super(pTexture, items[0].x, items[0].y, items[0].width, items[0].height, 1, 1);
		_texture = pTexture;
		_items = items;
	}

	private static PlistCache.PlistItemInfo[] items(PlistTexture texture, String[] names) {
		PlistCache.PlistItemInfo[] items = new PlistCache.PlistItemInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			items[i] = texture.getItem(names[i]);
		}
		return items;
	}

	@Override
	public int getTileCount() {
		return _items.length;
	}

	@Override
	public int getTileWidth() {
		return _items[getCurrentTileIndex()].width;
	}

	@Override
	public int getTileHeight() {
		return _items[getCurrentTileIndex()].height;
	}

	@Override
	public PlistComposedTextureRegion deepCopy() {
		PlistComposedTextureRegion copy = new PlistComposedTextureRegion(_texture, _items);
		copy.setCurrentTileIndex(getCurrentTileIndex());
		copy.setFlippedHorizontal(isFlippedHorizontal());
		return copy;
	}
}
