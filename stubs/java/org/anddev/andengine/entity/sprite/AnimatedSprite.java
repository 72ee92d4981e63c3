// Stand-in for AndEngine's AnimatedSprite (GLES1): a sprite of one tile of a tiled region, stepping through the tiles on each tick.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends BaseSprite {
	/** Told when an animation that does not loop forever ends. */
	public interface IAnimationListener {
		void onAnimationEnd(AnimatedSprite pAnimatedSprite);
	}

	private final TiledTextureRegion mTiledTextureRegion;
	private boolean mAnimationRunning, mLoopForever;
	private float mFrameDuration, mFrameElapsed;
	private int mRunsLeft;
	private IAnimationListener mListener;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
		mTiledTextureRegion = pTiledTextureRegion;
	}

	/** Loops forever, pFrameDurationEach milliseconds per tile. */
	public void animate(long pFrameDurationEach) {
		animate(pFrameDurationEach, -1, null);
	}

	/** Loops forever, or runs once. */
	public void animate(long pFrameDurationEach, boolean pLoop) {
		animate(pFrameDurationEach, pLoop ? -1 : 1, null);
	}

	public void animate(long pFrameDurationEach, boolean pLoop, IAnimationListener pListener) {
		animate(pFrameDurationEach, pLoop ? -1 : 1, pListener);
	}

	public void animate(long pFrameDurationEach, int pLoopCount) {
		animate(pFrameDurationEach, pLoopCount, null);
	}

	/** Runs through the tiles pLoopCount times (a negative count: forever) from the first tile, then tells the listener. */
	public void animate(long pFrameDurationEach, int pLoopCount, IAnimationListener pListener) {
		mFrameDuration = Math.max(pFrameDurationEach, 1) / 1000f;
		mFrameElapsed = 0;
		mLoopForever = pLoopCount < 0;
		mRunsLeft = pLoopCount;
		mListener = pListener;
		mTiledTextureRegion.setCurrentTileIndex(0);
		mAnimationRunning = true;
	}

	public boolean isAnimationRunning() { return mAnimationRunning; }

	public void stopAnimation() {
		mAnimationRunning = false;
	}

	public void stopAnimation(int pTileIndex) {
		mAnimationRunning = false;
		setCurrentTileIndex(pTileIndex);
	}

	public int getCurrentTileIndex() { return mTiledTextureRegion.getCurrentTileIndex(); }
	public void setCurrentTileIndex(int pTileIndex) { mTiledTextureRegion.setCurrentTileIndex(pTileIndex); }

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (!mAnimationRunning) {
			return;
		}
		mFrameElapsed += pSecondsElapsed;
		while (mAnimationRunning && mFrameElapsed >= mFrameDuration) {
			mFrameElapsed -= mFrameDuration;
			int next = getCurrentTileIndex() + 1;
			if (next < mTiledTextureRegion.getTileCount()) {
				setCurrentTileIndex(next);
			} else if (mLoopForever || --mRunsLeft > 0) {
				setCurrentTileIndex(0);
			} else {
				mAnimationRunning = false;
				if (mListener != null) {
					mListener.onAnimationEnd(this);
				}
			}
		}
	}
}
