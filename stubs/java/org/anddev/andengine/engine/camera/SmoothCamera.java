// Stand-in for AndEngine's SmoothCamera (GLES1): setCenter sets a target that the centre moves to at a limited speed.
package org.anddev.andengine.engine.camera;

public class SmoothCamera extends Camera {
	private float mMaxVelocityX, mMaxVelocityY, mTargetX, mTargetY;

	public SmoothCamera(float pX, float pY, float pWidth, float pHeight, float pMaxVelocityX, float pMaxVelocityY, float pMaxZoomFactorChange) {
		super(pX, pY, pWidth, pHeight);
		setMaxVelocity(pMaxVelocityX, pMaxVelocityY);
		mTargetX = getCenterX();
		mTargetY = getCenterY();
	}

	/** The target the centre moves to. */
	public void setCenter(float pCenterX, float pCenterY) {
		mTargetX = pCenterX;
		mTargetY = pCenterY;
	}

	/** Jump there now. */
	public void setCenterDirect(float pCenterX, float pCenterY) {
		super.setCenter(pCenterX, pCenterY);
		mTargetX = pCenterX;
		mTargetY = pCenterY;
	}

	/** In pixels per second. */
	public void setMaxVelocity(float pMaxVelocityX, float pMaxVelocityY) {
		mMaxVelocityX = pMaxVelocityX;
		mMaxVelocityY = pMaxVelocityY;
	}

	public void onUpdate(float pSecondsElapsed) {
		final float x = getCenterX(), y = getCenterY();
		final float dx = mMaxVelocityX * pSecondsElapsed, dy = mMaxVelocityY * pSecondsElapsed;
		super.setCenter(x + Math.max(-dx, Math.min(dx, mTargetX - x)), y + Math.max(-dy, Math.min(dy, mTargetY - y)));
		super.onUpdate(pSecondsElapsed);
	}
}
