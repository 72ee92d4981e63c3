// Stand-in for AndEngine's MoveXModifier (GLES1): moves x from one value to another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class MoveXModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mFromX, mToX;

	public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifier.IEntityModifierListener pListener) {
		super(pDuration);
		mFromX = pFromX;
		mToX = pToX;
		addModifierListener(pListener);
	}

	private MoveXModifier(MoveXModifier pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
	}

	public MoveXModifier deepCopy() { return new MoveXModifier(this); }
	protected void onManagedInitialize(IEntity pItem) { pItem.setPosition(mFromX, pItem.getY()); }
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) { pItem.setPosition(mFromX + (mToX - mFromX) * getPercentageDone(), pItem.getY()); }
}
