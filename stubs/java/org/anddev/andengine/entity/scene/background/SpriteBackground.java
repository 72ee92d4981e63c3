// Stand-in for AndEngine's SpriteBackground (GLES1): a scene background made of one sprite, kept but not drawn.
package org.anddev.andengine.entity.scene.background;

public class SpriteBackground {
	private final org.anddev.andengine.entity.sprite.BaseSprite mSprite;

	public SpriteBackground(org.anddev.andengine.entity.sprite.BaseSprite pSprite) {
		mSprite = pSprite;
	}
}
