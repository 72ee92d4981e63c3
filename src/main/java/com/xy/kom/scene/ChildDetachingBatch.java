package com.xy.kom.scene;

/**
 * Both attach paths detach the entity from its current parent first.
 */
public class ChildDetachingBatch extends org.anddev.andengine.d.e.a.c_2 {

	public ChildDetachingBatch(org.anddev.andengine.f.c.a_2 pTexture, int pCapacity) {
		super(pTexture, pCapacity);
	}

	@Override
	public synchronized boolean attachChild(org.anddev.andengine.d.b_2 pEntity, final int pIndex) {
		pEntity.detachSelf();
		return super.attachChild(pEntity, pIndex);
	}
	
	@Override
	public synchronized void b(org.anddev.andengine.d.e.b_2 pEntity) {
		pEntity.detachSelf();
		super.b(pEntity);
	}
}
