/*
 * Abstract base for PvP scenes: touch areas are checked front to back, touches stay bound to the
 * area or scene they began on, and the scene listens to its own touches.
 */
package com.xy.kom.scene;

import com.xy.infinitewar.GameActivity;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class PvpScene extends GameScene implements Scene.IOnSceneTouchListener {
	protected PvpScene(GameActivity activity) {
		super(activity);
		this.setOnAreaTouchTraversalFrontToBack();
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}
	
	@Override
	protected void registerListeners() {
		this.setOnSceneTouchListener(this);
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {

		// Returning true consumes every scene touch without acting on it.
		return true;
	}

}
