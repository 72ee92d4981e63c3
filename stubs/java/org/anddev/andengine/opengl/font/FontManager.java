// Stand-in for AndEngine's FontManager (GLES1), which the engine holds: nothing is rendered, so a font loaded needs nothing kept.
package org.anddev.andengine.opengl.font;

public class FontManager {
	public synchronized void loadFonts(Font... pFonts) {
	}
}
