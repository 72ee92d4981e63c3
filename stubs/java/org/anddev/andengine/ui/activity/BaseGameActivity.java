// Stand-in for AndEngine's BaseGameActivity (GLES1): makes the engine and its touch view, loads the game on the first resume and runs the engine while resumed and focused.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseGameActivity extends Activity {
	/** the engine */
	protected org.anddev.andengine.c.a_2 aDK;
	/** the view the game is shown in; it hands its touches to the engine */
	protected View aEf;
	private boolean mGameLoaded, mPaused = true, mHasWindowFocus = true;

	/** onLoadEngine */
	public abstract org.anddev.andengine.c.a_2 wA();
	/** onLoadResources */
	public abstract void wB();
	/** onLoadScene: the scene it returns becomes the engine's scene */
	public abstract org.anddev.andengine.d.c.b_2 wC();
	/** onLoadComplete */
	public abstract void wD();

	public org.anddev.andengine.c.a_2 getEngine() {
		return aDK;
	}

	/** Runs pRunnable on the engine's next tick, never at once; callable from any thread. */
	public void runOnGameThread(Runnable pRunnable) {
		aDK.runOnUpdateThread(pRunnable);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		aDK = wA();
		final org.anddev.andengine.c.c.a_2 options = aDK.getEngineOptions();
		if (options.isFullscreen()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setRequestedOrientation(options.getScreenOrientation() == org.anddev.andengine.c.c.a_2.a_3.LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		aEf = new View(this);
		aEf.setOnTouchListener(aDK);
		setContentView(aEf);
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
			wB();
			aDK.a(wC());
			wD();
			mGameLoaded = true;
		}
		mPaused = false;
		aDK.start();
	}

	private void doPause() {
		mPaused = true;
		aDK.stop();
	}
}
