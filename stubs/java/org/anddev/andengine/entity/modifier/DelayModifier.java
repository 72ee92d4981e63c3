// Stand-in for AndEngine's DelayModifier (GLES1): waits, changing nothing, then tells its listener.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class DelayModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	public DelayModifier(float pDuration) {
		super(pDuration);
	}

	public DelayModifier(float pDuration, IEntityModifier.IEntityModifierListener pListener) {
		super(pDuration);
		addModifierListener(pListener);
	}

	private DelayModifier(DelayModifier pOther) {
		super(pOther);
	}

	public DelayModifier deepCopy() { return new DelayModifier(this); }
	protected void onManagedInitialize(IEntity pItem) { }
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) { }
}
