// Stand-in for AndEngine's Music: one track on its own MediaPlayer.
package org.anddev.andengine.audio.music;

import android.media.MediaPlayer;

public class Music {
	private final MediaPlayer mMediaPlayer;

	Music(MediaPlayer pMediaPlayer) {
		mMediaPlayer = pMediaPlayer;
	}

	public MediaPlayer getMediaPlayer() { return mMediaPlayer; }
	public boolean isPlaying() { return mMediaPlayer.isPlaying(); }
	public void setLooping(boolean pLooping) { mMediaPlayer.setLooping(pLooping); }
	public void play() { mMediaPlayer.start(); }
	public void pause() { mMediaPlayer.pause(); }
	public void resume() { mMediaPlayer.start(); }
	public void stop() { mMediaPlayer.stop(); }
}
