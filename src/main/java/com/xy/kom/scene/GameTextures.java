/*
 * Loads the game's shared UI graphics into static fields: texture atlases, the regions cut from
 * them, an overlay font, a background and a pool of dimming rectangles. init() clears two texture
 * fields and then runs loadCommonTextures(), loadCommonRegions() and initBackgroundAndDimmer() in
 * that order. The order matters because the region step reads commonTexture, freeCoinTexture and
 * backgroundTexture from the texture step, and the background step reads backgroundRegion. The
 * tutorial atlas is loaded separately and lazily by loadGuideTextures(). GameContext's font mode
 * indexes arrays of file names to pick a language variant of an atlas.
 */
package com.xy.kom.scene;

import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.xy.infinitewar.GameContext;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.match.Factory;
import com.xy.kom.match.ObjectPool;
import com.xy.kom.match.Pool;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Has only static members, so all its state is global and is shared by every caller.
 */
public abstract class GameTextures {

	/**
	 * Holds most of the common regions; each call to loadCommonTextures() replaces it.
	 */
	public static PlistTexture commonTexture;
	public static PlistComposedTextureRegion cardFrames;
	public static PlistComposedTextureRegion smallCardFrames;

	public static PlistComposedTextureRegion tabFrames;
	public static PlistTextureRegion coinIcon;
	public static PlistTextureRegion crystalIcon;
	public static PlistComposedTextureRegion coinBar;

	public static PlistTiledTextureRegion cardNumbers;
	public static BitmapTextureAtlas backgroundTexture;
	public static SpriteBackground backgroundSprite;
	public static TextureRegion backgroundRegion;
	/**
	 * Kept private so that a later reload can pass the previous atlas to unloadTextures() before
	 * replacing it.
	 */
	private static BitmapTextureAtlas overlayTexture;
	public static Font overlayFont;
	public static PlistComposedTextureRegion unitIcons;
	public static PlistTextureRegion bigCrystalIcon;
	public static PlistComposedTextureRegion menuButton;
	public static PlistTiledTextureRegion smallCardNumbers;
	public static PlistComposedTextureRegion blankCardFrames;
	public static PlistTextureRegion stageTitle;
	public static PlistTiledTextureRegion stageNumbers;
	public static PlistTextureRegion dragonInside;
	public static PlistComposedTextureRegion rightButton;
	public static PlistTextureRegion doubleCoin;
	public static PlistComposedTextureRegion coinStore;
	public static PlistComposedTextureRegion freeDiamond;
	public static PlistTextureRegion rewardTitle;
	public static PlistComposedTextureRegion upgradeIcon;
	public static PlistComposedTextureRegion evolveIcon;
	public static PlistComposedTextureRegion marketIcon;
	public static PlistTextureRegion backButton;
	public static PlistComposedTextureRegion coinCrystalIcons;
	public static PlistTextureRegion topTabBackground;
	public static PlistTextureRegion topBackground;
	public static PlistTextureRegion mineIcon;
	public static PlistComposedTextureRegion slotFrames;
	public static PlistTextureRegion newLabel;
	public static PlistComposedTextureRegion closeButton;
	/**
	 * Null means the tutorial atlas has not been built yet; loadGuideTextures() checks this before
	 * loading.
	 */
	private static PlistTexture guideTexture;
	public static PlistTextureRegion arrowVertical;
	public static PlistTextureRegion arrowHorizontal;
	public static PlistTextureRegion helpStop;
	public static PlistTextureRegion helpFireball;
	public static PlistTextureRegion helpDrag;
	public static PlistTextureRegion helpHand;
	public static PlistTextureRegion unitHealthIcon;
	public static PlistTextureRegion bloodBackground;
	public static PlistTextureRegion cardCover;
	public static Pool<Rectangle> dimmerPool;
	public static PlistTexture freeCoinTexture;
	public static PlistComposedTextureRegion freeCoinFrames;
	public static PlistTextureRegion freeCoinVideo;
	public static PlistTextureRegion freeEnergy;
	public static PlistComposedTextureRegion freeRefresh;

	public static void init() {
		// Clearing guideTexture makes the next loadGuideTextures() call rebuild the tutorial
		// atlas. freeCoinTexture is reassigned by loadCommonTextures() just after this.
		guideTexture = null;
		freeCoinTexture = null;
		loadCommonTextures();
		loadCommonRegions();

		initBackgroundAndDimmer();
	}

