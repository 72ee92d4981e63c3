/*
 * Runs a list of modifiers one after another on the same entity. Each update goes only to the
 * current one, and the sequence moves on once that one reports finished. It keeps its own index
 * and elapsed time; reset rewinds both and every sub-modifier so the sequence can play again.
 */
package com.melverio.andplugin.modifier;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class SeqModifier implements IEntityModifier {
	private List<IEntityModifier> subModifiers;

	private int currentIndex = 0;

	private float secondsElapsed = 0;

	/**
	 * The caller's list object itself is stored, so later changes to that list change the
	 * sequence.
	 */
	public SeqModifier(List<IEntityModifier> subModifiers) {
		this.subModifiers = subModifiers;
	}

	/**
	 * Varargs are copied into a new ArrayList owned by this modifier.
	 */
	public SeqModifier(IEntityModifier... modifiers) {
		this.subModifiers = new ArrayList<IEntityModifier>();
		for (int i = 0; i < modifiers.length; i++) {
			subModifiers.add(modifiers[i]);
		}
	}

	@Override
	public void addModifierListener(IModifier.IModifierListener<IEntity> pEntityModifierListener) {

	}

	@Override
	public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
		return null;
	}

	@Override
	public float getDuration() {
		return 0;
	}

	@Override
	public float getSecondsElapsed() {
		return secondsElapsed;
	}

	@Override
	public boolean isFinished() {
		// An empty list counts as finished from the start.
		return currentIndex >= subModifiers.size();
	}

	@Override
	public boolean isRemoveWhenFinished() {
		return true;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pEntity) {
		if (isFinished())
			return 0;
		// Leftover time is returned rather than passed to the next modifier, so each step starts
		// on a later update; three steps take at least three updates.
		float leftover = subModifiers.get(currentIndex).onUpdate(pSecondsElapsed, pEntity);
		if (subModifiers.get(currentIndex).isFinished()) {
			currentIndex ++;
		}
		secondsElapsed += pSecondsElapsed;
		return leftover;
	}

	@Override
	public boolean removeModifierListener(IModifier.IModifierListener<IEntity> pEntityModifierListener) {
		return true;
	}

	@Override
	public void reset() {
		currentIndex = 0;
		secondsElapsed = 0;
		for (int i = 0; i < subModifiers.size(); i++) {
			subModifiers.get(i).reset();
		}
	}

	@Override
	public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {

	}

}
