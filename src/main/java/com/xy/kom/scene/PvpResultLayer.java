/*
 * Builds and shows the arena result dialog after a PvP match. initBackground loads texture regions
 * and four fonts, initContent creates every sprite, text and button at fixed positions, and
 * initControls attaches icons onto the two buttons. showResult then reads the ArenaScene's state
 * and rival name, applies experience, coin, win/loss streak and crystal changes to PlayerState,
 * attaches the matching sprites, and fires ad and analytics calls. The same sprites are reused for
 * each result, and clear() unregisters the button touch areas and detaches everything so the layer
 * can be filled again.
 */
package com.xy.kom.scene;

import android.graphics.Color;

import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.tencent.tmgp.sytkom.R;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.dialog.DialogScreen;
import com.xy.kom.guide.SmoothProgressBar;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.PlayerState;

import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class PvpResultLayer extends DialogScreen {
	/**
	 * Coins granted by the latest showResult call, win or loss; it is static, so it outlives the
	 * layer instance.
	 */
	public static int lastReward = 0;
	/**
	 * Scene the result is about: its state selects the win or loss branch, its rivalName is shown,
	 * and its getString supplies the loss tip.
	 */
	private ArenaScene arena;
	private TextureRegion winRegion;
	private TextureRegion loseRegion;
	private PlistTextureRegion processBarRegion;
	private TextureRegion xpRegion;
	private TextureRegion levelUpRegion;
	protected PlistComposedTextureRegion buttonRegion;
	protected PlistTextureRegion moreRegion;
	protected PlistTextureRegion nextRegion;
	protected PlistTextureRegion completeBgRegion;
	private PlistTextureRegion processBarBgRegion;
	protected TextureRegion waveRegion;
	protected TextureRegion vsRegion;

	private PlistTextureRegion arrowRegion;

	public Sprite arrowSprite;

	// Fonts
	private BitmapTextureAtlas headerFontTexture;
	private Font headerFont;
	private BitmapTextureAtlas levelFontTexture;
	private Font levelFont;
	private BitmapTextureAtlas rewardFontTexture;
	private Font rewardFont;
	private BitmapTextureAtlas tipFontTexture;
	private Font tipFont;

	// Sprites
	private Sprite completeBgSprite;
	private Sprite winSprite;
	private Sprite loseSprite;
	private ChangeableText levelText;
	private ChangeableText scoreText;
	private SmoothProgressBar progressBar;
	private Sprite progressBarBgSprite;
	private Text rewardLabel;
	private Text loseTipText;
	private Text rivalNameText;
	private Text playerNameText;
	private Sprite xpIcon;
	private Sprite coinIcon;
	private Sprite crystalIcon;
	private NumberDisplay expNumber;
	private NumberDisplay coinNumber;
	private NumberDisplay mineNumber;
	private Sprite levelUpSprite;
	public ComposedAnimatedSprite leftButton;
	protected ComposedAnimatedSprite rightButton;
	public ComposedAnimatedSprite centerButtonSprite;
	private Sprite leftMoreSprite;
	private Sprite rightMoreSprite;
	private Sprite rightNextSprite;
	protected Sprite vsSprite;
	protected Sprite waveSprite;

	public PvpResultLayer(ArenaScene arena) {
		this.arena = arena;
		this.init();
	}

	/**
	 * Unregisters the two button touch areas from the arena and detaches all children, leaving the
	 * prebuilt sprites ready to be attached again by showResult.
	 */
	protected void clear() {
		arena.unregisterTouchArea(leftButton);
		arena.unregisterTouchArea(rightButton);
		this.detachChildren();
	}

	@Override
	protected final void initBackground() {
		super.initBackground();
		winRegion = PlistTextureRegionFactory.createFromAsset(ArenaScene.arenaAtlas, "z_win.png");
		loseRegion = PlistTextureRegionFactory.createFromAsset(ArenaScene.arenaAtlas, "z_lose.png");
		processBarRegion = PlistTextureRegionFactory.createFromAsset(ArenaScene.arenaAtlas, "process_bar.png");
		processBarBgRegion = PlistTextureRegionFactory.createFromAsset(ArenaScene.arenaAtlas, "process_bar_bg.png");
		xpRegion = PlistTextureRegionFactory.createFromAsset(gameTexture, "xp_s.png");
		levelUpRegion = PlistTextureRegionFactory.createFromAsset(gameTexture, "level-up.png");
		buttonRegion = PlistTextureRegionFactory.createComposedFromAsset(gameTexture, "btn_up.png", "btn_down.png");
		moreRegion = PlistTextureRegionFactory.createFromAsset(gameTexture, "z_more.png");
		nextRegion = PlistTextureRegionFactory.createFromAsset(gameTexture, "z_next.png");
		completeBgRegion = PlistTextureRegionFactory.createFromAsset(gameTexture, "complete_bg.png");
		waveRegion = PlistTextureRegionFactory.createFromAsset(ArenaScene.arenaAtlas, "z_wave.png");
		vsRegion = PlistTextureRegionFactory.createFromAsset(ArenaScene.arenaAtlas, "z_vs_new.png");

		// Fonts
		headerFontTexture = new BitmapTextureAtlas(256, 256,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// Each font gets its own atlas, and none is handed to GameContext for loading until all
		// four exist, at the end of this method.
		headerFont = new Font(headerFontTexture,
				GameContext.createTypeface(0, true), 24, true, Color.rgb(255, 197, 35));

		levelFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		levelFont = new Font(levelFontTexture,
				GameContext.createTypeface(2, false), 26,
				true, Color.rgb(36, 103, 255));

		rewardFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		rewardFont = new Font(rewardFontTexture,
				GameContext.createTypeface(2, false),
				22, true, Color.rgb(36, 103, 255));

		tipFontTexture = new BitmapTextureAtlas(256, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		tipFont = new Font(tipFontTexture,
				GameContext.createTypeface(1, true), 17,
				true, Color.rgb(36, 103, 255));

		GameContext.loadTextures(headerFontTexture, levelFontTexture,
				rewardFontTexture, tipFontTexture);
		GameContext.loadFonts(headerFont, levelFont, rewardFont,
				tipFont);

		// Reads GiftBagPopup's static guideTexture, so it depends on that field being set by the
		// time this runs.
		arrowRegion = PlistTextureRegionFactory.createFromAsset(GiftBagPopup.guideTexture, "arrow_h.png");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initContent() {
		// Centred horizontally on x 400, e.g. a 500-wide background starts at x 150.
		completeBgSprite = new Sprite(400
				- completeBgRegion.getWidth() / 2, 33, completeBgRegion);

		// Win and lose banners share one position; showResult attaches only the one matching the
		// arena state.
		winSprite = new Sprite(295, 58, winRegion);
		loseSprite = new Sprite(295, 58, loseRegion);

		levelText = new ChangeableText(162, 175, levelFont,
				GameContext.getString(R.string.common_level) + ":"
						+ PlayerState.getLevel(), 10);

		// This initial exp/threshold text is replaced in showResult by the exp remainder over 100.
		scoreText = new ChangeableText(577, 175, ArenaScene.fontStatus,
				PlayerState.getExp() + "/" + PlayerState.getExpThreshold(), 12);

		progressBar = new SmoothProgressBar(processBarRegion, 11, 10);
		progressBar.setPosition(260, 175);
		progressBar.setPercentImmediately(0);

		progressBarBgSprite = new Sprite(260, 175, processBarBgRegion);

		rewardLabel = new Text(162, 210, rewardFont,
				GameContext.getString(R.string.info_reward) + ":");

		loseTipText = new Text(162, 260, tipFont,
				arena.getString(R.string.arena_lose_tip));

		xpIcon = new Sprite(380, 205, xpRegion);

		coinIcon = new Sprite(256, 201, GameTextures.coinIcon);
		crystalIcon = new Sprite(551, 268, GameTextures.crystalIcon);
		expNumber = new NumberDisplay(410, 201, gameTexture, "z_number.png", 2, true);
		coinNumber = new NumberDisplay(286, 201, gameTexture, "z_number.png", 4, true);

		mineNumber = new NumberDisplay(580, 272, GameAssets.gameSceneUiTexture, "mine_number.png", 3, true);

		levelUpSprite = new Sprite(506, 192, levelUpRegion);

		// Template button centred at x 400; it is not attached in this class and supplies the
		// reference position and width for the two real buttons.
		centerButtonSprite = new ComposedAnimatedSprite(400
				- buttonRegion.getTileWidth() / 2, 320,
				buttonRegion.deepCopy());
		// Left button x is center x - 14 - tileWidth + 50, so it overlaps the centre slot by 36
		// px; e.g. tileWidth 200 gives center x 300 and left x 136. Its action requests a coin
		// reward ad.
		leftButton = new ComposedAnimatedButton(centerButtonSprite.getX()
				- 14 - buttonRegion.getTileWidth() + 50,
				centerButtonSprite.getY(), buttonRegion,
				new Runnable() {
					@Override
					public void run() {
						GameActivity.showRewardAd(GameActivity.rewardTypeCoinAd);

					}
				});
		// Right button mirrors it at center x + width + 14 - 50 (464 for a 200-wide button) and
		// queues the arena's exitTask on the update thread instead of running it from the touch
		// callback.
		rightButton = new ComposedAnimatedButton(centerButtonSprite.getX()
				+ centerButtonSprite.getWidth() + 14 - 50,
				centerButtonSprite.getY(), buttonRegion.deepCopy(),
				new Runnable() {

					@Override
					public void run() {
						GameActivity.instance.runOnUpdateThread(GameActivity.arenaScene.exitTask);
					}
				});

		// Centred using moreRegion's size but drawn with the double-coin texture, shifted 2 px up
		// and left.
		leftMoreSprite = new Sprite((leftButton.getWidth()
				- moreRegion.getWidth()) / 2 - 2,
				(leftButton.getHeight() - moreRegion.getHeight()) / 2 - 2,
				GameTextures.doubleCoin);
		rightMoreSprite = new Sprite((leftButton.getWidth()
        		- moreRegion.getWidth()) / 2,
        		(leftButton.getHeight() - moreRegion.getHeight()) / 2,
        		moreRegion);

		// Centred inside the right button; initControls attaches it as the button's child, so
		// these coordinates are relative to the button.
		rightNextSprite = new Sprite((rightButton.getWidth()
				- nextRegion.getWidth()) / 2,
				(rightButton.getHeight() - nextRegion.getHeight()) / 2,
				nextRegion);

		waveSprite = new Sprite(180, 129, waveRegion);
		vsSprite = new Sprite(370, 113, vsRegion);

        // Guide arrow flipped 180 degrees at 70% scale; the loop (count -1, unbounded) slides it
        // 15 px left and back once per second.
        arrowSprite = new Sprite(585, 315, arrowRegion);
        arrowSprite.setScale(0.7f);
        arrowSprite.setRotation(180);
        LoopEntityModifier swing = new LoopEntityModifier(new SequenceEntityModifier(
        		new MoveByModifier(0.5f, -15, 0), new MoveByModifier(0.5f, 15, 0)), -1);
        arrowSprite.registerEntityModifier(swing);

	}

	@Override
	protected void initControls() {
		// Children move with their button, which keeps the icons in place when showResult swaps
		// the button positions.
		leftButton.attachChild(leftMoreSprite);
		rightButton.attachChild(rightNextSprite);
	}

	/**
	 * Does nothing unless the engine's current scene is the arena, so a result arriving after
	 * leaving the arena changes no player state.
	 */
	protected void showResult() {
		if (GameContext.getActivity().getEngine().getScene() != GameActivity.arenaScene) {
			return;
		}

		this.attachChild(background);

		this.attachChild(completeBgSprite);

		this.attachChild(waveSprite);
		this.attachChild(vsSprite);

		playerNameText = new Text(271, 130, headerFont, PlayerState.getPlayerName());
		// Right-aligns the player name so it ends at x 348, left of the VS mark; the rival name
		// starts at x 444 on the other side.
		playerNameText.setPosition(348 - playerNameText.getWidth(), 130);
		String  rivalName = arena.rivalName;
		// Rival names longer than 12 characters are cut to the first 12, e.g. a 15-character name
		// keeps characters 0 to 11.
		int nameLength = rivalName.length() > 12 ? 12 : rivalName.length();
		rivalName = rivalName.substring(0, nameLength);
		rivalNameText = new Text(444, 130, headerFont, rivalName);

		this.attachChild(playerNameText);
		this.attachChild(rivalNameText);

		// Starts the bar at the pre-match progress inside the current 100-exp band: exp 237 gives
		// 37, then 0.37 * 100 = 37 percent.
		progressBar.setPercentImmediately(PlayerState.getExp()%100/100.0f*100);

		// state 3: the player won, state 4: the player lost
		if (arena.state == 3) {
			this.attachChild(winSprite);

			expNumber.setNumber(15);
			PlayerState.addExp(15);
			PlayerState.addArenaWin();
			// Win coins grow with level: level 5 gives 5 * 10 + 90 = 140.
			int reward = PlayerState.getLevel() * 10+90;
			coinNumber.setNumber(reward);
			PlayerState.addCoins(reward);
			// After adding 15, a remainder of 14 or less means the total just passed a multiple of
			// 100, e.g. 92 + 15 = 107 leaves 7, which earns the crystal bonus.
			if (PlayerState.getExp() % 100 <= 14) {
				addMineRewards();
			}
			PlayerState.setLossStreak(0);
			lastReward = reward;
		} else if (arena.state == 4) {
			expNumber.setNumber(1);
			PlayerState.addExp(1);
			PlayerState.addArenaLoss();
			// Loss coins come from PlayerState rather than from a formula here.
			int reward = PlayerState.getLossReward();
			coinNumber.setNumber(reward);
			PlayerState.addCoins(reward);

			this.attachChild(loseSprite);
			// With +1 exp, only landing exactly on a multiple of 100 (99 to 100) gives remainder 0
			// and the crystal bonus.
			if (PlayerState.getExp() % 100 <= 0) {
				addMineRewards();
			}
			// The streak grows on each loss and is reset by any win; from the third consecutive
			// loss on, the tip text is attached.
			PlayerState.setLossStreak(PlayerState.getLossStreak() + 1);
			if (PlayerState.getLossStreak() >= 3) {
				this.attachChild(loseTipText);
			}
			lastReward = reward;
		}

		levelText.setText(GameContext.getString(R.string.common_level) + ":"
				+ PlayerState.getLevel());
		// Shows only progress within the current band, e.g. 107 exp shows 7/100.
		scoreText.setText(PlayerState.getExp() % 100 + "/100");

		// A remainder under 15 is treated as a fresh band: the bar snaps to 0 first, then
		// setPercent animates up to the new value instead of sliding down from the old one.
		if (PlayerState.getExp() % 100 < 15) {
			progressBar.setPercentImmediately(0);
		}
		progressBar.setPercent(PlayerState.getExp()%100/100.0f*100);

		this.attachChild(levelText);
		this.attachChild(progressBarBgSprite);
		this.attachChild(progressBar);
		this.attachChild(scoreText);
		this.attachChild(xpIcon);

		this.attachChild(expNumber);
		this.attachChild(rewardLabel);
		this.attachChild(coinIcon);
		this.attachChild(coinNumber);

		
		this.attachChild(leftButton);
		this.attachChild(arrowSprite);
		
		// While the video button is shown, the two buttons swap places.
		leftButton.setVisible(Sdk.get().isLoaded("video"));
		if (leftButton.isVisible()) {
			// The swap uses each button's initial coordinates, so repeated calls put them in the
			// same swapped spots rather than toggling them back.
			leftButton.setPosition(rightButton.getInitialX(), rightButton.getInitialY());
			rightButton.setPosition(leftButton.getInitialX(), leftButton.getInitialY());			
			// The arrow is shown only when the video button is visible and the global guide flag
			// is set.
			arrowSprite.setVisible(GameActivity.showGuideArrow);
		} else {
			arrowSprite.setVisible(false);
		}
		this.attachChild(rightButton);

		// On a win, shows the "complete" interstitial if loaded, otherwise starts loading it for a
		// later result; analytics then records finished or failed under "pvp-" plus the player's
		// updated level, and any state other than 3 counts as failed.
		if (arena.state == 3) {			
			if (Sdk.get().isLoaded("complete")){
				Sdk.get().showInterstitial("complete");
			} else {
				Sdk.get().loadInterstitial(GameActivity.instance, "complete", GameActivity.instance.adListener);
			}
			UMGameAgent.finishLevel("pvp-" + PlayerState.getLevel());
		} else {
			UMGameAgent.failLevel("pvp-" + PlayerState.getLevel());
		}
	}

	/**
	 * Grants the crystal reward for crossing an exp band and shows the level-up badge, crystal
	 * icon and amount; does nothing once total exp reaches 50000.
	 */
	public void addMineRewards() {
		if (PlayerState.getExp() >= 50000) {
			return;
		}
		int reward = PlayerState.getLevelUpCrystals();
		mineNumber.setNumber(reward);

		this.attachChild(levelUpSprite);
		this.attachChild(crystalIcon);
		this.attachChild(mineNumber);

		PlayerState.addCrystals(reward);
	}

}
