/*
 * Runs a modal popup that sells two gift bags, lucky and daily, each showing a card, coin and
 * crystal reward counters and a price panel. loadTextures must run before createInstance, because
 * the constructor builds its regions from those static textures. show attaches the shared instance
 * to a scene or HUD layer, lays out buttons for battle or non-battle use, and renders the current
 * mode through showLucky or showDaily. A purchase goes either through purchase's billing call or
 * through recharge2, and their success callbacks call grantItem or grantDailyItem to credit the
 * player and prepare the next card. The static fields mode, luckyItem, dailyItem and instantGrant
 * carry state between these asynchronous calls.
 */
package com.xy.kom.scene;

import android.widget.Toast;

import com.df.recharge.OnRechargeListener;
import com.df.recharge.Recharge;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.dialog.BaseDialog;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.util.MathUtils;

public class GiftBagPopup extends BaseDialog {

	/**
	 * The single popup built by createInstance. show, grantItem, grantDailyItem and
	 * refreshQuestHint dereference it, so createInstance must have run first.
	 */
	public static GiftBagPopup instance;

	/**
	 * Set by show and cleared by close.
	 */
	public static boolean showing = false;
	/**
	 * Picks which bag show renders and which grant a successful billing call runs. It is static
	 * and is not reset, so the popup reopens on the bag last viewed.
	 */
	public static GiftMode mode = GiftMode.LUCKY;

	private GameScene parentScene;

	/**
	 * Recomputed on every show. Besides the layout, it also gates arrow touches in onAreaTouched.
	 */
	private boolean inBattle = false;

	private Sprite background;
	private Sprite dailyPanel;
	private Sprite dailyPriceSprite;
	private ComposedAnimatedSprite buyButton;
	private ComposedAnimatedSprite closeButton;
	private ComposedAnimatedSprite tickButton;
	private ComposedAnimatedSprite nextArrow;
	private ComposedAnimatedSprite prevArrow;

	private PlistTextureRegion bgRegion;
	private PlistTextureRegion priceRegion;
	private PlistTextureRegion priceRegion2;
	private PlistTextureRegion arrowRegion;
	private Sprite luckyTitle;
	private Sprite dailyTitle;

	private PlistComposedTextureRegion buyRegion;
	private PlistComposedTextureRegion closeRegion;
	private PlistComposedTextureRegion tickRegion;
	private PlistComposedTextureRegion nextRegion;
	private PlistComposedTextureRegion prevRegion;

	private NumberDisplay bigCounter;
	private NumberDisplay smallCounter;
	private NumberDisplay dailyCounter;
	private NumberDisplay dailyCounter2;

	/**
	 * The card offered in the lucky bag. A null value tells show, showLucky and grantItem to build
	 * or restore one.
	 */
	public static TroopCard luckyItem;
	public static TroopCard dailyItem;

	private Rectangle backdrop;

	private Sprite arrowSprite;
	/**
	 * Kept so the infinite swing set up in createSprites stays registered on arrowSprite.
	 */
	private LoopEntityModifier swingModifier;

	public static PlistTexture giftBagTexture;
	public static PlistTexture switchTexture;
	public static PlistTexture guideTexture;

	private PlistTextureRegion luckyTitleRegion;
	private PlistTextureRegion dailyTitleRegion;
	private PlistTextureRegion curPriceRegion;
	private Sprite curPriceSprite;

	enum GiftMode {
		LUCKY, DAILY
	}

	/**
	 * Plays the open sound and creates the lucky card on first use. It then moves the shared
	 * instance onto the given layer, or onto the scene when layer is null, and arranges the
	 * buttons before rendering the current mode.
	 */
	public static void show(GameScene parentScene,
			HUD layer) {
		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);
		if (luckyItem == null) {
			luckyItem = TroopCard.createRandomSimple();
			luckyItem.setPosition(160, 125);
			luckyItem.setScale(0.8f);
			instance.attachChild(luckyItem);
		}

		// This must happen before parentScene is replaced. Detaching fires onDetached, which
		// unregisters the touch area from the old scene, and the attach below fires onAttached,
		// which registers it with the new one.
		if (instance.hasParent()) {
			instance.detachSelf();
		}
		instance.parentScene = parentScene;

