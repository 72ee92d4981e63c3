// Stand-in for AndEngine's AssetBitmapTextureAtlasSource (GLES1): an image in the assets, of which only the bounds are read.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapTextureAtlasSource {
	private final int mWidth, mHeight;

	public AssetBitmapTextureAtlasSource(Context pContext, String pAssetPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			Log.e("AndEngine", "Failed loading bitmap asset " + pAssetPath, e);
		}
		// If the decoder leaves the size negative, it becomes 0 here, while AndEngine keeps
		// outWidth and outHeight as decoded.
		mWidth = Math.max(0, options.outWidth);
		mHeight = Math.max(0, options.outHeight);
	}

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
}
