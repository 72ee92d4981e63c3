// Stand-in for AndEngine's EngineOptions (GLES1), with its ScreenOrientation, TouchOptions and RenderOptions.
package org.anddev.andengine.c.c;

public class a_2 {
	/** ScreenOrientation */
	public enum a_3 {
		LANDSCAPE, PORTRAIT
	}

	public static class TouchOptions {
		private boolean mRunOnUpdateThread;

		/** setRunOnUpdateThread: touches wait for the next tick instead of being handled at once */
		public void bF(boolean pRunOnUpdateThread) { mRunOnUpdateThread = pRunOnUpdateThread; }
		public boolean isRunOnUpdateThread() { return mRunOnUpdateThread; }
	}

	public static class RenderOptions {
		/** disableExtensionVertexBufferObjects: nothing is rendered here, so there is nothing to disable */
		public void Eu() {
		}
	}

	private final boolean mFullscreen;
	private final a_3 mScreenOrientation;
	private final org.anddev.andengine.c.a.b_2 mCamera;
	private boolean mNeedsSound, mNeedsMusic;
	private final TouchOptions mTouchOptions = new TouchOptions();
	private final RenderOptions mRenderOptions = new RenderOptions();

	public a_2(boolean pFullscreen, a_3 pScreenOrientation, org.anddev.andengine.c.c.a.b_2 pResolutionPolicy, org.anddev.andengine.c.a.b_2 pCamera) {
		mFullscreen = pFullscreen;
		mScreenOrientation = pScreenOrientation;
		mCamera = pCamera;
	}

	/** setNeedsSound */
	public void bC(boolean pNeedsSound) { mNeedsSound = pNeedsSound; }
	/** setNeedsMusic */
	public void bD(boolean pNeedsMusic) { mNeedsMusic = pNeedsMusic; }
	/** getTouchOptions */
	public TouchOptions El() { return mTouchOptions; }
	/** getRenderOptions */
	public RenderOptions Em() { return mRenderOptions; }

	public boolean needsSound() { return mNeedsSound; }
	public boolean needsMusic() { return mNeedsMusic; }
	public boolean isFullscreen() { return mFullscreen; }
	public a_3 getScreenOrientation() { return mScreenOrientation; }
	public org.anddev.andengine.c.a.b_2 getCamera() { return mCamera; }
}
