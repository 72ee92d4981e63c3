// Stand-in for AndEngine's SmoothCamera (GLES1): setCenter sets a target that the centre moves to at a limited speed.
package org.anddev.andengine.c.a;

public class c_2 extends b_2 {
	private float mMaxVelocityX, mMaxVelocityY, mTargetX, mTargetY;

	public c_2(float pX, float pY, float pWidth, float pHeight, float pMaxVelocityX, float pMaxVelocityY, float pMaxZoomFactorChange) {
		super(pX, pY, pWidth, pHeight);
		m(pMaxVelocityX, pMaxVelocityY);
		mTargetX = getCenterX();
		mTargetY = getCenterY();
	}

	/** setCenter: the target the centre moves to */
	public void k(float pCenterX, float pCenterY) {
		mTargetX = pCenterX;
		mTargetY = pCenterY;
	}

	/** setCenterDirect: jump there now */
	public void l(float pCenterX, float pCenterY) {
		super.k(pCenterX, pCenterY);
		mTargetX = pCenterX;
		mTargetY = pCenterY;
	}

	/** setMaxVelocity, in pixels per second */
	public void m(float pMaxVelocityX, float pMaxVelocityY) {
		mMaxVelocityX = pMaxVelocityX;
		mMaxVelocityY = pMaxVelocityY;
	}

	public void onUpdate(float pSecondsElapsed) {
		final float x = getCenterX(), y = getCenterY();
		final float dx = mMaxVelocityX * pSecondsElapsed, dy = mMaxVelocityY * pSecondsElapsed;
		super.k(x + Math.max(-dx, Math.min(dx, mTargetX - x)), y + Math.max(-dy, Math.min(dy, mTargetY - y)));
		super.onUpdate(pSecondsElapsed);
	}
}
