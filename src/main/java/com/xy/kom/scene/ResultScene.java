/*
 * Builds and runs the end-of-battle screen. After a win it shows the bonus rows, points and castle
 * health; after a loss it shows the lost line. In both cases it shows the coin and crystal totals
 * and buttons for the next step. The constructor creates and loads fonts and the gift-bag texture
 * before init(). restoreScene detaches the game layer and calls updateResults, which fills in the
 * values, lays out the totals row, attaches this screen to BattleScene.sceneRoot and takes over
 * its touch listener. onSceneTouchEvent sends touches to an open gift popup or picks a control
 * through findTouchedSprite, and handleSpriteClick then opens a popup, an ad or the dragon dialog
 * from showEvolveDialog, or calls clear and moves to another scene.
 */
package com.xy.kom.scene;

import android.graphics.Color;

import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.tencent.tmgp.sytkom.R;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.dialog.DialogScreen;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;

import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 游戏结束
 */
public class ResultScene extends DialogScreen implements Scene.IOnSceneTouchListener {
	/**
	 * Battle this screen reports on: its battleController decides win or loss, and clear hands the
	 * scene touch listener back to it.
	 */
	protected BattleScene gameScene;	
	/**
	 * Counts gift popups opened from this screen; it starts at 0, and the gift branch of
	 * rightButton requires it below 1.
	 */
	private int rewardCount = 0;
	
	/**
	 * Control picked on the last action-down event; onSceneTouchEvent routes the following move
	 * and up events to it.
	 */
	private ComposedAnimatedSprite touchedSprite = null;
	/**
	 * Shows either evolveSprite or alternateSprite as its label, and updateResults may swap its
	 * position with rightButton.
	 */
	public ComposedAnimatedSprite centerButton;
	/**
	 * Hidden by initControls; findTouchedSprite tests it only while visible, and a tap opens a
	 * gift popup and raises rewardCount.
	 */
	private ComposedAnimatedSprite giftButton;
	private ComposedAnimatedSprite giftCloseButton;
	/**
	 * Carries nextSprite after a win or retrySprite after a loss; updateResults detaches the old
	 * label first.
	 */
	private ComposedAnimatedSprite rightButton;
	/**
	 * Frame 0 is used after a win and frame 1 after a loss.
	 */
	private ComposedAnimatedSprite titleSprite;
	/**
	 * infoButton and infoCloseButton share one position; the first opens panelGroup and the
	 * second, which lives inside panelGroup, closes it.
	 */
	private ComposedAnimatedButton infoButton;
	private ComposedAnimatedButton infoCloseButton;
	
	
	private Sprite completeBgSprite;
	private Sprite panelBgSprite;
	private Sprite rewardSprite;
	private Sprite leftIcon;
	private Sprite rightIcon;
	/**
	 * Three coin icons, one per bonus row 0 to 2, and two crystal icons for rows 1 and 2 only.
	 */
	private Sprite[] leftIcons;
	private Sprite[] rightIcons;
	/**
	 * Lives in lowerGroup, so it is visible only after a loss.
	 */
	private Sprite trySprite;
	private Sprite moreSprite;
	private Sprite retrySprite;
	private Sprite nextSprite;
	private Sprite evolveSprite;
	/**
	 * Label used on centerButton in place of evolveSprite when the video branch of updateResults
	 * is taken.
	 */
	private Sprite alternateSprite;
	/**
	 * Moved by updateResults to sit just after numberSprites[6], the castle health figure.
	 */
	private Sprite percentSprite;
	private Sprite levelUpSprite;
	/**
	 * Shows PlayerState.getLevelUpCrystals() and is made visible together with levelUpSprite and
	 * mineIcon only on a level-up.
	 */
	private NumberDisplay mineNumber;
	private Sprite mineIcon;
	private NumberDisplay multiplierNumber;
	private Text multiplySign;
	public Sprite arrowSprite;
	
	/**
	 * Three parallel arrays of 11 entries each; entry i across all three forms one row of the info
	 * table, filled by setPercentRow.
	 */
	private ChangeableText[] percentTexts;
	private ChangeableText[] amountTexts;
	private ChangeableText[] crystalTexts;
	/**
	 * Index 0 to 4 are the bonus-row values, 5 the points, 6 the castle health percent, 7 the coin
	 * total and 8 the crystal total.
	 */
	private NumberDisplay[] numberSprites;
	
	private ChangeableText topInfoText;
	private Text infoBottomText;
	private Text infoBottomText2;
	private Rectangle dividerLine;
	
	/**
	 * Four column headers: even indexes read the HP string and odd indexes the reward string.
	 */
	private Text[] hpLabels;
	private Text[] bonusTexts = null;
	
	/**
	 * Static, yet reassigned by every constructor call; initBackground reads it for the
	 * close-button region.
	 */
	public static PlistTexture giftBagTexture;
	
	protected PlistComposedTextureRegion buttonRegion;
	protected PlistComposedTextureRegion titleRegion;
	private PlistComposedTextureRegion infoRegion;
	protected PlistComposedTextureRegion giftCloseRegion;
	private PlistTextureRegion percentRegion;
	protected PlistTextureRegion rewardRegion;
	protected PlistTextureRegion tryRegion;
	protected PlistTextureRegion moreRegion;
	protected PlistTextureRegion nextRegion;
	protected PlistTextureRegion retryRegion;
	private PlistTextureRegion evolveRegion;
	private PlistTextureRegion quitRegion;
	protected PlistTextureRegion completeBgRegion;
	private TextureRegion levelUpRegion;
	protected PlistTiledTextureRegion numberRegion;
	private PlistTiledTextureRegion smallNumberRegion;
	private PlistTextureRegion arrowRegion;	
	
	/**
	 * rewardGroup holds the win-only items and lowerGroup the loss-only items; updateResults shows
	 * exactly one of them.
	 */
	protected SelfDetachingLayer rewardGroup;		
	private SelfDetachingLayer lowerGroup;		
	/**
	 * Info overlay; while it is visible findTouchedSprite tests only infoCloseButton.
	 */
	private SelfDetachingLayer panelGroup;
	/**
	 * Built anew by each showEvolveDialog call; isDialogShown checks whether it is still attached.
	 */
	private SelfDetachingLayer dragonGroup;
	
	private BitmapTextureAtlas titleFontTexture;
	private BitmapTextureAtlas textFontTexture;
	private BitmapTextureAtlas labelTexture;
	private BitmapTextureAtlas valueTexture;
	private BitmapTextureAtlas smallValueTexture;
	private BitmapTextureAtlas countTexture;
	
	private Font titleFont;
	private Font bodyFont;
	private Font labelFont;
	private Font countFont;
	private Font valueFont;
	private Font smallValueFont;
	
