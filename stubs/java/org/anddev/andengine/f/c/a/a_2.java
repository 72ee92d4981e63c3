// Stand-in for AndEngine's TextureAtlas (GLES1): a texture that holds the sources placed on it.
package org.anddev.andengine.f.c.a;

import java.util.ArrayList;

import org.anddev.andengine.f.c.d_2;

public abstract class a_2 extends org.anddev.andengine.f.c.b_2 {
	protected final ArrayList<org.anddev.andengine.f.c.a.a.a.a_2> mTextureAtlasSources = new ArrayList<org.anddev.andengine.f.c.a.a.a.a_2>();

	protected a_2(int pWidth, int pHeight, d_2 pTextureOptions) {
		super(pWidth, pHeight, pTextureOptions);
	}

	public synchronized void clearTextureAtlasSources() {
		mTextureAtlasSources.clear();
		mUpdateOnHardwareNeeded = true;
	}
}
