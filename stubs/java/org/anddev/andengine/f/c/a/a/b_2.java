// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory (GLES1): regions made from asset images.
package org.anddev.andengine.f.c.a.a;

import android.content.Context;

public class b_2 {
	private b_2() {
	}

	/** createFromAsset: places the image at (pX, pY) on the atlas and returns a region of the image's size there. */
	public static org.anddev.andengine.f.c.d.b_2 a(a_2 pAtlas, Context pContext, String pAssetPath, int pX, int pY) {
		org.anddev.andengine.f.c.a.a.a.a_2 source = new org.anddev.andengine.f.c.a.a.a.a_2(pContext, pAssetPath);
		pAtlas.addTextureAtlasSource(source, pX, pY);
		return new org.anddev.andengine.f.c.d.b_2(pAtlas, pX, pY, source.getWidth(), source.getHeight());
	}
}
