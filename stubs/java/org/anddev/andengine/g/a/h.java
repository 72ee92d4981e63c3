// Stand-in for AndEngine's IModifier (GLES1): something that changes an item over time, with its listener and copy failure.
package org.anddev.andengine.g.a;

public interface h<T> {
	/** DeepCopyNotSupportedException */
	public static class a_2 extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/** IModifierListener: b when the modifier starts, a when it finishes */
	public interface b_2<T> {
		void a(h pModifier, Object pItem);

		void b(h pModifier, Object pItem);
	}

	void addModifierListener(b_2<T> pListener);

	boolean removeModifierListener(b_2<T> pListener);

	h<T> deepCopy() throws a_2;

	float getDuration();

	float getSecondsElapsed();

	boolean isFinished();

	boolean isRemoveWhenFinished();

	void setRemoveWhenFinished(boolean pRemoveWhenFinished);

	/** Advances by up to pSecondsElapsed; returns the seconds used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	void reset();
}
