// Stand-in for AndEngine's Engine (GLES1): ticks on the main looper, runs the posted runnables, the scene, the camera and its HUD, and hands the view's touches to them; nothing is drawn.
package org.anddev.andengine.c;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.f.b.FontManager;
import org.anddev.andengine.f.c.c_2;

public class a_2 implements View.OnTouchListener {
	private static final long TICK_MILLIS = 16;

	private final org.anddev.andengine.c.c.a_2 mEngineOptions;
	private final org.anddev.andengine.c.a.b_2 mCamera;
	private final c_2 mTextureManager = new c_2();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;
	private org.anddev.andengine.d.c.b_2 mScene;
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	private final ArrayList<org.anddev.andengine.e.a.a_2> mTouchEvents = new ArrayList<org.anddev.andengine.e.a.a_2>();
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

	public a_2(org.anddev.andengine.c.c.a_2 pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
		mSoundManager = pEngineOptions.needsSound() ? new SoundManager() : null;
		mMusicManager = pEngineOptions.needsMusic() ? new MusicManager() : null;
	}

	public org.anddev.andengine.c.c.a_2 getEngineOptions() { return mEngineOptions; }
	/** getTextureManager */
	public c_2 DM() { return mTextureManager; }
	/** getFontManager */
	public FontManager DN() { return mFontManager; }
	public SoundManager getSoundManager() { return mSoundManager; }
	public MusicManager getMusicManager() { return mMusicManager; }
	/** getCamera */
	public org.anddev.andengine.c.a.b_2 DI() { return mCamera; }
	/** getScene */
	public org.anddev.andengine.d.c.b_2 DG() { return mScene; }
	/** setScene */
	public void a(org.anddev.andengine.d.c.b_2 pScene) { mScene = pScene; }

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
			onTouchEvent((org.anddev.andengine.e.a.a_2) touch);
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
		final org.anddev.andengine.e.a.a_2 event = new org.anddev.andengine.e.a.a_2(pMotionEvent.getX() * scaleX,
				pMotionEvent.getY() * scaleY, pMotionEvent.getActionMasked(), MotionEvent.obtain(pMotionEvent));
		if (mEngineOptions.El().isRunOnUpdateThread()) {
			synchronized (mTouchEvents) {
				mTouchEvents.add(event);
			}
		} else {
			onTouchEvent(event);
		}
		return true;
	}

	/** The HUD gets the touch first, in camera coordinates; then the scene, in scene coordinates. */
	private void onTouchEvent(org.anddev.andengine.e.a.a_2 pEvent) {
		final org.anddev.andengine.c.a.a.a_2 hud = mCamera.Ef();
		if (hud != null && hud.b(pEvent)) {
			return;
		}
		if (mScene != null) {
			pEvent.set(pEvent.getX() + mCamera.getCenterX() - mCamera.getWidth() / 2,
					pEvent.getY() + mCamera.getCenterY() - mCamera.getHeight() / 2);
			mScene.b(pEvent);
		}
	}
}
