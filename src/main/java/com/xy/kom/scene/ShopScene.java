/*
 * Runs the shop screen, with a buy tab that lists the player's shop slots and a sell tab that
 * lists copies of the owned cards, each shown on a horizontally draggable panel. createButtons
 * points shopItems at PlayerState.slots and calls buildScene, which builds the layers, pools and
 * per-slot overlays. showScene then lays out both panels and picks the buy tab. Taps on a panel
 * open UnitSelectDialog, and buyListener or sellListener applies the result to the player's owned
 * cards, saves them and re-lays out the panels. Restocking replaces the slots for crystals, or
 * through a rewarded video when one is loaded.
 */
package com.xy.kom.scene;

import android.graphics.Color;
import android.view.KeyEvent;

import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.match.Factory;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.match.ObjectPool;
import com.xy.kom.match.Pool;
import com.xy.kom.dialog.DraggableSprite;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.unit.PlaceholderCard;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;
import com.xy.kom.unit.TroopsCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;

/**
 * Scene for the shop: buying troop cards and selling cards from the inventory.
 */
public class ShopScene extends GameScene implements Scene.IOnSceneTouchListener  {

	/**
	 * Atlas that holds only shopFont's glyphs; it is loaded together with the font in
	 * createTextures.
	 */
	private BitmapTextureAtlas shopAtlas;
	private Font shopFont;

	/**
	 * Language-specific sheet chosen by GameContext.getFontMode(); every PlistTextureRegion below
	 * is cut from it.
	 */
	private PlistTexture shopTexture;

	private PlistTextureRegion sellRegion;
	private PlistTextureRegion sellSmallRegion;
	private PlistTextureRegion buyRegion;
	private PlistTextureRegion frameLeftRegion;
	private PlistTextureRegion frameRightRegion;
	private PlistTextureRegion frameTopRegion;
	private PlistTextureRegion frameBottomRegion;

	private Sprite frameLeftSprite;
	private Sprite frameRightSprite;
	private Sprite frameTopSprite;
	private Sprite frameBottomSprite;
	/**
	 * Strips cropped from the background texture; they are stretched over the grid's left and
	 * right sides so cards scrolled past the grid are hidden.
	 */
	private TextureRegion leftEdgeRegion;
	private TextureRegion rightEdgeRegion;

	/** Touchable background of the item grid. */
	private Rectangle touchArea;

	/**
	 * Two frames, up and down; ComposedAnimatedButton switches between them on press.
	 */
	private PlistComposedTextureRegion refreshButtonRegion;
	/**
	 * Slot background with a normal frame (tile 0) and a chosen frame (tile 1); the tile is set by
	 * buyPanel's onPress and onRelease.
	 */
	private PlistComposedTextureRegion slotBgRegion;

	private ComposedAnimatedButton videoRefreshButton;

	private ComposedAnimatedButton[] tabButtons;

	/**
	 * Pool of sell-tab overlay buttons, one per inventory copy, built from deep copies of
	 * slotBgRegion.
	 */
	private ObjectPool<ComposedAnimatedButton> buttonPool;
	public PlistTextureRegion troopsPackRegion;

	/**
	 * One background per shop slot, attached as that slot card's top overlay; buyPanel.onPress
	 * hit-tests these to find the pressed slot.
	 */
	private AnimatedSprite[] slotBgSprites;

	private ChangeableText[] countTexts;

	private Pool<Sprite> slotIconPool;

	private ObjectPool<Sprite> smallSellIconPool;

	private ObjectPool<ChangeableText> countTextPool;

	/**
	 * Parent of every shop UI entity; showScene attaches it to the scene.
	 */
	private SelfDetachingLayer rootLayer;

	/** The shop in "buy" mode. */
	protected DraggableSprite buyPanel;

	/** The shop in "sell troops" mode. */
	protected DraggableSprite sellPanel;

	/** The layer for buying item mode. */
	private SelfDetachingLayer shopModeLayer;

	/** The layer for selling item mode. */
	private SelfDetachingLayer inventoryModeLayer;

	/** List of coin or crystal icons in "buying" mode, indexed by slot number. */
	private ComposedAnimatedSprite[] slotIconSprites;

	/** Button used to reload the shop. */
	private ComposedAnimatedButton refreshButton;

	/** Button to scroll the shop. */
	private ComposedAnimatedButton scrollButton;

	/** Label sprites for buy and sell. */
	private Sprite buyLabelSprite;
	private Sprite sellLabelSprite;

	/** Sprite to highlight the shop tab when there is something new to be bought. */
	private Sprite tabHighlightSprite;

	/**
	 * 0 for the buy tab and 1 for the sell tab; selectTab only swaps panels when this value
	 * changes.
	 */
	private int selectedTab;

	/** The tip text saying how to refresh. */
	private ChangeableText refreshTipText;

	/** The refresh cost display beside the reload button. */
	private NumberDisplay crystalCounter;

	/** Inventory card chosen for selling. */
	private TroopCard selectedItem;

	/**
	 * Coin and crystal header built in buildScene; refreshed every time the scene is shown.
	 */
	private ResourceBar resourceBar;

	/** Cards for sale, indexed by slot number. */
	protected TroopCard[] shopItems = null;

	/** Copies of the inventory cards shown in "sell" mode. */
	private List<TroopCard> inventoryItems = new ArrayList<>();

	/** True while a buy or sell dialog is open. */
	private boolean popupOpen = false;

