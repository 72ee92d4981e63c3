// Stand-in for AndEngine's FadeOutModifier (GLES1): alpha from 1 to 0.
package org.anddev.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(float pDuration, IEntityModifier.IEntityModifierListener pListener) {
		super(pDuration, 1, 0);
		addModifierListener(pListener);
	}
}