		if (layer == null) {
			parentScene.attachChild(instance);
		} else {
			layer.attachChild(instance);
		}
		showing = true;

		// In battle the tick button takes the right corner and the close button moves to the
		// left. Elsewhere the close button sits at the right.
		instance.inBattle = instance.parentScene == GameActivity.gameScene;

		// buttons
		if (instance.inBattle && GameActivity.buyButtonEnabled) {
			// Tick on the right and close moved to the left, e.g. close at x 115 instead of x 630.
			instance.tickButton.setVisible(true);
			instance.closeButton.setPosition(115, 77);
		} else {
			instance.tickButton.setVisible(false);
			instance.closeButton.setPosition(630, 80);
		}

		// switch arrows
		if (GameActivity.giftArrowsEnabled && !instance.inBattle) {
			instance.nextArrow.setVisible(true);
			instance.prevArrow.setVisible(true);
		} else {
			instance.nextArrow.setVisible(false);
			instance.prevArrow.setVisible(false);
		}

		// showDaily does nothing while the daily bag is not offered, so a DAILY mode can leave the
		// last rendered content in place.
		if (GiftBagPopup.mode == GiftMode.LUCKY) {
			instance.showLucky();
		} else if (GiftBagPopup.mode == GiftMode.DAILY) {
			instance.showDaily();
		}
	}

	/**
	 * instantGrant is stored statically because grantItem reads it later from the asynchronous
	 * billing callback. The billing call runs on the UI thread. Success grants the bag matching
	 * mode, and failure falls back to recharge2.
	 */
	public static void purchase(final boolean instantGrant) {
		GiftBagPopup.instantGrant = instantGrant;

		// purchase
		if (!GameActivity.useExternalPayment) {
			// Each bag has its own product id: LUCKY maps to "007" and anything else to "008".
			final String productId = mode == GiftMode.LUCKY ? "007" : "008";
			GameActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					com.df.recharge.GameBilling.getInstance().pay(GameActivity.instance, productId, new OnRechargeListener() {
						
						@Override
						public void onSuccess() {
							if (mode == GiftMode.LUCKY) {
								grantItem();
							} else {
								grantDailyItem();
							}
						}
						
						@Override
						public void onFail(String code, String message) {
							recharge2();
						}
					});
				}
			});
		} else {
			recharge2();
		}
	}

	/**
	 * Works even before createInstance. Detaching fires onDetached, which drops the popup's touch
	 * area from its scene.
	 */
	public static void close() {
		if (instance != null) {
			instance.detachSelf();
		}
		showing = false;
	}

	private GiftBagPopup() {
		init();
	}

	/**
	 * The order matters: sprites are built from the regions, and attachSprites needs the sprites.
	 */
	private void init() {
		loadRegions();
		createSprites();
		attachSprites();
	}

	/**
	 * Must run before createInstance. It builds the three plist textures from assets and loads
	 * them into the engine's texture manager.
	 */
	public static void loadTextures() {
		giftBagTexture = PlistTexture.getPlistTexture(GameContext.getActivity()
				.getAssets(), "gfx/game_common/",
				"gift_bag_plist.png", "gift_bag_plist.plist",
				TextureOptions.NEAREST_PREMULTIPLYALPHA);

		switchTexture = PlistTexture.getPlistTexture(GameContext.getActivity()
				.getAssets(), "gfx/switch_add/",
				"switch_texture.png", "switch_coordinates.plist",
				TextureOptions.NEAREST_PREMULTIPLYALPHA);

		guideTexture = PlistTexture.getPlistTexture(GameContext.getActivity()
				.getAssets(), "gfx/common/",
				"guide_cn.png", "guide_cn.plist",
				TextureOptions.NEAREST_PREMULTIPLYALPHA);

		GameContext.getActivity().getEngine().getTextureManager().loadTexture(giftBagTexture);
		GameContext.getActivity().getEngine().getTextureManager().loadTexture(switchTexture);
		GameContext.getActivity().getEngine().getTextureManager().loadTexture(guideTexture);
	}

	private void createSprites() {
		// Centers the panel on an 800-wide screen, e.g. a 600-wide region gives x = 400 - 300 =
		// 100.
		background = new Sprite(400 - bgRegion
				.getWidth() / 2, 33, bgRegion);

		dailyPanel = new Sprite(188, 337, priceRegion);
		dailyPriceSprite = new Sprite(130, 341,
				priceRegion2);
		// A full 800x480 half-transparent black layer that claims every touch, so nothing under
		// the popup reacts.
		backdrop = new Rectangle(0, 0,
				800, 480) {
			public boolean onAreaTouched(TouchEvent event,
					float x, float y) {
				return true;
			}
		};
		backdrop.setColor(0, 0, 0, 0.5f);
		arrowSprite = new Sprite(430, 323, arrowRegion);
		arrowSprite.setScale(0.7f);

		// buy button
		buyButton = new ComposedAnimatedSprite(493, 330, buyRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent event,
					float x, float y) {
				if (event.isActionUp()) {
					if (GameActivity.useExternalPayment) {
						recharge2();
					} else {
						purchase(false);
					}
				}
				return true;
			}
		};
		// close button
		closeButton = new ComposedAnimatedSprite(115, 77, closeRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent event,
					float x, float y) {
				if (event.isActionUp()) {
					close();
					refreshQuestHint();
					GameActivity.soundManager.stopSounds();
					GameActivity.soundManager.playSound(0);
				}
				return true;
			}
		};

		// tick button
		tickButton = new ComposedAnimatedSprite(630, 80, tickRegion) {
			public boolean onAreaTouched(TouchEvent event,
					float x, float y) {
				if (event.isActionUp()) {
					if (GameActivity.useExternalPayment) {
						recharge2();
					} else {
						purchase(false);
					}
				}
				return true;
			};
		};

		// switch arrows
		nextArrow = new ComposedAnimatedSprite(710, 200, nextRegion) {
			public boolean onAreaTouched(TouchEvent event,
					float x, float y) {
				if (mode == GiftMode.DAILY) {
					mode = GiftMode.LUCKY;
					GiftBagPopup.this.showLucky();
				} else if (mode == GiftMode.LUCKY) {
					close();
					GiftBagPopup2.show(instance.parentScene.activity.unitSelectScene, null);
				}
				return true;
			};
		};
		// Cycles the other way: lucky goes to daily, and daily hands over to GiftBagPopup2. While
		// the daily bag is not offered, lucky stays as it is.
		prevArrow = new ComposedAnimatedSprite(55, 200, prevRegion) {
			public boolean onAreaTouched(TouchEvent event,
					float x, float y) {
				if (mode == GiftMode.DAILY) {
					close();
					GiftBagPopup2.show(instance.parentScene.activity.unitSelectScene, null);
				} else if (mode == GiftMode.LUCKY && GameActivity.dailyFlag) {
					mode = GiftMode.DAILY;
					GiftBagPopup.this.showDaily();
				}
				return true;
			};
		};

		nextArrow.setScale(0.8f);
		prevArrow.setScale(0.8f);
		// Both arrows use the same double-arrow image, so the previous arrow is turned 180 degrees
		// to point left.
		prevArrow.setRotation(180);

		closeButton.setScale(0.6f);
		tickButton.setScale(0.6f);

		luckyTitle = new Sprite(320, 57, luckyTitleRegion);
		dailyTitle = new Sprite(320, 57, dailyTitleRegion);
		dailyTitle.setVisible(false);
		luckyTitle.setVisible(false);
		
		// Five digits for coins and three for crystals. showLucky and showDaily overwrite these
		// starting values.
		bigCounter = new NumberDisplay(325, 269, giftBagTexture,
				"gift_bg_num.png", 5, true);
		bigCounter.setSpacing(18);
		bigCounter.setNumber(20000);
		bigCounter.setScale(0.8f);

		smallCounter = new NumberDisplay(530, 269, giftBagTexture,
				"gift_bg_num.png", 3, true);
		smallCounter.setSpacing(18);
		smallCounter.setNumber(200);
		smallCounter.setScale(0.8f);

		// Both daily counters are attached to dailyPanel, so their positions such as (55, 4) are
		// relative to the panel.
		dailyCounter = new NumberDisplay(55, 4, giftBagTexture,
				"gift_bg_num.png", 2, true);
		dailyCounter.setSpacing(14);
		dailyCounter.setNumber(40);

		dailyCounter2 = new NumberDisplay(199, 4, giftBagTexture,
				"gift_bg_num.png", 2, true);
		dailyCounter2.setSpacing(16);
		dailyCounter2.setNumber(20);

		dailyPriceSprite.setVisible(false);

		// Hides the price panel and shows the half-scale alternative price sprite instead.
		// showLucky repeats this and showDaily undoes it.
		if (GameActivity.altPriceMode) {
			dailyPanel.setScale(0.5f);
			dailyPanel.setPosition(188, 337);
			dailyPanel.setColor(0.6f, 0.6f, 0.6f);
			closeButton.setColor(0.6f, 0.6f, 0.6f);
			dailyPanel.setVisible(false);
			dailyPriceSprite.setVisible(true);
			dailyPriceSprite.setScale(0.5f);
		}

		// It sits at the same spot as dailyCounter2. showDaily shows this sprite and hides that
		// counter, and showLucky does the reverse.
		curPriceSprite = new Sprite(199, 4, curPriceRegion);
		
		// endless swing of the guide arrow
		swingModifier = new LoopEntityModifier(new SequenceEntityModifier(
				new MoveByModifier(0.5f, -15, 0),
				new MoveByModifier(0.5f, 15, 0)), -1);
		arrowSprite.registerEntityModifier(swingModifier);
	}

	private void attachSprites() {
		// The attach order is the draw order. The backdrop comes first so it lies under every
		// other sprite.
		attachChild(backdrop);
		attachChild(background);
		attachChild(dailyPanel);
		attachChild(dailyPriceSprite);
		attachChild(buyButton);
		attachChild(closeButton);
		attachChild(tickButton);
		attachChild(bigCounter);
		attachChild(smallCounter);
		attachChild(nextArrow);
		attachChild(prevArrow);
		dailyPanel.attachChild(dailyCounter);
		dailyPanel.attachChild(dailyCounter2);
		dailyPanel.attachChild(curPriceSprite);
		attachChild(luckyTitle);
		attachChild(dailyTitle);
		if (GameActivity.guideArrowEnabled) {
			attachChild(arrowSprite);
		}
	}

	/**
	 * A card left from a previous instance is dropped, so show or showLucky attaches a fresh one
	 * to the new popup.
	 */
	public static void createInstance() {
		// Overwrites any previous popup. The new one starts with no lucky card attached.
		instance = new GiftBagPopup();
		if (luckyItem != null) {
			luckyItem.detachSelf();
			luckyItem = null;
		}
	}

	/**
	 * Saves the lucky card's string form before paying, so grantItem can rebuild the card from
	 * preferences if luckyItem is null by then. The payment is a fixed amount started on the UI
	 * thread. Success grants on the update thread because grantItem changes the scene graph.
	 * Failure does nothing.
	 */
	public static void recharge2() {
		GamePrefs.setLuckyCard(GameActivity.instance, luckyItem.toString());
		GameActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				Recharge.get().recharge(GameActivity.instance,
						2000, "幸运礼包", new OnRechargeListener() {

							@Override
							public void onSuccess() {
								GameActivity.instance.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										grantItem();
									}
								});
							}

							@Override
							public void onFail(String errorCode, String message) {
							}
						});
			}
		});
	}

	/**
	 * Credits the lucky coins and crystals and then picks the card. With instantGrant it is a new
	 * random card. With no luckyItem it is the card restored from preferences, and nothing is
	 * added if none was saved. Otherwise it is the displayed lucky card. After saving, it
	 * refreshes the unit list, records the spend, closes the popup and confirms with a toast.
	 */
	public static void grantItem() {
		PlayerState.addCoins(GiftBagPopup.luckyBigReward);
		PlayerState.addCrystals(GiftBagPopup.luckySmallReward);

		ArrayList<TroopCard> cards;

		if (instantGrant) {
			cards = GameActivity.instance.playerState.getOwnedCards();
			TroopCard card = TroopCard.createRandomSimple();
			cards.add(card);
		} else if (GiftBagPopup.luckyItem == null) {
			String cardStr = GamePrefs.getLuckyCard(GameActivity.instance);
			if (cardStr != null) {
				TroopCard card = TroopCard.fromString(cardStr);
				GameActivity.instance.playerState.getOwnedCards().add(card);
			}
		} else {
			cards = GameActivity.instance.playerState.getOwnedCards();
			cards.add(GiftBagPopup.luckyItem);
		}

		GameActivity.instance.playerState.saveOwned();

		// The unit list is only re-scrolled once that scene has been initialized.
		if (GameActivity.unitSelectScene != null && GameActivity.unitSelectScene.initialized) {
			GameActivity.unitSelectScene.scrollPage(0);
		}

		GameActivity.instance.addBoughtMoney(6);
		instance.close();

		// Toasts must be shown from the UI thread, and this method can run on the update thread.
		GameActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GameActivity.instance,
						"购买成功！道具已发放", Toast.LENGTH_SHORT).show();
			}
		});

		GameActivity.soundManager.playSound(1);
		GameActivity.luckyBagBought = true;

		// After a normal purchase the shown card was granted, so a fresh random card replaces it
		// for the next offer. With instantGrant the displayed card stays, since a different card
		// was granted.
		if (!instantGrant) {
			if (GiftBagPopup.luckyItem != null) {
				GiftBagPopup.luckyItem.detachSelf();
			}
			GiftBagPopup.luckyItem = TroopCard.createRandomSimple();
			GiftBagPopup.luckyItem.setPosition(160, 125);
			GiftBagPopup.luckyItem.setScale(0.8f);
			instance.attachChild(GiftBagPopup.luckyItem);
		}
	}

	/**
	 * Credits the daily rewards, adds dailyItem to the owned cards and saves them. It also feeds
	 * the guide's step 13 and marks the daily bag as bought for today.
	 */
	public static void grantDailyItem() {
		PlayerState.addCoins(GiftBagPopup.dailyBigReward);
		PlayerState.addCrystals(GiftBagPopup.dailySmallReward);

		GameActivity.instance.playerState.getOwnedCards().add(GiftBagPopup.dailyItem);
		GameActivity.instance.playerState.saveOwned();

		if (GameActivity.unitSelectScene != null) {
			GameActivity.unitSelectScene.scrollPage(0);
		}

		GameActivity.instance.addBoughtMoney(6);
		instance.close();
		Toast.makeText(GameActivity.instance,
				"购买成功！道具已发放", Toast.LENGTH_SHORT).show();
		GameActivity.soundManager.playSound(1);
		// During guide step 13 on stage 2, the daily card is selected straight away. If the chosen
		// pack is already full, its last card is deselected first to make room.
		if (GuideOverlay.getStep() == 13 && GameActivity.currentStage == 2) {
			List<TroopCard> allCards = GameActivity.instance.playerState.getChosenCards();
			if (allCards.size() == GameActivity.instance.playerState.getPackNumber()) {
				GameActivity.unitSelectScene.deselectUnit(allCards.get(allCards.size() - 1));
			}
			GameActivity.unitSelectScene.selectUnit(GiftBagPopup.dailyItem);
			refreshQuestHint();
		}
		// The granted card leaves the popup, and clearing dailyItem makes the next showDaily build
		// a new card.
		GiftBagPopup.dailyItem.detachSelf();
		GiftBagPopup.dailyItem = null;

		// Field 6 is Calendar.DAY_OF_YEAR. Clearing dailyFlag makes showDaily return early and
		// keeps prevArrow from switching to the daily bag.
		long day = Calendar.getInstance().get(6);
		GamePrefs.setLastDay(GameActivity.instance, day);
		GameActivity.dailyFlag = false;
	}

	/**
	 * Only acts during guide step 13 on stage 2, when the popup was opened over the unit select
	 * scene and the guide is enabled. The background group cycles every 30 stages, e.g. stage 2
	 * gives (1 / 30) % 4 = 0 and stage 95 gives (94 / 30) % 4 = 3. Then it starts the stage or the
	 * arena wait, depending on the layout mode.
	 */
	private static void refreshQuestHint() {
		if (GuideOverlay.getStep() == 13 && GameActivity.currentStage == 2) {
			if (instance.parentScene == GameActivity.unitSelectScene) {
				if (GameActivity.guideEnabled) {
					GameActivity.bgGroup = ((GameActivity.currentStage - 1) / 30) % 4;
					GameActivity.soundManager.restartMusic();
					if (GameContext.getLayoutMode() == GameContext.layoutModeStage) {
						GameActivity.gameScene.startNewLevel();
					} else {
						GameActivity.arenaScene.showWaiting();
					}
				}
			}
		}
	}

	/**
	 * Claims every point, so the popup receives all touches while it is attached.
	 */
	@Override
	public boolean contains(float x, float y) {
		return true;
	}

	@Override
	public boolean onAreaTouched(TouchEvent event, float x,
			float y) {
		// Routes the touch to the first button whose area holds the event position. The arrows
		// count only under the same conditions that make them visible in show. The touch is
		// always consumed.
		float touchY = event.getY();
		float touchX = event.getX();
		// Presses are swallowed. Only a release can trigger a button.
		if (!event.isActionDown()) {
			if (event.isActionUp()) {
				ComposedAnimatedSprite target = null;
				if (this.buyButton.contains(touchX, touchY)) {
					target = this.buyButton;
				} else if (closeButton.contains(touchX, touchY)) {
					target = closeButton;
				} else if (tickButton.contains(touchX, touchY)) {
					target = tickButton;
				} else if (nextArrow.contains(touchX, touchY) && GameActivity.giftArrowsEnabled
						&& !inBattle) {
					target = nextArrow;
				} else if (prevArrow.contains(touchX, touchY) && GameActivity.giftArrowsEnabled
						&& !inBattle) {
					target = prevArrow;
				} else {
					return true;
				}

				// The buttons ignore the coordinates, so passing the popup's own x and y is
				// enough.
				target.onAreaTouched(event, x, y);
			}
		}
		return true;
	}

	/**
	 * Makes the popup touchable in the scene that show assigned.
	 */
	@Override
	public void onAttached() {
		if (parentScene != null) {
			parentScene.registerTouchArea(this);
		}
	}

	@Override
	public void onDetached() {
		if (parentScene != null) {
			parentScene.unregisterTouchArea(this);
		}
	}

	/**
	 * Reads the static textures. The buy image depends on buyButtonEnabled and mode at
	 * construction time, and because regions are built once, later mode changes keep the same buy
	 * image.
	 */
	protected final void loadRegions() {
		bgRegion = PlistTextureRegionFactory.createFromAsset(giftBagTexture,
				"gift_bg_bg.png");
		priceRegion = PlistTextureRegionFactory.createFromAsset(
				GiftBagPopup.switchTexture, "gift_bg_price.png");
		priceRegion2 = PlistTextureRegionFactory.createFromAsset(
				GiftBagPopup.switchTexture, "gift_bg_price2.png");
		arrowRegion = PlistTextureRegionFactory.createFromAsset(
				GiftBagPopup.guideTexture, "arrow_h.png");

		PlistTexture buyTex = GiftBagPopup.instance.giftBagTexture;
		String[] buyPics = new String[] { "gift_bg_buy_normal.png",
				"gift_bg_buy_pressed.png" };
		if (GameActivity.buyButtonEnabled && mode != GiftMode.DAILY) {
			buyTex = GiftBagPopup.instance.switchTexture;
			buyPics = new String[] { "gift_bg_buy_normal2.png",
					"gift_bg_buy_pressed2.png" };
		}

		buyRegion = PlistTextureRegionFactory.createComposedFromAsset(buyTex,
				buyPics);
		// The same image is used for both frames, so the pressed state looks like the normal one.
		closeRegion = PlistTextureRegionFactory.createComposedFromAsset(
				giftBagTexture, "gift_bag_close.png", "gift_bag_close.png");
		tickRegion = PlistTextureRegionFactory.createComposedFromAsset(
				GiftBagPopup.switchTexture, "gift_bag_tick.png",
				"gift_bag_tick.png");

		luckyTitleRegion = PlistTextureRegionFactory.createFromAsset(
				GiftBagPopup.switchTexture, "gift_bag_title_lucky.png");
		dailyTitleRegion = PlistTextureRegionFactory.createFromAsset(
				GiftBagPopup.switchTexture, "gift_bag_title_daily.png");

		nextRegion = PlistTextureRegionFactory.createComposedFromAsset(
				GiftBagPopup.switchTexture, "gift_bag_doublearrow.png",
				"gift_bag_doublearrow.png");
		prevRegion = PlistTextureRegionFactory.createComposedFromAsset(
				GiftBagPopup.switchTexture, "gift_bag_doublearrow.png",
				"gift_bag_doublearrow.png");
		
		curPriceRegion = PlistTextureRegionFactory.createFromAsset(GiftBagPopup.switchTexture, "gift_bag_daily_curprice.png");
	}

	/**
	 * These reward amounts are both displayed by showLucky or showDaily and credited by the
	 * matching grant method.
	 */
	public static int luckySmallReward = 200;
	public static int luckyBigReward = 2000;

	public static int dailySmallReward = 10;
	public static int dailyBigReward = 200;

	private static boolean instantGrant;

	/**
	 * Renders the lucky bag: it creates the card if needed and hides the daily card. It also sets
	 * the lucky counters and restores the counter layout that showDaily shifts, e.g. bigCounter at
	 * x 330 instead of 350.
	 */
	public void showLucky() {
		mode = GiftMode.LUCKY;
		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);

		if (GiftBagPopup.luckyItem == null) {
			GiftBagPopup.luckyItem = TroopCard.createRandomSimple();
			GiftBagPopup.luckyItem.setPosition(160, 125);
			GiftBagPopup.luckyItem.setScale(0.8f);
			instance.attachChild(GiftBagPopup.luckyItem);
		}

		luckyItem.setVisible(true);
		if (dailyItem != null) {
			dailyItem.setVisible(false);
		}
		luckyTitle.setVisible(true);
		dailyTitle.setVisible(false);
		smallCounter.setNumber(luckySmallReward);
		bigCounter.setNumber(luckyBigReward);
		dailyCounter.setNumber(40);
		dailyCounter2.setNumber(20);

		smallCounter.setSpacing(18);
		bigCounter.setSpacing(18);
		dailyCounter.setPosition(55, 4);
		bigCounter.setPosition(325 + 5, 269);
		curPriceSprite.setVisible(false);
		dailyCounter2.setVisible(true);

		if (GameActivity.altPriceMode) {
			dailyPanel.setScale(0.5f);
			dailyPanel.setColor(0.6f, 0.6f, 0.6f);
			dailyPanel.setVisible(false);
			dailyPriceSprite.setVisible(true);
			dailyPriceSprite.setScale(0.5f);
		}

		// Shrinks and greys the close button. Only showDaily restores its color, and its scale
		// stays at 0.5.
		if (GameActivity.dimCloseButton) {
			closeButton.setScale(0.5f);
			closeButton.setColor(0.6f, 0.6f, 0.6f);
		}
	}

	/**
	 * Does nothing unless the daily bag is on offer, so mode and the display stay as they were.
	 */
	public void showDaily() {
		if (!GameActivity.dailyFlag) {
			return;
		}

		mode = GiftMode.DAILY;
		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);

		if (GiftBagPopup.dailyItem == null) {
			// A basic card of type 0 to 15, both ends included. It is kept until grantDailyItem
			// clears it.
			dailyItem = TroopCard.createBasic(MathUtils.random(0, 15));
			dailyItem.setPosition(160, 125);
			dailyItem.setScale(0.8f);
			instance.attachChild(dailyItem);
		}

		if (luckyItem != null) {
			luckyItem.setVisible(false);
		}
		dailyItem.setVisible(true);

		luckyTitle.setVisible(false);
		dailyTitle.setVisible(true);

		smallCounter.setNumber(dailySmallReward);
		bigCounter.setNumber(dailyBigReward);
		dailyCounter.setNumber(1);
		dailyCounter2.setNumber(1);

		bigCounter.setPosition(345 + 5, 269);
		dailyCounter.setPosition(65, 4);
		curPriceSprite.setVisible(true);
		dailyCounter2.setVisible(false);

		// mode was just set to DAILY, so this block always runs and undoes the grey, half-scale
		// price styling of the lucky view.
		if (mode == GiftMode.DAILY) {
			dailyPanel.setScale(1f);
			dailyPanel.setColor(1f, 1f, 1f);
			closeButton.setColor(1f, 1f, 1f);
			dailyPanel.setVisible(true);
			dailyPriceSprite.setVisible(false);
			dailyPriceSprite.setScale(1f);
		}
	}
}
