// Stand-in for AndEngine's TextureOptions (GLES1): the two presets the game names; without GL they differ only by identity.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions NEAREST_PREMULTIPLYALPHA = new TextureOptions();
	public static final TextureOptions NEAREST = new TextureOptions();

	private TextureOptions() {
	}
}
