// Stand-in for AndEngine's LoopEntityModifier (GLES1): runs a modifier a number of times (-1: forever), resetting it between runs.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class LoopEntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier mModifier;
	private final int mLoopCount;
	private int mLoop;
	private float mElapsed;
	private boolean mStarted;

	public LoopEntityModifier(IEntityModifier pModifier) {
		this(pModifier, -1);
	}

	public LoopEntityModifier(IEntityModifier pModifier, int pLoopCount) {
		// A negative count gives a duration of -1 in this stub, unlike AndEngine, which gives
		// positive infinity for an endless loop; a sequence holding one adds that -1 to its total.
		super(pLoopCount < 0 ? -1 : pModifier.getDuration() * pLoopCount);
		mModifier = pModifier;
		mLoopCount = pLoopCount;
	}

	private LoopEntityModifier(LoopEntityModifier pOther) {
		super(pOther);
		mModifier = pOther.mModifier.deepCopy();
		mLoopCount = pOther.mLoopCount;
	}

	public LoopEntityModifier deepCopy() { return new LoopEntityModifier(this); }
	public float getSecondsElapsed() { return mElapsed; }

	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onModifierStarted(pItem);
		}
		float left = pSecondsElapsed, used;
		do {
			used = mModifier.onUpdate(left, pItem);
			left -= used;
			mElapsed += used;
			if (mModifier.isFinished()) {
				if (mLoopCount >= 0 && ++mLoop >= mLoopCount) {
					mFinished = true;
					onModifierFinished(pItem);
				} else {
					mModifier.reset();
				}
			}
		} while (!mFinished && left > 0 && used > 0);
		return pSecondsElapsed - left;
	}

	public void reset() {
		super.reset();
		mModifier.reset();
		mLoop = 0;
		mElapsed = 0;
		mStarted = false;
	}

	protected void onManagedInitialize(IEntity pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) { }
}
