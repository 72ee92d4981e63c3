// Stand-in for AndEngine's SpriteBackground (GLES1): a scene background made of one sprite, kept but not drawn.
package org.anddev.andengine.d.c.a;

public class e {
	private final org.anddev.andengine.d.e.b_2 mSprite;

	public e(org.anddev.andengine.d.e.b_2 pSprite) {
		mSprite = pSprite;
	}
}
