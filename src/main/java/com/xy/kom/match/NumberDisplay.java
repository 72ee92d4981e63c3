/*
 * Shows a non-negative integer as a row of digit sprites, each cut from a 10-tile strip of 0 to 9.
 * The construction size sets how many digits fit, and larger numbers clamp to all nines. setNumber
 * picks each visible digit's tile and recomputes the width reported by getWidth.
 */
package com.xy.kom.match;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.xy.kom.scene.SelfDetachingLayer;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class NumberDisplay extends SelfDetachingLayer {

	/**
	 * Horizontal overlap in units between neighbouring digits; setSpacing changes it only for the
	 * next layout.
	 */
	private float spacing = 6;
	protected TiledTextureRegion[] digitTextures;
	protected AnimatedSprite[] digitSprites;
	protected float mWidth = 0;
	protected boolean rightAligned;

	public NumberDisplay(float pX, float pY, PlistTexture texture, String filename, int numDigits, boolean rightAligned) {
		this(pX, pY, PlistTextureRegionFactory.createTiledFromAsset(texture, filename, 10, 1), numDigits,
				rightAligned);
	}

	public NumberDisplay(float pX, float pY, TiledTextureRegion sourceTexture, int numDigits,
			boolean rightAligned) {
		super(pX, pY);
		setScaleCenter(0, sourceTexture.getHeight());
		digitTextures = new TiledTextureRegion[numDigits];
		digitSprites = new AnimatedSprite[numDigits];
		for (int i = 0; i < numDigits; ++i) {
			digitTextures[i] = sourceTexture.deepCopy();
			// One tile is a tenth of the strip's width, so digit i starts at i × (tile width −
			// spacing).
			digitSprites[i] = new AnimatedSprite(i * (digitTextures[i].getWidth() / 10 - spacing), 0.0f,
					digitTextures[i]);
		}
		this.rightAligned = rightAligned;
		setNumber(0);
		for (int i = 0; i < digitSprites.length; i++) {
			attachChild(digitSprites[i]);
		}
	}

	public void attachTo(SelfDetachingLayer layer) {

		layer.attachChild(this);
	}

	// leading zeros are hidden; the lowest digit is always shown
	public void setNumber(int number) {
		mWidth = 0;
		// Digits fill from the last sprite backwards. E.g. 42 with 4 digits: i=3 shows 2, i=2
		// shows 4, and i=1 and 0 hide, so enabledDigits is 2.
		int displayLimit = (int) (Math.pow(10, digitSprites.length) - 1);
		int displayNumber = number > displayLimit ? displayLimit : number;
		int leftShift = digitSprites.length - 1;
		int enabledDigits = 0;
		for (int i = leftShift; i >= 0; --i) {
			if (i < leftShift && displayNumber == 0) {
				digitSprites[i].setVisible(false);
			} else {
				digitSprites[i].setCurrentTileIndex(displayNumber % 10);
				digitSprites[i].setVisible(true);
				mWidth += digitSprites[i].getWidth();
				++enabledDigits;
				displayNumber /= 10;
			}
		}
		// Every shown digit takes off one spacing; e.g. two 20-wide digits with spacing 6 give 28.
		mWidth -= enabledDigits * spacing;
		if (rightAligned) {
			for (int i = 0; i < digitSprites.length; i++) {
				// Moves the shown digits to start at x = 0 and puts the hidden ones at negative x;
				// e.g. 42 in 4 digits puts i=2 at 0 and i=3 at tile width − spacing.
				digitSprites[i].setPosition(
						(i - (digitSprites.length - enabledDigits)) * (digitSprites[i].getWidth() - spacing), 0);
			}
		}
	}

	public float getHeight() {
		return digitSprites[0].getHeight();
	}

	public float getWidth() {
		return mWidth;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}
}
