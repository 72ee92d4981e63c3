// Stand-in for AndEngine's Camera (GLES1): the visible rectangle of the scene and the HUD shown over it.
package org.anddev.andengine.c.a;

public class b_2 {
	private float mMinX, mMinY;
	private final float mWidth, mHeight;
	private org.anddev.andengine.c.a.a.a_2 mHUD;

	public b_2(float pX, float pY, float pWidth, float pHeight) {
		mMinX = pX;
		mMinY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	public float getCenterX() { return mMinX + mWidth / 2; }
	public float getCenterY() { return mMinY + mHeight / 2; }

	/** setCenter */
	public void k(float pCenterX, float pCenterY) {
		mMinX = pCenterX - mWidth / 2;
		mMinY = pCenterY - mHeight / 2;
	}

	/** getHUD: null until one is set */
	public org.anddev.andengine.c.a.a.a_2 Ef() { return mHUD; }
	/** setHUD */
	public void a(org.anddev.andengine.c.a.a.a_2 pHUD) { mHUD = pHUD; }

	/** Called by the engine on every tick, after the scene: updates the HUD. */
	public void onUpdate(float pSecondsElapsed) {
		if (mHUD != null) {
			mHUD.onUpdate(pSecondsElapsed);
		}
	}
}
