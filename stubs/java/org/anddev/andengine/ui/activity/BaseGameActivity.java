// Stand-in for AndEngine's BaseGameActivity (GLES1): makes the engine and its touch view, loads the game on the first resume and runs the engine while resumed and focused.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;

public abstract class BaseGameActivity extends Activity {
	protected Engine mEngine;
	/** The view the game is shown in; it hands its touches to the engine. */
	protected View mRenderSurfaceView;
	private boolean mGameLoaded, mPaused = true, mHasWindowFocus = true;

	public abstract Engine onLoadEngine();
	public abstract void onLoadResources();
	/** The scene it returns becomes the engine's scene. */
	public abstract Scene onLoadScene();
	public abstract void onLoadComplete();

	public Engine getEngine() {
		return mEngine;
	}

	/** Runs pRunnable on the engine's next tick, never at once; callable from any thread. */
	public void runOnUpdateThread(Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onLoadEngine();
		final EngineOptions options = mEngine.getEngineOptions();
		if (options.isFullscreen()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setRequestedOrientation(options.getScreenOrientation() == EngineOptions.ScreenOrientation.LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mRenderSurfaceView = new View(this);
		mRenderSurfaceView.setOnTouchListener(mEngine);
		setContentView(mRenderSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPaused && mHasWindowFocus) {
			doResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mPaused) {
			doPause();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		mHasWindowFocus = pHasWindowFocus;
		if (pHasWindowFocus && mPaused && isResumed()) {
			doResume();
		} else if (!pHasWindowFocus && !mPaused) {
			doPause();
		}
	}

	private void doResume() {
		if (!mGameLoaded) {
			onLoadResources();
			mEngine.setScene(onLoadScene());
			onLoadComplete();
			mGameLoaded = true;
		}
		mPaused = false;
		mEngine.start();
	}

	private void doPause() {
		mPaused = true;
		mEngine.stop();
	}
}
