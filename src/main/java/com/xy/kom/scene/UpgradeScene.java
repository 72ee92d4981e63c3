/*
 * Runs the screen where the player upgrades the fort wall with coins and the stope with crystals,
 * one side for each. createTextures loads a sprite sheet chosen by font mode, plus four font
 * atlases. createRegions cuts that sheet into regions, and createButtons places every sprite and
 * label relative to the two panels, so both of those steps must come first. showScene calls
 * refreshLabels, which rewrites the ten labels from PlayerState and turns each button on or off by
 * stage requirement. Each upgrade action charges the cost, upgrades and refreshes; if the charge
 * fails, it opens the coin shop instead.
 */
package com.xy.kom.scene;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.unit.PlayerState;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.HorizontalAlign;

public class UpgradeScene extends PvpScene {

	private ResourceBar resourceBar;

	private PlistTexture upgradeTexture;

	private BitmapTextureAtlas levelTexture;

	private BitmapTextureAtlas hpTexture;

	private BitmapTextureAtlas requireTexture;

	private BitmapTextureAtlas costTexture;

	private Font levelFont;

	private Font hpFont;

	private Font requireFont;

	private Font costFont;

	private PlistTextureRegion backgroundRegion;

	private PlistTextureRegion wallIconRegion;

	private PlistTextureRegion stopeIconRegion;

	private Sprite leftPanel;

	private Sprite rightPanel;

	private Sprite wallIcon;

	private Sprite stopeIcon;

	private PlistComposedTextureRegion upgradeButtonRegion;

	private ComposedAnimatedButton hpButton;

	private ComposedAnimatedButton stopeButton;

	private PlistTextureRegion wallRegion;

	private PlistTextureRegion stopeRegion;

	private Sprite wallBase;

	private Sprite stopeBase;

	/**
	 * Indices 0 to 4 belong to the wall side: level, current HP, next HP or requirement, cost
	 * caption, cost amount. Indices 5 to 9 hold the same roles for the stope side.
	 */
	private ChangeableText[] labels;

	private Sprite hpCostIcon;

	private Sprite stopeCostIcon;

	/**
	 * When true, the back key clears this flag and closes UnitSelectDialog instead of returning to
	 * the unit select scene.
	 */
	private boolean exitPending = false;

	/**
	 * Passed to hpButton as its task, so it runs on each press while the button is enabled.
	 */
	private Runnable hpUpgradeAction = new Runnable() {

		@Override
		public void run() {
			// At level 999 or above a press does nothing at all, with no charge and no shop.
			if (GameContext.getPlayerState().getFortLevel() >= 999) {
				return;
			}
			GameContext.getPlayerState();
			// The cost is passed as a negative change; the wall is upgraded and the labels redrawn
			// only when addCoins returns true.
			if (PlayerState.addCoins(
					-GameContext.getPlayerState().getFortUpgradeCost())) {
				GameContext.getPlayerState().upgradeFort();
				refreshLabels();
			} else {
				// If the coins could not be charged, the purchase screen opens only when payments
				// are enabled; otherwise the store scene's showScene is called.
				if (GameActivity.useExternalPayment) {
					activity.coinShopScene.showRechargeDialog(1);
				} else {
					GameContext.getActivity().coinShopScene.showScene();
				}
			}
		}
	};

