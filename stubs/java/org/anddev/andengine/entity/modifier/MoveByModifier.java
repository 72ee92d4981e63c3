// Stand-in for AndEngine's MoveByModifier (GLES1): moves by a distance, handing each frame's share to onChangeValues().
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class MoveByModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mX, mY;
	private float mDoneX, mDoneY;

	public MoveByModifier(float pDuration, float pX, float pY) {
		super(pDuration);
		mX = pX;
		mY = pY;
	}

	public MoveByModifier(float pDuration, float pX, float pY, IEntityModifier.IEntityModifierListener pListener) {
		this(pDuration, pX, pY);
		addModifierListener(pListener);
	}

	private MoveByModifier(MoveByModifier pOther) {
		super(pOther);
		mX = pOther.mX;
		mY = pOther.mY;
	}

	public MoveByModifier deepCopy() { return new MoveByModifier(this); }

	protected void onManagedInitialize(IEntity pItem) {
		mDoneX = mDoneY = 0;
	}

	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		final float p = getPercentageDone(), dx = mX * p - mDoneX, dy = mY * p - mDoneY;
		mDoneX += dx;
		mDoneY += dy;
		onChangeValues(pSecondsElapsed, pItem, dx, dy);
	}

	/** Applies this frame's share (pX, pY) of the move. */
	protected void onChangeValues(float pSecondsElapsed, IEntity pItem, float pX, float pY) {
		pItem.setPosition(pItem.getX() + pX, pItem.getY() + pY);
	}
}
