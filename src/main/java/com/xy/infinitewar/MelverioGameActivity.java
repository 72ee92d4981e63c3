/*
 * Base activity that pauses music when the activity pauses or loses window focus, and resumes it
 * when focus returns. resumeMusicPending records whether this class was the one that paused it.
 * Focus changes also pause or resume GameActivity's battle scene and apply elapsed time to the HUD
 * scene, read through GameActivity's static fields.
 */
package com.xy.infinitewar;

import com.xy.kom.audio.SoundManager;
import com.xy.kom.game.GameTimer;

import org.anddev.andengine.ui.activity.BaseGameActivity;

public abstract class MelverioGameActivity extends BaseGameActivity {
	/**
	 * Static flag shared across the app and updated on every focus change.
	 */
	public static boolean isWindowFocused = true;
	/**
	 * Set only when pauseMusic actually paused playing music, so regaining focus does not restart
	 * music that had already stopped.
	 */
	private boolean resumeMusicPending;

	@Override
	protected void onPause() {
		super.onPause();
		pauseMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isWindowFocused = hasFocus;

		if (!isWindowFocused) {
			pauseMusic();
			// Same rule as GameActivity.onPause: the battle is paused only after its timer has
			// ticked.
			if (GameActivity.gameScene != null && GameTimer.elapsedTicks > 0) {
				GameActivity.gameScene.onPause();
			}

			if (GameActivity.hudScene == null) {
				return;
			}
		}
		else {
			if (resumeMusicPending) {
				resumeMusicPending = false;

				// music stays paused while the battle scene is showing
				if (SoundManager.currentMusic != null) {
					if (getEngine().getScene() != GameActivity.gameScene) {
						try {
							SoundManager.currentMusic.resume();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (GameActivity.gameScene != null) {
				GameActivity.gameScene.onResume();
			}

			if (GameActivity.hudScene == null) {
				return;
			}
		}

		// Reached on both focus loss and focus gain, whenever the HUD scene exists.
		GameActivity.hudScene.applyElapsedTime();
	}

	protected void pauseMusic() {
		if (SoundManager.currentMusic != null) {
			if (SoundManager.currentMusic.isPlaying()) {
				resumeMusicPending = true;

				try {
					SoundManager.currentMusic.pause();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