	/**
	 * Mirrors hpUpgradeAction: the level cap is 60, and getMineralCap is charged in crystals
	 * through addCrystals.
	 */
	private Runnable stopeUpgradeAction = new Runnable() {

		@Override
		public void run() {
			if (GameContext.getPlayerState().getMineralLevel() >= 60) {
				return;
			}
			if (PlayerState.addCrystals(
					-GameContext.getPlayerState().getMineralCap())) {
				GameContext.getPlayerState().upgradeMineral();
				refreshLabels();
			} else {
				if (GameActivity.useExternalPayment) {
					activity.coinShopScene.showRechargeDialog(5);
				} else {
					GameContext.getActivity().coinShopScene.showScene();
				}
			}
		}
	};
	/**
	 * Posted to the update thread by onKeyDown rather than run on the key event thread.
	 */
	private final Runnable backAction = new Runnable() {

		@Override
		public void run() {
			if (exitPending) {
				exitPending = false;
				UnitSelectDialog.close();
			} else {
				activity.unitSelectScene.showScene();
			}
		}
	};
	/**
	 * Binding makes touches that start on a registered button keep going to that button.
	 */
	public UpgradeScene(GameActivity activity) {
		super(activity);
		setTouchAreaBindingEnabled(true);
		setOnSceneTouchListenerBindingEnabled(true);
	}

	/**
	 * Needs the labels, panels and buttons from createButtons. Each label is centred as panelX +
	 * (panelWidth - textWidth) / 2; labels 1, 2, 6 and 7 subtract 5 more, which moves them 2.5 px
	 * left.
	 */
	private void refreshLabels() {
		labels[0].setText(GameContext.getString(R.string.upgrade_cur_level,
				GameContext.getPlayerState().getFortLevel()));
		labels[0].setPosition(leftPanel.getX()
				+ (leftPanel.getWidth() - labels[0].getWidth()) / 2f,
				labels[0].getY());

		labels[1].setText(GameContext.getString(R.string.upgrade_cur_hp,
				GameContext.getPlayerState().getFortCost()));

		// The next-HP preview is the current value plus a fixed 500; at level 999 the max message
		// shows instead.
		labels[2].setText(GameContext.getPlayerState().getFortLevel() < 999 ? GameContext
				.getString(R.string.upgrade_next_hp,
						GameContext.getPlayerState().getFortCost()
								+ 500)
				: GameContext.getString(R.string.upgrade_fort_max));

		labels[1].setPosition(leftPanel.getX()
				+ (leftPanel.getWidth() - labels[1].getWidth() - 5) / 2f,
				labels[1].getY());

		// getInitialY, not getY, is used so the +22 shift from the requirement branch below does
		// not build up over repeated refreshes.
		labels[2].setPosition(leftPanel.getX()
				+ (leftPanel.getWidth() - labels[2].getWidth() - 5) / 2f,
				labels[2].getInitialY());

		// cost hp upgrade
		labels[4].setText(String.valueOf(GameContext.getPlayerState().getFortUpgradeCost()));
		// The amount turns red when it exceeds the coins held, but the button stays enabled;
		// pressing it then fails the charge and opens the shop.
		if (GameContext.getPlayerState().getFortUpgradeCost() > PlayerState.getCoins()) {
			labels[4].setColor(1.0f, 0.0f, 0.0f);
		} else {
			labels[4].setColor(1.0f, 1.0f, 1.0f);
		}

		// Below the required stage, the button shows tile 2 ("btn_upgrade_disable.png"),
		// does not respond, and labels[2] shows the requirement instead, moved down to fill the
		// space left by the hidden cost row.
		if (GameActivity.currentStage < getHpRequirement()) {
			hpButton.setEnableAnimated(false);
			hpButton.setEnableTask(false);
			hpButton.setCurrentTileIndex(2);
			labels[2].setText(GameContext.getString(R.string.upgrade_require,
					getHpRequirement()));
			// Example: a text 20 px tall lands at initialY + 22 - 10, which is initialY + 12.
			labels[2].setPosition(
					leftPanel.getX()
							+ (leftPanel.getWidth() - labels[2].getWidth() - 5)
							/ 2f, labels[2].getInitialY() + 22
							- labels[2].getHeight() / 2f);
			labels[4].setVisible(false);
			labels[3].setVisible(false);
			hpCostIcon.setVisible(false);
		} else {
			hpButton.setEnableAnimated(true);
			hpButton.setEnableTask(true);
			hpButton.setCurrentTileIndex(0);
			labels[4].setVisible(true);
			labels[3].setVisible(true);
			hpCostIcon.setVisible(true);
		}

		// The stope side mirrors the wall side, using labels 5 to 9, crystals and stopeCostIcon.
		labels[5].setText(GameContext.getString(R.string.upgrade_cur_level,
				GameContext.getPlayerState().getMineralLevel()));
		labels[5].setPosition(rightPanel.getX()
				+ (rightPanel.getWidth() - labels[5].getWidth()) / 2f,
				labels[5].getY());

		labels[6].setText(GameContext.getString(R.string.upgrade_cur_stope,
				GameContext.getPlayerState().getMineralTotal()));

		// The preview adds getMineralIncrement for the current level to the current total; at
		// level 60 the max message shows.
		labels[7].setText(GameContext.getPlayerState().getMineralLevel() < 60 ? GameContext
				.getString(
						R.string.upgrade_next_stope,
						GameContext.getPlayerState().getMineralTotal()
								+ GameContext.getPlayerState().getMineralIncrement(
										GameContext.getPlayerState().getMineralLevel()))
				: GameContext.getString(R.string.upgrade_stope_max));

		labels[6].setPosition(rightPanel.getX()
				+ (rightPanel.getWidth() - labels[6].getWidth() - 5) / 2f,
				labels[6].getY());

		labels[7].setPosition(rightPanel.getX()
				+ (rightPanel.getWidth() - labels[7].getWidth() - 5) / 2f,
				labels[7].getInitialY());

		// cost stope upgrade
		labels[9].setText(String.valueOf(GameContext.getPlayerState().getMineralCap()));
		if (GameContext.getPlayerState().getMineralCap() > PlayerState.getCrystals()) {
			labels[9].setColor(1.0f, 0.0f, 0.0f);
		} else {
			labels[9].setColor(1.0f, 1.0f, 1.0f);
		}

		if (GameActivity.currentStage < getStopeRequirement()) {
			stopeButton.setEnableAnimated(false);
			stopeButton.setEnableTask(false);
			stopeButton.setCurrentTileIndex(2);
			labels[7].setText(GameContext.getString(R.string.upgrade_require,
					getStopeRequirement()));
			labels[7].setPosition(rightPanel.getX()
					+ (rightPanel.getWidth() - labels[7].getWidth() - 5)
					/ 2f, labels[7].getInitialY() + 22
					- labels[7].getHeight() / 2f);
			labels[9].setVisible(false);
			labels[8].setVisible(false);
			stopeCostIcon.setVisible(false);
		} else {
			stopeButton.setEnableAnimated(true);
			stopeButton.setEnableTask(true);
			stopeButton.setCurrentTileIndex(0);
			labels[9].setVisible(true);
			labels[8].setVisible(true);
			stopeCostIcon.setVisible(true);
		}
	}

