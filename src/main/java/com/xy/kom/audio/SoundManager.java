/*
 * Loads a fixed set of sound effects and two looping background tracks from the app's assets when
 * it is constructed, then handles playback requests from the rest of the game. Effects are stored
 * in an array indexed by the SFX_ constants, and they play only while the sound switch is on.
 * Music is chosen per scene: selectMusic points the shared static currentMusic at the snow track
 * for the game or arena scene and at the title track for any other scene. restartMusic, pauseMusic
 * and stopMusic each call selectMusic first, so they act on the track that matches the engine's
 * current scene. Both switches start false until a setter turns them on.
 */
package com.xy.kom.audio;

import com.xy.infinitewar.GameActivity;

import java.io.IOException;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;

public class SoundManager {
	/* 音效 */
	public static final int SFX_BUTTON = 0;
	public static final int SFX_COIN = 1;
	public static final int SFX_PASSED = 2;
	public static final int SFX_FAILED = 3;
	public static final int SFX_WIND = 4;
	public static final int SFX_FIRE = 5;
	public static final int SFX_LIGHT = 6;
	public static final int SFX_EARTH = 8;
	public static final int SFX_ICE = 7;
	public static final int SFX_POISON = 9;
	public static final int SFX_EVOLVE = 10;
	public static final int SFX_SELECTED = 11;
	public static final int SFX_RUIN = 12;
	public static final int SFX_SCENE = 13;
	public static final int SFX_FIRE_FLY = 14;
	public static final int SFX_FIRE_EXPLODE = 15;
	public static final int SFX_BIPED_DIE = 16;
	public static final int SFX_QUAD_DIE = 17;
	public static final int SFX_DRAGON_DIE = 18;
	private static final int SFX_CANCEL = 20;
	public static final int SFX_HORN = 19;
	public static final int SFX_STAGE_START = 21;
	public static final int SFX_BOMB = 22;
	public static final int SFX_DLG_OK = 23;
	public static final int SFX_DLG_CANCEL = 24;
	/* 最大音效總數 */
	public static final int SOUND_COUNT = 25;

	/**
	 * This field is static, so every SoundManager instance shares it. It holds the track last
	 * chosen by selectMusic and is null until the first call.
	 */
	public static Music currentMusic;
	private boolean soundEnabled;
	private boolean musicEnabled;
	protected GameActivity activity;
	/**
	 * Indexed by the SFX_ constants. A slot stays null if loading stopped before reaching it.
	 */
	public Sound sounds[];
	public Music snowMusic;
	public Music titleMusic;

