// Stand-in for AndEngine's ParallelEntityModifier (GLES1): runs its modifiers together until all have finished.
package org.anddev.andengine.entity.modifier;

public class ParallelEntityModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private float mElapsed;
	private boolean mStarted;

	public ParallelEntityModifier(IEntityModifier... pModifiers) {
		super(0);
		mModifiers = pModifiers;
		for (IEntityModifier modifier : pModifiers) {
			mDuration = Math.max(mDuration, modifier.getDuration());
		}
	}

	private ParallelEntityModifier(org.anddev.andengine.entity.modifier.ParallelEntityModifier pOther) {
		super(pOther);
		mModifiers = new IEntityModifier[pOther.mModifiers.length];
		for (int i = 0; i < mModifiers.length; i++) {
			mModifiers[i] = pOther.mModifiers[i].deepCopy();
		}
	}

	public org.anddev.andengine.entity.modifier.ParallelEntityModifier deepCopy() { return new org.anddev.andengine.entity.modifier.ParallelEntityModifier(this); }
	public float getSecondsElapsed() { return mElapsed; }

	public float onUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) {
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

	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) { }
}
