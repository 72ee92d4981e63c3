// Stand-in for AndEngine's SequenceEntityModifier (GLES1): runs its modifiers one after another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class SequenceEntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mIndex;
	private float mElapsed;
	private boolean mStarted;

	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	public SequenceEntityModifier(IEntityModifier.IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		// An empty array is accepted in this stub, unlike AndEngine, which throws
		// IllegalArgumentException; here the first onUpdate then throws
		// ArrayIndexOutOfBoundsException reading mModifiers[0].
		super(0);
		mModifiers = pModifiers;
		for (IEntityModifier modifier : pModifiers) {
			mDuration += modifier.getDuration();
		}
		addModifierListener(pListener);
	}

	private SequenceEntityModifier(SequenceEntityModifier pOther) {
		super(pOther);
		mModifiers = new IEntityModifier[pOther.mModifiers.length];
		for (int i = 0; i < mModifiers.length; i++) {
			mModifiers[i] = pOther.mModifiers[i].deepCopy();
		}
	}

	public SequenceEntityModifier deepCopy() { return new SequenceEntityModifier(this); }
	public float getSecondsElapsed() { return mElapsed; }

	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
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
			final IEntityModifier current = mModifiers[mIndex];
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
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
		mIndex = 0;
		mElapsed = 0;
		mStarted = false;
	}

	protected void onManagedInitialize(IEntity pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) { }
}
