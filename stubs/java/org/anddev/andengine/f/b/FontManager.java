// Stand-in for AndEngine's FontManager (GLES1), which the engine holds: the fonts loaded; nothing is rendered.
package org.anddev.andengine.f.b;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FontManager {
	private final Set<a_2> mFontsLoaded = new HashSet<a_2>();

	/** loadFonts */
	public synchronized void a(a_2... pFonts) {
		Collections.addAll(mFontsLoaded, pFonts);
	}
}
