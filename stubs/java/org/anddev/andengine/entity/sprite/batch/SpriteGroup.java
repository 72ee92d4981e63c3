// Stand-in for AndEngine's SpriteGroup (GLES1): sprites batched on one texture; with nothing drawn it is a plain parent of its sprites.
package org.anddev.andengine.entity.sprite.batch;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.ITexture;

public class SpriteGroup extends Entity {
	public SpriteGroup(ITexture pTexture, int pCapacity) {
	}

	/** Attaches a sprite to the batch. */
	public void attachChild(BaseSprite pSprite) {
		super.attachChild(pSprite);
	}
}
