// Stand-in for AndEngine's FadeOutModifier (GLES1): alpha from 1 to 0.
package org.anddev.andengine.d.a;

public class i extends org.anddev.andengine.d.a.a_2 {
	public i(float pDuration, j.a_2 pListener) {
		super(pDuration, 1, 0);
		addModifierListener(pListener);
	}
}
