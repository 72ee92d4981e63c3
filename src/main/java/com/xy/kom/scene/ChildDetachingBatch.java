/*
 * Sprite batch that removes each entity from its current parent before attaching it. Attaching a
 * sprite that already belongs elsewhere therefore moves it into this batch.
 */
package com.xy.kom.scene;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.batch.SpriteGroup;
import org.anddev.andengine.opengl.texture.ITexture;

public class ChildDetachingBatch extends SpriteGroup {

	public ChildDetachingBatch(ITexture pTexture, int pCapacity) {
		super(pTexture, pCapacity);
	}

	@Override
	public synchronized boolean attachChild(IEntity pEntity, final int pIndex) {
		pEntity.detachSelf();
		return super.attachChild(pEntity, pIndex);
	}
	
	@Override
	public synchronized void attachChild(BaseSprite pEntity) {
		pEntity.detachSelf();
		super.attachChild(pEntity);
	}
}
