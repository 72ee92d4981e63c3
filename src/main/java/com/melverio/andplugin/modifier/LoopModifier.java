/*
 * Repeats a sub-modifier a set number of times, or without end when the count is CONTINUOUS. It
 * feeds each update to the sub-modifier and resets it as soon as it reports finished. It counts
 * completed passes and its own total time, and reports its duration as infinite.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class LoopModifier implements IEntityModifier{
	/**
	 * With this count isFinished never becomes true; a count of 0 or another negative value is
	 * finished before the first update.
	 */
	public static final int CONTINUOUS = -1;

	private float secondsElapsed = 0;

	private int loopCount = 0;
	private int totalCount = 0;
	private IEntityModifier subModifier;

	public LoopModifier(IEntityModifier subModifier, int totalCount) {
		this.subModifier = subModifier;
		this.totalCount = totalCount;
	}

	@Override
	public void addModifierListener(
			IModifier.IModifierListener<IEntity> pEntityModifierListener) {

	}

	@Override
	public IEntityModifier deepCopy()
			throws IModifier.DeepCopyNotSupportedException {
		return null;
	}

	@Override
	public float getDuration() {
		return Float.POSITIVE_INFINITY;
	}

	@Override
	public float getSecondsElapsed() {
		return secondsElapsed;
	}

	@Override
	public boolean isFinished() {
		// Example: totalCount 3 finishes after the third completed pass of the sub-modifier.
		return loopCount >= totalCount && totalCount != CONTINUOUS;
	}

	@Override
	public boolean isRemoveWhenFinished() {
		return true;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pEntity) {
		if(isFinished())
			return 0;
		// Leftover time from the sub-modifier is passed up, not used to start the next pass, so
		// each new pass begins on the following update.
		float leftover = subModifier.onUpdate(pSecondsElapsed, pEntity);
		if(subModifier.isFinished()){
			subModifier.reset();
			loopCount ++;
		}
		secondsElapsed += pSecondsElapsed;
		return leftover;
	}

	@Override
	public boolean removeModifierListener(
			IModifier.IModifierListener<IEntity> pEntityModifierListener) {

		return true;
	}

	@Override
	public void reset() {
		// subModifier is rewound too, so the first loop after a reset runs in full.
		secondsElapsed = 0;
		loopCount = 0;
		subModifier.reset();
	}

	@Override
	public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {
		
	}

}
