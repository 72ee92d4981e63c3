package com.xy.kom.scene;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;

import java.util.ArrayList;

public class LogoScene extends GameScene {

	protected org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas logoAtlas;

	protected org.anddev.andengine.opengl.texture.region.TextureRegion logoRegion;

	protected org.anddev.andengine.entity.scene.background.SpriteBackground logoSprite;

	// polls until resources are loaded, then leaves the logo scene
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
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
		// Starts polling as soon as the scene is created.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key on press, so it cannot leave the logo screen.
		return keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN;
	}

	@Override
	protected void createRegions() {
		logoRegion = org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory.createFromAsset(logoAtlas, this.activity,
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
		logoSprite = new org.anddev.andengine.entity.scene.background.SpriteBackground(
				new org.anddev.andengine.entity.sprite.Sprite(0, 0, this.logoRegion));

		setBackground(logoSprite);
	}

	@Override
	protected void createTextures() {
		this.logoAtlas = new org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas(1024, 512,
				org.anddev.andengine.opengl.texture.TextureOptions.NEAREST_PREMULTIPLYALPHA);

		this.textures = new ArrayList<org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas>();

		this.textures.add(this.logoAtlas);
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	public boolean areAssetsLoaded() {
		return true;
	}

	public void startGame() {
		// Loading is started from the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startLoadingResources();
			}
		});
	}

	public void unloadLogo() {
		GameContext.getActivity().getEngine().getTextureManager().unloadTextures(this.logoAtlas);
	}

	@Override
	public void refreshTextures() {
		GameContext.loadTextures(this.logoAtlas);
	}
}
