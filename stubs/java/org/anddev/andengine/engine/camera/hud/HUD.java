// Stand-in for AndEngine's HUD (GLES1): a scene shown over the camera, touched and updated in screen coordinates.
package org.anddev.andengine.engine.camera.hud;

public class HUD extends org.anddev.andengine.entity.scene.Scene {
}