	/**
	 * Example: fort level 12 gives (12 - 9) * 5 = 15, so the button is disabled while currentStage
	 * is below 15. Level 9 or lower gives zero or less.
	 */
	public int getHpRequirement() {
		return (GameContext.getPlayerState().getFortLevel() - 9) * 5;
	}

	/**
	 * Example: mineral level 7 gives (7 - 4) * 10 = 30.
	 */
	public int getStopeRequirement() {
		return (GameContext.getPlayerState().getMineralLevel() - 4) * 10;
	}

	/**
	 * Only a back key press is consumed, returning true; every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.runOnUpdateThread(backAction);
			return true;
		}
		return false;
	}

	/**
	 * Children are drawn in the order they are attached, so the bases, cost icons and labels added
	 * last are drawn over the panels and buttons.
	 */
	@Override
	protected void attachSprites() {
		setBackground(GameTextures.backgroundSprite);
		attachChild(resourceBar);
		attachChild(leftPanel);
		attachChild(rightPanel);
		attachChild(wallIcon);
		attachChild(stopeIcon);

		attachChild(hpButton);
		attachChild(stopeButton);

		attachChild(wallBase);
		attachChild(stopeBase);
		attachChild(hpCostIcon);
		attachChild(stopeCostIcon);
		for (int i = 0; i < labels.length; i++) {
			attachChild(labels[i]);
		}
	}

