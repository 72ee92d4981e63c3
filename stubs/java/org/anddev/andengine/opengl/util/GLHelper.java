// Stand-in for AndEngine's GLHelper (GLES1): the one GL call the project makes through it.
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
	private GLHelper() {
	}

	public static void bindTexture(GL10 pGL, int pHardwareTextureID) {
		pGL.glBindTexture(GL10.GL_TEXTURE_2D, pHardwareTextureID);
	}
}
