// Stand-in for AndEngine's TouchOptions (GLES1): whether touches are handled on the engine's tick.
package org.anddev.andengine.engine.options;

public class TouchOptions {
	private boolean mRunOnUpdateThread;

	/** Touches wait for the next tick instead of being handled at once. */
	public void setRunOnUpdateThread(boolean pRunOnUpdateThread) { mRunOnUpdateThread = pRunOnUpdateThread; }
	public boolean isRunOnUpdateThread() { return mRunOnUpdateThread; }
}
