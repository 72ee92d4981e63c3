/*
 * Base for every game scene. init builds each scene once through six hooks in a fixed order.
 * enterScene swaps textures, makes the scene current in the engine and in
 * GameActivity.currentScene, and notifies the leaving and entering scenes. The static
 * loadedTextures list is shared by all scenes, so only textures missing from the next scene's list
 * get unloaded. back returns to the scene recorded when this one was last entered from another.
 */
package com.xy.kom.scene;

import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.modifier.TriggerCondition;
import com.melverio.andplugin.modifier.TriggerModifier;
import com.xy.infinitewar.GameActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public abstract class GameScene extends Scene {

	public GameActivity activity;
	public ArrayList<BitmapTextureAtlas> textures;
	public boolean initialized;

	public static ArrayList<BitmapTextureAtlas> loadedTextures;

	private GameScene previousScene = null;

	private void switchTextures(ArrayList<BitmapTextureAtlas> list) {
		// The lists are compared by reference, so entering a scene whose list is already the
		// loaded one does nothing.
		if (loadedTextures == list)
			return;
		// For example, with old list [A, B] and new list [B, C], A is unloaded and then B and C
		// are passed to loadTexture.
		if (loadedTextures != null) {
			for (int i = 0; i < loadedTextures.size(); i++) {
				if (!list.contains(loadedTextures.get(i))) {
					activity.getEngine().getTextureManager().unloadTexture(loadedTextures.get(i));
				}
			}
		}

		for (int i = 0; i < list.size(); i++) {
			activity.getEngine().getTextureManager().loadTexture(list.get(i));
		}
		loadedTextures = list;
	}

	protected GameScene(GameActivity activity) {
		this.activity = activity;
		this.initialized = false;

	}

	@Override
	public synchronized void attachChild(IEntity pEntity) {
		pEntity.detachSelf();
		super.attachChild(pEntity);
	}

	@Override
	public synchronized boolean attachChild(IEntity pEntity, final int pIndex) {
		pEntity.detachSelf();
		return super.attachChild(pEntity, pIndex);
	}

	public String getString(final int pResID) {
		return this.activity.getString(pResID);
	}

	/**
	 * The initialized flag makes repeated calls do nothing. Subclasses rely on textures being
	 * created before regions, and regions before buttons.
	 */
	public void init() {
		if (!this.initialized) {
			createTextures();
			createRegions();
			createButtons();
			attachSprites();
			bindButtons();
			registerListeners();
			this.initialized = true;
		}
	}

	protected abstract void attachSprites();

	protected abstract void registerListeners();

	protected abstract void createTextures();

	protected abstract void createRegions();

	protected abstract void createButtons();

	protected abstract void bindButtons();

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract boolean areAssetsLoaded();

	public void showScene() {
		enterScene();
	}

	public boolean canEnter(GameScene scene) {
		return true;
	}

	public void refreshTextures() {
		switchTextures(textures);
	}
	public final void enterScene()
	{
		init();
		
		// Re-entering the current scene keeps the earlier previousScene, so back does not lead to
		// itself. previousScene is updated even when canEnter then refuses entry.
		if (GameActivity.currentScene != this)
			previousScene = GameActivity.currentScene;
		if (canEnter(previousScene)) {
			switchTextures(textures);
			activity.getEngine().setScene(this);
			// The old scene is told it was left only after the engine already shows this one.
			if (GameActivity.currentScene != null && GameActivity.currentScene != this) {
			    GameActivity.currentScene.onSceneLeave(this);
			}
			GameActivity.currentScene = this;
			this.onSceneEnter(previousScene);
			
			// Unregistering before registering keeps the trigger from being registered twice after
			// repeated entries.
			autoAdvanceTrigger.reset();
			unregisterEntityModifier(autoAdvanceTrigger);
			registerEntityModifier(autoAdvanceTrigger);
		}
	}
	
	/**
	 * Shows a button as the selected one: its pressed tile, without the press animation.
	 */
	public void highlightButton(ComposedAnimatedButton button) {
		button.setCurrentTileIndex(1);
		button.setEnableAnimated(false);
	}

	public void onSceneLeave(GameScene nextScene){}
	public void onSceneEnter(GameScene previousScene){}
	public void onTrigger(){}
	
	@Override
	public final void back()
	{
		// With no recorded scene, back does nothing.
		if(previousScene != null)
			previousScene.showScene();
	}
	
	/**
	 * Its condition is areAssetsLoaded and its action calls onTrigger, which does nothing unless a
	 * subclass overrides it. enterScene resets and re-registers it on every entry.
	 */
	protected final TriggerModifier autoAdvanceTrigger = new TriggerModifier(10f, new TriggerCondition()
	{
		@Override
		public boolean satisfied() {
			return areAssetsLoaded();
		}
	}, 
	new Runnable()
	{
		@Override
		public void run() {
			onTrigger();
		}});
}
