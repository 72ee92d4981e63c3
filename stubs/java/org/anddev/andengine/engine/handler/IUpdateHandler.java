// Stand-in for AndEngine's IUpdateHandler (GLES1): called on every engine tick while registered.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
