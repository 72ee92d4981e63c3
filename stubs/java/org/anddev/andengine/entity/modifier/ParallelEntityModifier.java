// Stand-in for AndEngine's ParallelEntityModifier (GLES1): runs its modifiers together until all have finished.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class ParallelEntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private float mElapsed;
	private boolean mStarted;

	public ParallelEntityModifier(IEntityModifier... pModifiers) {
		// An empty array is accepted in this stub and finishes on its first update, with duration
		// 0, unlike AndEngine, which throws IllegalArgumentException when given no modifiers.
		super(0);
		mModifiers = pModifiers;
		for (IEntityModifier modifier : pModifiers) {
			mDuration = Math.max(mDuration, modifier.getDuration());
		}
	}

	private ParallelEntityModifier(ParallelEntityModifier pOther) {
		super(pOther);
		mModifiers = new IEntityModifier[pOther.mModifiers.length];
		for (int i = 0; i < mModifiers.length; i++) {
			mModifiers[i] = pOther.mModifiers[i].deepCopy();
		}
	}

	public ParallelEntityModifier deepCopy() { return new ParallelEntityModifier(this); }
	public float getSecondsElapsed() { return mElapsed; }

	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onModifierStarted(pItem);
		}
		float used = 0;
		boolean finished = true;
		for (IEntityModifier modifier : mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
			finished &= modifier.isFinished();
		}
		mElapsed += used;
		if (finished) {
			mFinished = true;
			onModifierFinished(pItem);
		}
		return used;
	}

	public void reset() {
		super.reset();
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
		mElapsed = 0;
		mStarted = false;
	}

	protected void onManagedInitialize(IEntity pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) { }
}
