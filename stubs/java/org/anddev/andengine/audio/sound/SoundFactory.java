// Stand-in for AndEngine's SoundFactory: sounds loaded from the assets into the engine's SoundPool.
package org.anddev.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class SoundFactory {
	private SoundFactory() {
	}

	public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException {
		try (AssetFileDescriptor fd = pContext.getAssets().openFd(pAssetPath)) {
			return new Sound(pSoundManager.mSoundPool, pSoundManager.mSoundPool.load(fd, 1));
		}
	}
}
