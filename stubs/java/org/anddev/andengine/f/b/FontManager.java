// Stand-in for AndEngine's FontManager (GLES1), which the engine holds: nothing is rendered, so a font loaded needs nothing kept.
package org.anddev.andengine.f.b;

public class FontManager {
	/** loadFonts */
	public synchronized void a(a_2... pFonts) {
	}
}
