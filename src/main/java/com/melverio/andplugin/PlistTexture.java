/*
 * Builds an AndEngine texture atlas whose size and image path come from a PlistCache entry, and
 * uploads that whole image itself rather than through atlas sources. Each static factory asks
 * PlistCache.INSTANCE for the ImageInfo and hands it to a private constructor, which flags the
 * texture for a hardware update. When the engine then calls writeTextureToHardware, loadBmp
 * decodes the asset and sends it to the GL texture. getItem looks up named sub-images in the same
 * ImageInfo, and the region classes are built from those.
 */
package com.melverio.andplugin;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.util.GLHelper;

public class PlistTexture extends BitmapTextureAtlas{
	AssetManager _assetMgr;

	PlistCache.ImageInfo _info;
	private PlistTexture(AssetManager assetMgr, PlistCache.ImageInfo info) {
		super(info.totalWidth, info.totalHeight);
		_assetMgr = assetMgr;
		_info = info;
		// Marks the texture as needing an upload, so the engine reaches writeTextureToHardware and
		// the bitmap is sent to GL.
		mUpdateOnHardwareNeeded = true;
	}

	private PlistTexture(AssetManager assetMgr, PlistCache.ImageInfo info, TextureOptions textureOptions) throws IllegalArgumentException {
		super(info.totalWidth, info.totalHeight, textureOptions);
		_assetMgr = assetMgr;
		_info = info;
		mUpdateOnHardwareNeeded = true;
	}
	
	public static PlistTexture getPlistTexture(AssetManager assetMgr,String folder, String pngName, String plistName){
		PlistCache.ImageInfo info =PlistCache.INSTANCE.initPlistInfos(assetMgr,folder,pngName,plistName);
		return new PlistTexture(assetMgr, info);
	}
	public static PlistTexture getPlistTexture(AssetManager assetMgr,String folder, String pngName, String plistName, TextureOptions textureOptions) {
		PlistCache.ImageInfo info =PlistCache.INSTANCE.initPlistInfos(assetMgr,folder,pngName,plistName);
		return new PlistTexture(assetMgr, info,textureOptions);
	}

	private void loadBmp(GL10 gl) {
		try {
            // The stream is closed right after decoding and before the null check, so a decode
            // that returns null does not leave it open.
            InputStream is = _assetMgr.open(_info.fileFullPath);
            Bitmap bmp=BitmapFactory.decodeStream(is);
            is.close();
            // decodeStream returns null for data it cannot decode; that case and an IOException
            // both end up as an Error.
            if(bmp==null)
            	throw new Error("Bitmap decode failed " + _info.fileFullPath);
            
            // Level 0 with border 0 uploads the full bitmap. GL keeps its own copy, so the Bitmap
            // can be recycled at once to free its memory.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mHardwareTextureID);
    		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
    		bmp.recycle();
            
        } catch (IOException e) {
            throw new Error(e);
        }
	}

	@Override
	protected void bindTextureOnHardware(GL10 pGL) {
		GLHelper.bindTexture(pGL, this.mHardwareTextureID);
	}

	@Override
	protected void writeTextureToHardware(GL10 gl) {
		loadBmp(gl);
	}	
	
	/**
	 * The result comes from the itemCache of the shared ImageInfo; the region classes take their
	 * rectangle and offsets from it.
	 */
	public PlistCache.PlistItemInfo getItem(String name){
		return _info.itemCache.get(name);
	}

	@Override
	public void unloadFromHardware(GL10 pGL) {
		super.unloadFromHardware(pGL);
	}
}
