// Stand-in for AndEngine's ITexture (GLES1): what the TextureManager loads and unloads; no GL context exists, so the GL argument is null.
package org.anddev.andengine.opengl.texture;

import javax.microedition.khronos.opengles.GL10;

public interface ITexture {
	boolean isLoadedToHardware();
	void loadToHardware(GL10 pGL);
	void unloadFromHardware(GL10 pGL);
}
