// Stand-in for AndEngine's Sound: one effect loaded into the engine's SoundPool.
package org.anddev.andengine.audio.sound;

import android.media.SoundPool;

public class Sound {
	private final SoundPool mSoundPool;
	private final int mSoundID;
	private int mStreamID;
	private int mLoopCount;
	private float mVolume = 1;

	Sound(SoundPool pSoundPool, int pSoundID) {
		mSoundPool = pSoundPool;
		mSoundID = pSoundID;
	}

	public void play() {
		mStreamID = mSoundPool.play(mSoundID, mVolume, mVolume, 1, mLoopCount, 1);
	}

	public void stop() {
		if (mStreamID != 0) {
			mSoundPool.stop(mStreamID);
		}
	}

	/** Also for the stream playing. */
	public void setVolume(float pVolume) {
		mVolume = pVolume;
		if (mStreamID != 0) {
			mSoundPool.setVolume(mStreamID, pVolume, pVolume);
		}
	}

	/** How many times the next play repeats (-1 forever). */
	public void setLoopCount(int pLoopCount) {
		mLoopCount = pLoopCount;
	}
}
