// Stand-in for AndEngine's Sprite (GLES1): a sprite of one region, sized to the region unless given a size.
package org.anddev.andengine.d.e;

public class c_2 extends b_2 {
	public c_2(float pX, float pY, org.anddev.andengine.f.c.d.b_2 pTextureRegion) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion);
	}

	public c_2(float pX, float pY, float pWidth, float pHeight, org.anddev.andengine.f.c.d.b_2 pTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTextureRegion);
	}
}
