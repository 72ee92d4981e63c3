// Stand-in for AndEngine's AlphaModifier (GLES1): alpha from one value to another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class AlphaModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mFrom, mTo;

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		super(pDuration);
		mFrom = pFromAlpha;
		mTo = pToAlpha;
	}

	private AlphaModifier(AlphaModifier pOther) {
		super(pOther);
		mFrom = pOther.mFrom;
		mTo = pOther.mTo;
	}

	public AlphaModifier deepCopy() { return new AlphaModifier(this); }
	protected void onManagedInitialize(IEntity pItem) { pItem.setAlpha(mFrom); }
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) { pItem.setAlpha(mFrom + (mTo - mFrom) * getPercentageDone()); }
}
