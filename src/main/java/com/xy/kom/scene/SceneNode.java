package com.xy.kom.scene;

/**
 * Base of the dialogs and panels: a layer that can be registered as a touch area. It takes no
 * touches itself; subclasses override contains and onAreaTouched.
 */
public class SceneNode extends SelfDetachingLayer {

	public SceneNode() {
		this(0, 0);
	}

	public SceneNode(float pX, float pY) {
		super(pX, pY);
	}
}
