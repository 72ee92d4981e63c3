/*
 * Runs the pre-battle screen where the player moves troop cards from a paged grid of owned cards
 * into up to six slots, buys more slots with coins, and starts either a stage or an arena match.
 * createTextures builds the atlases, and createRegions cuts regions from them. createButtons then
 * runs createScene and layoutButtons, which build every entity from those regions, so these steps
 * must run in that order. Each showScene goes through refreshScene, which rebuilds the grid
 * (scrollPage), the slot locks and the chosen-card row. The grid list holds copies of owned cards
 * plus placeholders, and the player's chosen list holds further copies. A list card is marked as
 * chosen by a pooled dimmer rectangle set as its bottom overlay.
 */
package com.xy.kom.scene;

import android.graphics.Color;
import android.view.KeyEvent;

import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;
import com.xy.infinitewar.ModifierHelper;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.match.Pool;
import com.xy.kom.unit.PlaceholderCard;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class UnitSelectScene extends GameScene implements Scene.IOnSceneTouchListener {
	/**
	 * Click task of the left ring button; it opens the evolve scene.
	 */
	public static final Runnable leftButtonTask = new Runnable() {
		public void run() {
			GameContext.getActivity().evolveScene.showScene();
		}
	};

	/**
	 * Click task of the bottom ring button; it opens the shop scene.
	 */
	public static final Runnable bottomButtonTask = new Runnable() {
		public void run() {
			GameContext.getActivity().shopScene.showScene();
		}
	};

	/**
	 * Click task of the top ring button; it opens the upgrade scene.
	 */
	public static final Runnable topButtonTask = new Runnable() {
		public void run() {
			GameContext.getActivity().upgradeScene.showScene();
		}
	};

	/**
	 * Static, so the automatic gift popup in onSceneEnter is scheduled at most once while the
	 * class stays loaded, not once per visit.
	 */
	public static boolean introShown;
	protected PlistTexture texture;
	protected SelfDetachingLayer contentLayer;

	private BitmapTextureAtlas fontTexture;
	private Font font;

	private ComposedAnimatedButton giftBagButton;
	private ResourceBar resourceBar;
	private SelfDetachingLayer rootLayer;
	private int pageIndex = 0;
	/**
	 * Grid contents: copies of owned cards, padded with placeholder cards to a multiple of 8 so
	 * every page has 8 cells in 4 columns and 2 rows.
	 */
	private List<TroopCard> units = new ArrayList<TroopCard>();

	private Runnable startBattleTask = new Runnable() {
		public void run() {
			// Picks one of 4 background groups, changing every 30 stages: stage 31 gives 30/30%4 =
			// 1, and stage 121 gives 4%4 = 0, so the groups repeat.
			GameActivity.bgGroup = (GameActivity.currentStage - 1) / 30 % 4;
			GameActivity.soundManager.stopMusic();
			if (GameContext.getLayoutMode() == GameContext.layoutModeStage) {
				GameActivity.gameScene.startNewLevel();
			} else {
				// Both ways in from the HUD (enough energy, or energy bought) lead here: the match takes its cost.
				PlayerState.spendBaseStamina();
				GameActivity.arenaScene.showWaiting();
			}
		}
	};

	/**
	 * Used as the start button's task while no troop is chosen; it fades the hint in over 0.2 s,
	 * holds it for 1.5 s and fades it out over 0.8 s. The modifier is built once and reset on
	 * later taps.
	 */
	private Runnable showTipsTask = new Runnable() {
		public void run() {
			if (tipsFade == null) {
				tipsFade = new SequenceEntityModifier(
						new AlphaModifier(0.2F, 0.0F, 1F), new AlphaModifier(
								1.5F, 1.0F, 1.0F), new AlphaModifier(
								0.8F, 1.0F, 0.0F));
			} else {
				tipsFade.reset();
			}
			tipsSprite.registerEntityModifier(tipsFade);
		}
	};

	private PlistComposedTextureRegion slotRegion;

	private PlistTextureRegion bottomFrameRegion;
	private PlistComposedTextureRegion topButtonRegion;
	private PlistComposedTextureRegion startButtonRegion;
	private PlistTextureRegion evolveRegion;
	private PlistTextureRegion marketRegion;
	private PlistTextureRegion upgradeRegion;
	private ComposedAnimatedButton[] slotButtons;

	private ComposedAnimatedButton topButton;
	private ComposedAnimatedButton leftButton;
	private ComposedAnimatedButton bottomButton;
	private ComposedAnimatedButton startButton;
	private ComposedAnimatedButton nextPageButton;
	private ComposedAnimatedButton prevPageButton;
	private SelfDetachingLayer unitListArea;
	private Sprite bottomFrame;
	private Sprite circleSprite;
	private Sprite upgradeLabel;
	private Sprite marketLabel;
	private Sprite evolveLabel;
	private Sprite selectTroopsLabel;
	private Sprite tipsSprite;
	private Sprite pulseHint;
	private Sprite unlockOverlay;
	public LoopEntityModifier pulseLoop;
	private NumberDisplay stageNumberLabel;
	private PlistComposedTextureRegion arrowRegion;

	private PlistTextureRegion tipsRegion;
	private PlistTextureRegion circleRegion;

	private PlistComposedTextureRegion leftButtonRegion;
	private PlistComposedTextureRegion bottomButtonRegion;

	private ComposedAnimatedButton videoButton;

	private SequenceEntityModifier tipsFade;
	private Sprite stageTitleSprite;
	private BitmapTextureAtlas mainTexture;
	private PlistTextureRegion selectTroopsRegion;
	private PlistTextureRegion unlockRegion;
	private Rectangle popupPanel;
	private Sprite popupSprite;
	private TextureRegion mainRegion;
	private ChangeableText speedText;
	private Sprite videoIcon;

	/**
	 * True while the slot-unlock dialog is open; the back key checks it to close that dialog
	 * first.
	 */
	public boolean confirmPending = false;

	/**
	 * Touch areas are tested front to back, with binding on, so the topmost registered area keeps
	 * a touch once it has taken it.
	 */
	public UnitSelectScene(GameActivity activity) {
		super(activity);
		setOnAreaTouchTraversalFrontToBack();
		setTouchAreaBindingEnabled(true);
		setOnSceneTouchListenerBindingEnabled(true);
	}

	/**
	 * Detaches and unregisters the popup sprite and panel if they exist; both are null-checked
	 * because either may never have been created.
	 */
	private void closePopups() {
		if (popupSprite != null) {
			popupSprite.detachSelf();
			unregisterTouchArea(popupSprite);
		}
		if (popupPanel != null) {
			popupPanel.detachSelf();
			unregisterTouchArea(popupPanel);
		}
	}

	/**
	 * Result handler of the slot-unlock dialog; choice 0 means buy, and any other choice just
	 * clears confirmPending and returns true.
	 */
	private UnitSelectDialog.Callback confirmListener = new UnitSelectDialog.Callback() {

		@Override
		public boolean onChoice(int value) {
			if (value == 0) {
				// The cost is charged as a negative coin change, and the slot unlocks only if that
				// change succeeds. If it fails, the dialog closes, the player is routed elsewhere
				// and false is returned.
				if (PlayerState.addCoins(-GameContext.getPlayerState().getPackCost())) {
					// Raises the pack number first, so the redraw that follows unlocks the newly
					// bought slot.
					GameContext.getPlayerState().advancePack();
					GameContext.getActivity().unitSelectScene.updateSlotLocks();
				} else {
					confirmPending = false;
					UnitSelectDialog.close();
					if (GameActivity.useExternalPayment) {
						activity.coinShopScene.showRechargeDialog(1);
					} else {
						GameContext.getActivity().coinShopScene.showScene();
					}
					return false;
				}
			}
			confirmPending = false;
			return true;
		}

	};

	/**
	 * Builds the ring buttons, the start button, the paging arrows and the gift button;
	 * circleSprite must already exist because the ring is measured from it.
	 */
	private void layoutButtons() {
		// the three buttons sit on a ring around the centre of the circle sprite
		float hubRadius = circleSprite.getWidth() / 2;
		float hubCenterX = circleSprite.getX() + circleSprite.getWidth() / 2;
		float hubCenterY = circleSprite.getY() + circleSprite.getHeight() / 2;
		// Top button centre is offset by (r·√3/2, r/2) from the hub, a point at 30° on the circle;
		// with r = 100 that is (86.6, 50).
		topButton = new ComposedAnimatedButton(
				hubCenterX + (float) (Math.sqrt(3) / 2 * hubRadius)
						- topButtonRegion.getTileWidth() / 2,
				hubCenterY + hubRadius / 2 - topButtonRegion.getTileHeight()
						/ 2, topButtonRegion, topButtonTask);
		// Left button mirrors the top one across the vertical axis and shares its y.
		leftButton = new ComposedAnimatedButton(
				hubCenterX - (float) (Math.sqrt(3) / 2 * hubRadius)
						- leftButtonRegion.getTileWidth() / 2,
				topButton.getY(), leftButtonRegion, leftButtonTask);
		// Bottom button is centred on the hub's x and offset by √3·r/2.5 in y, about 0.69·r, so
		// with r = 100 it sits 69.3 from the centre.
		bottomButton = new ComposedAnimatedButton(hubCenterX
				- bottomButtonRegion.getTileWidth() / 2, hubCenterY
				- (float) (Math.sqrt(3) * hubRadius / 2.5)
				- bottomButtonRegion.getTileHeight() / 2, bottomButtonRegion,
				bottomButtonTask);
		topButton.setScaleY(GameContext.getZoom());
		leftButton.setScaleY(GameContext.getZoom());
		bottomButton.setScaleY(GameContext.getZoom());
		// Fixed position; its click task and tile are swapped by refreshTroopSlots depending on
		// whether any troop is chosen.
		startButton = new ComposedAnimatedButton(696, 401, startButtonRegion,
				startBattleTask);
		prevPageButton = new ComposedAnimatedButton(15, 205, arrowRegion,
				new Runnable() {

					public void run() {
						scrollPage(-1);
					}
				}) {
			// Widens the arrow's hit box by 10 pixels on every side, so a tap just beside the
			// small arrow still turns the page.
			@Override
			public boolean contains(float pX, float pY) {
				return pX > this.getX() - 10 && pX < this.getX() + this.getWidth() + 10 && pY > this.getY() - 10 && pY < this.getY() + this.getHeight() + 10;
			}
		};
		prevPageButton.setFlippedHorizontal(true);
		// Same y as the left arrow, and its own copy of the arrow region rather than the left
		// arrow's instance.
		nextPageButton = new ComposedAnimatedButton(475, prevPageButton.getY(), arrowRegion.deepCopy(), new Runnable() {

			public void run() {
				scrollPage(1);
			}
		}) {
			@Override
			public boolean contains(float pX, float pY) {
				return pX > this.getX() - 10 && pX < this.getX() + this.getWidth() + 10 && pY > this.getY() - 10 && pY < this.getY() + this.getHeight() + 10;
			}
		};
		PlistComposedTextureRegion giftBagBtnRegion = PlistTextureRegionFactory.createComposedFromAsset(GiftBagPopup.giftBagTexture, "gift_bag_btn_1_normal.png", "gift_bag_btn_1_pressed.png");
		giftBagButton = new ComposedAnimatedButton(260, 10, giftBagBtnRegion, new Runnable() {
			@Override
			public void run() {
				GiftBagPopup.GiftMode type = GiftBagPopup.GiftMode.LUCKY;
				// The default is LUCKY. DAILY is used only when both daily flags are set. When
				// daily is not available and useAltGiftPopup is set, the second popup opens
				// instead.
				if (GameActivity.dailyAvailable) {
					if (GameActivity.dailyFlag) {
						type = GiftBagPopup.GiftMode.DAILY;
					}
				} else if (GameActivity.useAltGiftPopup) {
					GiftBagPopup2.show(UnitSelectScene.this, null);
					return;
				}
				GiftBagPopup.mode = type;
				GiftBagPopup.show(UnitSelectScene.this, null);
			}
		});
		giftBagButton.setScale(0.8F);

	}

	/**
	 * Lays the chosen cards over the slot row and sets the start button's state to match their
	 * count.
	 */
	private void refreshTroopSlots() {
		List<TroopCard> activeTroop = activity.playerState.getChosenCards();
		for (int i = 0; i < activeTroop.size(); i++) {
			TroopCard troop = activeTroop.get(i);
			// Same x formula as the slot buttons (238 + 75·i), so chosen card i covers slot i.
			troop.setPosition(238 + 75 * i, 399);
			troop.setCompact(true);
			troop.setScale(0.84F);
			// Detached before being attached, so a card that is already on a layer can be moved to
			// contentLayer.
			troop.detachSelf();
			troop.reset();
			this.contentLayer.attachChild(troop);
		}
		// With at least one troop, the start button shows tile 0 and starts the battle; with none,
		// it shows tile 1 and only flashes the hint.
		if (activeTroop.size() > 0) {
			startButton.setEnableAnimated(true);
			startButton.setCurrentTileIndex(0);
			startButton.setClickTask(startBattleTask);
			// The guide advances to step 2 only when exactly three troops are chosen.
			if (activeTroop.size() == 3) {
				GuideOverlay.showStep(2);
			}
		} else {
			startButton.setEnableAnimated(false);
			startButton.setClickTask(showTipsTask);
			startButton.setCurrentTileIndex(1);
		}

	}

	/**
	 * Slots below the pack number are open (one frame, tile 0), and the rest show the lock tile.
	 * The single unlock sprite is detached first and then attached only to the first locked slot,
	 * since after that it has a parent. With pack number 3, slots 0–2 are open and slot 3 carries
	 * the overlay; with all 6 open, the overlay stays detached.
	 */
	public void updateSlotLocks() {
		this.unlockOverlay.detachSelf();
		for (int i = 0; i < slotButtons.length; i++) {
			if (i < this.activity.playerState.getPackNumber()) {
				slotButtons[i].setFrameCount(1);
				slotButtons[i].setCurrentTileIndex(0);
			} else {
				slotButtons[i].setFrameCount(2);
				if (!unlockOverlay.hasParent()) {
					slotButtons[i].attachChild(unlockOverlay);
				}
				slotButtons[i].setCurrentTileIndex(1);
			}
		}
	}

	private void createScene() {
		this.rootLayer = new SelfDetachingLayer(0, 0);
		contentLayer = new SelfDetachingLayer(0, 0);
		this.selectTroopsLabel = new Sprite(60, 20, selectTroopsRegion);
		this.resourceBar = new ResourceBar(this, 2);
		this.slotButtons = new ComposedAnimatedButton[6];
		speedText = new ChangeableText(0, 422, this.font, "", 20);
		for (int i = 0; i < slotButtons.length; i++) {
			final int slotIndex = i;
			// Each slot gets its own copy of the slot region; slotIndex is captured as a final
			// copy of i for use in the click task.
			slotButtons[i] = new ComposedAnimatedButton(238 + 75 * i, 399, slotRegion.deepCopy(), new Runnable() {
				public void run() {
					// Tile 0 is an open slot, and tapping it removes the troop sitting there, if
					// any.
					if (slotButtons[slotIndex].getCurrentTileIndex() == 0) {
						List<TroopCard> troop = activity.playerState.getChosenCards();
						if (slotIndex < troop.size() && troop.get(slotIndex) != null) {
							deselectUnit(troop.get(slotIndex));
						}
					} else {
						// Among locked slots, only the next one to buy (index equal to the pack
						// number) opens the purchase dialog.
						if (slotIndex == UnitSelectScene.this.activity.playerState.getPackNumber()) {
							confirmPending = true;
							UnitSelectDialog.show(UnitSelectScene.this, 0, null, confirmListener);
						}

					}
				}
			});
			slotButtons[i].setEnableAnimated(false);

		}
		bottomFrame = new Sprite(0, 377, bottomFrameRegion);
		// Card grid layer at (35, 80). It turns a horizontal swipe into one page turn per gesture
		// and a tap into a card selection.
		unitListArea = new SelfDetachingLayer(35, 80) {
			float touchY;
			float touchX;
			float downX;
			float downY;
			float startX;

			int scrollDirection = 0; // 使用scrollDirection+startX记录是否在同一个方向上翻页过
			// Hit rectangle of 430×300 at the layer's position; contains uses it because the layer
			// itself has no size.
			Rectangle bounds = new Rectangle(this.getX(), this.getY(), 430, 300);

			@Override
			public boolean contains(float pX, float pY) {
				return bounds.contains(pX, pY);
			}

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				touchY = pSceneTouchEvent.getY();
				touchX = pSceneTouchEvent.getX();
				// On press, the drag origin and the press point are recorded, and the page-turn
				// flag is cleared for the new gesture.
				if (pSceneTouchEvent.isActionDown()) {
					startX = touchX;
					downX = touchX;
					downY = touchY;
					this.scrollDirection = 0;
					return true;
				} else if (pSceneTouchEvent.isActionMove()) {
					if (this.contains(touchX, touchY)) {
						// After a turn in this gesture, or while total travel since the origin is
						// 50 pixels or less, the move is absorbed without updating the origin.
						if (this.scrollDirection != 0 || !(Math.abs(touchX - startX) > 50)) {
							return true;
						}
						// Dragging left makes startX − touchX positive, so the result is +1 (next
						// page); dragging right gives −1.
						scrollDirection = (int) Math.signum((startX - touchX));
						scrollPage(scrollDirection);
					}
					// The origin follows the finger after a turn or after moving outside the
					// bounds.
					startX = touchX;
					return true;
				} else if (pSceneTouchEvent.isActionUp()) {
					// A release counts as a tap only if no page turned; the card must contain both
					// the press point and the release point.
					if (this.scrollDirection == 0) {
						// Scans only the current page: from pageIndex·8 up to the smaller of
						// units.size() and (pageIndex+1)·8.
						for (int i = pageIndex * 8; i < (units.size() < (pageIndex + 1) * 8 ? units.size()
								: (pageIndex + 1) * 8); i++) {
							TroopCard troop = units.get(i);
							if (troop.contains(downX, downY) && troop.contains(touchX, touchY)) { // 不是拖动事件
								selectUnit(troop);
								break;
							}
						}
						// During guide step 1, the pointer moves over the first card on this page
						// that is not yet chosen.
						if (GuideOverlay.getStep() == 1) {
							List<TroopCard> activeTroop = activity.playerState.getChosenCards();
							for (int i = pageIndex * 8; i < (units.size() < (pageIndex + 1) * 8 ? units.size()
									: (pageIndex + 1) * 8); i++) {
								TroopCard troop = units.get(i);
								if (!activeTroop.contains(troop)) {
									// Centres the pointer horizontally on the card's width at the
									// 0.61 grid scale, keeping the pointer's current y.
									GuideOverlay.instance.pointerSprite.setPosition(this.getX() + troop.getX() + (troop.getWidth() * 0.61F - GuideOverlay.instance.pointerSprite.getWidth()) / 2, GuideOverlay.instance.pointerSprite.getY());
									break;
								}
							}
						}
					}
					this.scrollDirection = 0;
					return true;
				}
				return true;
			}
		};
		circleSprite = new Sprite(545, 150, circleRegion);
		this.stageTitleSprite = new Sprite(4, 393, GameTextures.stageTitle);

		this.stageNumberLabel = new NumberDisplay(5, 425,
				GameTextures.stageNumbers, 4, true);
		layoutButtons();
		upgradeLabel = new Sprite(topButton.getX()
				+ (topButton.getWidth() - upgradeRegion.getWidth()) / 2,
				topButton.getY() + topButton.getHeight() + 2, upgradeRegion);
		marketLabel = new Sprite(bottomButton.getX()
				+ (bottomButton.getWidth() - marketRegion.getWidth()) / 2 - 2,
				bottomButton.getY() - 5 - marketRegion.getHeight(),
				marketRegion);
		evolveLabel = new Sprite(leftButton.getX()
				+ (leftButton.getWidth() - evolveRegion.getWidth()) / 2,
				leftButton.getY() + leftButton.getHeight() + 2, evolveRegion);
		tipsSprite = new Sprite(260, 420, tipsRegion);
		this.pulseHint = new Sprite(bottomButton.getX() + 65,
				bottomButton.getY(), GameTextures.newLabel);
		this.pulseHint.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_DST_ALPHA);
		// Position is relative to its parent slot: centred horizontally and 5 pixels above the
		// slot tile's bottom edge.
		this.unlockOverlay = new Sprite((slotRegion.getTileWidth() - unlockRegion.getWidth()) / 2, slotRegion.getTileHeight() - unlockRegion.getHeight() - 5, unlockRegion);

		// 新提示闪烁效果
		// Pulsing effect for "NEW"
		pulseLoop = new LoopEntityModifier(
				new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0.3f, 1),
						new AlphaModifier(0.3f, 1, 1),
						new AlphaModifier(0.5f, 1, 0.3f)
				));
		// Reward-video button; tapping it runs videoTask. Its looping wobble lasts 1 s per cycle:
		// scale to 0.9 with +5°, back, then −5°, back.
		videoButton = new ComposedAnimatedButton(465, 70, GameTextures.freeCoinFrames, videoTask);

		// Create flicker effect modifiers for the free coin button
		ParallelEntityModifier tiltRight = new ParallelEntityModifier(
				new ScaleModifier(0.25f, 1, 0.9f),
				new RotationByModifier(0.25f, 5)
		);

		ParallelEntityModifier tiltBackFromRight = new ParallelEntityModifier(
				new ScaleModifier(0.25f, 0.9f, 1),
				new RotationByModifier(0.25f, -5)
		);

		ParallelEntityModifier tiltLeft = new ParallelEntityModifier(
				new ScaleModifier(0.25f, 1, 0.9f),
				new RotationByModifier(0.25f, -5)
		);

		ParallelEntityModifier tiltBackFromLeft = new ParallelEntityModifier(
				new ScaleModifier(0.25f, 0.9f, 1),
				new RotationByModifier(0.25f, 5)
		);

		SequenceEntityModifier flickerSequence = new SequenceEntityModifier(tiltRight, tiltBackFromRight, tiltLeft, tiltBackFromLeft);
		videoButton.registerEntityModifier(new LoopEntityModifier(flickerSequence));

		videoIcon = new Sprite(550, 80, GameTextures.freeCoinVideo.deepCopy());
		videoIcon.setVisible(false);
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		// On a press while no popup panel is attached and the guide is visible at step 13, the
		// guide is hidden. After the 1000 delay, the gift popup opens if the guide has then
		// finished.
		if (pSceneTouchEvent.isActionDown() && (this.popupPanel == null || !popupPanel.hasParent()) && !GuideOverlay.isHidden() && GuideOverlay.getStep() == 13) {
			GuideOverlay.hide();
			ModifierHelper.runAfterDelay(this, new Runnable() {

				@Override
				public void run() {
					if (GuideOverlay.isFinished()) {
						if (!GameActivity.useAltGiftPopup) {
							if (GameActivity.dailyAvailable && GameActivity.dailyFlag) {
								GiftBagPopup.mode = GiftBagPopup.GiftMode.DAILY;
							} else {
								GiftBagPopup.mode = GiftBagPopup.GiftMode.LUCKY;
							}
							GiftBagPopup.show(UnitSelectScene.this, null);
						} else {
							GiftBagPopup2.show(UnitSelectScene.this, null);
						}
					}
				}
			}, 1000);
		}
		// The press is still passed on, so hiding the guide does not consume the touch.
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}

	@Override
	public boolean canEnter(GameScene prevScene) {
		// When the guide can show here, its textures join this scene's list. Steps 11–12 are moved
		// to 13, and at step 13 on stage 6, entry is refused in favour of the HUD scene.
		if (GuideOverlay.canShow(this)) {
			this.textures.add(GameTextures.loadGuideTextures());
			if (GuideOverlay.getStep() >= 11 && GuideOverlay.getStep() < 13) {
				GuideOverlay.setStep(12);
				GuideOverlay.showStep(13);
			}
			if (GuideOverlay.getStep() == 13) {
				if (GameActivity.currentStage == 6) {
					GameActivity.hudScene.showScene();
					return false;
				}
			}
		} else if (GameTextures.loadGuideTextures() != null) {
			this.textures.remove(GameTextures.loadGuideTextures());
		}
		return super.canEnter(prevScene);
	}

	/**
	 * Saves the chosen troops and unloads the 512×512 atlas when the scene is left.
	 */
	@Override
	public void onSceneLeave(GameScene nextScene) {
		if (GameContext.getPlayerState() != null) {
			GameContext.getPlayerState().saveChosen();
		}
		if (this.mainTexture != null && mainTexture.isLoadedToHardware()) {
			GameContext.unloadTextures(mainTexture);
		}
		super.onSceneLeave(nextScene);
	}

	@Override
	public void onSceneEnter(GameScene previousScene) {
		// Any step below 1 is set to 0.
		if (GuideOverlay.getStep() < 1
				&& GuideOverlay.getStep() < 13) {
			GuideOverlay.setStep(0);
		}
		// From stage 3 on, after the guide has finished, the gift popup is scheduled once (see
		// introShown).
		if (GameActivity.currentStage >= 3 && !introShown && GuideOverlay.isFinished()) {
			ModifierHelper.runAfterDelay(this, new Runnable() {

				@Override
				public void run() {
					if (!GameActivity.useAltGiftPopup) {
						if (GameActivity.dailyAvailable && GameActivity.dailyFlag) {
							GiftBagPopup.mode = GiftBagPopup.GiftMode.DAILY;
						} else {
							GiftBagPopup.mode = GiftBagPopup.GiftMode.LUCKY;
						}
						GiftBagPopup.show(UnitSelectScene.this, null);
					} else {
						GiftBagPopup2.show(UnitSelectScene.this, null);
					}
				}
			}, 1000);
			introShown = true;
		}
	}

	/**
	 * Rebuilds the grid from the owned cards, then moves the page by direction (−1, 0 or +1),
	 * clamped to the valid pages. scrollPage(0) redraws the current page.
	 */
	public void scrollPage(int direction) {
		// 先把之前的删除
		this.unitListArea.detachChildren();
		List<TroopCard> fightingUnits = this.activity.playerState.getOwnedCards();
		// 将新获得的单位添加
		for (int i = 0; i < fightingUnits.size(); i++) {
			TroopCard newUnit = fightingUnits.get(i);
			// contains compares with equals, so an owned card is skipped when an equal copy is
			// already listed.
			if (!units.contains(newUnit)) {
				TroopCard copy = newUnit.copy();
				copy.setCompact(false);
				copy.setScale(0.61f);
				units.add(copy);
			}
		}
		// 将过期的单位删除
		for (int i = units.size() - 1; i >= 0; i--) {
			Entity recycled;
			Pool targetPool;
			// Every placeholder is removed and returned to its pool; padding is rebuilt below
			// after sorting.
			if (units.get(i) instanceof PlaceholderCard) {
				PlaceholderCard placeholder = (PlaceholderCard) units.remove(i);
				recycled = placeholder;
				placeholder.detachSelf();
				targetPool = PlaceholderCard.plainPool;
			} else {
				// Cards still owned stay. Dropped cards are detached, and their dimmer overlay, if
				// any, goes back to the dimmer pool.
				if (fightingUnits.contains(units.get(i))) {
					continue;
				}
				TroopCard oldUnit = units.remove(i);
				oldUnit.detachSelf();
				oldUnit.detachChildren();
				if (oldUnit.getBottomOverlay() == null) {
					continue;
				}
				targetPool = GameTextures.dimmerPool;
				recycled = oldUnit.getBottomOverlay();
			}
			targetPool.put(recycled);
		}

		PlayerState.sortCards(units, 4);
		// Pads to a multiple of 8: 13 cards get 3 placeholders, making 16.
		while (units.size() % 8 != 0) {
			PlaceholderCard placeHolder = PlaceholderCard.obtainRecycled();
			placeHolder.setScale(0.61f);
			placeHolder.setType(0);
			units.add(placeHolder);
		}

		// 16 entries give 15/8 = 1, so pages 0 and 1; an empty list gives −1/8, which Java
		// truncates to 0.
		int totalPage = (units.size() - 1) / 8;
		if (totalPage < 0) {
			totalPage = 0;
		}

		this.pageIndex += direction;
		if (this.pageIndex < 0) {
			this.pageIndex = 0;
		}
		if (this.pageIndex > totalPage) {
			this.pageIndex = totalPage;
		}
		// 放上本页装备
		for (int i = pageIndex * 8; i < (units.size() < (pageIndex + 1) * 8 ? units.size()
				: (pageIndex + 1) * 8); i++) {
			int position = i - pageIndex * 8;
			TroopCard troop = units.get(i);
			// Column is position%4 and row is position/4: position 5 lands at (23 + 100, 5 + 150)
			// = (123, 155).
			troop.setPosition(23 + position % 4 * 100, 5 + position / 4 * 150);
			this.unitListArea.attachChild(troop);
			attachUnitIcon(troop);
		}
		// Arrows are hidden at the ends, so with one page both are hidden.
		if (this.pageIndex == 0) {
			this.prevPageButton.setVisible(false);
		} else {
			this.prevPageButton.setVisible(true);
		}

		if (this.pageIndex == totalPage) {
			this.nextPageButton.setVisible(false);
		} else {
			this.nextPageButton.setVisible(true);
		}
	}

	/**
	 * Gives a grid card that is in the chosen list, but has no overlay yet, a pooled dimmer
	 * rectangle inset 5 pixels on each side of its scaled size.
	 */
	private void attachUnitIcon(TroopCard card) {
		List<TroopCard> activeTroop = activity.playerState.getChosenCards();
		if (card.getBottomOverlay() == null && activeTroop.contains(card)) {
			Rectangle sprite = GameTextures.dimmerPool.get();
			card.setBottomOverlay(sprite);
			sprite.setPosition(5, 5);
			sprite.setSize(card.getWidthScaled() - 10,
					card.getHeightScaled() - 10);
			card.rebuildLayout();
		}
	}

	/**
	 * Task of the reward-video button; it asks for a coin reward ad.
	 */
	private final Runnable videoTask = new Runnable() {

		@Override
		public void run() {
			GameActivity.showRewardAd(GameActivity.rewardTypeCoins);
		}
	};

	/**
	 * Called with a grid card on tap. The dimmer is added and a copy goes into the chosen list,
	 * both only while the chosen count is below the pack number. A full pack ignores the tap.
	 */
	void selectUnit(TroopCard card) {
		List<TroopCard> activeTroop = activity.playerState.getChosenCards();
		if (card.getBottomOverlay() == null && activeTroop.size() < activity.playerState.getPackNumber()) {
			Rectangle sprite = GameTextures.dimmerPool.get();
			card.setBottomOverlay(sprite);
			sprite.setPosition(5, 5);
			sprite.setSize(card.getWidthScaled() - 10,
					card.getHeightScaled() - 10);
			card.rebuildLayout();
		}

		if (!activeTroop.contains(card) && activeTroop.size() < activity.playerState.getPackNumber()) {
			GameActivity.soundManager.stopSounds();
			GameActivity.soundManager.playSound(11);
			activeTroop.add(card.copy());
			this.refreshTroopSlots();
			attachUnitIcon(card);
		}
	}

	/**
	 * Runs on the update thread, as AndEngine requires for detaching entities. The card is found
	 * in both lists through indexOf, which uses equals, so the grid card and the chosen copy are
	 * each matched.
	 */
	public void deselectUnit(final TroopCard unit) {
		activity.runOnUpdateThread(new Runnable() {

			public void run() {
				if (unit == null || units.indexOf(unit) < 0)
					return;
				List<TroopCard> activeTroop = activity.playerState.getChosenCards();
				if (!activeTroop.contains(unit)) {
					return;
				}
				GameActivity.soundManager.stopSounds();
				GameActivity.soundManager.playSound(11);
				TroopCard chosenCard = activeTroop.get(activeTroop.indexOf(unit));
				TroopCard listCard = units.get(units.indexOf(unit));
				listCard.detachChildren();
				// The list card's overlay goes back to the dimmer pool before the reference is
				// cleared, so rectangles are reused, not dropped.
				if (listCard.getBottomOverlay() != null) {
					GameTextures.dimmerPool.put(listCard.getBottomOverlay());
				}
				listCard.setBottomOverlay(null);
				listCard.rebuildLayout();
				chosenCard.detachSelf();
				activeTroop.remove(chosenCard);
				refreshTroopSlots();
			}
		});
	}

	/**
	 * Back closes the topmost layer in this order: gift popup, second gift popup, unlock dialog,
	 * popup sprite; otherwise it returns to the HUD. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Runnable endTask = null;
			if (GiftBagPopup.showing) {
				endTask = new Runnable() {
					public void run() {
						GiftBagPopup.close();
					}
				};
			} else if (GiftBagPopup2.isShowing) {
				endTask = new Runnable() {
					public void run() {
						GiftBagPopup2.close();
					}
				};
			} else if (confirmPending) {
				endTask = new Runnable() {
					public void run() {
						confirmPending = false;
						UnitSelectDialog.close();
					}
				};
			} else if (popupSprite != null && popupSprite.hasParent()) {
				endTask = new Runnable() {

					@Override
					public void run() {
						closePopups();
					}
				};
			} else {
				endTask = new Runnable() {
					public void run() {
						GameActivity.hudScene.showScene();
					}
				};
			}
			// The chosen action runs on the update thread because it detaches entities.
			activity.runOnUpdateThread(endTask);
			return true;
		}
		return false;
	}

	/**
	 * Attachment order sets draw order. contentLayer comes after the slot buttons so chosen cards
	 * cover their slots. The video button and icon go on the scene itself, above rootLayer.
	 */
	@Override
	protected void attachSprites() {
		this.attachChild(rootLayer);
		rootLayer.attachChild(resourceBar);
		rootLayer.attachChild(unitListArea);
		rootLayer.attachChild(selectTroopsLabel);
		rootLayer.attachChild(bottomFrame);
		rootLayer.attachChild(circleSprite);
		rootLayer.attachChild(bottomButton);
		rootLayer.attachChild(marketLabel);
		rootLayer.attachChild(leftButton);
		rootLayer.attachChild(evolveLabel);
		rootLayer.attachChild(upgradeLabel);
		rootLayer.attachChild(topButton);
		rootLayer.attachChild(startButton);
		rootLayer.attachChild(this.giftBagButton);

		for (int i = 0; i < slotButtons.length; i++) {
			rootLayer.attachChild(slotButtons[i]);
		}
		rootLayer.attachChild(contentLayer);
		rootLayer.attachChild(prevPageButton);
		rootLayer.attachChild(nextPageButton);
		rootLayer.attachChild(stageTitleSprite);
		rootLayer.attachChild(stageNumberLabel);
		rootLayer.attachChild(tipsSprite);
		rootLayer.attachChild(this.speedText);
		rootLayer.attachChild(pulseHint);

		// The hint starts fully transparent; only showTipsTask makes it visible.
		tipsSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_DST_ALPHA);
		tipsSprite.setAlpha(0);


		attachChild(videoButton);
		attachChild(videoIcon);
	}

	@Override
	protected void registerListeners() {
		setOnSceneTouchListener(this);
	}



	@Override
	protected void createTextures() {
		// The font mode (0, 1 or 2) indexes these arrays, choosing a language variant of the atlas
		// and plist.
		String[] fileName = new String[]{"unit_select.png",
				"unit_select_kr.png", "unit_select_cn.png"};
		String[] plistName = new String[]{"unit_select.plist",
				"unit_select_kr.plist", "unit_select_cn.plist"};
		texture = PlistTexture.getPlistTexture(
				activity.getAssets(),
				"gfx/unit_select/",
				fileName[GameContext.getFontMode()],
				plistName[GameContext.getFontMode()],
				TextureOptions.NEAREST_PREMULTIPLYALPHA);

		mainTexture = new BitmapTextureAtlas(512, 512, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// The list is rebuilt here; canEnter later adds or removes the guide textures on it.
		textures = new ArrayList<>();
		textures.add(texture);
		textures.add(GameTextures.commonTexture);
		textures.add(GameTextures.freeCoinTexture);
		textures.add(UnitSelectDialog.texture);
		textures.add(GameTextures.backgroundTexture);
		textures.add(GiftBagPopup.giftBagTexture);



		fontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		// Size-20 font in a 256×256 atlas, loaded right away so speedText can use it in
		// createScene.
		font = new Font(fontTexture, GameContext.createTypeface(2, false), 20, true, Color.rgb(69, 227, 238));
		this.activity.getEngine().getTextureManager().loadTextures(fontTexture);
		this.activity.getEngine().getFontManager().loadFonts(new Font[]{font});
	}

	@Override
	protected void createRegions() {
		this.slotRegion = PlistTextureRegionFactory.createComposedFromAsset(
				texture, "blank_slot.png", "lock_slot.png");
		bottomFrameRegion = PlistTextureRegionFactory.createFromAsset(texture,
				"bottom_frame.png");
		topButtonRegion = GameTextures.upgradeIcon.deepCopy();
		leftButtonRegion = GameTextures.evolveIcon.deepCopy();
		bottomButtonRegion = GameTextures.marketIcon.deepCopy();

		startButtonRegion = PlistTextureRegionFactory
				.createComposedFromAsset(texture, "btn_start_up.png",
						"btn_start_down.png");
		this.evolveRegion = PlistTextureRegionFactory.createFromAsset(texture,
				"z_evolve.png");
		this.selectTroopsRegion = PlistTextureRegionFactory.createFromAsset(texture,
				"z_select_troops.png");
		marketRegion = PlistTextureRegionFactory.createFromAsset(texture,
				"z_market.png");
		upgradeRegion = PlistTextureRegionFactory.createFromAsset(texture,
				"z_upgrade.png");
		arrowRegion = PlistTextureRegionFactory.createComposedFromAsset(
				texture, "arrow.png", "arrow_down.png");
		circleRegion = PlistTextureRegionFactory.createFromAsset(texture,
				"icon_circle.png");
		tipsRegion = PlistTextureRegionFactory.createFromAsset(texture,
				"tips_please_choose.png");
		this.unlockRegion = PlistTextureRegionFactory.createFromAsset(texture, "z_unlock.png");
		// Region covering 512×308 of the 512×512 atlas that onSceneLeave unloads.
		mainRegion = new TextureRegion(mainTexture, 0, 0, 512, 308);
	}

	@Override
	protected void createButtons() {
		this.setBackground(GameTextures.backgroundSprite);

		this.createScene();

	}

	@Override
	protected void bindButtons() {
		// Only these entities receive area touches; the unit list area gets taps and swipes
		// through its onAreaTouched.
		this.registerTouchArea(prevPageButton);
		this.registerTouchArea(nextPageButton);
		this.registerTouchArea(leftButton);
		this.registerTouchArea(topButton);
		this.registerTouchArea(bottomButton);
		this.registerTouchArea(startButton);
		this.registerTouchArea(unitListArea);
		this.registerTouchArea(giftBagButton);
		for (int i = 0; i < slotButtons.length; i++) {
			this.registerTouchArea(slotButtons[i]);
		}
		this.registerTouchArea(videoButton);
	}

	@Override
	public void showScene() {
		this.refreshScene();
	}

	@Override
	public boolean areAssetsLoaded() {
		// Ready only when both this scene's atlas and the shared dragon-wing texture are on the
		// GPU.
		return texture != null && texture.isLoadedToHardware()
				&& GameAssets.dragonWingTexture.isLoadedToHardware();
	}

	/**
	 * 刷新界面
	 */
	public void refreshScene() {
		this.enterScene();
		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);
		GameActivity.soundManager.restartMusic();
		// The grid is rebuilt before the slots and chosen row are refreshed, so the dimmer
		// overlays match the chosen list.
		this.scrollPage(0);
		this.updateSlotLocks();
		resetTroops();
		this.stageNumberLabel.setNumber(activity.gameTimer.difficulty);
		// Shifts the label 8 pixels left per extra digit: difficulty 5 gives x = 25, 42 gives 17,
		// and 123 gives 9.
		this.stageNumberLabel.setPosition(25 - (int) Math
				.log10(activity.gameTimer.difficulty) * 8, 425);
		GameActivity.gameScene.updateHud();
		rootLayer.attachChild(GameActivity.gameScene.hudLayer);
		this.speedText.setText(GameContext.getString(
				R.string.select_stope_speed, GameContext.getPlayerState().getMineralTotal()));
		this.speedText.setPosition(217 - this.speedText.getWidth(),
				this.speedText.getY());
		// The "NEW" pulse shows at stages 11, 21, 31 and so on ((stage − 1) % 10 == 0 above 10),
		// unless prefs record it as checked. The loop is reset and reattached each time.
		if ((GameActivity.currentStage - 1) % 10 == 0 && GameActivity.currentStage > 10 && !GamePrefs.isNewChecked(activity)) {
			pulseHint.setVisible(true);
			pulseLoop.reset();
			pulseHint.clearEntityModifiers();
			pulseHint.registerEntityModifier(pulseLoop);
		} else {
			pulseHint.setVisible(false);
		}
		activity.onSceneReady();
		if (GuideOverlay.isStepForScene()) {
			// The first of guide steps 1, 6 and 9 that can show is shown.
			if (!GuideOverlay.showStep(1) && !GuideOverlay.showStep(6)) {
				GuideOverlay.showStep(9);
			}
		}
		this.refreshTroopSlots();
		if (GameActivity.gameScene.pendingAction != null) {
			GameActivity.gameScene.pendingAction = null;
		}
		GameActivity.gameScene.cancelDrag();
		this.updateVideoButton();

	}

	public void updateVideoButton() {
		// This does nothing unless unitSelectScene is the current scene. The button shows while fewer
		// than 3 rewards have been used, and the icon shows only if the button does.
		if (GameActivity.currentScene != GameActivity.unitSelectScene) {
			return;
		}
		boolean showIcon = false;
		if (Sdk.get().isLoaded("video")) {
			// The button stays visible while fewer than 3 rewards of slot 0 have been used and the
			// video is loaded.
			videoButton.setVisible(GameActivity.instance.rewardCounts[0] < 3);
			if (videoButton.isVisible() && !GameActivity.noAds) {
				showIcon = true;
			}
		} else {
			videoButton.setVisible(false);
		}
		videoIcon.setVisible(showIcon);
	}

	/**
	 * Only refreshes the resource bar.
	 */
	public void resetTroops() {
		resourceBar.refresh();
	}

	/**
	 * Scene touch listener, set in registerListeners; it reports every scene touch that reaches it
	 * as handled.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return true;
	}
}