	public static void loadCommonTextures() {

		// Texture variants are selected by the current font mode
		String[] commonTextureFiles = new String[] { "ui_common.png",
				"ui_common.png", "ui_common_cn.png" };
		String[] commonPlistFiles = new String[] { "ui_common.plist",
				"ui_common.plist", "ui_common_cn.plist" };
		// getFontMode() indexes three-element arrays, so it must be 0, 1 or 2, or an
		// ArrayIndexOutOfBoundsException is thrown. Modes 0 and 1 map to the same files, and mode
		// 2 maps to the _cn pair.
		commonTexture = PlistTexture
				.getPlistTexture(GameContext.getActivity().getAssets(), "gfx/common/",
						commonTextureFiles[GameContext.getFontMode()],
						commonPlistFiles[GameContext.getFontMode()],
						TextureOptions.NEAREST_PREMULTIPLYALPHA);

		// A 512 by 256 atlas; loadCommonRegions() later places background.jpg at its origin, so
		// the image has to fit within that size.
		backgroundTexture = new BitmapTextureAtlas(512, 256,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// The field is null only on the first call, so the previous atlas is passed to
		// unloadTextures() only when this method runs again.
		if (overlayTexture != null) {
			GameContext.unloadTextures(overlayTexture);
		}
		overlayTexture = new BitmapTextureAtlas(512, 128,
				TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// The new atlas goes to loadTextures() before the Font is built on it, and the Font goes
		// to loadFonts() afterwards.
		GameContext.loadTextures(overlayTexture);
		// Builds the font on the overlay atlas with typeface 2 (not bold), size 26, antialiasing
		// on and white glyphs.
		overlayFont = new Font(
				overlayTexture,
				GameContext.createTypeface(2, false),
				26,
				true,
				android.graphics.Color.WHITE );
		GameContext.loadFonts(overlayFont);
		// Unlike commonTexture, this atlas uses the same files for every font mode.
		freeCoinTexture = PlistTexture
				.getPlistTexture(GameContext.getActivity().getAssets(), "gfx/common/",
						"freecoin_ad.png",
						"freecoin_ad.plist",
						TextureOptions.NEAREST_PREMULTIPLYALPHA);
	}

	public static void loadCommonRegions() {
		// Composed regions keep their frames in argument order, so frame 0 is green, 1 is blue and
		// 2 is purple.
		cardFrames = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, new String[] { "card_green.png",
						"card_blue.png", "card_purple.png" });
		unitIcons = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, new String[] { "icon_biped.png",
						"icon_quad.png", "icon_dragon.png" });
		smallCardFrames = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, new String[] { "card_green_s.png",
						"card_blue_s.png", "card_purple_s.png" });
		// Two-image pairs such as this one use frame 0 for the up image and frame 1 for the down
		// image.
		tabFrames = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture,
				new String[] { "tab_up.png", "tab_down.png" });
		coinIcon = PlistTextureRegionFactory.createFromAsset(commonTexture,
				"icon_coin.png");
		crystalIcon = PlistTextureRegionFactory.createFromAsset(commonTexture,
				"icon_crystal.png");
		bigCrystalIcon = PlistTextureRegionFactory.createFromAsset(
				commonTexture, "icon_crystal_big.png");
		// Holds the same two images as coinIcon and crystalIcon, but as frames 0 and 1 of one
		// region, so a single sprite can switch between them.
		coinCrystalIcons = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, "icon_coin.png", "icon_crystal.png");
		coinBar = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, "coin_bar.png", "coin_bar_trans.png");

		// Splits the image into 10 equal tiles in one row, so a tile index from 0 to 9 selects a
		// cell. smallCardNumbers and stageNumbers below are cut the same way.
		cardNumbers = PlistTextureRegionFactory.createTiledFromAsset(
				commonTexture, "n_card.png", 10, 1);
		smallCardNumbers = PlistTextureRegionFactory.createTiledFromAsset(
				commonTexture, "n_card_small.png", 10, 1);

		blankCardFrames = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, "card_blank.png", "card_blank_long.png");

		stageTitle = PlistTextureRegionFactory.createFromAsset(commonTexture,
				"z_stage.png");
		stageNumbers = PlistTextureRegionFactory.createTiledFromAsset(
				commonTexture, "stage_number.png", 10, 1);

		// Unlike the other regions, this one comes from a standalone JPEG through the bitmap atlas
		// factory, not from a plist.
		backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				backgroundTexture, GameContext.getActivity(),
				"gfx/common/background.jpg", 0, 0);
		menuButton = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, "btn_menu_up.png", "btn_menu_down.png");

		closeButton = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture,
				"btn_close_up.png", "btn_close_down.png");

		// The same image is given for both frames, so switching frames does not change how this
		// icon looks; evolveIcon, marketIcon, coinStore and freeDiamond are built the same way.
		upgradeIcon = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, "icon_upgrade.png", "icon_upgrade.png");

		evolveIcon = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, "icon_evolve.png", "icon_evolve.png");
		marketIcon = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture, "icon_market.png", "icon_market.png");

		backButton = PlistTextureRegionFactory.createFromAsset(commonTexture,
				"btn_back.png");
		topTabBackground = PlistTextureRegionFactory.createFromAsset(
				commonTexture, "bg_top_tab.png");
		topBackground = PlistTextureRegionFactory.createFromAsset(commonTexture,
				"bg_top.png");
		mineIcon = PlistTextureRegionFactory.createFromAsset(commonTexture,
				"mine_icon.png");
		slotFrames = PlistTextureRegionFactory.createComposedFromAsset(
				commonTexture,
				"blank_slot.png", "lock_slot.png");

		newLabel = PlistTextureRegionFactory.createFromAsset(commonTexture,
				"label_new.png");

		unitHealthIcon = PlistTextureRegionFactory.createFromAsset(
				commonTexture, "unit_health.png");
		bloodBackground = PlistTextureRegionFactory.createFromAsset(
				commonTexture, "blood_bg.png");
		cardCover = PlistTextureRegionFactory.createFromAsset(commonTexture,
				"card_cover.png");

		// From here on the regions come from freeCoinTexture, so loadCommonTextures() must have
		// set it first or these calls receive null.
		freeCoinFrames = PlistTextureRegionFactory.createComposedFromAsset(
				freeCoinTexture,
				"freecoin.png", "freecoin.png");
		freeCoinVideo = PlistTextureRegionFactory.createFromAsset(
				freeCoinTexture, "freecoin_video.png");

		freeEnergy = PlistTextureRegionFactory.createFromAsset(
				freeCoinTexture, "free_energey.png");

		freeRefresh = PlistTextureRegionFactory.createComposedFromAsset(
				freeCoinTexture, "free_refresh.png",
				"free_refresh_down.png");

		dragonInside = PlistTextureRegionFactory.createFromAsset(
				freeCoinTexture, "dragon_inside.png");

		rightButton = PlistTextureRegionFactory.createComposedFromAsset(
				freeCoinTexture, "right_btn.png", "right_btn_down.png");
		doubleCoin = PlistTextureRegionFactory.createFromAsset(freeCoinTexture,
				"doubleCoin.png");

		coinStore = PlistTextureRegionFactory.createComposedFromAsset(
				freeCoinTexture, "coinstore.png", "coinstore.png");

		freeDiamond = PlistTextureRegionFactory.createComposedFromAsset(
				freeCoinTexture,
				"free_diamond.png", "free_diamond.png");

		rewardTitle = PlistTextureRegionFactory.createFromAsset(freeCoinTexture,
				"reward_title.png");

	}

	public static void initBackgroundAndDimmer() {
		// At (-5, -5) with size 810 by 490, the sprite spans x from -5 to 805 and y from -5 to
		// 485, so it overhangs an 800 by 480 area by 5 pixels on every side.
		Sprite background = new Sprite(-5, -5,
				GameTextures.backgroundRegion);
		background.setSize(810, 490);
		backgroundSprite = new SpriteBackground(background);
		// Pool of half-transparent black shapes used to dim the screen
		dimmerPool = new ObjectPool<Rectangle>(new Factory<Rectangle>() {

			@Override
			public Rectangle create() {
				return createDimmerRect();
			}

			public Rectangle createDimmerRect() {
				// Starts at 1 by 1 at the origin, so whoever takes a rectangle from the pool must
				// set its position and size. The color is black at 0.5 alpha.
				Rectangle rect = new Rectangle(0, 0, 1, 1);
				rect.setColor(0, 0, 0, 0.5f);
				return rect;
			}

		}, 3);
	}

	public static PlistTexture loadGuideTextures() {
		// Builds the atlas only when none is held and the guide is unfinished; otherwise it
		// returns the current field unchanged. If the guide is finished before any load, it
		// returns null and the arrow and help region fields stay unset. For example, the first
		// call with an unfinished guide loads and returns a new atlas, and a second call returns
		// that same atlas without reloading.
		if (guideTexture == null && !GuideOverlay.isFinished()) {
			// Here all three font modes get distinct files, with mode 1 using the _kr variant,
			// whereas the common atlas shares one file pair between modes 0 and 1.
			String[] guideTextureFiles = new String[] { "guide.png",
					"guide_kr.png", "guide_cn.png" };
			String[] guidePlistFiles = new String[] { "guide.plist",
					"guide_kr.plist", "guide_cn.plist" };
			guideTexture = PlistTexture
					.getPlistTexture(GameContext.getActivity().getAssets(),
							"gfx/common/", guideTextureFiles[GameContext
									.getFontMode()], guidePlistFiles[GameContext
									.getFontMode()],
							TextureOptions.NEAREST_PREMULTIPLYALPHA);
			// The arrow and help regions are assigned only inside this branch, so after init()
			// they keep their earlier values until the atlas is rebuilt.
			arrowVertical = PlistTextureRegionFactory
					.createFromAsset(guideTexture, "arrow_v.png");
			arrowHorizontal = PlistTextureRegionFactory.createFromAsset(
					guideTexture,
					"arrow_h.png");
			helpStop = PlistTextureRegionFactory.createFromAsset(guideTexture,
					"help_stope.png");
			helpFireball = PlistTextureRegionFactory.createFromAsset(
					guideTexture,
					"help_fireball.png");
			helpDrag = PlistTextureRegionFactory.createFromAsset(guideTexture,
					"help_drag.png");
			helpHand = PlistTextureRegionFactory.createFromAsset(guideTexture,
					"help_hand.png");
		}
		return guideTexture;
	}
}
