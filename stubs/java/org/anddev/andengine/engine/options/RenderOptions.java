// Stand-in for AndEngine's RenderOptions (GLES1): nothing is rendered, so its one setting changes nothing.
package org.anddev.andengine.engine.options;

public class RenderOptions {
	/** Nothing is rendered here, so there is nothing to disable. */
	public void disableExtensionVertexBufferObjects() {
	}
}
