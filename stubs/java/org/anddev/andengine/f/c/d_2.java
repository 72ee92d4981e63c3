// Stand-in for AndEngine's TextureOptions (GLES1): the two presets the game names; without GL they differ only by identity.
package org.anddev.andengine.f.c;

public class d_2 {
	public static final d_2 aCc = new d_2();
	public static final d_2 aBY = new d_2();

	private d_2() {
	}
}
