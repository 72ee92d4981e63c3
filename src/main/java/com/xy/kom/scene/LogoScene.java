/*
 * Shows a full-screen logo as the scene background while the activity loads its resources, and
 * leaves once loading is done. The constructor posts a message that starts a 100 ms polling loop
 * on activity.resourcesLoaded, which ends in activity.unloadScene. The GameScene hooks build the
 * logo: createTextures makes the atlas, createRegions cuts the image from it, and createButtons
 * sets it as the background.
 */
package com.xy.kom.scene;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class LogoScene extends GameScene {

	protected BitmapTextureAtlas logoAtlas;

	protected TextureRegion logoRegion;

	protected SpriteBackground logoBackground;

	// polls until resources are loaded, then leaves the logo scene
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Each unready check re-posts message 1 after 100 ms, so the loop stops only once
			// resources are loaded.
			if (1 == msg.what) {
				if (activity.resourcesLoaded) {
					activity.unloadScene();
				} else {
					mHandler.sendEmptyMessageDelayed(1, 100);
				}
				return true;
			}
			return false;
		}

	});
	
	public LogoScene(GameActivity activity) {
		super(activity);
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key press so the logo cannot be left during loading. Other keys are
		// not consumed.
		return keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN;
	}

	@Override
	protected void createRegions() {
		logoRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(logoAtlas, this.activity,
				"logo.jpg", 0, 0);
	}

	@Override
	protected void attachSprites() {
	}

	@Override
	protected void bindButtons() {
	}

	@Override
	protected void createButtons() {
		logoBackground = new SpriteBackground(
				new Sprite(0, 0, this.logoRegion));

		setBackground(logoBackground);
	}

	@Override
	protected void createTextures() {
		// A 1024x512 atlas whose only region is the logo, cut at (0, 0).
		this.logoAtlas = new BitmapTextureAtlas(1024, 512,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);

		this.textures = new ArrayList<BitmapTextureAtlas>();

		this.textures.add(this.logoAtlas);
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	public boolean areAssetsLoaded() {
		// The logo scene never waits on assets.
		return true;
	}

	public void startGame() {
		// Resource loading is started from the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startLoadingResources();
			}
		});
	}

	public void unloadLogo() {
		// Frees the logo atlas from the engine's texture manager.
		GameContext.getActivity().getEngine().getTextureManager().unloadTextures(this.logoAtlas);
	}

	@Override
	public void refreshTextures() {
		GameContext.loadTextures(this.logoAtlas);
	}
}
