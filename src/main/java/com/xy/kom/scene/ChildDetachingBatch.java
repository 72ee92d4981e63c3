package com.xy.kom.scene;

/**
 * Both attach paths detach the entity from its current parent first.
 */
public class ChildDetachingBatch extends org.anddev.andengine.entity.sprite.batch.SpriteGroup {

	public ChildDetachingBatch(org.anddev.andengine.opengl.texture.ITexture pTexture, int pCapacity) {
		super(pTexture, pCapacity);
	}

	@Override
	public synchronized boolean attachChild(org.anddev.andengine.entity.IEntity pEntity, final int pIndex) {
		pEntity.detachSelf();
		return super.attachChild(pEntity, pIndex);
	}
	
	@Override
	public synchronized void attachChild(org.anddev.andengine.entity.sprite.BaseSprite pEntity) {
		pEntity.detachSelf();
		super.attachChild(pEntity);
	}
}
