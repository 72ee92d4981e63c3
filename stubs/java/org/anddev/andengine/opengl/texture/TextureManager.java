// Stand-in for AndEngine's TextureManager (GLES1): keeps the loaded textures and marks them loaded or unloaded at once.
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

public class TextureManager {
	private final Set<ITexture> mTexturesLoaded = new HashSet<ITexture>();

	/** Loading a loaded texture again does nothing. */
	public synchronized boolean loadTexture(ITexture pTexture) {
		if (!mTexturesLoaded.add(pTexture)) {
			return false;
		}
		pTexture.loadToHardware(null);
		return true;
	}

	public synchronized boolean unloadTexture(ITexture pTexture) {
		if (!mTexturesLoaded.remove(pTexture)) {
			return false;
		}
		pTexture.unloadFromHardware(null);
		return true;
	}

	public synchronized void loadTextures(ITexture... pTextures) {
		for (ITexture texture : pTextures) {
			loadTexture(texture);
		}
	}

	public synchronized void unloadTextures(ITexture... pTextures) {
		for (ITexture texture : pTextures) {
			unloadTexture(texture);
		}
	}
}
