package com.xy.kom.guide;

import com.melverio.andplugin.PlistCache;
import com.melverio.andplugin.PlistTexture;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A frame cut from one plist frame into nine parts: the corners keep their size, the edges and
 * the centre stretch to the size given by setSize.
 */
public class NinePatchSprite extends Entity {
	private final int border;
	private final Sprite[] parts = new Sprite[9];
	private float width;
	private float height;

	public NinePatchSprite(PlistTexture pSheet, String pFrameName, int pBorder) {
		this.border = pBorder;
		final PlistCache.PlistItemInfo item = pSheet.getItem(pFrameName);
		// Column and row edges inside the frame: 0, border, size - border, size.
		final int[] xs = { 0, pBorder, item.width - pBorder, item.width };
		final int[] ys = { 0, pBorder, item.height - pBorder, item.height };
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				final TextureRegion region = new TextureRegion(pSheet,
						item.x + xs[col], item.y + ys[row], xs[col + 1] - xs[col], ys[row + 1] - ys[row]);
				this.parts[row * 3 + col] = new Sprite(0, 0, region);
				attachChild(this.parts[row * 3 + col]);
			}
		}
		setSize(item.width, item.height);
	}

	public void setSize(float pWidth, float pHeight) {
		this.width = pWidth;
		this.height = pHeight;
		final float[] xs = { 0, this.border, pWidth - this.border };
		final float[] ws = { this.border, Math.max(0, pWidth - 2 * this.border), this.border };
		final float[] ys = { 0, this.border, pHeight - this.border };
		final float[] hs = { this.border, Math.max(0, pHeight - 2 * this.border), this.border };
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				final Sprite part = this.parts[row * 3 + col];
				part.setPosition(xs[col], ys[row]);
				part.setSize(ws[col], hs[row]);
			}
		}
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}
}