	private ComposedAnimatedButton welldoneButton;
	/**
	 * Keeps showInfoPanel from rebuilding the table on every tap; restoreScene resets it for each
	 * new result.
	 */
	private boolean infoShown;
	
	ResultScene(BattleScene gameScene) {
		// The gift-bag texture and fonts are created and loaded before init(). initBackground
		// reads giftBagTexture and initContent uses the fonts, so both must already exist when
		// those methods run.
		giftBagTexture = PlistTexture
				.getPlistTexture(GameContext.getActivity().getAssets(),
						"gfx/game_common/", "gift_bag_plist.png",
						"gift_bag_plist.plist", TextureOptions.NEAREST_PREMULTIPLYALPHA);
		
		titleFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		textFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		labelTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		valueTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		smallValueTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		countTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		
		// Each font has its own 256x256 atlas. titleFont and bodyFont serve the bonus rows,
		// labelFont the table headers, countFont the percent, amount and multiply-sign texts,
		// valueFont the crystal labels and smallValueFont the panel info lines.
		titleFont = new Font(titleFontTexture, GameContext.createTypeface(2, true), 28, true, Color.rgb(0x24, 0x67, 0xfe));
		bodyFont = new Font(textFontTexture, GameContext.createTypeface(2, true), 20, true, Color.rgb(0x24, 0x67, 0xfe));
		labelFont = new Font(labelTexture, GameContext.createTypeface(1, false), 24, true, Color.rgb(0x00, 0xf6, 0xff));
		countFont = new Font(countTexture, GameContext.createTypeface(2, false), 22, true, Color.rgb(0x00, 0xf6, 0xff));
		valueFont = new Font(valueTexture, GameContext.createTypeface(2, false), 22, true, Color.rgb(0x00, 0xa8, 0xff));
		smallValueFont = new Font(smallValueTexture, GameContext.createTypeface(2, true), 20, true, Color.rgb(0x00, 0xa8, 0xff));
		
		GameContext.loadTextures(titleFontTexture, textFontTexture, labelTexture, valueTexture, smallValueTexture, countTexture, giftBagTexture);
		GameContext.loadFonts(titleFont, bodyFont, labelFont, valueFont, smallValueFont, countFont);
		// Set before init() so gameScene is available to any setup step that reads it.
		this.gameScene = gameScene;
		init();
	}

	private void handleSpriteClick(
			ComposedAnimatedSprite clickedSprite) {

		// Branch order matters: each branch either returns or, for the gift paths, falls through
		// to the rewardCount increment at the end. Any sprite other than the five result controls,
		// including null, returns without effect.
		GameScene nextScene;
		if (clickedSprite != giftButton) {
			if (clickedSprite == this.giftCloseButton) {
				// findTouchedSprite tests the close button even while it is hidden, so this flag
				// check is what stops a hidden button from acting.
				if (GameActivity.giftCloseEnabled) {
					clear();
					GameContext.getActivity().unitSelectScene.showScene();
				}
				return;
			} else if (clickedSprite == this.centerButton && centerButton.isVisible()) {
				// Stage 11 and stage 2 wins lead to the evolve scene, through the dragon dialog
				// for stage 11 and directly for stage 2. Without a loaded video the button also
				// goes straight to evolve; otherwise it starts a coin-reward ad and stays on this
				// screen.
				if (GameActivity.currentStage == 11 && gameScene.battleController.isCastleDestroyed()) {
					nextScene = GameContext.getActivity().evolveScene;
					showEvolveDialog(nextScene);
				} else if (GameActivity.currentStage == 2 && gameScene.battleController.isCastleDestroyed()) {
					clear();
					GameContext.getActivity().evolveScene.showScene();
				} else if (!Sdk.get().isLoaded("video")) {
					clear();
					GameContext.getActivity().evolveScene.showScene();
				} else {
					GameActivity.showRewardAd(GameActivity.rewardTypeCoinAd);
				}
				return;
			} else if (clickedSprite == this.rightButton) {
				// A stage 11 win routes through the dragon dialog and then to unit selection
				// instead of the gift check.
				if (GameActivity.currentStage == 11) {
					if (gameScene.battleController.isCastleDestroyed()) {
						nextScene = GameContext.getActivity().unitSelectScene;
						showEvolveDialog(nextScene);
						return;
					}
				}
				// The gift is offered once, on stages where stage % 3 == 1. Stage 1 goes straight
				// to unit selection. Stage 4 opens a popup, rewardCount becomes 1, and the next
				// tap takes the else branch to unit selection.
				if (GameActivity.giftEnabled
						&& rewardCount < 1
						&& GameActivity.currentStage % 3 == 1) {
					if (GameActivity.currentStage < 3) {
						clear();
						GameContext.getActivity().unitSelectScene.showScene();
						return;
					} else if (!GameActivity.useAltGiftPopup) {
						GiftBagPopup.mode = GiftBagPopup.GiftMode.LUCKY;
						GiftBagPopup.show(gameScene,
								BattleScene.sceneRoot);
					} else {
						GiftBagPopup2.show(gameScene,
								BattleScene.sceneRoot);
					}
				} else {
					clear();
					GameContext.getActivity().unitSelectScene.showScene();
					return;
				}
			} else {
				return;
			}
		} else if (GameActivity.useAltGiftPopup) {
			GiftBagPopup2.show(gameScene, BattleScene.sceneRoot);
		} else {
			GiftBagPopup.mode = GiftBagPopup.GiftMode.LUCKY;
			GiftBagPopup.show(gameScene, BattleScene.sceneRoot);
		}
		// Reached only after a gift popup was opened; every leaving path above returns first.
		rewardCount++;
	}

	/**
	 * Fills or hides table row idx. A non-empty prefix formats the percent with no decimals, so
	 * "<" with 50 gives "<50%"; an empty prefix keeps one decimal, so 87.5 gives "87.5%" and 75
	 * gives "75.0%".
	 */
	private void setPercentRow(String leftChar, int idx, float percentValue,
			int count, boolean isOn) {
		if (isOn) {
			if (leftChar.length() > 0) {
				percentTexts[idx].setText(leftChar
						+ String.format("%.0f", percentValue) + "%");
			} else {
				percentTexts[idx].setText(leftChar
						+ String.format("%.1f", percentValue) + "%");
			}

			amountTexts[idx].setText(String.valueOf(count));
			// Right-aligns the amount against the crystal label with a 5-pixel gap. For example,
			// with the crystal label at x 534 and an amount 20 wide, the amount lands at 509.
			amountTexts[idx].setPosition(
					crystalTexts[idx].getX()
							- amountTexts[idx].getWidth() - 5.0F,
					amountTexts[idx].getY());
			if (count > 1) {
				crystalTexts[idx].setText(GameContext
						.getString(R.string.common_crystals));
			} else {
				crystalTexts[idx].setText(GameContext
						.getString(R.string.common_crystals));
			}
		}
		// Hidden rows keep their old text; only visibility changes.
		percentTexts[idx].setVisible(isOn);
		amountTexts[idx].setVisible(isOn);
		crystalTexts[idx].setVisible(isOn);
	}
	