	/**
	 * The font mode indexes both arrays, so it must be 0, 1 or 2. The textures list built at the
	 * end also holds shared textures from UnitSelectDialog and GameTextures.
	 */
	@Override
	public void createTextures() {
		final String[] upgradeImages = new String[] { "upgrade.png",
				"upgrade_kr.png", "upgrade_cn.png" };
		final String[] upgradePlists = new String[] { "upgrade.plist",
				"upgrade_kr.plist", "upgrade_cn.plist" };
		upgradeTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit_evolve/", upgradeImages[GameContext.getFontMode()],
				upgradePlists[GameContext.getFontMode()],
				TextureOptions.NEAREST_PREMULTIPLYALPHA);

		// Each font gets its own 256x256 atlas, and all four are loaded in one call before the
		// fonts are built.
		levelTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		hpTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		requireTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		costTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		GameContext.loadTextures(levelTexture, hpTexture, requireTexture, costTexture);

		levelFont = new Font(levelTexture,
				GameContext.createTypeface(2, false), 26f,
				true, Color.rgb(11, 236, 242));
		hpFont = new Font(hpTexture, GameContext.createTypeface(
				2, false), 20f, true,
				Color.rgb(11, 236, 242));
		requireFont = new Font(requireTexture, GameContext.createTypeface(
				2, true), 20f, true,
				Color.rgb(0xfd, 0x66, 0x0b));
		costFont = new Font(costTexture, GameContext.createTypeface(
				1, false), 20f, true, 0xffffffff);
		GameContext.loadFonts(levelFont, hpFont, requireFont, costFont);

