// Stand-in for AndEngine's EngineOptions (GLES1), with its ScreenOrientation, TouchOptions and RenderOptions.
package org.anddev.andengine.engine.options;

public class EngineOptions {
	public enum ScreenOrientation {
		LANDSCAPE, PORTRAIT
	}

	public static class TouchOptions {
		private boolean mRunOnUpdateThread;

		/** Touches wait for the next tick instead of being handled at once. */
		public void setRunOnUpdateThread(boolean pRunOnUpdateThread) { mRunOnUpdateThread = pRunOnUpdateThread; }
		public boolean isRunOnUpdateThread() { return mRunOnUpdateThread; }
	}

	public static class RenderOptions {
		/** Nothing is rendered here, so there is nothing to disable. */
		public void disableExtensionVertexBufferObjects() {
		}
	}

	private final boolean mFullscreen;
	private final ScreenOrientation mScreenOrientation;
	private final org.anddev.andengine.engine.camera.Camera mCamera;
	private boolean mNeedsSound, mNeedsMusic;
	private final TouchOptions mTouchOptions = new TouchOptions();
	private final RenderOptions mRenderOptions = new RenderOptions();

	public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy pResolutionPolicy, org.anddev.andengine.engine.camera.Camera pCamera) {
		mFullscreen = pFullscreen;
		mScreenOrientation = pScreenOrientation;
		mCamera = pCamera;
	}

	public void setNeedsSound(boolean pNeedsSound) { mNeedsSound = pNeedsSound; }
	public void setNeedsMusic(boolean pNeedsMusic) { mNeedsMusic = pNeedsMusic; }
	public TouchOptions getTouchOptions() { return mTouchOptions; }
	public RenderOptions getRenderOptions() { return mRenderOptions; }

	public boolean needsSound() { return mNeedsSound; }
	public boolean needsMusic() { return mNeedsMusic; }
	public boolean isFullscreen() { return mFullscreen; }
	public ScreenOrientation getScreenOrientation() { return mScreenOrientation; }
	public org.anddev.andengine.engine.camera.Camera getCamera() { return mCamera; }
}
