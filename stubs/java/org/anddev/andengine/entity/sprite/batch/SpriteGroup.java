// Stand-in for AndEngine's SpriteGroup (GLES1): sprites batched on one texture; with nothing drawn it is a plain parent of its sprites.
package org.anddev.andengine.entity.sprite.batch;

public class SpriteGroup extends org.anddev.andengine.entity.Entity {
	public SpriteGroup(org.anddev.andengine.opengl.texture.ITexture pTexture, int pCapacity) {
	}

	/** Attaches a sprite to the batch. */
	public void attachChild(org.anddev.andengine.entity.sprite.BaseSprite pSprite) {
		super.attachChild(pSprite);
	}
}