	/**
	 * Handles the sell dialog's answer; result 0 confirms. The last owned card can't be sold,
	 * because the branch needs more than one owned card. The card is removed from the owned list
	 * before syncInventory, so the sync drops its copy from the sell panel. Any other result only
	 * clears popupOpen.
	 */
	private final UnitSelectDialog.Callback sellListener = new UnitSelectDialog.Callback() {
		@Override
		public boolean onChoice(int result) {
			if (result == 0 && GameContext.getPlayerState().getOwnedCards().size() > 1) {
				if (selectedItem != null) {
					GameActivity.soundManager.stopSounds();
					GameActivity.soundManager.playSound(0);
					// Coins are credited before the removal; List.remove(Object) matches the copy
					// against the owned list with TroopCard.equals.
					PlayerState.addCoins(selectedItem.getSellPrice());
					activity.playerState.getOwnedCards().remove(selectedItem);
					selectedItem.detachChildren();
					activity.unitSelectScene.deselectUnit(selectedItem);
					selectedItem.detachSelf();
					// Detaching the overlay's children returns the small sell icon to
					// smallSellIconPool through its onDetached override.
					selectedItem.getTopOverlay().detachChildren();
					syncInventory();
					activity.playerState.saveOwned();
					popupOpen = false;
					new HashMap<>().put("Got Coins", "" + selectedItem.getSellPrice());
					return true;
				}
				return false;
			}
			popupOpen = false;
			return true;
		}
	};

	/**
	 * Index into shopItems and slotBgSprites set by buyPanel.onPress; it is -1 when the press hit
	 * no slot background.
	 */
	private int selectedSlot = 0;

	/**
	 * Handles the buy dialog's answer; result 0 confirms. A cancel is refused (returns false,
	 * popupOpen kept) while the guide is on step 8. A purchase is refused at 40 owned cards, or
	 * for slot 0 above 32. Payment comes from crystals or coins by the card's flag, and failing to
	 * pay opens a recharge dialog or the coin shop.
	 */
	private final UnitSelectDialog.Callback buyListener = new UnitSelectDialog.Callback() {
		@Override
		public boolean onChoice(int result) {
			if (result != 0) {
				if (GuideOverlay.getStep() == 8) {
					return false;
				}
			} else {
				if (activity.playerState.getOwnedCards().size() >= 40 || selectedSlot == 0 && activity.playerState.getOwnedCards().size() > 32) {
					UnitSelectDialog.close();
					popupOpen = false;
					return false;
				}
				TroopCard item = shopItems[selectedSlot];
				// pay with crystals or coins
				if (item.isPaidWithCrystals() ? !PlayerState.addCrystals(-item.getValue()) : !PlayerState.addCoins(-item.getValue())) {
					UnitSelectDialog.close();
					popupOpen = false;
					if (GameActivity.useExternalPayment) {
						if (selectedSlot == 0)
							GameActivity.coinShopScene.showRechargeDialog(5);
						else
							GameActivity.coinShopScene.showRechargeDialog(1);
					} else {
						GameContext.getActivity().coinShopScene.showScene();
					}
					return false;
				}
				// The slot is emptied before layoutBuyItems, so the remaining cards close the gap
				// and a placeholder fills the freed column.
				shopItems[selectedSlot] = null;
				item.getTopOverlay().detachSelf();
				if (item instanceof TroopsCard) {
					// a troops pack gives eight cards, the first one of random quality
					for (int i = 8; i > 0; i--) {
						TroopCard card;
						if (i == 8) {
							// One roll picks the quality: below 0.2 gives quality 2 (20%), 0.2 to
							// 0.5 gives quality 1 (30%), and the rest gives quality 0 (50%). For
							// example, a roll of 0.37 yields quality 1.
							float roll = MathUtils.RANDOM.nextFloat();
							card = roll < 0.2F ? TroopCard.randomOfQuality(2)
									: roll < 0.5F ? TroopCard.randomOfQuality(1) : TroopCard.randomOfQuality(0);
						} else {
							card = TroopCard.createRandom();
						}
						activity.playerState.getOwnedCards().add(card);
					}
				} else {
					activity.playerState.getOwnedCards().add(item);
				}
				item.detachSelf();
				activity.playerState.saveSlots();
				layoutBuyItems();
				// Moves the tutorial on to step 9 only when the guide is on this scene's step.
				if (GuideOverlay.isStepForScene()) {
					GuideOverlay.saveStep();
					GuideOverlay.showStep(9);
				}
				activity.playerState.saveOwned();
			}
			popupOpen = false;
			return true;
		}
	};

	/** Placeholder cards filling the empty buy slots. */
	private PlaceholderCard[] emptySlots = new PlaceholderCard[4];

	/**
	 * Runs on the update thread for the back key. During the guide's scene step it closes any
	 * dialog and clears popupOpen first, so the check below then falls through and goes back to
	 * unitSelectScene. Otherwise back closes an open dialog, or leaves the shop when none is open.
	 */
	private Runnable backRunnable = new Runnable() {
		@Override
		public void run() {
			if (GuideOverlay.isStepForScene()) {
				popupOpen = false;
				UnitSelectDialog.close();
			}
			if (popupOpen) {
				popupOpen = false;
				UnitSelectDialog.close();
			} else {
				activity.unitSelectScene.showScene();
			}
		}
	};

	/**
	 * Consumes every scene touch. Taps reach the panels and buttons through registered touch
	 * areas, and front-to-back traversal lets the topmost area take them first.
	 */
	@Override
	public boolean onSceneTouchEvent(
			final Scene scene,
			final TouchEvent event) {
		return true;
	}

