// Stand-in for AndEngine's GLHelper (GLES1): the one GL call the project makes through it.
package org.anddev.andengine.f.d;

import javax.microedition.khronos.opengles.GL10;

public class b_2 {
	private b_2() {
	}

	/** bindTexture */
	public static void b(GL10 pGL, int pHardwareTextureID) {
		pGL.glBindTexture(GL10.GL_TEXTURE_2D, pHardwareTextureID);
	}
}
