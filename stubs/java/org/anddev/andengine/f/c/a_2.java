// Stand-in for AndEngine's ITexture (GLES1): what the TextureManager loads and unloads; no GL context exists, so the GL argument is null.
package org.anddev.andengine.f.c;

import javax.microedition.khronos.opengles.GL10;

public interface a_2 {
	boolean isLoadedToHardware();
	void loadToHardware(GL10 pGL);
	void unloadFromHardware(GL10 pGL);
}
