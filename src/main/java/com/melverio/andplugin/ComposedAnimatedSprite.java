package com.melverio.andplugin;

import org.anddev.andengine.entity.sprite.AnimatedSprite;

/**
 * Animated sprite over a PlistComposedTextureRegion: it shows one of the region's frames at a
 * time, chosen by tile index or stepped through by animate.
 */
public class ComposedAnimatedSprite extends AnimatedSprite {
	protected int frameCount;

	public ComposedAnimatedSprite(float pX, float pY, PlistComposedTextureRegion pRegion) {
		super(pX, pY, pRegion);
		frameCount = pRegion.getTileCount();
	}

	/** The number of frames this sprite uses. */
	public int getFrameCount() {
		return frameCount;
	}
}
