// Stand-in for AndEngine's TextureManager (GLES1): keeps the loaded textures and marks them loaded or unloaded at once.
package org.anddev.andengine.f.c;

import java.util.HashSet;
import java.util.Set;

public class c_2 {
	private final Set<a_2> mTexturesLoaded = new HashSet<a_2>();

	/** loadTexture; loading a loaded texture again does nothing. */
	public synchronized boolean c(a_2 pTexture) {
		if (!mTexturesLoaded.add(pTexture)) {
			return false;
		}
		pTexture.loadToHardware(null);
		return true;
	}

	/** unloadTexture */
	public synchronized boolean d(a_2 pTexture) {
		if (!mTexturesLoaded.remove(pTexture)) {
			return false;
		}
		pTexture.unloadFromHardware(null);
		return true;
	}

	/** loadTextures */
	public synchronized void a(a_2... pTextures) {
		for (a_2 texture : pTextures) {
			c(texture);
		}
	}

	/** unloadTextures */
	public synchronized void b(a_2... pTextures) {
		for (a_2 texture : pTextures) {
			d(texture);
		}
	}
}
