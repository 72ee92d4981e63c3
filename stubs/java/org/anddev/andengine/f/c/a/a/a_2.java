// Stand-in for AndEngine's BitmapTextureAtlas (GLES1): an atlas of bitmap sources, any size.
package org.anddev.andengine.f.c.a.a;

import org.anddev.andengine.f.c.d_2;

public class a_2 extends org.anddev.andengine.f.c.a.a_2 {
	protected a_2(int pWidth, int pHeight) {
		this(pWidth, pHeight, d_2.aCc);
	}

	public a_2(int pWidth, int pHeight, d_2 pTextureOptions) {
		super(pWidth, pHeight, pTextureOptions);
	}

	/** Places a source with its top left corner at (pX, pY). */
	public synchronized void addTextureAtlasSource(org.anddev.andengine.f.c.a.a.a.a_2 pSource, int pX, int pY) {
		mTextureAtlasSources.add(pSource);
		mUpdateOnHardwareNeeded = true;
	}
}
