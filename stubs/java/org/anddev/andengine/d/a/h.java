// Stand-in for AndEngine's FadeInModifier (GLES1): alpha from 0 to 1.
package org.anddev.andengine.d.a;

public class h extends org.anddev.andengine.d.a.a_2 {
	public h(float pDuration, j.a_2 pListener) {
		super(pDuration, 0, 1);
		addModifierListener(pListener);
	}
}
