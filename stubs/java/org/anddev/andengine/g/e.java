// Stand-in for AndEngine's MathUtils (GLES1): random numbers.
package org.anddev.andengine.g;

import java.util.Random;

public class e {
	public static final Random aEx = new Random();

	/** Random int from pMin to pMax, both included. */
	public static int D(int pMin, int pMax) {
		return pMin + aEx.nextInt(pMax - pMin + 1);
	}

	/** Random float in [pMin, pMax). */
	public static float r(float pMin, float pMax) {
		return pMin + aEx.nextFloat() * (pMax - pMin);
	}
}