	/**
	 * 返回包含该点的可点击精灵
	 */
	private ComposedAnimatedSprite findTouchedSprite(float x, float y) {
		// Checked first and regardless of isVisible(), because showEvolveDialog hides this screen
		// while the dragon dialog is up.
		if (welldoneButton != null && welldoneButton.contains(x, y)) {
			return welldoneButton;
		}
		if (isVisible()) {
			// The order sets priority where controls overlap: gift, center, right, info and then
			// close button. centerButton and giftCloseButton are returned even when hidden, and
			// handleSpriteClick applies their extra checks.
			if (!panelGroup.isVisible()) {
				if (giftButton.isVisible() && giftButton.contains(x, y)) {
					return giftButton;
				}
				if (centerButton.contains(x, y)) {
					return centerButton;
				}
				if (rightButton.contains(x, y)) {
					return rightButton;
				}
				if (infoButton.contains(x, y)) {
					return infoButton;
				}
				if (giftCloseButton.contains(x, y)) {
					return giftCloseButton;
				}
			}
			else {
				if (this.infoCloseButton.contains(x, y)) {
					return infoCloseButton;
				}
			}
		}
		return null;
	}

	@Override
	protected final void initBackground() {
		// The parent's setup runs first, before the regions below are cut from gameTexture.
		super.initBackground();
		this.percentRegion = PlistTextureRegionFactory.createFromAsset(
				gameTexture, "percent.png");
		this.buttonRegion = PlistTextureRegionFactory
				.createComposedFromAsset(gameTexture, "btn_up.png",
						"btn_down.png");
		// Tile 0 of this region is used after a win and tile 1 after a loss; see updateResults.
		this.titleRegion = PlistTextureRegionFactory
				.createComposedFromAsset(gameTexture,
						"z_stage_complete.png",
			 			"z_game_over.png");
		// infoButton shows tile 0 and infoCloseButton starts on tile 1 of the same pair.
		this.infoRegion = PlistTextureRegionFactory
				.createComposedFromAsset(gameTexture,
            			"info.png",
            			"info_closed.png");
		this.rewardRegion = PlistTextureRegionFactory.createFromAsset(
				gameTexture, "z_reward.png");
		this.tryRegion = PlistTextureRegionFactory
				.createFromAsset(gameTexture, "z_try.png");
		this.moreRegion = PlistTextureRegionFactory.createFromAsset(
				gameTexture, "z_more.png");
		this.nextRegion = PlistTextureRegionFactory.createFromAsset(
				gameTexture, "z_next.png");
		this.retryRegion = PlistTextureRegionFactory.createFromAsset(
				gameTexture, "z_retry.png");
		this.evolveRegion = PlistTextureRegionFactory.createFromAsset(
				gameTexture, "z_evolve.png");
		this.completeBgRegion = PlistTextureRegionFactory.createFromAsset(
				gameTexture, "complete_bg.png");
		// Both digit strips are split into 10 tiles in a single row for NumberDisplay.
		this.numberRegion = PlistTextureRegionFactory
				.createTiledFromAsset(gameTexture, "z_number.png", 10, 1);
		this.smallNumberRegion = PlistTextureRegionFactory.createTiledFromAsset(
				gameTexture, "z_number_small.png", 10, 1);
		this.levelUpRegion = PlistTextureRegionFactory
				.createFromAsset(gameTexture, "level-up.png");
		this.quitRegion = PlistTextureRegionFactory
				.createFromAsset(gameTexture, "z_quit.png");
		this.giftCloseRegion = PlistTextureRegionFactory
				.createComposedFromAsset(giftBagTexture,
						"gift_bag_close.png",
						"gift_bag_close.png");
		// The arrow comes from GiftBagPopup.guideTexture, so that texture must already be loaded
		// when this runs.
		this.arrowRegion = PlistTextureRegionFactory.createFromAsset(
				GiftBagPopup.guideTexture, "arrow_h.png");
	}
	
