package com.melverio.andplugin.modifier;

import org.anddev.andengine.d.a.j;
import org.anddev.andengine.g.a.c_2;
import org.anddev.andengine.g.a.h;

/**
 * Waits duration seconds doing nothing, then runs the runnable once when finished.
 */
public class DelayCallModifier extends c_2<org.anddev.andengine.d.b_2> implements j {
	private final Runnable runnable;

	public DelayCallModifier(float duration, Runnable runnable) {
		super(duration);
		mFinished = false;
		this.runnable = runnable;
	}

	protected DelayCallModifier(DelayCallModifier modifier) {
		super(modifier);
		this.runnable = modifier.runnable;
	}

	@Override
	public j deepCopy() throws h.a_2 {
		return null;
	}

	@Override
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pBaseEntity) {
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pBaseEntity) {
	}

	@Override
	protected void onModifierFinished(org.anddev.andengine.d.b_2 pEntity) {
		// A null runnable makes this a plain delay.
		if (runnable != null) {
			runnable.run();
		}
		super.onModifierFinished(pEntity);
	}
}
