/*
 * Draws a top bar that shows animated coin and gem counters plus navigation buttons, with a layout
 * chosen by storeType. Types 2 and 5 get a menu button, and every other type gets a close button.
 * Types other than 2, 4 and 5 also get three scaled tab buttons, and a separator marks the
 * selected tab. Type 4 shows only the close button. All bars share static target values, and each
 * bar's per-frame update moves its displayed numbers toward them.
 */
package com.xy.kom.guide;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.dialog.BaseDialog;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.scene.GameTextures;
import com.xy.kom.scene.GameScene;
import com.xy.kom.scene.UnitSelectScene;
import com.xy.kom.unit.PlayerState;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public class ResourceBar extends BaseDialog {

	/**
	 * Static, so refreshTargets updates the targets of every bar at once.
	 */
	private static int targetCoins;
	private static int targetGems;
	
	private static final Runnable shopTask = new Runnable() {
		
		@Override
		public void run() {
			GameActivity.coinShopScene.showScene();
		}
	};
	
	private static final Runnable inventoryTask = new Runnable() {
		
		@Override
		public void run() {
			GameActivity.instance.coverScene.showScene();
		}
	};
	
	private static final Runnable questTask = new Runnable() {
		
		@Override
		public void run() {
			GameActivity.hudScene.showScene();
		}
	};
	
	private static final Runnable rankTask = new Runnable() {
		
		@Override
		public void run() {
			GameActivity.unitSelectScene.showScene();
		}
	};
	
	private GameScene owner = null;
	private ComposedAnimatedButton actionButton;
	private ComposedAnimatedButton backButton;
	private final ComposedAnimatedButton addButton;
	
	private int shownCoins = 0;
	private int shownGems = 0;
	
	private final Runnable backTask = new Runnable() {
		
		@Override
		public void run() {
			// The close button does nothing while the unit select dialog is attached.
			if(!UnitSelectDialog.instance.hasParent()) {
				owner.back();
			}
		}
	};
	
	private ComposedAnimatedButton leftButton;
	private ComposedAnimatedButton middleButton;
	private ComposedAnimatedButton rightButton;
	
	private Sprite bottomSeparator;
	private Sprite topSeparator;
	
	private final ChangeableText coinsLabel;
	private final ChangeableText gemsLabel;
	
	public ResourceBar(GameScene owner, int storeType) {
		this.owner = owner;
		
		addButton = new ComposedAnimatedButton(394, 25, GameTextures.coinBar.deepCopy(), shopTask);
		addButton.setEnableAnimated(false);
		coinsLabel = new ChangeableText(430, 32, GameTextures.overlayFont, String.valueOf(PlayerState.getCoins()), 10);
		gemsLabel = new ChangeableText(574, coinsLabel.getY(), GameTextures.overlayFont, String.valueOf(PlayerState.getCrystals()), 10);
		
		// Type 2 opens the quest scene and type 5 the inventory scene. Each draws the plain top
		// background.
		if(storeType == 2 || storeType == 5) {
			topSeparator = new Sprite(0, 0, GameTextures.topBackground);
			actionButton = new ComposedAnimatedButton(710, 16, GameTextures.menuButton, storeType == 2 ? questTask : inventoryTask);
			attachChild(topSeparator);
			attachChild(actionButton);
			addButton.setCurrentTileIndex(0);
			owner.registerTouchArea(actionButton);
		} else {
			backButton = new ComposedAnimatedButton(710, 16, GameTextures.closeButton, rankTask);
			attachChild(backButton);
			if(storeType == 4) {
				// Only type 4 swaps the default rankTask for owner.back.
				backButton.setClickTask(backTask);
			}
			addButton.setCurrentTileIndex(1);
			owner.registerTouchArea(backButton);
			
			if(storeType != 4) {
				topSeparator = new Sprite(0, 46 - (GameTextures.topTabBackground.getHeight() / 2),
						GameTextures.topTabBackground);

				leftButton = new ComposedAnimatedButton(20, 46.0f - (GameTextures.upgradeIcon.getHeight()
						* 0.77f / 2),
						GameTextures.marketIcon, UnitSelectScene.bottomButtonTask);
				middleButton = new ComposedAnimatedButton(leftButton.getX() + 87, leftButton.getY(),
						GameTextures.evolveIcon, UnitSelectScene.leftButtonTask);
				// Keeps the gaps equal. With left at 20 and middle at 107, right lands at 194.
				rightButton = new ComposedAnimatedButton(middleButton.getX() * 2 - leftButton.getX(),
						leftButton.getY(), GameTextures.upgradeIcon, UnitSelectScene.topButtonTask);
				rightButton.setScale(0.77f);
				middleButton.setScale(0.77f);
				leftButton.setScale(0.77f);
				// The vertical scale also follows the zoom. A scale centre of 0,0 keeps each
				// button's top-left corner at the position computed above.
				rightButton.setScaleY(GameContext.getZoom() * 0.77f);
				middleButton.setScaleY(GameContext.getZoom() * 0.77f);
				leftButton.setScaleY(GameContext.getZoom() * 0.77f);
				rightButton.setScaleCenter(0, 0);
				middleButton.setScaleCenter(0, 0);
				leftButton.setScaleCenter(0, 0);

				bottomSeparator = new Sprite(0, rightButton.getY() - 9,
						GameTextures.backButton);

				owner.registerTouchArea(rightButton);
				owner.registerTouchArea(middleButton);
				owner.registerTouchArea(leftButton);
				
				ComposedAnimatedButton selectedButton = null;
				// Types not listed here (other than 2, 4 and 5) highlight no tab and leave the
				// separator at x 0.
				switch (storeType) {
				case 0:
					bottomSeparator.setPosition(leftButton.getX() - 9,
							bottomSeparator.getY());
					selectedButton = leftButton;
					break;
				case 1:
					bottomSeparator.setPosition(middleButton.getX() - 9,
							bottomSeparator.getY());
					selectedButton = middleButton;
					break;
				case 3:
					bottomSeparator.setPosition(rightButton.getX() - 9,
							bottomSeparator.getY());
					selectedButton = rightButton;
					break;
				}
				
				if(selectedButton != null) {
					owner.highlightButton(selectedButton);
				}
				
				attachChild(topSeparator);
				attachChild(bottomSeparator);

				attachChild(rightButton);
				attachChild(middleButton);
				attachChild(leftButton);
			}
		}
		
		// mode 4 shows neither the coin button nor the counters
		if(storeType != 4) {
			attachChild(addButton);
			attachChild(coinsLabel);
			attachChild(gemsLabel);
			
			owner.registerTouchArea(addButton);
		}
		
	}
	
	/**
	 * Only moves the targets. Attached bars then roll toward them frame by frame instead of
	 * jumping.
	 */
	public static void refreshTargets() {
		targetCoins = PlayerState.getCoins();
		targetGems = PlayerState.getCrystals();
	}
	
	@Override
	public void onAttached() {
		// Snaps to the current values, so a newly attached bar does not count up from zero.
		refresh();
	}

	@Override
	public void onDetached() {

	}

	// rolls the shown counters toward the target values
	@Override
	protected void onManagedUpdate(float secondsElapsed) {
		// A gap smaller than 400 per second times the frame time snaps to the target. Otherwise
		// the value moves by (gap + 400) × dt + 1, truncated. For example, 0 toward 1000 at dt
		// 0.02 gives 1400 × 0.02 + 1 = 29.
		if(targetCoins != shownCoins) {
			int diff = Math.abs(targetCoins - shownCoins);
			// The enclosing check keeps diff above zero, so sign is always +1 or −1.
			int sign = (targetCoins - shownCoins) / diff;
			int step = diff < 400 * secondsElapsed ? targetCoins : (int)(shownCoins + sign * ((diff + 400) * secondsElapsed + 1));
			shownCoins = step;
			coinsLabel.setText(String.valueOf(step));
		}
		
		if(targetGems != shownGems) {
			int diff = Math.abs(targetGems - shownGems);
			int sign = (targetGems - shownGems) / diff;
			// The same scheme at rate 10. For example, 10 toward 5 at dt 0.02 gives 10 − 1.3 =
			// 8.7, which truncates to 8.
			int step = diff < 10 * secondsElapsed ? targetGems : (int)(shownGems + sign * ((diff + 10) * secondsElapsed + 1));
			shownGems = step;
			gemsLabel.setText(String.valueOf(step));
		}
		super.onManagedUpdate(secondsElapsed);
	}
	
	public void refresh() {
		// Makes shown equal target, so the update loop stops animating.
		shownCoins = targetCoins = PlayerState.getCoins();
		shownGems = targetGems = PlayerState.getCrystals();
		
		coinsLabel.setText(String.valueOf(shownCoins));
		gemsLabel.setText(String.valueOf(shownGems));
	}
	
}