	@Override
	protected void initContent() {
		this.rewardGroup = new SelfDetachingLayer(0, 0);
		this.lowerGroup = new SelfDetachingLayer(0, 0);
		this.panelGroup = new SelfDetachingLayer(0F, 0F);
		// The card and the panel background use the same region and position, centered on x 400,
		// so the open info panel exactly covers the result card.
		this.completeBgSprite = new Sprite(400 - this.completeBgRegion.getWidth() / 2, 33F,
				this.completeBgRegion);
		this.panelBgSprite = new Sprite(400 - this.completeBgRegion.getWidth() / 2, 33F,
				this.completeBgRegion);
		panelGroup.setVisible(false);
		// centerButton and rightButton each get their own deepCopy of buttonRegion, so the two
		// buttons do not share one region object when their frames change.
		this.centerButton = new ComposedAnimatedSprite(
				400 - this.buttonRegion.getTileWidth() / 2, 315F, this.buttonRegion.deepCopy());
		// Placed near the card's top-right corner: the card's right edge minus the info tile width
		// minus 28, and 48 below the card's top, then drawn at 0.6 scale.
		this.giftCloseButton = new ComposedAnimatedSprite(
				(this.completeBgSprite.getX() + this.completeBgSprite.getWidth())
						- this.infoRegion.getTileWidth() - 28F,
				this.completeBgSprite.getY() + 48, this.giftCloseRegion);
		this.giftCloseButton.setScale(0.6F);		
		PlistComposedTextureRegion giftTextureRegion = 
				PlistTextureRegionFactory.createComposedFromAsset(GiftBagPopup.giftBagTexture,
						"gift_bag_btn_2_normal.png", "gift_bag_btn_2_pressed.png");
		// Sits one button width plus 14 left of centerButton and 40 higher; it keeps this place
		// even when updateResults swaps the other two buttons.
		this.giftButton = new ComposedAnimatedSprite(
				centerButton.getX() - 14 - buttonRegion.getTileWidth(), this.centerButton.getY() - 40, giftTextureRegion);
		this.giftButton.setScale(0.7F);		
		this.rightButton = new ComposedAnimatedSprite(
				centerButton.getX() + centerButton.getWidth() + 14, this.centerButton.getY(), this.buttonRegion.deepCopy());
		this.titleSprite = new ComposedAnimatedSprite(400 - titleRegion.getTileWidth() / 2, 60,
				this.titleRegion);
		// x is 400 minus one and a half button widths minus 20. For example, a 160-wide tile gives
		// 400 - 240 - 20 = 140.
		this.infoButton = new ComposedAnimatedButton(400 - 3 * this.buttonRegion.getTileWidth() / 2 - 10 - 10,
				completeBgSprite.getY() + 70, this.infoRegion, new Runnable() {

					@Override
					public void run() {
						// The table is filled before the panel becomes visible, so the first frame
						// already shows the rows.
						showInfoPanel();
						panelGroup.setVisible(true);
					}					
				});
		this.infoButton.setEnableAnimated(false);
		this.infoButton.setAreaExtend(6);
		this.infoCloseButton = new ComposedAnimatedButton(this.infoButton.getX(), this.infoButton.getY(),
				this.infoRegion.deepCopy(), new Runnable() {

					@Override
					public void run() {
						panelGroup.setVisible(false);
					}					
				});
		this.infoCloseButton.setEnableAnimated(false);
		this.infoCloseButton.setCurrentTileIndex(1);
		this.infoCloseButton.setAreaExtend(6);
		this.rewardSprite = new Sprite(150F, 130F,
				this.rewardRegion);
		this.trySprite = new Sprite(165F, 150, this.tryRegion);
		// moreSprite, nextSprite, retrySprite, evolveSprite and alternateSprite are centered in
		// parent-local coordinates, because they are attached as children of the buttons, not of
		// the screen.
		this.moreSprite = new Sprite(
				(this.giftButton.getWidth() - this.moreRegion.getWidth()) / 2,
				 (this.giftButton.getHeight() - this.moreRegion.getHeight()) / 2, this.moreRegion);
		this.moreSprite.setVisible(false);
		this.nextSprite = new Sprite(
				(this.rightButton.getWidth() - this.nextRegion
						.getWidth()) / 2,
				 (this.rightButton.getHeight() - this.nextRegion
						.getHeight()) / 2, this.nextRegion);
		this.retrySprite = new Sprite(
				(this.rightButton.getWidth() - this.retryRegion
						.getWidth()) / 2,
				 (this.rightButton.getHeight() - this.retryRegion
						.getHeight()) / 2, this.retryRegion);
		this.evolveSprite = new Sprite(
				(this.centerButton.getWidth() - evolveRegion.getWidth()) / 2, (this.centerButton.getHeight() - evolveRegion
						.getHeight()) / 2, evolveRegion);
		this.alternateSprite = new Sprite(
				(this.centerButton.getWidth() - GameTextures.freeCoinVideo.getWidth()) / 2, (this.centerButton.getHeight() - GameTextures.freeCoinVideo
						.getHeight()) / 2, GameTextures.freeCoinVideo);
		
		// Rows 0 to 2 are kill, life and stage in bodyFont; row 3 is the total in titleFont; row 4
		// is the lost line.
		bonusTexts = new Text[5];
		// Icons for the coin and crystal totals row; updateResults moves both to the win or loss
		// anchor.
		this.leftIcon = new Sprite(294F, 260F, GameTextures.coinIcon);
		this.rightIcon = new Sprite(477F, leftIcon.getY(), GameTextures.crystalIcon);
		bonusTexts[0] = new Text(238F, 200F,
				this.bodyFont,
				GameContext.getString(R.string.complete_bonus_kill));
		bonusTexts[1] =  new Text(219F, 225F,
				this.bodyFont,
				GameContext.getString(R.string.complete_bonus_life));
		bonusTexts[2] =  new Text(211F, 250F,
				this.bodyFont,
				GameContext.getString(R.string.complete_bonus_stage));
		bonusTexts[3] =  new Text(172F, 287F,
				this.titleFont,
				GameContext.getString(R.string.complete_bonus_total));	
		bonusTexts[4] =  new Text(
				this.trySprite.getX() - 5,
				254F,
				this.titleFont,
				GameContext.getString(R.string.complete_bonus_lost));
		numberSprites = new NumberDisplay[9];
		// Column just after a 0.75-scaled crystal icon at 291 plus a 3-pixel gap. For example, a
		// 32-wide icon gives 24 + 3 + 291 = 318.
		float x = GameTextures.crystalIcon.getWidth() * 0.75F + 3.0F + 291.0F;
		// Each value's y is its label's initial y minus the digit height, so the digits rest on
		// the same line the label will be moved to below.
		numberSprites[0] =  new NumberDisplay(
				x,
				bonusTexts[0].getY() - this.smallNumberRegion.getHeight(),
				this.smallNumberRegion, 4, true);
		numberSprites[1] =  new NumberDisplay(
				x,
				bonusTexts[1].getY() - this.smallNumberRegion.getHeight(),
				this.smallNumberRegion, 3, true);
		// numberSprites[2] and [4] start at 291; updateResults moves them to the crystal column
		// under numberSprites[8].
		numberSprites[2] =  new NumberDisplay(
				291.0F,
				bonusTexts[1].getY() - this.smallNumberRegion.getHeight(),
				this.smallNumberRegion, 8, true);
		numberSprites[3] =  new NumberDisplay(
				x,
				bonusTexts[2].getY() - this.smallNumberRegion.getHeight(),
				this.smallNumberRegion, 4, true);
		numberSprites[4] =  new NumberDisplay(
				291.0F,
				bonusTexts[2].getY() - this.smallNumberRegion.getHeight(),
				this.smallNumberRegion, 3, true);
		numberSprites[5] =  new NumberDisplay(294.0F, 131.0F, this.numberRegion,
				3, true);
		numberSprites[6] =  new NumberDisplay(448.0F, numberSprites[5].getY(),
				this.numberRegion, 8, true);
		// Scaling about the top-left corner keeps the 0.8-scaled digits anchored at their given
		// position.
		numberSprites[5].setScaleCenter(0.0F, 0.0F);
		numberSprites[6].setScaleCenter(0.0F, 0.0F);
		numberSprites[5].setScale(0.8F);
		numberSprites[6].setScale(0.8F);
		this.percentSprite =  new Sprite(
				225.0F, numberSprites[5].getY(), this.percentRegion);		
		// Matches the percent sign's height to the 0.8-scaled digit height.
		percentSprite.setHeight(this.numberRegion.getHeight() *0.8f);
		numberSprites[7] =  new NumberDisplay(
				325.0F,
				bonusTexts[3].getY() - this.numberRegion.getHeight(),
				this.numberRegion, 8, true);
		numberSprites[8] =  new NumberDisplay(
				297.0F,
				bonusTexts[3].getY() - this.numberRegion.getHeight(),
				this.numberRegion, 4, true);
		// Each bonus label is right-aligned to x 291 and its bottom set to its initial y. For
		// example, a label created at y 200 with height 20 ends with its top at 180.
		bonusTexts[0].setPosition(291 - bonusTexts[0].getWidth(), bonusTexts[0].getInitialY() - bonusTexts[0].getHeight());
		bonusTexts[1].setPosition(291 - bonusTexts[1].getWidth(), bonusTexts[1].getInitialY() - bonusTexts[1].getHeight());
		bonusTexts[2].setPosition(291 - bonusTexts[2].getWidth(), bonusTexts[2].getInitialY() - bonusTexts[2].getHeight());
		bonusTexts[3].setPosition(291 - bonusTexts[3].getWidth(), bonusTexts[3].getInitialY() - bonusTexts[3].getHeight());
		bonusTexts[4].setPosition(this.trySprite.getX() + 15, bonusTexts[4].getInitialY() - bonusTexts[4].getHeight());
		leftIcons = new Sprite[3];
		rightIcons = new Sprite[2];		
		float centerY = 0;
		// Icons are centered vertically on each row: the label's initial y minus half its height,
		// minus half the icon height. Only rows 1 and 2 get a crystal icon, stored at index i - 1.
		for (int i = 0; i < leftIcons.length; i++) {
			centerY = bonusTexts[i].getInitialY() - bonusTexts[i].getHeight() / 2.0F;
			leftIcons[i] = new Sprite(294F, centerY - GameTextures.coinIcon.getHeight() / 2,
					GameTextures.coinIcon);
			leftIcons[i].setScale(0.75f);
			if (i > 0) {
				rightIcons[i - 1] = new Sprite(294F, centerY - GameTextures.crystalIcon.getHeight() / 2,
						GameTextures.crystalIcon);
				rightIcons[i - 1].setScale(0.75f);
			}
		}
		panelGroup.attachChild(this.panelBgSprite);
		panelGroup.attachChild(this.infoCloseButton);
		// Holds up to 64 characters; showInfoPanel sets the text and then centers it.
		topInfoText = new ChangeableText(300, 120, this.smallValueFont, "", 64);
		infoBottomText = new Text(300, 348, this.smallValueFont, 
				GameContext.getString(R.string.info_bottom));
		infoBottomText.setPosition(400 - infoBottomText.getWidth() / 2, infoBottomText.getY());
		infoBottomText2 = new Text(300, 400, this.smallValueFont, 
				GameContext.getString(R.string.info_bottom2));
		// Its y of 400 is replaced so that it sits directly below infoBottomText.
		infoBottomText2.setPosition(400 - infoBottomText2.getWidth() / 2, infoBottomText.getY() + infoBottomText.getHeight());
		
		panelGroup.attachChild(topInfoText);
		panelGroup.attachChild(infoBottomText);
		panelGroup.attachChild(infoBottomText2);
		// Table cells fill left to right, then down. Row i uses column i % 2 * 2 for the percent
		// and the next column for the amount, at y = i / 2 * 25 + 180. For example, i = 3 gives x
		// 420 and 510 at y 205, and i = 10 gives y 305 in the left pair.
		int[] columnX = new int[] { 210, 300, 420, 510 };
		hpLabels = new Text[4];
		for (int i = 0; i < hpLabels.length; i++) { 			
			hpLabels[i] =  new Text(columnX[i], 150,
					labelFont,
					i % 2 == 0 ? 
					GameContext.getString(R.string.common_hp) : GameContext.getString(R.string.info_reward));
			panelGroup.attachChild(hpLabels[i]);
		}
		 dividerLine =  new Rectangle(165, hpLabels[0].getY() + hpLabels[0].getHeight(), 470, 1);
		// 0.96470588 is 0xf6 / 255, the same cyan as labelFont.
		dividerLine.setColor(0.0F, 0.96470588F, 1.0F);
		panelGroup.attachChild(dividerLine);
		percentTexts = new ChangeableText[11];
		for (int i = 0; i < percentTexts.length; i++) { 
			// A capacity of 6 characters fits texts such as "87.5%" and "<50%".
			percentTexts[i] =  new ChangeableText(columnX[i % 2 * 2], i / 2 * 25 + 180,
					countFont,
					"", 6);
			panelGroup.attachChild(percentTexts[i]);
		}
		crystalTexts = new ChangeableText[11];
		for (int i = 0; i < crystalTexts.length; i++) { 
			// The crystal label sits 24 pixels right of the amount column, and setPercentRow
			// right-aligns the amount against it.
			crystalTexts[i] =  new ChangeableText(columnX[i % 2 * 2 + 1] + 24,
					percentTexts[i].getY(),
					valueFont,
					GameContext.getString(R.string.common_crystals));					
			panelGroup.attachChild(crystalTexts[i]);
		}
		amountTexts = new ChangeableText[11];
		for (int i = 0; i < amountTexts.length; i++) { 
			amountTexts[i] =  new ChangeableText(columnX[i % 2 * 2 + 1],
					percentTexts[i].getY(),
					countFont, "", 5);			
			panelGroup.attachChild(amountTexts[i]);
		}		
		levelUpSprite = new Sprite(516F, 162F,
				levelUpRegion);
		mineIcon = new Sprite(561F, 238F, GameTextures.crystalIcon);
		this.mineNumber = new NumberDisplay(590F, 242F,
				GameAssets.gameSceneUiTexture, "mine_number.png", 3, true);
		// The sign before the crystal multiplier; showResult places it.
		multiplySign = new Text(0, 0, countFont, "x");
		multiplierNumber = new NumberDisplay(290F, 186F, smallNumberRegion, 2, true);
		// Turned 180 degrees and scaled to 0.7, then swung 15 pixels left and back in half-second
		// steps; a loop count of -1 repeats without end.
		arrowSprite = new Sprite(640F, 311F,
				arrowRegion);
		arrowSprite.setScale(0.7f);
		arrowSprite.setRotation(180f);
		MoveByModifier swingOut = new MoveByModifier(0.5f, -15, 0);
		MoveByModifier swingBack = new MoveByModifier(0.5f, 15, 0);
		LoopEntityModifier swing = new LoopEntityModifier(new SequenceEntityModifier(swingOut, swingBack), -1);
		arrowSprite.registerEntityModifier(swing);
	}

