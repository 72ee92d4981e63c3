// Stand-in for AndEngine's BaseDurationModifier (GLES1): a modifier that runs for a fixed number of seconds.
package org.anddev.andengine.util.modifier;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseDurationModifier<T> implements IModifier<T> {
	protected boolean mFinished;
	protected float mDuration;
	private float mSecondsElapsed;
	private boolean mStarted, mRemoveWhenFinished = true;
	private final CopyOnWriteArrayList<IModifier.IModifierListener<T>> mListeners = new CopyOnWriteArrayList<IModifier.IModifierListener<T>>();

	public BaseDurationModifier(float pDuration) {
		mDuration = pDuration;
	}

	/** Copy with fresh progress and the same listeners. */
	protected BaseDurationModifier(BaseDurationModifier<T> pOther) {
		this(pOther.mDuration);
		mListeners.addAll(pOther.mListeners);
		mRemoveWhenFinished = pOther.mRemoveWhenFinished;
	}

	public void addModifierListener(IModifier.IModifierListener<T> pListener) {
		if (pListener != null) {
			mListeners.add(pListener);
		}
	}

	public boolean removeModifierListener(IModifier.IModifierListener<T> pListener) { return mListeners.remove(pListener); }
	public float getDuration() { return mDuration; }
	public float getSecondsElapsed() { return mSecondsElapsed; }
	public boolean isFinished() { return mFinished; }
	public boolean isRemoveWhenFinished() { return mRemoveWhenFinished; }
	public void setRemoveWhenFinished(boolean pRemoveWhenFinished) { mRemoveWhenFinished = pRemoveWhenFinished; }

	public void reset() {
		mSecondsElapsed = 0;
		mFinished = false;
		mStarted = false;
	}

	public float onUpdate(float pSecondsElapsed, T pItem) {
		if (mFinished) {
			return 0;
		}
		// The start hooks run once per reset here, even after a zero-second first tick, while
		// AndEngine starts whenever no seconds have elapsed yet, so a zero-second first tick
		// starts it again.
		if (!mStarted) {
			mStarted = true;
			onManagedInitialize(pItem);
			onModifierStarted(pItem);
		}
		// A negative step counts as 0 here, while AndEngine adds it as given.
		final float used = Math.max(0, Math.min(pSecondsElapsed, mDuration - mSecondsElapsed));
		mSecondsElapsed += used;
		onManagedUpdate(used, pItem);
		if (!mFinished && mSecondsElapsed >= mDuration) {
			mSecondsElapsed = mDuration;
			mFinished = true;
			onModifierFinished(pItem);
		}
		return used;
	}

	/** Share of the duration elapsed so far, 0..1. */
	protected float getPercentageDone() {
		return mDuration <= 0 ? 1 : mSecondsElapsed / mDuration;
	}

	protected abstract void onManagedInitialize(T pItem);

	protected abstract void onManagedUpdate(float pSecondsElapsed, T pItem);

	protected void onModifierStarted(T pItem) {
		for (IModifier.IModifierListener<T> listener : mListeners) {
			listener.onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(T pItem) {
		for (IModifier.IModifierListener<T> listener : mListeners) {
			listener.onModifierFinished(this, pItem);
		}
	}
}
