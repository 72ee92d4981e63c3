// Stand-in for AndEngine's DelayModifier (GLES1): waits, changing nothing, then tells its listener.
package org.anddev.andengine.entity.modifier;

public class DelayModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
	public DelayModifier(float pDuration) {
		super(pDuration);
	}

	public DelayModifier(float pDuration, IEntityModifier.IEntityModifierListener pListener) {
		super(pDuration);
		addModifierListener(pListener);
	}

	private DelayModifier(org.anddev.andengine.entity.modifier.DelayModifier pOther) {
		super(pOther);
	}

	public org.anddev.andengine.entity.modifier.DelayModifier deepCopy() { return new org.anddev.andengine.entity.modifier.DelayModifier(this); }
	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) { }
}