	/**
	 * 載入所有音效與音樂
	 * 
	 * @param activity
	 */
	public SoundManager(GameActivity activity) {
		this.activity = activity;
		// One catch covers the whole block, so an IOException or IllegalStateException stops
		// loading at the failing asset. Every later sound, and any track not yet created, is left
		// null, but the manager is still constructed.
		try {
			/**
			 * 遊戲音效
			 */
			sounds = new Sound[SOUND_COUNT];
			sounds[SFX_BUTTON] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/3button.ogg");
			sounds[SFX_COIN] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/6coin.ogg");
			sounds[SFX_PASSED] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/sound_pass_3.2.ogg");
			sounds[SFX_FAILED] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/sound_fail_3.3.ogg");
			sounds[SFX_WIND] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/1-1wind.ogg");
			// Wind, fire, light, earth, ice, poison and bomb are set to 0.6 volume here; every
			// other effect keeps the factory default.
			sounds[SFX_WIND].setVolume(0.6f);
			sounds[SFX_FIRE] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/1-2fire.ogg");
			sounds[SFX_FIRE].setVolume(0.6f);
			sounds[SFX_LIGHT] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/1-3light.ogg");
			sounds[SFX_LIGHT].setVolume(0.6f);
			sounds[SFX_EARTH] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/1-5earth.ogg");
			sounds[SFX_EARTH].setVolume(0.6f);
			sounds[SFX_ICE] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/1-4ice.ogg");
			sounds[SFX_ICE].setVolume(0.6f);
			sounds[SFX_POISON] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/1-6poison.ogg");
			sounds[SFX_POISON].setVolume(0.6f);
			sounds[SFX_EVOLVE] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/2evolve.ogg");
			sounds[SFX_SELECTED] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/3selected.ogg");
			sounds[SFX_RUIN] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/4fort_ruin.ogg");
			sounds[SFX_SCENE] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/5scene.ogg");
			sounds[SFX_FIRE_FLY] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/8fire_fly.ogg");
			sounds[SFX_FIRE_EXPLODE] = SoundFactory.createSoundFromAsset(activity.getEngine().getSoundManager(), activity,
					"mfx/8fire_explode.ogg");
			sounds[SFX_BIPED_DIE] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/9-1biped_die.ogg");
			sounds[SFX_QUAD_DIE] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/9-2quad_die.ogg");
			sounds[SFX_DRAGON_DIE] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/9-3dragon_die.ogg");
			// The private CANCEL slot and DLG_CANCEL load the same asset into two separate Sound
			// objects.
			sounds[SFX_CANCEL] = SoundFactory.createSoundFromAsset(activity.getEngine().getSoundManager(),
					activity, "mfx/dlg_cancel.ogg");
			sounds[SFX_HORN] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/10horn.ogg");
			sounds[SFX_STAGE_START] = SoundFactory.createSoundFromAsset(activity
					.getEngine().getSoundManager(), activity, "mfx/sound_stage_start.ogg");
			sounds[SFX_BOMB] = SoundFactory.createSoundFromAsset(activity
					.getEngine().getSoundManager(), activity, "mfx/sound_bomb_4.6.ogg");
			sounds[SFX_BOMB].setVolume(0.6f);
			sounds[SFX_DLG_OK] = SoundFactory.createSoundFromAsset(
					activity.getEngine().getSoundManager(), activity, "mfx/dlg_ok.ogg");
			sounds[SFX_DLG_CANCEL] = SoundFactory.createSoundFromAsset(activity.getEngine().getSoundManager(),
					activity, "mfx/dlg_cancel.ogg");

			/**
			 * 遊戲音樂
			 */
			snowMusic = MusicFactory.createMusicFromAsset(activity
					.getEngine().getMusicManager(), activity, "mfx/bg_snow.ogg");
			// Android's MediaPlayer must be prepared again after stop before it can start. Doing
			// this here leaves each track ready and set to loop before its first play.
			if (snowMusic != null) {
				snowMusic.stop();
				snowMusic.getMediaPlayer().prepare();
				snowMusic.setLooping(true);
			}
			titleMusic = MusicFactory.createMusicFromAsset(activity
					.getEngine().getMusicManager(), activity, "mfx/bg_title.ogg");
			if (titleMusic != null) {
				titleMusic.stop();
				titleMusic.getMediaPlayer().prepare();
				titleMusic.setLooping(true);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 關卡場景使用雪地音樂，其餘場景使用標題音樂
	 */
	public void selectMusic() {
		// This compares scene references, so only the exact gameScene or arenaScene objects held
		// by GameActivity select snow music. Any other scene, including null, selects the title
		// track.
		currentMusic = activity.getEngine().getScene() == GameActivity.gameScene ||
				activity.getEngine().getScene() == GameActivity.arenaScene? snowMusic : titleMusic;
	}

	/**
	 * 重新開始音樂播放
	 */
	public void restartMusic() {
		try {
			// The previously chosen track is stopped before reselecting, so a scene change from
			// title to game does not leave the title track playing alongside the new one.
			if (currentMusic != null)
				if (currentMusic.isPlaying())
					currentMusic.stop();		
			selectMusic();
			if (currentMusic != null)
				if (isMusicEnabled() && GameActivity.isWindowFocused) {
					try {
						// stop followed by prepare returns the MediaPlayer to the prepared state,
						// so play starts from the beginning instead of failing after an earlier
						// stop. A failure here is only logged, and play is still attempted.
						currentMusic.stop();
						currentMusic.getMediaPlayer().prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					currentMusic.play();
					currentMusic.setLooping(true);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暫停播放
	 */
	public void pauseMusic() {
		// Because selectMusic runs first, this pauses the track for the current scene. If the
		// scene has changed since the last restartMusic, the track that was playing is not the one
		// checked. stopMusic works the same way.
		selectMusic();
		if (currentMusic != null)
			if (currentMusic.isPlaying())
				currentMusic.pause();
	}

	/**
	 * 中止播放
	 */
	public void stopMusic() {
		selectMusic();
		if (currentMusic != null)
			if (currentMusic.isPlaying())
				currentMusic.stop();
	}

	/**
	 * 中止所有音效
	 */
	public void stopSounds() {
		// Null slots left by a failed load are skipped.
		for (int i = 0; i < SOUND_COUNT; i++)
			if (sounds[i] != null)
				sounds[i].stop();
	}

	/**
	 * 設置音效狀態
	 * 
	 * @param enabled
	 */
	public void setSoundEnabled(boolean enabled) {
		this.soundEnabled = enabled;
	}

	/**
	 * 設置音樂狀態
	 * 
	 * @param enabled
	 */
	public void setMusicEnabled(boolean enabled) {
		this.musicEnabled = enabled;
	}

	public void playSound(int soundID) {
		// A loop count of 0 plays the sound once, subject to the same ID and switch checks.
		playSoundLooped(soundID, 0);
	}

	/**
	 * @return 返回值為該音樂是否開啟
	 */
	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	/**
	 * 播放指定音效
	 * 
	 * @param soundID
	 * @param loopCount
	 */
	public void playSoundLooped(int soundID, int loopCount) {
		// 檢查音效編號與音效開關
		if (soundID >= SOUND_COUNT)
			return;
		// This check comes after the range test, so a muted manager returns quietly for any ID
		// below SOUND_COUNT.
		if (!soundEnabled)
			return;
		// A loop count of 0 or less skips the setLoopCount call.
		if (loopCount > 0) {
			this.sounds[soundID].setLoopCount(loopCount);
		}
		sounds[soundID].play();
	}
}
