// Stand-in for AndEngine's HUD (GLES1): a scene shown over the camera, touched and updated in screen coordinates.
package org.anddev.andengine.c.a.a;

public class a_2 extends org.anddev.andengine.d.c.b_2 {
}
