package com.xy.kom.guide;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A bar over one region that shows a percent by its drawn width. The left and right caps keep
 * their width; the part between them follows the percent. setPercent moves there over time,
 * setPercentImmediately at once.
 */
public class SmoothProgressBar extends Sprite {
	/** Percent points the bar moves per second while it catches up with setPercent. */
	private static final float SPEED = 100.0f;

	private final float leftCap;
	private final float rightCap;
	private float percent = 100.0f;
	private float targetPercent = 100.0f;

	public SmoothProgressBar(TextureRegion pTextureRegion, int pLeftCap, int pRightCap) {
		super(0, 0, pTextureRegion);
		this.leftCap = pLeftCap;
		this.rightCap = pRightCap;
	}

	public void setPercent(float pPercent) {
		this.targetPercent = clamp(pPercent);
	}

	public void setPercentImmediately(float pPercent) {
		this.targetPercent = clamp(pPercent);
		this.percent = this.targetPercent;
		applyPercent();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (this.percent != this.targetPercent) {
			final float step = SPEED * pSecondsElapsed;
			if (Math.abs(this.targetPercent - this.percent) <= step) {
				this.percent = this.targetPercent;
			} else {
				this.percent += this.percent < this.targetPercent ? step : -step;
			}
			applyPercent();
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	private void applyPercent() {
		final float middle = getBaseWidth() - this.leftCap - this.rightCap;
		setWidth(this.leftCap + middle * this.percent / 100.0f);
	}

	private static float clamp(float pPercent) {
		return Math.max(0.0f, Math.min(100.0f, pPercent));
	}
}
