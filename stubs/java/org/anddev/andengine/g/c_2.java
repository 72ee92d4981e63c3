// Stand-in for AndEngine's HorizontalAlign (GLES1).
package org.anddev.andengine.g;

public enum c_2 {
	LEFT, CENTER, RIGHT
}
