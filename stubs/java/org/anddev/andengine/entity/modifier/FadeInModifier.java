// Stand-in for AndEngine's FadeInModifier (GLES1): alpha from 0 to 1.
package org.anddev.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(float pDuration, IEntityModifier.IEntityModifierListener pListener) {
		super(pDuration, 0, 1);
		addModifierListener(pListener);
	}
}
