// Stand-in for AndEngine's AlphaModifier (GLES1): alpha from one value to another.
package org.anddev.andengine.entity.modifier;

public class AlphaModifier extends org.anddev.andengine.util.modifier.BaseDurationModifier<org.anddev.andengine.entity.IEntity> implements IEntityModifier {
	private final float mFrom, mTo;

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		super(pDuration);
		mFrom = pFromAlpha;
		mTo = pToAlpha;
	}

	private AlphaModifier(org.anddev.andengine.entity.modifier.AlphaModifier pOther) {
		super(pOther);
		mFrom = pOther.mFrom;
		mTo = pOther.mTo;
	}

	public org.anddev.andengine.entity.modifier.AlphaModifier deepCopy() { return new org.anddev.andengine.entity.modifier.AlphaModifier(this); }
	protected void onManagedInitialize(org.anddev.andengine.entity.IEntity pItem) { pItem.setAlpha(mFrom); }
	protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.entity.IEntity pItem) { pItem.setAlpha(mFrom + (mTo - mFrom) * getPercentageDone()); }
}
