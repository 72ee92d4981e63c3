// Stand-in for AndEngine's SpriteBackground (GLES1): a scene background made of one sprite, kept but not drawn.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground {
	private final BaseSprite mSprite;

	public SpriteBackground(BaseSprite pSprite) {
		mSprite = pSprite;
	}
}
