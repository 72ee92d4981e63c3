package com.xy.kom.scene;

import com.xy.infinitewar.GameActivity;

public abstract class PvpScene extends GameScene implements org.anddev.andengine.d.c.b_2.b_3 {
	protected PvpScene(GameActivity activity) {
		super(activity);
		this.EV();
		this.bH(true);
		this.bI(true);
	}
	
	@Override
	protected void registerListeners() {
		this.a(this);
	}
	
	/**
	 * Returns true for every event without reading the scene or the event.
	 */
	@Override
	public boolean a(org.anddev.andengine.d.c.b_2 scene, org.anddev.andengine.e.a.a_2 touchEvent) {

		return true;
	}

}
