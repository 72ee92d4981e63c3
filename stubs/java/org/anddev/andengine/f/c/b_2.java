// Stand-in for AndEngine's Texture (GLES1): size, options and the loaded state; nothing is uploaded to a GPU.
package org.anddev.andengine.f.c;

import javax.microedition.khronos.opengles.GL10;

public abstract class b_2 implements a_2 {
	protected final int mWidth, mHeight;
	protected final d_2 mTextureOptions;
	protected int mHardwareTextureID = -1;
	protected boolean mUpdateOnHardwareNeeded;
	private volatile boolean mLoadedToHardware;

	protected b_2(int pWidth, int pHeight, d_2 pTextureOptions) {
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
		org.anddev.andengine.f.d.b_2.b(pGL, mHardwareTextureID);
	}

	protected void writeTextureToHardware(GL10 pGL) throws java.io.IOException {
	}
}
