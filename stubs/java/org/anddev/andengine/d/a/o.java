// Stand-in for AndEngine's ParallelEntityModifier (GLES1): runs its modifiers together until all have finished.
package org.anddev.andengine.d.a;

public class o extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final j[] mModifiers;
	private float mElapsed;
	private boolean mStarted;

	public o(j... pModifiers) {
		super(0);
		mModifiers = pModifiers;
		for (j modifier : pModifiers) {
			mDuration = Math.max(mDuration, modifier.getDuration());
		}
	}

	private o(org.anddev.andengine.d.a.o pOther) {
		super(pOther);
		mModifiers = new j[pOther.mModifiers.length];
		for (int i = 0; i < mModifiers.length; i++) {
			mModifiers[i] = pOther.mModifiers[i].deepCopy();
		}
	}

	public org.anddev.andengine.d.a.o deepCopy() { return new org.anddev.andengine.d.a.o(this); }
	public float getSecondsElapsed() { return mElapsed; }

	public float onUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onModifierStarted(pItem);
		}
		float used = 0;
		boolean finished = true;
		for (j modifier : mModifiers) {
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
		for (j modifier : mModifiers) {
			modifier.reset();
		}
		mElapsed = 0;
		mStarted = false;
	}

	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) { }
}
