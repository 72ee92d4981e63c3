// Stand-in for AndEngine's DelayModifier (GLES1): waits, changing nothing, then tells its listener.
package org.anddev.andengine.d.a;

public class c_2 extends org.anddev.andengine.g.a.c_2<org.anddev.andengine.d.b_2> implements j {
	public c_2(float pDuration) {
		super(pDuration);
	}

	public c_2(float pDuration, j.a_2 pListener) {
		super(pDuration);
		addModifierListener(pListener);
	}

	private c_2(org.anddev.andengine.d.a.c_2 pOther) {
		super(pOther);
	}

	public org.anddev.andengine.d.a.c_2 deepCopy() { return new org.anddev.andengine.d.a.c_2(this); }
	protected void onManagedInitialize(org.anddev.andengine.d.b_2 pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pItem) { }
}
