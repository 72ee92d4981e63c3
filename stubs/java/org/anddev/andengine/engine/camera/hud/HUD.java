// Stand-in for AndEngine's HUD (GLES1): a scene shown over the camera, touched and updated in screen coordinates.
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.Scene;

public class HUD extends Scene {
}
