// Stand-in for AndEngine's IModifier (GLES1): something that changes an item over time, with its listener and copy failure.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	public static class DeepCopyNotSupportedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/** B when the modifier starts, a when it finishes. */
	public interface IModifierListener<T> {
		void onModifierFinished(IModifier pModifier, Object pItem);

		void onModifierStarted(IModifier pModifier, Object pItem);
	}

	void addModifierListener(IModifierListener<T> pListener);

	boolean removeModifierListener(IModifierListener<T> pListener);

	IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	float getDuration();

	float getSecondsElapsed();

	boolean isFinished();

	boolean isRemoveWhenFinished();

	void setRemoveWhenFinished(boolean pRemoveWhenFinished);

	/** Advances by up to pSecondsElapsed; returns the seconds used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	void reset();
}
