// Stand-in for AndEngine's Rectangle (GLES1): a plain coloured quad, white by default.
package org.anddev.andengine.d.b;

public class c_2 extends org.anddev.andengine.d.d.a_2 {
	public c_2(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
