// Stand-in for AndEngine's FillResolutionPolicy (GLES1): the camera is stretched over the whole view (the engine scales touches so).
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
