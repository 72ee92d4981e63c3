// Stand-in for AndEngine's SpriteGroup (GLES1): sprites batched on one texture; with nothing drawn it is a plain parent of its sprites.
package org.anddev.andengine.d.e.a;

public class c_2 extends org.anddev.andengine.d.a_2 {
	public c_2(org.anddev.andengine.f.c.a_2 pTexture, int pCapacity) {
	}

	/** Attaches a sprite to the batch. */
	public void b(org.anddev.andengine.d.e.b_2 pSprite) {
		attachChild(pSprite);
	}
}
