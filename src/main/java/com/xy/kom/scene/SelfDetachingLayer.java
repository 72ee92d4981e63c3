package com.xy.kom.scene;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Entity container that moves children here from any previous parent when they are attached. It is
 * also a touch area that matches no point and handles no touch.
 */
public class SelfDetachingLayer extends Entity implements
		Scene.ITouchArea {

	public SelfDetachingLayer() {
		this(0, 0);
	}

	public SelfDetachingLayer(float pX, float pY) {
		super(pX, pY);
	}
	
	@Override
	public synchronized void attachChild(IEntity pEntity) {
		// Detaching first means attaching a child that belongs elsewhere moves it here.
		pEntity.detachSelf();
		super.attachChild(pEntity);
	}

	@Override
	public synchronized boolean attachChild(IEntity pEntity, final int pIndex) {
		pEntity.detachSelf();
		return super.attachChild(pEntity, pIndex);
	}

	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public boolean contains(float pX, float pY) {
		// don't touch test children
		return false;
	}
	
}
