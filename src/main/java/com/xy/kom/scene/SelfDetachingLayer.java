package com.xy.kom.scene;

/**
 * A layer that never takes touches itself.
 */
public class SelfDetachingLayer extends org.anddev.andengine.entity.Entity implements
		org.anddev.andengine.entity.scene.Scene.ITouchArea {

	public SelfDetachingLayer() {
		this(0, 0);
	}

	public SelfDetachingLayer(float pX, float pY) {
		super(pX, pY);
	}
	
	@Override
	public synchronized void attachChild(org.anddev.andengine.entity.IEntity pEntity) {
		pEntity.detachSelf();
		super.attachChild(pEntity);
	}

	@Override
	public synchronized boolean attachChild(org.anddev.andengine.entity.IEntity pEntity, final int pIndex) {
		pEntity.detachSelf();
		return super.attachChild(pEntity, pIndex);
	}

	
	@Override
	public boolean onAreaTouched(org.anddev.andengine.input.touch.TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public boolean contains(float pX, float pY) {
		// don't touch test children
		return false;
	}
	
}