		// Holds the scene's four textures, the sheet loaded here plus the three shared ones.
		textures = new ArrayList<>();
		textures.add(upgradeTexture);
		textures.add(UnitSelectDialog.texture);
		textures.add(GameTextures.commonTexture);
		textures.add(GameTextures.backgroundTexture);
	}

	@Override
	public void createRegions() {
		backgroundRegion = PlistTextureRegionFactory.createFromAsset(
				upgradeTexture, "upgrade_bg.png");

		wallIconRegion = PlistTextureRegionFactory.createFromAsset(
				upgradeTexture, "icon_wall.png");
		stopeIconRegion = PlistTextureRegionFactory.createFromAsset(
				upgradeTexture, "icon_stope.png");

		// Tile 0 is up, 1 is down and 2 is disabled; refreshLabels sets 0 or 2 directly.
		upgradeButtonRegion = PlistTextureRegionFactory
				.createComposedFromAsset(upgradeTexture, "btn_upgrade_up.png",
						"btn_upgrade_down.png", "btn_upgrade_disable.png");

		wallRegion = PlistTextureRegionFactory.createFromAsset(upgradeTexture,
				"z_city_wall.png");
		stopeRegion = PlistTextureRegionFactory.createFromAsset(upgradeTexture,
				"z_stope.png");
	}

	@Override
	protected void createButtons() {
		resourceBar = new ResourceBar(this, 3);

		// The left panel's right edge sits at x 385 and the right panel starts at x 415, leaving a
		// 30 px gap between them.
		leftPanel = new Sprite(385 - backgroundRegion.getWidth(), 85,
				backgroundRegion);
		rightPanel = new Sprite(415, 85, backgroundRegion);

		wallIcon = new Sprite(leftPanel.getX() + (leftPanel.getWidth() - wallIconRegion.getWidth()) / 2, 176,
				wallIconRegion);
		stopeIcon = new Sprite(rightPanel.getX() + (rightPanel.getWidth() - stopeIconRegion.getWidth()) / 2,
				wallIcon.getY(), stopeIconRegion);
		// Only the height follows the zoom; the width is left unscaled.
		wallIcon.setScaleY(GameContext.getZoom());
		stopeIcon.setScaleY(GameContext.getZoom());
		
		hpButton = new ComposedAnimatedButton(leftPanel.getX()
				+ (leftPanel.getWidth() - upgradeButtonRegion.getTileWidth())
				/ 2, 342, upgradeButtonRegion, hpUpgradeAction);

		// deepCopy gives stopeButton its own region, so the two buttons can show different tiles
		// at the same time.
		stopeButton = new ComposedAnimatedButton(rightPanel.getX()
				+ (rightPanel.getWidth() - upgradeButtonRegion.getTileWidth())
				/ 2, hpButton.getY(), upgradeButtonRegion.deepCopy(),
				stopeUpgradeAction);

		wallBase = new Sprite(
				leftPanel.getX() + (leftPanel.getWidth() - wallRegion.getWidth()) / 2, 98,
				wallRegion);
		stopeBase = new Sprite(rightPanel.getX()
				+ (rightPanel.getWidth() - stopeRegion.getWidth()) / 2,
				wallBase.getY(), stopeRegion);

		// The last constructor argument sets the longest text each label is built to hold: 8 for
		// levels, 10 or 20 for values, 40 for the centred lines.
		labels = new ChangeableText[10];

		labels[0] = new ChangeableText(203, 130, levelFont, "",
				8);
		labels[1] = new ChangeableText(196, 156, hpFont, "", 10);
		labels[2] = new ChangeableText(196, 294, requireFont, "",
				HorizontalAlign.CENTER, 40);
		// Labels 3 and 8 keep a fixed caption; the cost amounts in 4 and 9 sit 76 px to the right
		// of them.
		labels[3] = new ChangeableText(177, 318, costFont,
				GameContext.getString(R.string.upgrade_cost, ": "));
		labels[4] = new ChangeableText(labels[3].getX() + 76,
				labels[3].getY(), costFont, "", 10);

		labels[5] = new ChangeableText(520, labels[0].getY(), levelFont,
				"", 8);
		labels[6] = new ChangeableText(500, labels[1].getY(), hpFont, "",
				20);
		labels[7] = new ChangeableText(523, labels[2].getY(), requireFont,
				"", HorizontalAlign.CENTER, 40);
		labels[8] = new ChangeableText(513, labels[3].getY(), costFont,
				GameContext.getString(R.string.upgrade_cost, ": "));
		labels[9] = new ChangeableText(labels[8].getX() + 76,
				labels[3].getY(), costFont, "", 10);

		// The coin icon's right edge meets the start of the amount, and it is centred vertically
		// on the caption row. The crystal icon reuses this y.
		hpCostIcon = new Sprite(labels[4].getX() - GameTextures.coinIcon.getWidth(),
				labels[3].getY()
						+ (labels[3].getHeight() - GameTextures.coinIcon
								.getHeight()) / 2, GameTextures.coinIcon);
		stopeCostIcon = new Sprite(labels[9].getX()
				- GameTextures.crystalIcon.getWidth(), hpCostIcon.getY(),
				GameTextures.crystalIcon);
	}

	@Override
	protected void bindButtons() {
		// Only the two upgrade buttons take touches; the back action comes only from the key.
		registerTouchArea(hpButton);
		registerTouchArea(stopeButton);
	}

	/**
	 * Only the upgrade sheet is checked; the font atlases and shared textures are not.
	 */
	@Override
	public boolean areAssetsLoaded() {
		return upgradeTexture != null && upgradeTexture.isLoadedToHardware();
	}

	@Override
	public void showScene() {
		// Music is stopped, a sound is played, then music restarts. After that the labels are
		// rebuilt from the current player state each time the scene is shown.
		enterScene();
		GameActivity.soundManager.stopMusic();
		GameActivity.soundManager.playSound(0);
		GameActivity.soundManager.restartMusic();

		refreshLabels();
		resourceBar.refresh();
		activity.onSceneReady();
	}
}
