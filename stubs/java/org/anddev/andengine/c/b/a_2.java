// Stand-in for AndEngine's IUpdateHandler (GLES1): called on every engine tick while registered.
package org.anddev.andengine.c.b;

public interface a_2 {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