	public ShopScene( final GameActivity activity) {
		super(activity);
		setOnAreaTouchTraversalFrontToBack();

		setTouchAreaBindingEnabled(true);
		setOnSceneTouchListenerBindingEnabled(true);
	}

	/**
	 * Moves buyPanel so the card in slotIndex lands in the first column; out-of-range or empty
	 * slots are ignored. For example, a card at x 346 puts the panel at initialX minus 346.
	 */
	private void scrollToItem(int slotIndex) {
		if(slotIndex >= shopItems.length || slotIndex < 0)
			return;
		TroopCard unit = shopItems[slotIndex];
		if(unit == null)
			return;
		buyPanel.setPosition(buyPanel.getInitialX() - unit.getX(), buyPanel.getY());
	}

	/**
	 * The tiles are set before the early return, so re-tapping the current tab still shows it
	 * pressed; (1 - tabIndex) % 2 maps 0 to 1 and 1 to 0. Sound and the panel swap only run on a
	 * change. The scroll arrow appears when the tab has more than the four cards that fit.
	 */
	private void selectTab(int tabIndex) {
		tabButtons[tabIndex].setCurrentTileIndex(1);
		tabButtons[(1 - tabIndex) % 2].setCurrentTileIndex(0);

		if(selectedTab == tabIndex)
			return;

		selectedTab = tabIndex;

		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);

