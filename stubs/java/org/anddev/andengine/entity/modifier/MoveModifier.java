// Stand-in for AndEngine's MoveModifier (GLES1): moves from one point to another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class MoveModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mFromX, mToX, mFromY, mToY;

	public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY) {
		super(pDuration);
		mFromX = pFromX;
		mToX = pToX;
		mFromY = pFromY;
		mToY = pToY;
	}

	private MoveModifier(MoveModifier pOther) {
		super(pOther);
		mFromX = pOther.mFromX;
		mToX = pOther.mToX;
		mFromY = pOther.mFromY;
		mToY = pOther.mToY;
	}

	public MoveModifier deepCopy() { return new MoveModifier(this); }
	protected void onManagedInitialize(IEntity pItem) { pItem.setPosition(mFromX, mFromY); }

	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		final float p = getPercentageDone();
		pItem.setPosition(mFromX + (mToX - mFromX) * p, mFromY + (mToY - mFromY) * p);
	}
}