	private void showInfoPanel() {
		if (!this.infoShown) {
			infoShown = true;
			// The multiplier is looked up for the stage before currentStage.
			int multiplier = BattleScene.getRewardMultiplier(GameActivity.currentStage - 1);
			// Math.min(multiplier + 1, multiplier) equals multiplier for any multiplier below Integer.MAX_VALUE.
			int step = Math.min(multiplier + 1, multiplier);
			if (step >= 10) {
				// At step 10 or more the header uses the fixed values "450" and the infinity sign.
				topInfoText.setText(GameContext.getString(R.string.info_top, "450", "\u221e"));
			}
			else {
				// Rounds down to a multiple of 50. Stage 137 gives 136, then 100, and the header
				// reads 100 to 149; stages 1 to 50 give 0, which is shown as 1 to 49.
				int bandStart = GameActivity.currentStage - 1; 
				bandStart = bandStart - bandStart % 50;
				topInfoText.setText(GameContext.getString(R.string.info_top, bandStart == 0 ? 1 : bandStart, bandStart + 49));
			}
			topInfoText.setPosition(400 - topInfoText.getWidth() / 2, topInfoText.getY());
			int row = 0;
			float percent = 0;
			// Rows run from the highest step down, with percent = 100(step - 1) / multiplier / 2 + 50 and count step +
			// multiplier. For multiplier = 4 this gives 87.5% 8, 75% 7, 62.5% 6 and 50% 5.
			for (; step >= 1; step--) {
				percent = 100f * (step - 1) / multiplier / 2 + 50f;
				if (percent >= 100f) { continue; }
				setPercentRow("", row, percent, (step + multiplier), true);
				row++;
			}
			// With multiplier 10, the ten rows plus the "<" row use all 11 slots.
			int slot = row;
			// After the loop, percent holds the step = 1 value of 50, so the last row reads "<50%" with
			// count multiplier, provided a slot below 11 is left.
			if (slot < 11) {
				setPercentRow("<", slot++, percent, 0 + multiplier, true);
			}
			// Remaining slots are hidden so rows from an earlier table do not show.
			for (int unusedSlot = slot; unusedSlot < percentTexts.length; unusedSlot++) {
				setPercentRow("<", unusedSlot, 0, 1, false);
			}
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent evt) {
		float x = evt.getX();
		float y = evt.getY();
		// While either gift popup is open, every touch goes to it and nothing here is picked, so
		// result controls cannot be pressed through a popup.
		if (GiftBagPopup.showing) {
			GiftBagPopup.instance.onAreaTouched(evt, x, y);
			return true;
		}
		if (GiftBagPopup2.isShowing) {
			GiftBagPopup2.instance.onAreaTouched(evt, x, y);
			return true;
		}
		// When evt.isActionDown() is true, the sprite under the point is picked and a plain sprite switches
		// to frame 1. ComposedAnimatedButton handles its own frames.
		if (evt.isActionDown()) {
			touchedSprite = findTouchedSprite(x, y);
			if (touchedSprite != null) {
				if (!(touchedSprite instanceof ComposedAnimatedButton)) {
					touchedSprite.setCurrentTileIndex(1);
				}
			}
		} else{
			// Later events go to the sprite picked earlier, even if the point has moved off it. A
			// plain sprite is clicked only when evt.isActionUp() is true while the point is still inside
			// it. Moving outside returns it to frame 0.
			if (touchedSprite != null) {
				touchedSprite.onAreaTouched(evt, evt.getX(), evt.getY());
				if (!(touchedSprite instanceof ComposedAnimatedButton)) {
					if (touchedSprite.contains(x, y)) {
						if (evt.isActionUp()) {
							handleSpriteClick(touchedSprite);
						} else {
							touchedSprite.setCurrentTileIndex(1);
						}
					} else {
						touchedSprite.setCurrentTileIndex(0);
					}
					// On evt.isActionUp() the plain sprite's pick is dropped wherever the point is.
					if (evt.isActionUp()) {
						touchedSprite.setCurrentTileIndex(0);
						this.touchedSprite = null;
					}
				}
			}
		}
		// A picked ComposedAnimatedButton is never cleared here; it stays until the next evt.isActionDown()
		// pick replaces it.
		if (touchedSprite != null) {
			touchedSprite.onAreaTouched(evt, evt.getX(), evt.getY());
		}
		// Always reports the event as handled.
		return true;
	}

	/**
	 * updateResults ends by attaching this screen to sceneRoot and passing it to
	 * sceneRoot.setOnSceneTouchListener. clear detaches it and passes gameScene to that same call.
	 */
	public void clear() {

		detachSelf();
		BattleScene.sceneRoot.setOnSceneTouchListener(gameScene);
		// Undoes updateResults' unregisterTouchArea so the bottom bar receives touches again.
		BattleScene.sceneRoot.registerTouchArea(gameScene.bottomBar);
	}

	/**
	 * Hiding this screen makes findTouchedSprite skip every result control, leaving only
	 * welldoneButton. Each call loads its own plist texture and two fonts, and the click task
	 * unloads them again.
	 */
	void showEvolveDialog(GameScene nextScene) {
		PlistTexture dragonTexture = PlistTexture
				.getPlistTexture(GameContext.getAssets(),
						"gfx/unit_evolve/", "evolve_cn.png", "evolve_cn.plist",
						TextureOptions.NEAREST_PREMULTIPLYALPHA);

		this.setVisible(false);
		GameContext.getActivity().getCamera().setCenter(600, 240);
		
		// The player's dragon card is reused as the dialog's centerpiece and moved to be centered
		// at (170, 240), the same center as the star ray.
		final TroopCard dragon = GameContext.getPlayerState().getDragonCard();
		dragonGroup = new SelfDetachingLayer();
		Texture titleFontAtlas = new BitmapTextureAtlas(256, 256,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		Font titleFont = new Font(titleFontAtlas,
				GameContext.createTypeface(2, true), 44, true, Color.rgb(246, 230, 143));
		final Texture bodyFontAtlas = new BitmapTextureAtlas(512, 256,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		Font bodyFont = new Font(bodyFontAtlas,
				GameContext.createTypeface(2, true), 26, true, Color.rgb(246, 230, 143));
		GameContext.loadTextures(titleFontAtlas, bodyFontAtlas, dragonTexture);
		GameContext.loadFonts(titleFont, bodyFont);
		final Text titleText = new Text(360, 108, titleFont,
				GameContext.getString(R.string.dragon_welldone));
		final Text bodyText = new Text(titleText.getX(), titleText.getY() + titleText.getHeight() + 10,
				bodyFont, GameContext.getString(R.string.dragon_detail));
		this.welldoneButton = new ComposedAnimatedButton(560, 350,
				this.buttonRegion.deepCopy());

		PlistTextureRegion okayRegion = PlistTextureRegionFactory.
				createFromAsset(gameTexture, "z_okay.png");
		final Sprite okayText = new Sprite(
				(this.welldoneButton.getWidth() - okayRegion.getWidth()) / 2, (this.welldoneButton.getHeight() - okayRegion
						.getHeight()) / 2, okayRegion);
		// A final copy is kept so the click task can capture the target scene.
		final GameScene scene = nextScene;
		Runnable clickTask = new Runnable() {
			@Override
			public void run() {
				// The overlay is detached and the button is passed to GameActivity.gameScene.unregisterTouchArea
				// before clear() and the exit. The textures loaded for this dialog are unloaded
				// only after their entities are gone, and nulling welldoneButton stops
				// findTouchedSprite from testing it.
				dragonGroup.detachSelf();
				dragonGroup.detachChildren();
				GameActivity.gameScene.unregisterTouchArea(welldoneButton);
				clear();
				scene.showScene();
				GameContext.unloadTextures(titleFontAtlas, bodyFontAtlas, dragonTexture);
				welldoneButton = null;
			}
			
		};
		this.welldoneButton.setClickTask(clickTask);
		this.welldoneButton.attachChild(okayText);
		PlistTextureRegion starRegion = PlistTextureRegionFactory.createFromAsset(dragonTexture, "star_ray.png");
		Sprite starRay = new Sprite(170 - starRegion.getWidth() / 2, 240 - starRegion.getHeight() / 2, starRegion);
		Rectangle dimmer = new Rectangle(
				0, 0, 800, 480);
		dimmer.setColor(0, 0, 0, 0.7f);
		// Attach order is draw order: a 70%-black dimmer over the full 800x480 area, then the star
		// ray, dragon and texts, with the button on top.
		dragonGroup.attachChild(dimmer);
		dragonGroup.attachChild(starRay);		
		dragonGroup.attachChild(dragon);
		dragonGroup.attachChild(bodyText);
		dragonGroup.attachChild(titleText);
		dragon.setPosition(170 - dragon.getWidth() / 2, 240 - dragon.getHeight() / 2);
		dragonGroup.attachChild(this.welldoneButton);
		// The button is registered with GameActivity.gameScene and is also reachable through
		// findTouchedSprite. As a ComposedAnimatedButton it is clicked through its own click task,
		// not through handleSpriteClick.
		GameActivity.gameScene.registerTouchArea(welldoneButton);		
		BattleScene.sceneRoot.attachChild(dragonGroup);
	}

	@Override
	protected void initControls() {
		// Attach order sets draw order: panelGroup comes after the totals and infoButton so the
		// open panel covers them, and the title and arrow are drawn on top of everything.
		attachChild(this.sprite);
		attachChild(this.completeBgSprite);
		attachChild(this.rewardGroup);
		attachChild(this.lowerGroup);
		attachChild(giftButton);
		attachChild(this.rightButton);
		attachChild(this.centerButton);
		attachChild(this.leftIcon);
		attachChild(this.rightIcon);
		attachChild(this.giftCloseButton);
		// With closing disabled, the close button is hidden and passed to
		// GameActivity.gameScene.unregisterTouchArea, the same call the dialog uses to drop welldoneButton.
		if (!GameActivity.giftCloseEnabled) {
			this.giftCloseButton.setVisible(false);
			GameActivity.gameScene.unregisterTouchArea(giftCloseButton);
		}

		giftButton.attachChild(this.moreSprite);
		giftButton.setVisible(false);
		this.centerButton.attachChild(this.evolveSprite);
		this.centerButton.attachChild(this.alternateSprite);
		this.rewardGroup.attachChild(this.rewardSprite);
		this.rewardGroup.attachChild(this.percentSprite);
		this.lowerGroup.attachChild(this.trySprite);
		// Bonus labels 0 to 3 and numberSprites 0 to 6 go in rewardGroup and show only after a
		// win. numberSprites[7] and [8] are attached to the screen so the totals show in both
		// outcomes.
		for (int i = 0; i < 4; i++) {
			this.rewardGroup.attachChild(this.bonusTexts[i]);
		}
		for (int i = 0; i < leftIcons.length; i++) {
			this.rewardGroup.attachChild(this.leftIcons[i]);
		}
		for (int i = 0; i < rightIcons.length; i++) {
			this.rewardGroup.attachChild(this.rightIcons[i]);
		}
		this.lowerGroup.attachChild(this.bonusTexts[4]);		
		for (int i = 0; i < 7; i++) {
			this.rewardGroup.attachChild(this.numberSprites[i]);
		}
		this.attachChild(this.numberSprites[7]);
		this.attachChild(this.numberSprites[8]);
		this.attachChild(this.infoButton);
		attachChild(panelGroup);
		this.attachChild(this.titleSprite);
		this.rewardGroup.attachChild(this.multiplySign);
		this.rewardGroup.attachChild(this.multiplierNumber);
		this.attachChild(this.arrowSprite);
	}

	protected synchronized void restoreScene() {
		// Does nothing unless gameScene.activity.getEngine().getScene() returns gameScene. This method
		// and updateResults both synchronize on this screen.
		if (gameScene.activity.getEngine().getScene() != gameScene) {
			return;
		}
		gameScene.detachGameLayer(); // 移除游戏图层
		this.setVisible(true);
		updateResults();
		// Reset after updateResults so the next info tap rebuilds the table for this result.
		infoShown = false;

		panelGroup.setVisible(false);
	}
	
	boolean isDialogShown() {
		// False before the first showEvolveDialog call, while dragonGroup is still null, and again
		// once the click task has detached it.
		return dragonGroup != null && dragonGroup.hasParent();
	}

	protected synchronized void updateResults() {
		float y = 0;
		float x = 0;
		float baseY = 0;
		rewardGroup.setVisible(false);
		this.lowerGroup.setVisible(false);

		// Removes the previous next or retry label so labels do not pile up across calls.
		rightButton.detachChildren();
		numberSprites[7].setNumber(PlayerState.getCoins());
		numberSprites[8].setNumber(PlayerState.getCrystals());

		if (gameScene.battleController.isCastleDestroyed()) {
			numberSprites[5].setNumber(PlayerState.getPoints());
			// Castle health as a rounded percentage. For example, 37 of 50 gives round(74.0) = 74.
			numberSprites[6]
					.setNumber(Math.round(GameContext.getPlayerState().getCastle().getHealth() * 100.0F
							/ GameContext.getPlayerState().getCastle().getMaxHealth()));

			// The PlayerState.counters indexes are not in order: 0, 1, 4, 2, 5.
			numberSprites[0].setNumber(PlayerState.counters[0]);			
			numberSprites[1].setNumber(PlayerState.counters[1]);			
			numberSprites[2].setNumber(PlayerState.counters[4]);
			numberSprites[3].setNumber(PlayerState.counters[2]);			
			numberSprites[4].setNumber(PlayerState.counters[5]);
			percentSprite.setPosition(this.numberSprites[6].getX()
					+ this.numberSprites[6].getWidth() - 5F,
					this.numberSprites[6].getY());
			titleSprite.setCurrentTileIndex(0);
			rewardGroup.setVisible(true);
			rightButton.attachChild(this.nextSprite);
			
			y = bonusTexts[3].getInitialY()
					- bonusTexts[3].getHeight() / 2.0F;
			baseY = bonusTexts[3].getInitialY();
			x = this.leftIcon.getInitialX();			
			// A level-up is taken when exp % 100 is 4 or less and exp is below 50000; exp 1203
			// leaves 3, so the crystals are shown and added. The screen may be attached again on
			// each call.
			final int mineValue = PlayerState.getLevelUpCrystals();
			mineNumber.setNumber(mineValue);
			if (PlayerState.getExp() % 100 <= 4 
					&& PlayerState.getExp() < 50000) {
				this.attachChild(levelUpSprite);
				levelUpSprite.setVisible(true);
				this.attachChild(this.mineIcon);
				this.mineIcon.setVisible(true);
				this.attachChild(mineNumber);
				mineNumber.setVisible(true);
				PlayerState.addCrystals(mineValue);

			} else {
				levelUpSprite.setVisible(false);
				this.mineIcon.setVisible(false);
				this.mineNumber.setVisible(false);				
			}			
			
		} else {
			titleSprite.setCurrentTileIndex(1);
			lowerGroup.setVisible(true);
			rightButton.attachChild(this.retrySprite);
			// A defeat earns no level-up, so a previous win's level-up items are hidden.
			levelUpSprite.setVisible(false);
			this.mineIcon.setVisible(false);
			this.mineNumber.setVisible(false);
						
			y = bonusTexts[4].getInitialY()
					- bonusTexts[4].getHeight() / 2.0F;
			baseY = bonusTexts[4].getInitialY();
			// After a loss the totals row starts 3 pixels past the end of the lost line instead of
			// at leftIcon's initial x.
			x = bonusTexts[4].getX() + bonusTexts[4].getWidth() + 3;
		}

		// The totals row is laid out as a chain: coin icon, coin total, a 40-pixel gap, crystal
		// icon, crystal total. numberSprites[2], [4] and the row crystal icons are then aligned to
		// that crystal column.
		leftIcon.setPosition(x, y - leftIcon.getHeight() / 2);
		numberSprites[7].setPosition(
				 leftIcon.getX() + leftIcon.getHeight() + 3,
				 baseY - this.numberRegion.getHeight());
		this.rightIcon.setPosition(
				numberSprites[7].getX() + numberSprites[7].getWidth() + 40,
				leftIcon.getY());		
		this.numberSprites[8].setPosition(
				rightIcon.getX() + rightIcon.getWidth() + 3,
				numberSprites[7].getY());
		this.numberSprites[2].setPosition(
				numberSprites[8].getX(),
				numberSprites[2].getY());		
		this.numberSprites[4].setPosition(
				numberSprites[8].getX(),
				numberSprites[4].getY());	
		for (int i = 0; i < rightIcons.length; i++) {
			rightIcons[i].setPosition(rightIcon.getX(), rightIcons[i].getY());
		}
		// The multiply sign goes on bonus row 0 next to the crystal icon column, vertically
		// centered on numberSprites[0]; the multiplier after it is always set to 5.
		multiplySign.setPosition(
				rightIcon.getX() + 5.0F,
				numberSprites[0].getY()
						+ (numberSprites[0].getHeight() - multiplySign
								.getHeight()) / 2.0F);

		multiplierNumber.setPosition(
				multiplySign.getX() + multiplySign.getWidth() + 5.0F,
				 multiplySign.getY()
				 + (multiplySign.getHeight() - multiplierNumber.getHeight()) / 2);	
		multiplierNumber.setNumber(5);
		
		// From here until clear, this screen receives all scene touches and the bottom bar is out
		// of the touch areas.
		BattleScene.sceneRoot.attachChild(this);
		BattleScene.sceneRoot.unregisterTouchArea(gameScene.bottomBar);
		BattleScene.sceneRoot.setOnSceneTouchListener(this);

		// Guide steps up to 5 are moved on to step 5, and the step is saved only after a win.
		if (GuideOverlay.getStep() <= 5) {
			GuideOverlay.setStep(4);
			GuideOverlay.showStep(5);
			if (gameScene.battleController.isCastleDestroyed()) {
				GuideOverlay.saveStep();
			}

		}

		// The first three conditions mirror the centre-button branches in handleSpriteClick, and
		// level 1 also keeps the evolve label. When the watch-ad label is used, the centre and
		// right buttons swap places; the evolve label puts both back and shows the centre button.
		if (GameActivity.currentStage == 11 && gameScene.battleController.isCastleDestroyed()
				|| GameActivity.currentStage == 2 && gameScene.battleController.isCastleDestroyed()
				|| !Sdk.get().isLoaded("video")
				|| GameActivity.currentStage == 1) {
			evolveSprite.setVisible(true);
			alternateSprite.setVisible(false);
			arrowSprite.setVisible(false);
			centerButton.setVisible(true);
			centerButton.setPosition(this.centerButton.getInitialX(), this.centerButton.getInitialY());
			rightButton.setPosition(this.rightButton.getInitialX(), this.rightButton.getInitialY());
		} else {
			evolveSprite.setVisible(false);
			alternateSprite.setVisible(true);
			centerButton.setVisible(true);
			arrowSprite.setVisible(GameActivity.showArrowHint);
			centerButton.setPosition(this.rightButton.getInitialX(), this.rightButton.getInitialY());
			rightButton.setPosition(this.centerButton.getInitialX(), this.centerButton.getInitialY());
		}

		// Gift popups open on their own from stage 5: after any loss, or after a win when stage %
		// 4 == 1. Stage 9 wins open one and stage 6 wins do not.
		if (GameActivity.currentStage > 2) {
			if (GameActivity.currentStage >= 5) {
				if (!gameScene.battleController.isCastleDestroyed()
						|| GameActivity.currentStage % 4 == 1
						) {
					if (!GameActivity.useAltGiftPopup) {
						GiftBagPopup.mode = GiftBagPopup.GiftMode.LUCKY;
						GiftBagPopup.show(gameScene,
								BattleScene.sceneRoot);
					} else {
						GiftBagPopup2.show(gameScene,
								BattleScene.sceneRoot);

					}
				}
			}
		}
		
		// From stage 3 the "complete" interstitial is shown if ready; otherwise a load is
		// requested for a later call.
		if (GameActivity.currentStage > 2) {
			if (Sdk.get().isLoaded("complete")) {
				Sdk.get().showInterstitial("complete");
			} else {
				Sdk.get().loadInterstitial(GameActivity.instance, "complete", GameActivity.instance.adListener);
			}
		}
		// Umeng level analytics record "pve-" plus the stage number as finished on a win and
		// failed on a loss.
		if (gameScene.battleController.isCastleDestroyed()) {
            UMGameAgent.finishLevel("pve-" + GameActivity.currentStage);
		} else {
            UMGameAgent.failLevel("pve-" + GameActivity.currentStage);
		}
	}

}
