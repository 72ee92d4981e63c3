// Stand-in for AndEngine's SequenceEntityModifier (GLES1): runs its modifiers one after another.
package org.anddev.andengine.d.a;

public class t extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	private final j[] mModifiers;
	private int mIndex;
	private float mElapsed;
	private boolean mStarted;

	public t(j... pModifiers) {
		this(null, pModifiers);
	}

	public t(j.a_2 pListener, j... pModifiers) {
		super(0);
		mModifiers = pModifiers;
		for (j modifier : pModifiers) {
			mDuration += modifier.getDuration();
		}
		addModifierListener(pListener);
	}

	private t(org.anddev.andengine.d.a.t pOther) {
		super(pOther);
		mModifiers = new j[pOther.mModifiers.length];
		for (int i = 0; i < mModifiers.length; i++) {
			mModifiers[i] = pOther.mModifiers[i].deepCopy();
		}
	}

	public org.anddev.andengine.d.a.t deepCopy() { return new org.anddev.andengine.d.a.t(this); }
	public float getSecondsElapsed() { return mElapsed; }

	public float onUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onModifierStarted(pItem);
		}
		float left = pSecondsElapsed;
		boolean next;
		do {
			final j current = mModifiers[mIndex];
			final float used = current.onUpdate(left, pItem);
			left -= used;
			mElapsed += used;
			next = current.isFinished();
			if (next && ++mIndex == mModifiers.length) {
				mFinished = true;
				onModifierFinished(pItem);
			}
		} while (!mFinished && next && left > 0);
		return pSecondsElapsed - left;
	}

	public void reset() {
		super.reset();
		for (j modifier : mModifiers) {
			modifier.reset();
		}
		mIndex = 0;
		mElapsed = 0;
		mStarted = false;
	}

	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) { }
}
