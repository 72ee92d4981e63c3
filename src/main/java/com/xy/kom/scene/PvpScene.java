package com.xy.kom.scene;

import com.xy.infinitewar.GameActivity;

public abstract class PvpScene extends GameScene implements org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener {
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
	
	/**
	 * Returns true for every event without reading the scene or the event.
	 */
	@Override
	public boolean onSceneTouchEvent(org.anddev.andengine.entity.scene.Scene scene, org.anddev.andengine.input.touch.TouchEvent touchEvent) {

		return true;
	}

}