		if(selectedTab == 0) {
			buyPanel.setVisible(true);
			shopModeLayer.setVisible(true);
			sellPanel.setVisible(false);
			inventoryModeLayer.setVisible(false);
			layoutBuyItems();

			scrollButton.setVisible(shopItems.length > 4);
		} else {
			buyPanel.setVisible(false);
			shopModeLayer.setVisible(false);
			sellPanel.setVisible(true);
			inventoryModeLayer.setVisible(true);
			syncInventory();

			scrollButton.setVisible(inventoryItems.size() > 4);
		}
	}

	/** Crystal cost of the reload button. */
	private int refreshCost() {
		return BattleScene.getRewardMultiplier(GameActivity.currentStage) * 4;
	}

	/**
	 * For each filled slot, writes the price into the slot's count text and picks icon tile 1 for
	 * crystals or 0 for coins. It then makes the slot background the card's overlay and attaches
	 * the card to buyPanel. Empty slots are skipped, so their backgrounds stay unattached.
	 */
	private void refreshSlots() {
		for (int i = 0; i < shopItems.length; i++) {
			TroopCard item = shopItems[i];
			if(item == null)
				continue;
			// updates item value in each icon
			countTexts[i].setText("" + item.getValue());
			// sets item slot icon as crystal or coin
			if (item.isPaidWithCrystals())
				slotIconSprites[i].setCurrentTileIndex(1);
			else
				slotIconSprites[i].setCurrentTileIndex(0);

			item.setTopOverlay(slotBgSprites[i]);
			item.getTopOverlay().setPosition(-8,-8);
			buyPanel.attachChild(item);
		}
	}

	// lays out shop icons based on current shop slots
	private void layoutBuyItems() {
		// Packs the filled slots to the left in slot order. Slots [A, null, B] put A at x 8 and B
		// at x 177, since each column is 169 wide.
		int validCount = 0;
		for(int i = 0; i < shopItems.length; i++) {
			TroopCard item = shopItems[i];
			if(item != null) {
				item.setPosition(validCount++ * 169 + 8, 8);
				if(item.getTopOverlay() != null)
					item.getTopOverlay().setPosition(-8,-8);
			}
		}

		// Placeholders in columns that now hold a card are detached; with four cards or more, all
		// of them are.
		for(int i = 0; i < emptySlots.length && i < validCount; i++)
			if(emptySlots[i] != null)
				emptySlots[i].detachSelf();

		// Fills columns validCount to 3 with placeholders at i * 169, reusing the stored
		// placeholder when one exists. With two cards, placeholders go to x 338 and 507.
		for(int i = validCount; i < 4; i++) {
			PlaceholderCard card = emptySlots[i];
			if(card == null) {
				card = PlaceholderCard.obtainPooled(true);
			}
			card.setType(1);
			emptySlots[i] = card;
			card.setPosition(i * 169, 8);
			buyPanel.attachChild(card);

		}
	}

	// syncs the sell panel with the inventory
	private void syncInventory() {
		// Keeps inventoryItems as copies of the owned cards plus placeholder padding, for at least
		// four columns. Membership is tested with List.contains and so with TroopCard.equals.
		List<TroopCard> items = activity.playerState.getOwnedCards();

		// ensure items we have are created
		for(int i = 0; i < items.size(); i++) {
			TroopCard item = items.get(i);
			if(!inventoryItems.contains(item)) {
				// The panel shows a copy, so the owned card is never reparented. Its overlay is a
				// pooled button with a pooled sell icon, and it starts at x 805 until the layout
				// loop places it.
				item = item.copy();
				inventoryItems.add(item);
				item.setTopOverlay(buttonPool.get());
				item.getTopOverlay().setPosition(-8, -8);
				Sprite overlay = smallSellIconPool.get();
				item.getTopOverlay().attachChild(overlay);
				sellPanel.attachChild(item);
				item.setPosition(805, 8);
			}
		}

		// remove items we no longer have
		for(int i = inventoryItems.size() - 1; i >= 0; i--) {
			if(!items.contains(inventoryItems.get(i))) {
				inventoryItems.get(i).detachChildren();
				inventoryItems.get(i).detachSelf();
				if(inventoryItems.get(i).getTopOverlay() != null)
					inventoryItems.get(i).getTopOverlay().detachChildren();
				inventoryItems.remove(i);
			}
		}

		// Pads to four entries with pooled placeholders, so the sell tab always shows four
		// columns.
		while(inventoryItems.size() < 4) {
			PlaceholderCard card = PlaceholderCard.obtainPooled(true);
			card.setType(1);
			sellPanel.attachChild(card);
			inventoryItems.add(card);
		}

		// Trims placeholders from the end while more than four entries remain. A count above four
		// therefore means cards that overflow the grid, which selectTab uses for the scroll arrow.
		while(inventoryItems.size() > 4 && inventoryItems.get(inventoryItems.size() - 1) instanceof PlaceholderCard) {
			PlaceholderCard card = (PlaceholderCard)inventoryItems.remove(inventoryItems.size() - 1);
			card.detachSelf();
		}

		// Sorts before layout, so columns follow sort mode 3; entry i then goes to x i * 169 + 8,
		// e.g. x 346 for index 2.
		PlayerState.sortCards(inventoryItems, 3);

		// layout items
		for(int i = 0; i < inventoryItems.size(); i++) {
			TroopCard card = inventoryItems.get(i);
			card.setCompact(false);
			card.setPosition(i * 169 + 8, 8);
		}
	}

	private void refreshResourceBar() {
		resourceBar.refresh();
	}

	/**
	 * Adds the guide textures to the scene's texture list when the guide will show here, and
	 * removes them otherwise, before the base class checks entry.
	 */
	@Override
	public boolean canEnter(GameScene fromScene) {
		// load the guide assets
		if(GuideOverlay.canShow(this)) {
			textures.add(GameTextures.loadGuideTextures());
		} else if(GameTextures.loadGuideTextures() != null)
			textures.remove(GameTextures.loadGuideTextures());

		return super.canEnter(fromScene);
	}

	@Override
	public void onSceneLeave(GameScene fromScene) {
		// The guide state is reloaded only for steps up to 9, and only when the scene handed over
		// is unitSelectScene.
		if(GuideOverlay.getStep() <= 9) {
			if (fromScene == GameContext.getActivity().unitSelectScene) {
				GuideOverlay.loadStep();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back action is posted with runOnUpdateThread, so dialog closing and scene
			// switching run on the engine's update thread, not the UI thread.
			activity.runOnUpdateThread(backRunnable);
			return true;
		}
		return false;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override protected void attachSprites() {

	}
	@Override protected void registerListeners() {
		setOnSceneTouchListener(this);
	}

	/**
	 * fontMode indexes the three parallel file arrays, so it must be 0, 1 or 2. The scene's
	 * texture list is rebuilt here from the shared textures plus this sheet.
	 */
	@Override protected void createTextures() {
		textures = new ArrayList<>();

		final String[] shopFiles = { "shop.png", "shop_kr.png",
				"shop_cn.png"};

		final String[] shopPlistFiles = { "shop.plist", "shop_kr.plist",
				"shop_cn.plist"};

		shopTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/store/", shopFiles[GameContext.getFontMode()],
				shopPlistFiles[GameContext.getFontMode()], TextureOptions.NEAREST_PREMULTIPLYALPHA);

		textures.add(GameTextures.backgroundTexture);
		textures.add(GameTextures.commonTexture);
		textures.add(shopTexture);
		textures.add(UnitSelectDialog.texture);
		textures.add(GiftBagPopup.giftBagTexture);
		textures.add(GameTextures.freeCoinTexture);

		// generate font for this scene
		shopAtlas = new BitmapTextureAtlas(512, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// Builds the scene's own font (size 24) from typeface 2 on shopAtlas; atlas and font are
		// both handed to GameContext for loading.
		shopFont = new Font(shopAtlas, GameContext.createTypeface(2, true),
				24, true, Color.rgb(11, 236, 242));
		GameContext.loadTextures(shopAtlas);
		GameContext.loadFonts(shopFont);
	}



	@Override protected void createRegions() {
		sellRegion = PlistTextureRegionFactory.createFromAsset(shopTexture,
				"z_sell.png");
		sellSmallRegion = PlistTextureRegionFactory.createFromAsset(shopTexture,
				"z_sell_small.png");

		buyRegion = PlistTextureRegionFactory.createFromAsset(shopTexture,
				"z_buy.png");
		frameLeftRegion = PlistTextureRegionFactory.createFromAsset(shopTexture,
				"frame_l.png");
		frameRightRegion = PlistTextureRegionFactory.createFromAsset(shopTexture, "frame_r.png");
		frameTopRegion = PlistTextureRegionFactory.createFromAsset(shopTexture, "frame_t.png");
		frameBottomRegion = PlistTextureRegionFactory.createFromAsset(shopTexture, "frame_b.png");

		refreshButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(
				shopTexture, "btn_refresh_up.png",
				"btn_refresh_down.png");


		slotBgRegion = PlistTextureRegionFactory.createComposedFromAsset(
				shopTexture, "buy_bg.png",
				"buy_bg_chosen.png");

		// Crops 45 by 170 and 12 by 170 strips from the background texture; buildScene draws them
		// at 90 by 340 and 25 by 340.
		leftEdgeRegion = new TextureRegion(GameTextures.backgroundTexture, 0, 43, 45, 170);
		rightEdgeRegion = new TextureRegion(GameTextures.backgroundTexture, 387, 43, 12, 170);

		troopsPackRegion = PlistTextureRegionFactory.createFromAsset(shopTexture, "troops_pack.png");
	}


	@Override protected void createButtons() {
		// shopItems shares the PlayerState.slots array, so clearing a slot here changes what
		// saveSlots stores. It must be set before buildScene, which sizes the per-slot arrays from
		// shopItems.length.
		shopItems = PlayerState.slots;
		buildScene();
	}
	@Override protected void bindButtons() {
		// Only the tabs and both panels are bound here; the refresh, video and scroll buttons are
		// registered by updateRefreshButtons and showScene.
		for(int i = 0; i < tabButtons.length; i++)
			registerTouchArea(tabButtons[i]);
		registerTouchArea(sellPanel);
		registerTouchArea(buyPanel);
	}

	@Override
	public boolean areAssetsLoaded() {

		return GameAssets.dragonWingTexture.isLoadedToHardware();
	}


	@Override
	public void showScene() {
		// Both panels are laid out before rootLayer is attached. layoutBuyItems is also called
		// here because selectTab(0) returns early when the buy tab is already selected.
		enterScene();
		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);
		GameActivity.soundManager.restartMusic();
		attachSprites();
		layoutBuyItems();
		syncInventory();

		attachChild(rootLayer);

		refreshResourceBar();

		// highlight the buy tab once every ten levels
		if((GameActivity.currentStage - 1) % 10 == 0 && GameActivity.currentStage > 10 && !GamePrefs.isNewChecked(activity)) {
			GamePrefs.setNewChecked(activity, true);
			tabHighlightSprite.setVisible(true);
			// The pulse modifier comes from unitSelectScene and is reset before use, so it
			// restarts from its first step.
			activity.unitSelectScene.pulseLoop.reset();
			tabHighlightSprite.clearEntityModifiers();
			tabHighlightSprite.registerEntityModifier(activity.unitSelectScene.pulseLoop);
		} else {
			tabHighlightSprite.setVisible(false);
		}

		selectTab(0);
		buyPanel.setPosition(buyPanel.getInitialX(), buyPanel.getInitialY());

		// While the guide shows step 7, dragging is turned off. The panel scrolls to the first
		// slot holding a category-1, quality-0 card priced below the player's coins, and the
		// pointer is placed at 35% of that card's width.
		if (GuideOverlay.isStepForScene() && GuideOverlay.showStep(7)) {
			buyPanel.setEnabled(false);
			for (int i = 0; i < shopItems.length; i++) {
				TroopCard item;
				if ((item = shopItems[i]) == null || item.getData() == null)
					continue;
				if (item.getData().getCategory() == 1 && item.getValue() < PlayerState.getCoins() && item.getData().getQuality() == 0) {
					scrollToItem(i);
					GuideOverlay.instance.pointerSprite.setPosition(
							buyPanel.getX() + item.getX() + item.getWidth() * .35f,
							GuideOverlay.instance.pointerSprite.getY());
					break;
				}
			}

		} else {
			buyPanel.setEnabled(true);

			// Unregistering first keeps repeated showScene calls from registering the scroll
			// button twice.
			unregisterTouchArea(scrollButton);
			registerTouchArea(scrollButton);

			// Nudges the arrow 5 pixels right over 0.25 s, holds for 0.25 s, then moves it back,
			// repeating every 0.75 s.
			SequenceEntityModifier sequence = new SequenceEntityModifier(
					new MoveByModifier(.25f, 5, 0),
					new DelayModifier(.25f),
					new MoveByModifier(.25f, -5, 0));
			scrollButton.clearEntityModifiers();
			scrollButton.registerEntityModifier(new LoopEntityModifier(sequence));
		}

		activity.onSceneReady();

		// Rounds the stage up to the next multiple of ten: stage 1 and 10 give 10, stage 11 gives
		// 20, stage 23 gives 30.
		refreshTipText.setText(GameContext.getString(R.string.shop_refresh_tip, Integer.valueOf((GameActivity.currentStage - 1) / 10 * 10 + 10)));


		crystalCounter.setNumber(refreshCost());


		//si la valeur est strictement inférieure à 10, on décale d'une dizaine de pixel (pour recentrer)
		if(refreshCost() < 10)
            crystalCounter.setPosition(crystalCounter.getInitialX() + 8, crystalCounter.getInitialY());
        else
            crystalCounter.setPosition(crystalCounter.getInitialX(), crystalCounter.getInitialY());

        // Called after the counter update, so the choice between video and paid refresh uses the
        // cost now shown.
        updateRefreshButtons();

		GameActivity.instance.resetRewardCount(GameActivity.rewardTypePve);
	}

	protected void buildScene() {

		setBackground(GameTextures.backgroundSprite);

		// builds UI structures
		rootLayer = new SelfDetachingLayer(0,0);


		// Both panels start at (98, 98) and accept touches only inside touchArea while visible, so
		// only the active tab's panel reacts in the grid.
		buyPanel = new DraggableSprite(98, 98) {
			final ReuseMoveModifier slideModifier = new ReuseMoveModifier(0, 0, 240);
			public boolean contains(final float pX, final float pY) {
				if(!(touchArea.contains(pX, pY) && this.isVisible()))
					return false;

				return true;
			}

			@Override
			public void onTap(final float pX, final float pY) {
				// selectedSlot comes from the preceding onPress; a press outside every slot
				// background leaves it at -1, and the tap is ignored.
				if(selectedSlot < 0 || selectedSlot >= slotBgSprites.length)
					return;

				TroopCard item = shopItems[selectedSlot];

				if(item == null || item instanceof  PlaceholderCard)
					return;

				// On guide step 7, only a category-1 card the player can afford opens the dialog.
				if (GuideOverlay.getStep() == 7 && (item.getData().getCategory() != 1 || item.getValue() > PlayerState.getCoins()))
					return;
				popupOpen = true;
				// The dialog gets a scaled copy, so the card on the panel stays attached.
				UnitSelectDialog.show(ShopScene.this, 5, shopItems[selectedSlot].copyScaled(), buyListener);
				GuideOverlay.showStep(8);
			}

			@Override
			public void onPress(float x, float y) {
				selectedSlot = -1;
				for(int i = 0; i < slotBgSprites.length; i++) {
					if(slotBgSprites[i].contains(x, y)) {
						selectedSlot = i;
						slotBgSprites[i].setCurrentTileIndex(1);
						break;
					}
				}
			}

			@Override
			public void onRelease(float x, float y) {
				if(selectedSlot >= 0 && selectedSlot < slotBgSprites.length) {
					slotBgSprites[selectedSlot].setCurrentTileIndex(0);
				}
			}

			// snaps to the nearest card column
			@Override
			protected void onStop() {
				// Snaps to the nearest whole column. An offset of -250 gives round(-1.48) = -1, so
				// the panel slides to origin.x - 169.
				int index = Math.round((getX() - origin.x) / 169.0F);
				slideModifier.reset(index * 169 + origin.x
						, getY());
				registerEntityModifier(slideModifier);
			}

			// pulls the panel back inside its scroll bounds
			@Override
			protected void resetOffset() {
				// Sets the pull needed to bring the panel back in bounds. Right of the origin, it
				// pulls back to origin.x. With four or more children, the lowest allowed x is
				// origin.x + 690 - children * 169 - 15, which is -339 past the origin for six
				// children. Children include placeholders and overlays attached to the panel.
				if(getX() - origin.x > 0)
					pullOffset.setXY(origin.x - getX(),0);
				else if(getChildCount() >= 4 && getX() < origin.x + 690 - getChildCount() * 169 - 15)
					pullOffset.setXY(origin.x + 690 - getChildCount() * 169 - 15 - getX(), 0);
				else if(!(getChildCount() >= 4) && getX() < origin.x)
					pullOffset.setXY(origin.x - getX(),0);
				else
					pullOffset.setXY(0, 0);
			}
		};
		shopModeLayer = new SelfDetachingLayer(0, 0);
		inventoryModeLayer = new SelfDetachingLayer(0, 0);

		sellPanel = new DraggableSprite(98, 98) {

			// Inventory copy whose overlay received the last press; onTap only sells when the
			// release point is still inside that overlay.
			TroopCard hoveredItem;

			final ReuseMoveModifier slideModifier = new ReuseMoveModifier(0, 0, 240);
			public boolean contains(final float pX, final float pY) {
				if(!(touchArea.contains(pX, pY) && this.isVisible()))
					return false;

				return true;
			}

			@Override
			public void onTap(float x, float y) {
				// The copy itself becomes selectedItem, and sellListener later removes it from the
				// owned list by equality.
				if (hoveredItem != null && hoveredItem.getTopOverlay().contains(x,y)) {
					selectedItem = hoveredItem;
					popupOpen = true;
					UnitSelectDialog.show(ShopScene.this, 4, hoveredItem.copyScaled(), sellListener);
				}
			}

			@Override public void onPress(float x, float y) {
				hoveredItem = null;
				for(int i = 0; i < inventoryItems.size(); i++) {
					TroopCard item = inventoryItems.get(i);
					if(item.getTopOverlay() != null && item.getTopOverlay().contains(x, y)) {
						hoveredItem = item;
						((ComposedAnimatedButton)hoveredItem.getTopOverlay()).onPressDown();
						break;
					}
				}
			}
			@Override public void onRelease(float x, float  y) {
				if(hoveredItem != null) {
					((ComposedAnimatedButton)hoveredItem.getTopOverlay()).onPressUp();
				}
			}


			protected void onStop() {
				// Same column snap as buyPanel: round((x - origin.x) / 169) columns from the
				// origin.
				int index = Math.round((getX() - origin.x) / 169.0F);
				slideModifier.reset(index * 169 + origin.x
						, getY());
				registerEntityModifier(slideModifier);
			}

			protected void resetOffset() {
				// Same bounds as buyPanel, computed from this panel's child count.
				if(getX() - origin.x > 0)
					pullOffset.setXY(origin.x - getX(),0);
				else if(getChildCount() >= 4 && getX() < origin.x + 690 - getChildCount() * 169 - 15)
					pullOffset.setXY(origin.x + 690 - getChildCount() * 169 - 15 - getX(), 0);
				else if(!(getChildCount() >= 4) && getX() < origin.x)
					pullOffset.setXY(origin.x - getX(),0);
				else
					pullOffset.setXY(0, 0);
			}
		};


		// The sell tab starts hidden, matching selectedTab 0 and tab 0's pressed tile.
		inventoryModeLayer.setVisible(false);
		sellPanel.setVisible(false);

		tabButtons = new ComposedAnimatedButton[2];
		for(int i = 0; i < tabButtons.length; i++) {
			final int index = i;
			tabButtons[i] = new ComposedAnimatedButton(
					ShopConstants.TabLayout.tabButtonX[i],
					ShopConstants.TabLayout.tabButtonY[i],
					GameTextures.tabFrames.deepCopy(), new Runnable() {
				public void run() {
					selectTab(index);
				}
			});
			tabButtons[i].setCurrentTileIndex(0);
			// Each tab is narrowed by 4 pixels from its frame width, which also narrows its touch
			// area.
			tabButtons[i].setWidth(tabButtons[i].getWidth() - 4);
		}
		tabButtons[0].setCurrentTileIndex(1);

		// Drawn as a child of the buy tab at (10, -15), so it sits above the tab's top edge and
		// moves with it.
		tabHighlightSprite = new Sprite(10, -15, GameTextures.newLabel);
		tabHighlightSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_DST_ALPHA);
		tabHighlightSprite.setVisible(false);
		tabButtons[0].attachChild(tabHighlightSprite);

		buyLabelSprite = new Sprite(ShopConstants.TabLayout.tabButtonX[0] + 25, ShopConstants.TabLayout.tabButtonY[0] + 11, buyRegion);
		sellLabelSprite = new Sprite(ShopConstants.TabLayout.tabButtonX[1] + 25, ShopConstants.TabLayout.tabButtonY[1] + 11, sellRegion);

		frameLeftSprite = new Sprite(77, 87, frameLeftRegion);
		// Places the right frame so it ends at x 798; the top and bottom pieces start where the
		// left frame ends.
		frameRightSprite = new Sprite(799 - frameRightRegion.getWidth() - 1, 87, frameRightRegion);
		frameTopSprite = new Sprite(frameLeftSprite.getWidth() + 77 - .5f, 87, frameTopRegion);
		frameBottomSprite = new Sprite(frameTopSprite.getX(), frameLeftSprite.getHeight() + 87 - frameBottomRegion.getHeight(), frameBottomRegion);
		// Grid background, 712 wide, starting 5 pixels inside the left frame and spanning from
		// under the top frame to the bottom frame; both panels hit-test against it.
		touchArea = new Rectangle(frameLeftSprite.getX() + 5, frameTopSprite.getY() + frameTopSprite.getHeight(), 712, frameBottomSprite.getY()- frameTopSprite.getY() - frameTopSprite.getHeight());
		touchArea.setColor(17f / 255f, 22f / 255f, 28f / 255f);

		// Children draw in attach order, so the panels come after the grid background and before
		// the edge strips, tabs and frames, which cover cards scrolled outside the grid.
		rootLayer.attachChild(frameBottomSprite);

		resourceBar = new ResourceBar(this, 0);

		rootLayer.attachChild(touchArea);

		rootLayer.attachChild(buyPanel);
		rootLayer.attachChild(shopModeLayer);
		rootLayer.attachChild(sellPanel);
		rootLayer.attachChild(inventoryModeLayer);
		rootLayer.attachChild(new Sprite(0, 86, 90, 340, leftEdgeRegion));
		rootLayer.attachChild(new Sprite(775, 86, 25, 340, rightEdgeRegion));

		for(int i = 0; i < tabButtons.length; i++)
			rootLayer.attachChild(tabButtons[i]);
		rootLayer.attachChild(sellLabelSprite);
		rootLayer.attachChild(buyLabelSprite);

		rootLayer.attachChild(frameLeftSprite);
		rootLayer.attachChild(frameRightSprite);
		rootLayer.attachChild(frameTopSprite);

		// Each factory builds on demand; sprites from the icon pools put themselves back when
		// detached from a parent.
		buttonPool = new ObjectPool<ComposedAnimatedButton>(new Factory() {
			@Override public Object create() {return createBuyButton();}

			public ComposedAnimatedButton createBuyButton() {
				return new ComposedAnimatedButton(0, 0, slotBgRegion.deepCopy());
			}
		}, 5);
		slotIconPool = new ObjectPool<Sprite>(new Factory() {
			@Override public Object create() {return createSlotIcon();}

			public Sprite createSlotIcon() {
				return new Sprite(18, 242, GameTextures.coinIcon) {
					@Override
					public void onDetached() {
						super.onDetached();
						slotIconPool.put(this);
					}
				};
			}
		}, 5);
		smallSellIconPool = new ObjectPool<Sprite>(new Factory() {
			@Override public Object create() {return createSellIcon();}

			public Sprite createSellIcon() {
				return new Sprite(61, 242, sellSmallRegion) {
					@Override
					public void onDetached() {
						super.onDetached();
						smallSellIconPool.put(this);
					}
				};
			}
		}, 5);
		countTextPool = new ObjectPool<ChangeableText>(new Factory() {
			@Override public Object create() {return createCountText();}

			public ChangeableText createCountText() {
				return new ChangeableText(50, 247, GameTextures.overlayFont, "0", 10) {
					@Override
					public void onDetached() {
						// The pool is checked for null because a text may be detached before
						// countTextPool is assigned.
						if (countTextPool != null) {
							countTextPool.put(this);
						}
					}
				};
			}
		}, 5);

		// Shares its position with refreshButton, and updateRefreshButtons makes only one of the
		// two visible. Both buttons respond only while buyPanel is visible.
		videoRefreshButton = new ComposedAnimatedButton(
				620,
				414, GameTextures.freeRefresh, new Runnable() {

			@Override
			public void run() {
				GameActivity.showRewardAd(GameActivity.rewardTypePve);
			}


		}) {
			public boolean contains(final float pX, final float pY) {
				if(!(super.contains(pX, pY) && buyPanel.isVisible()))
					return false;
				return true;
			}
		};
		scrollButton = new ComposedAnimatedButton(
				720,
				200, GameTextures.rightButton, new Runnable() {
			@Override
			public void run() {
				// Shifts the visible panel 100 pixels left per press.
				if(buyPanel.isVisible())
					buyPanel.setPosition(buyPanel.getX() - 100, buyPanel.getY());
				else
					sellPanel.setPosition(sellPanel.getX() - 100, sellPanel.getY());
			}
		});

		refreshButton = new ComposedAnimatedButton(
				620,
				414, refreshButtonRegion, new Runnable() {
			@Override
			public void run() {
				// Takes refreshCost crystals first; only a successful payment restocks the slots.
				if(PlayerState.addCrystals(-refreshCost())) {
					restock();

					updateRefreshButtons();
				} else {
					if(GameActivity.useExternalPayment)
						GameActivity.coinShopScene.showRechargeDialog(5);
					else
						GameContext.getActivity().coinShopScene.showScene();
				}
			}

		}) {
			public boolean contains(final float pX, final float pY) {
				if(!(super.contains(pX, pY) && buyPanel.isVisible()))
					return false;
				return true;
			}
		};

		// Placed on the refresh button, 7 pixels in and 3 down; showScene moves it 8 more right
		// for single-digit costs.
		crystalCounter = new NumberDisplay(refreshButton.getX() + 7f, refreshButton.getY() + 3f, shopTexture, "n_crystals.png", 2, true);

		shopModeLayer.attachChild(refreshButton);
		shopModeLayer.attachChild(crystalCounter);

		slotBgSprites = new AnimatedSprite[shopItems.length];
		countTexts = new ChangeableText[slotBgSprites.length];
		slotIconSprites = new ComposedAnimatedSprite[slotBgSprites.length];

		// Each slot gets a background with its count text and currency icon as children;
		// refreshSlots later makes that background the slot card's overlay.
		for (int i = 0; i < slotBgSprites.length; i++) {
			countTexts[i] = countTextPool.get();
			slotBgSprites[i] = new ComposedAnimatedSprite(0, 0, slotBgRegion.deepCopy());
			slotIconSprites[i] =
					new ComposedAnimatedSprite(18, 242, GameTextures.coinCrystalIcons.deepCopy());
			slotBgSprites[i].attachChild(countTexts[i]);
			slotBgSprites[i].attachChild(slotIconSprites[i]);
		}

		rootLayer.attachChild(resourceBar);

		// ChangeableText reserves its character capacity from the first text, so building it with
		// an eight-digit number leaves room for the stage numbers that showScene sets.
		refreshTipText = new ChangeableText(120, 415, shopFont, GameContext.getString(R.string.shop_refresh_tip, Integer.valueOf(99999999)));
		shopModeLayer.attachChild(refreshTipText);

		shopModeLayer.attachChild(videoRefreshButton);
		rootLayer.attachChild(scrollButton);

		refreshSlots();
	}


	/**
	 * Detaches every slot background and card, clears their overlays, has PlayerState create the
	 * default slots, and re-attaches them through refreshSlots. With no slots yet, it only creates
	 * the defaults.
	 */
	public void resetSlots() {
		if (shopItems == null) {
			activity.playerState.createDefaultSlots();
			return;
		}
		for (int i = 0; i < shopItems.length; i++) {
			slotBgSprites[i].detachSelf();
			if (shopItems[i] != null) {
				shopItems[i].setTopOverlay(null);
				shopItems[i].detachSelf();
			}
		}

		activity.playerState.createDefaultSlots();
		refreshSlots();
	}

	// shows the video refresh button instead of the paid one while a rewarded video is available
	public void updateRefreshButtons() {

		// Nothing changes unless the current scene is shopScene. restock below has the same
		// guard.
		if (GameActivity.currentScene != GameContext.getActivity().shopScene)
			return;

		// The video button replaces the paid one when a video is loaded, and either fewer than 3
		// rewards of type 2 have been counted or the crystals don't cover refreshCost. The touch
		// areas are swapped with the visibility.
		if(Sdk.get().isLoaded("video") && (GameActivity.instance.rewardCounts[2] < 3 || PlayerState.getCrystals() < refreshCost())) {
			videoRefreshButton.setVisible(true);
			refreshButton.setVisible(false);

			unregisterTouchArea(refreshButton);
			registerTouchArea(videoRefreshButton);
		} else {
			videoRefreshButton.setVisible(false);
			refreshButton.setVisible(true);

			registerTouchArea(refreshButton);
			unregisterTouchArea(videoRefreshButton);
		}
	}

	// restocks the store
	public void restock() {
		// Same guard as updateRefreshButtons: the slots are only replaced while the shop is the
		// current scene; after the reset, layoutBuyItems packs the new cards and placeholders.
		if (GameActivity.currentScene != GameContext.getActivity().shopScene)
			return;

		resetSlots();
		layoutBuyItems();
	}






	public interface ShopConstants {

		interface TabLayout {

			/**
			 * Both tabs share x 4 and sit 66 pixels apart; the buy and sell labels are drawn 25
			 * right and 11 down from these points.
			 */
			int[] tabButtonX = { 4, 4 };
			int[] tabButtonY = { 107, 173 };
		}
	}
}
