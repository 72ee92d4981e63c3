// Stand-in for AndEngine's Engine (GLES1): ticks on the main looper, runs the posted runnables, the scene, the camera and its HUD, and hands the view's touches to them; nothing is drawn.
package org.anddev.andengine.engine;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine implements View.OnTouchListener {
	private static final long TICK_MILLIS = 16;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;
	private Scene mScene;
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	private final ArrayList<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mTick = new Runnable() {
		public void run() {
			final long now = SystemClock.uptimeMillis();
			onUpdate((now - mLastTick) / 1000f);
			mLastTick = now;
			mHandler.postDelayed(this, TICK_MILLIS);
		}
	};

	public Engine(EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
		mSoundManager = pEngineOptions.needsSound() ? new SoundManager() : null;
		mMusicManager = pEngineOptions.needsMusic() ? new MusicManager() : null;
	}

	public EngineOptions getEngineOptions() { return mEngineOptions; }
	public TextureManager getTextureManager() { return mTextureManager; }
	public FontManager getFontManager() { return mFontManager; }
	/**
	 * Without setNeedsSound(true) this gives null here, where AndEngine throws
	 * IllegalStateException.
	 */
	public SoundManager getSoundManager() { return mSoundManager; }
	/**
	 * Without setNeedsMusic(true) this gives null here, where AndEngine throws
	 * IllegalStateException.
	 */
	public MusicManager getMusicManager() { return mMusicManager; }
	public Camera getCamera() { return mCamera; }
	public Scene getScene() { return mScene; }
	public void setScene(Scene pScene) { mScene = pScene; }

	/** Runs pRunnable on a later tick, never at once; callable from any thread. */
	public void runOnUpdateThread(Runnable pRunnable) {
		synchronized (mRunnables) {
			mRunnables.add(pRunnable);
		}
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MILLIS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	/** One tick: touches, posted runnables, the scene, the camera and its HUD. */
	private void onUpdate(float pSecondsElapsed) {
		final Object[] touches, runnables;
		synchronized (mTouchEvents) {
			touches = mTouchEvents.toArray();
			mTouchEvents.clear();
		}
		for (Object touch : touches) {
			onTouchEvent((TouchEvent) touch);
		}
		synchronized (mRunnables) {
			runnables = mRunnables.toArray();
			mRunnables.clear();
		}
		for (Object runnable : runnables) {
			((Runnable) runnable).run();
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
		mCamera.onUpdate(pSecondsElapsed);
	}

	/** The view's touches: view pixels are stretched over the camera (fill policy). */
	public boolean onTouch(View pView, MotionEvent pMotionEvent) {
		final float scaleX = pView.getWidth() > 0 ? mCamera.getWidth() / pView.getWidth() : 1;
		final float scaleY = pView.getHeight() > 0 ? mCamera.getHeight() / pView.getHeight() : 1;
		final TouchEvent event = new TouchEvent(pMotionEvent.getX() * scaleX,
				pMotionEvent.getY() * scaleY, pMotionEvent.getActionMasked(), MotionEvent.obtain(pMotionEvent));
		if (mEngineOptions.getTouchOptions().isRunOnUpdateThread()) {
			synchronized (mTouchEvents) {
				mTouchEvents.add(event);
			}
		} else {
			onTouchEvent(event);
		}
		return true;
	}

	/** The HUD gets the touch first, in camera coordinates; then the scene, in scene coordinates. */
	private void onTouchEvent(TouchEvent pEvent) {
		final HUD hud = mCamera.getHUD();
		if (hud != null && hud.onSceneTouchEvent(pEvent)) {
			return;
		}
		if (mScene != null) {
			pEvent.set(pEvent.getX() + mCamera.getCenterX() - mCamera.getWidth() / 2,
					pEvent.getY() + mCamera.getCenterY() - mCamera.getHeight() / 2);
			mScene.onSceneTouchEvent(pEvent);
		}
	}
}
