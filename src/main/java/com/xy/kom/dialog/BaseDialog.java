package com.xy.kom.dialog;

import com.xy.kom.scene.SceneNode;

/**
 * base class for dialogs
 */
public abstract class BaseDialog extends SceneNode {
}
