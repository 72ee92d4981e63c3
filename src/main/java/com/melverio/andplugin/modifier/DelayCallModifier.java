/*
 * Waits a fixed duration without touching the entity, then runs a Runnable once, when the modifier
 * finishes. Inside a SeqModifier this can run code between steps.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class DelayCallModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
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
	public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
		return null;
	}

	@Override
	protected void onManagedInitialize(IEntity pBaseEntity) {
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pBaseEntity) {
	}

	@Override
	protected void onModifierFinished(IEntity pEntity) {
		// With a null runnable the modifier is just a delay.
		if (runnable != null) {
			runnable.run();
		}
		// The runnable runs before the inherited finish step.
		super.onModifierFinished(pEntity);
	}
}
