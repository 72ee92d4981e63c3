// Stand-in for AndEngine's Texture (GLES1): size, options and the loaded state; nothing is uploaded to a GPU.
package org.anddev.andengine.opengl.texture;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.util.GLHelper;

public abstract class Texture implements ITexture {
	protected final int mWidth, mHeight;
	protected final TextureOptions mTextureOptions;
	protected int mHardwareTextureID = -1;
	protected boolean mUpdateOnHardwareNeeded;
	private volatile boolean mLoadedToHardware;

	protected Texture(int pWidth, int pHeight, TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
		mTextureOptions = pTextureOptions;
	}

	public boolean isLoadedToHardware() { return mLoadedToHardware; }

	public void loadToHardware(GL10 pGL) {
		mUpdateOnHardwareNeeded = false;
		mLoadedToHardware = true;
	}

	public void unloadFromHardware(GL10 pGL) {
		mLoadedToHardware = false;
	}

	/** GL hooks a subclass may override; nothing calls them, since nothing is drawn. */
	protected void bindTextureOnHardware(GL10 pGL) {
		GLHelper.bindTexture(pGL, mHardwareTextureID);
	}

	protected void writeTextureToHardware(GL10 pGL) throws java.io.IOException {
	}
}
