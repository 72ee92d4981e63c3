/*
 * Runs one battle stage: startNewLevel rebuilds the layers, sprites and a new UnitSpawner, then
 * scheduleIntro pans the camera and shows the stage banner before startGameAction sets
 * GAME_RUNNING and starts the timer, and startStageEntry slides the HUD into place on a timer
 * thread. While the game runs, the UpdateHandler checks every frame whether either castle has
 * fallen, pays coin and crystal rewards into PlayerState and plays the result sequence, while
 * updateTimer accrues energy and refreshes slot costs. Touches go through onSceneTouchEvent to
 * handleDrag, which drops a card's unit or a fireball onto one of five lanes, and to
 * handleTouchAction, which pans the camera between x 400 and 800. Many fields are static and
 * shared with other classes, and gameState gates most input and all reward checks.
 */
package com.xy.kom.scene;

import android.view.KeyEvent;

import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.modifier.AcceleratedMoveModifier;
import com.melverio.andplugin.modifier.LoopModifier;
import com.melverio.andplugin.modifier.SeqModifier;
import com.melverio.andplugin.modifier.TriggerCondition;
import com.tencent.tmgp.sytkom.R;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;
import com.xy.infinitewar.ModifierHelper;
import com.xy.kom.dialog.DialogScreen;
import com.xy.kom.game.GameBalance;
import com.xy.kom.game.GameTimer;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.BattleLane;
import com.xy.kom.unit.CastleUnit;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;
import com.xy.kom.unit.UnitSpawner;
import com.xy.kom.unit.UnitSprite;

import java.util.ArrayList;
import java.util.TimerTask;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Battle scene that takes both scene and area touches; its own onAreaTouched always declines, so
 * touch areas such as the pause button act through their own handlers.
 */
public class BattleScene extends GameScene implements
		Scene.IOnAreaTouchListener, Scene.IOnSceneTouchListener {
	/**
	 * Static and shared, so other classes read it; only GAME_RUNNING lets scene touches, camera
	 * panning and the win/lose checks in onUpdate proceed.
	 */
	public static GameState gameState;
	/**
	 * Zeroed by updateTimer on each whole second, together with the three entries of tierCounts.
	 */
	public static int comboCount;
	public static int[] tierCounts;

	/**
	 * Installed as the camera HUD in scheduleIntro. Its attachChild detaches the entity first, so
	 * attaching a layer that already has a parent moves it here instead of leaving it under both.
	 */
	public static HUD sceneRoot;
	public static SelfDetachingLayer effectLayer;
	public static SelfDetachingLayer gameLayer;
	public static SelfDetachingLayer pathLayer;
	public static ChildDetachingBatch spriteBatch;
	/**
	 * Reused buffer that updateTimer rewrites as minutes:seconds once per second.
	 */
	protected StringBuffer timeText;
	/**
	 * One label per card slot showing the cost that getSlotCost currently returns.
	 */
	protected NumberDisplay[] mineCostLabels;
	protected ComposedAnimatedSprite[] miners;
	protected Sprite fireballIcon, bigCrystalIcon, crystalIcon;
	protected Sprite leftEdge, rightEdge;
	protected NumberDisplay mineCountLabel;
	protected NumberDisplay crystalCountLabel, levelLimitLabel;
	protected ChangeableText levelText;
	public Camera camera;
	public GameActivity activity;

	public SequenceEntityModifier shakeSequence;
	public LoopEntityModifier shakeModifier;
	protected float shakeCenterX;
	protected float shakeCenterY;
	protected int shakeStep = 0;
	/**
	 * Set on the update thread by startStageEntry and cleared by the zoom TimerTask on the timer
	 * thread, hence volatile; while it is true onUpdate leaves rightBannerSprite where it is.
	 */
	private volatile boolean isShaking;
	protected PauseMenuScene pauseMenu;
	public ResultScene resultPanel;
	/**
	 * Slot index of the card being dragged, or the card count plus one for a fireball; handleDrag
	 * starts a cooldown only when it is below slotTimers.length, so a fireball drop never starts
	 * one.
	 */
	protected int selectedSlot;
	protected UnitSprite draggedUnit;
	protected Sprite dragGhost;
	public UnitSpawner battleController;
	public BattleLane[] lanes;
	protected Sprite topBarLeft;
	protected Sprite topBarRight;
	protected Sprite pauseButton;
	public Sprite highlightSprite;
	protected AlphaModifier highlightShow;
	protected AlphaModifier highlightHide;
	protected Sprite[] slotBackgrounds;
	/**
	 * One cooldown per chosen card, rebuilt by refreshSlotList; handleDrag allows picking a card
	 * only while its timer is finished or not yet started.
	 */
	protected ScaleAtModifier[] slotTimers;
	protected Sprite[] slotOverlays;
	public ComposedAnimatedSprite[] sparkSprites;
	protected Sprite[] wallTiles;
	/**
	 * Eight torches: indices 0–3 belong to playerState's castle and 4–7 to battleController's,
	 * placed from torchXs and torchYs.
	 */
	protected AnimatedSprite[] torchSprites;
	public ComposedAnimatedSprite[] doorSprites;
	protected ComposedAnimatedSprite portalSprite;
	protected UpdateHandler updateHandler;

	/**
	 * Creates the HUD root, the update handler and the shared arrays; tierCounts is static, so
	 * constructing a new scene also resets it. The two shake modifiers are built once here and
	 * reused for every battle.
	 */
	public BattleScene(GameActivity game) {
		super(game);
		sceneRoot = new HUD() {
			@Override
			public synchronized void attachChild(
					IEntity pEntity) {
				pEntity.detachSelf();
				super.attachChild(pEntity);
			}
		};
		activity = game;
		camera = activity.getEngine().getCamera();
		updateHandler = new UpdateHandler();
		timeText = new StringBuffer();
		tierCounts = new int[3];
		slotUsage = new int[6];

		createShakeSequence();
		createShakeModifier();
	}

	/**
	 * One step per 50 levels, capped at 10: levels 0–49 give 1, level 50 gives 2, 449 gives 9, and
	 * 450 onward give 10.
	 */
	public static int getRewardMultiplier(int level) {
		return Math.min(level / 50 + 1, 10);
	}

	/**
	 * Besides detaching gameLayer, it clears the HUD's touch areas and listener, so the pause
	 * button stays dead until startStageEntry registers it again.
	 */
	protected void detachGameLayer() {
		gameLayer.detachSelf();
		sceneRoot.clearTouchAreas();
		sceneRoot.setOnSceneTouchListener(null);
	}

	@Override
	protected void registerListeners() {
		// Unregistering first keeps repeated calls from adding the handler twice, which would run
		// onUpdate twice per frame.
		unregisterUpdateHandler(updateHandler);
		registerUpdateHandler(updateHandler);
		setOnSceneTouchListener(this);
		setOnAreaTouchListener(this);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene,
			TouchEvent pSceneTouchEvent) {
		// The guide at step 3 is hidden by any touch, before the state check, so this happens even
		// while paused.
		if (GuideOverlay.getStep() == 3)
			GuideOverlay.hide();
		// The coordinates are stored before the state check because the pause button's handler
		// forwards these fields to handleDrag.
		touchX = pSceneTouchEvent.getX();
		touchY = pSceneTouchEvent.getY();
		if (gameState != GameState.GAME_RUNNING)
			return false;

		// Card dragging goes first, then camera panning; both receive the same event.
		handleDrag(pSceneTouchEvent, touchX, touchY);

		handleTouchAction(pSceneTouchEvent);
		return true;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	/**
	 * Removes every background atlas from the load list, then adds back only the bgSuffixes.length
	 * atlases of the current bgGroup, so only one group is loaded. With 3 suffixes and bgGroup 2
	 * the atlases kept are 6, 7 and 8. Guide textures are added only when the guide can show, and
	 * are otherwise removed.
	 */
	@Override
	public boolean canEnter(GameScene fromScene) {
		for (int pathIndex = 0; pathIndex < GameAssets.bgPaths.length; pathIndex++) {
			for (int i = 0; i < GameAssets.bgSuffixes.length; i++) {
				BitmapTextureAtlas texture = GameAssets.bgAtlases[pathIndex
						* GameAssets.bgSuffixes.length + i];
				textures.remove(texture);
			}
		}

		for (int i = 0; i < GameAssets.bgSuffixes.length; i++) {
			textures.add(GameAssets.bgAtlases[GameActivity.bgGroup
					* GameAssets.bgSuffixes.length + i]);
		}
		if (GuideOverlay.canShow(this)) {
			textures.add(GameTextures.loadGuideTextures());
		} else {
			if (GameTextures.loadGuideTextures() != null)
				textures.remove(GameTextures.loadGuideTextures());
		}

		return super.canEnter(fromScene);
	}

	@Override
	protected void createTextures() {
		// textures refers to the shared GameAssets.textureList, so these adds go onto that shared
		// list.
		textures = GameAssets.textureList;

		textures.add(GameTextures.commonTexture);
		textures.add(GameTextures.freeCoinTexture);
		textures.add(DialogScreen.gameTexture);
		textures.add(GiftBagPopup.giftBagTexture);
	}

	@Override
	protected void attachSprites() {
		// Five lanes; attachLayers, clearLayers and hideLaneMarkers check for this exact count
		// before touching them.
		lanes = new BattleLane[5];
		for (int i = 0; i < 5; i++) {
			lanes[i] = new BattleLane(this, i);
		}
		mineCostLabels = new NumberDisplay[6];
		for (int i = 0; i < 6; i++) {
			// Each label sits 26 px right of its slot at 75·i + 237, so slot 0 is at 263 and slot
			// 5 at 638.
			mineCostLabels[i] = new NumberDisplay(75 * i + 237 + 26, 392,
					GameAssets.gameSceneUiTexture, "mine_spend_number.png",
					3, false);
		}

	}

	@Override
	protected void bindButtons() {
	}

	@Override
	protected void createRegions() {
	}

	@Override
	public boolean areAssetsLoaded() {
		// Only the last texture in the list is checked, so the result is true once that one atlas
		// is on the hardware; an empty list would make get(-1) throw.
		return textures.get(textures.size() - 1).isLoadedToHardware();
	}

	/**
	 * Per-frame battle logic: lane updates, guide highlighting, outcome checks with reward payout,
	 * and castle damage visuals.
	 */
	private class UpdateHandler implements IUpdateHandler {
		@Override
		public void reset() {
		}

		@Override
		public void onUpdate(float dt) {
			// Lanes update every frame whatever the game state; the state check comes only after
			// this loop.
			for (int i = 0; i < 5; i++) {
				if (GuideOverlay.getStep() == 3 && GuideOverlay.isHidden()) {
					if (lanes[i].hasUnits()) {
						showLaneHighlight(i);
					}
				}
				lanes[i].update();
			}
			if (gameState != GameState.GAME_RUNNING)
				return;

			if (!isShaking) {
				// The minimap screen box follows the camera at one fifth of its travel: centre 400
				// puts it at x 276, centre 800 at 356.
				float progress = (camera.getCenterX() - 400f) / 5;
				rightBannerSprite.setPosition(276 + progress, 4);
			}

			// Neither outcome can fire in the first ten seconds of a battle.
			if (GameTimer.getElapsedSeconds() > 10
					&& battleController.isCastleDestroyed()) {
				GameActivity.soundManager.stopMusic();
				GameActivity.soundManager.stopSounds();
				GameActivity.soundManager.playSound(2);
				// The state leaves GAME_RUNNING before the rewards are paid, so the next frame
				// returns early and this branch cannot pay twice.
				gameState = GameState.GAME_PASS;
				clearTouchAreas();
				cancelDrag();

				// The running bonus total before this battle, kept so the new total can be built
				// from it.
				int previousCoins = PlayerState.getBonus();

				PlayerState.counters[0] = previousCoins;

				// base is the level-scaled coin reward. The bonus adds base times the health
				// fraction of playerState's castle, so base 80 at 0.75 pays 80 + 60 = 140.
				// PlayerState.counters holds 0 old total, 1 bonus, 2 base, 3 new total, 5 crystal
				// multiplier and 6 score total.
				int base = (int) (80 * GameBalance
						.computeScale(GameActivity.currentStage));
				PlayerState.counters[2] = base;

				CastleUnit enemyCastle = activity.playerState.getCastle();
				float eHP = enemyCastle.getHealth()
						/ enemyCastle.getMaxHealth();
				int bonus = (int) (base * eHP);
				PlayerState.counters[1] = bonus;
				int gained = base + bonus;

				PlayerState.setPoints(gained);
				PlayerState.addCoins(gained);
				PlayerState.setBonus(previousCoins + gained);
				PlayerState.counters[3] = PlayerState.getBonus();

				int crystalBase = getRewardMultiplier(GameActivity.currentStage);
				PlayerState.counters[5] = crystalBase;
				// The crystal bonus applies only when the health fraction is at least one half. The
				// extra crystals grow linearly from 0 to the multiplier, gets 1 added and is capped at the
				// multiplier, so the total lies between multiplier + 1 and double. Multiplier 4 at
				// 0.8 gives (0.3/0.5)·4 = 2.4 → 2 → 3, total 7; at 1.0 it gives 4, total 8. Below
				// one half counters[4] is not written and keeps its previous value.
				if (eHP >= 0.5f) {
					int crystalBonus = (int) ((eHP - 0.5f) / 0.5f * crystalBase);
					crystalBonus = Math.min(crystalBonus + 1, crystalBase);
					PlayerState.counters[4] = crystalBonus;
					crystalBase += crystalBonus;
				}

				PlayerState.addTokens(crystalBase);
				PlayerState.addCrystals(crystalBase);

				PlayerState.counters[6] = PlayerState.getPoints();

				// difficulty is the stage number shown on the stage labels; it advances together
				// with currentStage.
				activity.gameTimer.difficulty++;
				// The passed level is recorded under its old number before currentStage moves on.
				GamePrefs.setLevelPassed(activity, 0,
						GameActivity.currentStage);
				GameActivity.currentStage++;
				PlayerState.addExp(5);
				// difficulty has already been incremented, so the market is restocked when it
				// reaches 11, 21, 31 and so on (the old value being a multiple of 10).
				if ((activity.gameTimer.difficulty - 1) % 10 == 0) {
					activity.shopScene.resetSlots();
					if (GameActivity.currentStage > 10) {
						GamePrefs.setNewChecked(activity, false);
					}
				}
				showResultSequence(true);

			} else if (GameTimer.getElapsedSeconds() > 10
					&& activity.playerState.isCastleDead()) {
				// Loss branch: the coin base is half the win base, so a scale of 1 gives 40.
				int previousCoins = PlayerState.getBonus();

				int base = (int) (80 * GameBalance
						.computeScale(GameActivity.currentStage) / 2f);

				CastleUnit castle = battleController.getCastle();
				float hp = castle.getHealth() / castle.getMaxHealth();
				// Pays for damage dealt to battleController's castle: base 40 with that castle at
				// 0.25 health gives 40 · 0.75 = 30.
				final int failDmg = (int) (base * (1 - hp));
				int gained = failDmg;
				// After the first battle, time survived adds up to another base, reaching it at
				// 150 s; at 75 s with base 40 this adds 20, for a total of 50.
				if (PlayerState.getBattleCount() > 0) {
					float progress = GameTimer.getElapsedSeconds() / 150f;
					float coef = progress > 1 ? 1 : progress;
					final int bonus = (int) (base * coef);
					gained += bonus;
				}

				PlayerState.setPoints(gained);
				PlayerState.addCoins(gained);
				PlayerState.setBonus(previousCoins + gained);

				// Crystals start at the level multiplier and are then cut down at random by how
				// long the battle lasted.
				int crystalBase = getRewardMultiplier(GameActivity.currentStage);

				if (PlayerState.getBattleCount() > 0) {
					int currentSec = GameTimer.getElapsedSeconds();
					// cSec is the seconds past one minute, capped at 120, and the draw is uniform
					// over 0–1200. At 180 s (cSec 120) a draw below 120 keeps the full amount,
					// 120–359 halves it, 360–1079 quarters it and 1080 or more gives none. Before
					// 60 s cSec is negative, so every draw lands in the zero branch.
					final int cSec = Math.min(currentSec - 60, 120);
					final int proba = MathUtils.random(0, 20 * 60);
					if (proba >= cSec) {
						if (proba < cSec * 3) {
							crystalBase = Math.max(crystalBase / 2, 1);
						} else if (proba >= 3 * 3 * cSec) {
							crystalBase = 0;
						} else {
							crystalBase = Math.max(crystalBase / 4, 1);
						}
					}
				} else {
					// A loss in the very first battle gives no crystals.
					crystalBase = 0;
				}

				if (crystalBase > 0) {
					PlayerState.addTokens(crystalBase);
					PlayerState.addCrystals(crystalBase);
				} else {
					// addTokens is still called with zero when no crystals are won.
					PlayerState.addTokens(0);
				}
				GameActivity.soundManager.stopMusic();
				GameActivity.soundManager.stopSounds();
				GameActivity.soundManager.playSound(3);
				gameState = GameState.GAME_FAIL;
				clearTouchAreas();
				cancelDrag();
				showResultSequence(false);
			}
			// Once a castle drops below half health, its door pair switches to tile 1 and its four
			// torches are attached, with durations 40, 50, 60 and 70. battleController's castle
			// uses doors 2–3 and torches 4–7; playerState's uses doors 0–1 and torches 0–3.
			// Checking the first torch's parent keeps them from being reattached every frame.
			if (battleController.getCastle().getHealth() < battleController
					.getCastle().getMaxHealth() * 0.5f) {
				doorSprites[2].setCurrentTileIndex(1);
				doorSprites[3].setCurrentTileIndex(1);
				if (!torchSprites[4].hasParent()) {
					for (int i = 0; i < 4; i++) {

						effectLayer.attachChild(torchSprites[4 + i]);
						final int duration = 40 + 10 * i;
						torchSprites[4 + i].animate(duration);
					}
				}

			}
			if (activity.playerState.getCastle().getHealth() < activity.playerState
					.getCastle().getMaxHealth() * 0.5f) {
				doorSprites[0].setCurrentTileIndex(1);
				doorSprites[1].setCurrentTileIndex(1);
				if (!torchSprites[0].hasParent()) {
					for (int i = 0; i < 4; i++) {

						effectLayer.attachChild(torchSprites[i]);
						final int duration = 40 + 10 * i;
						torchSprites[i].animate(duration);
					}
				}
			}
		}
	}

	/**
	 * Torch positions: the first four are on the left castle and the last four on the right;
	 * playRevealEffect reuses them to place sparks.
	 */
	int[] torchXs = new int[] { -20, -50, -50, -20,

	1080, 1060, 1080, 1060, };
	int[] torchYs = new int[] { 0, 90, 190, 290,

	-10, 300, 80, 180 };

	@Override
	protected void createButtons() {
		// Builds every background tile for all groups up front; attachLevelSprites later attaches
		// only the current group's. Within a group the first half of the suffixes go at x −5 and
		// the rest at 1014; with four suffixes, indices 0–1 are on the left and 2–3 on the right.
		int wallSpriteCount = GameAssets.bgPaths.length
				* GameAssets.bgSuffixes.length;
		wallTiles = new Sprite[wallSpriteCount];
		for (int i = 0; i < GameAssets.bgPaths.length
				* GameAssets.bgSuffixes.length; i++) {
			if (i % GameAssets.bgSuffixes.length < GameAssets.bgSuffixes.length / 2) {
				wallTiles[i] = new Sprite(-5, -5,
						GameAssets.bgRegions[i]);
			} else {
				wallTiles[i] = new Sprite(-5 + 1019,
						-5, GameAssets.bgRegions[i]);
			}
			// Tiles never change, so their per-frame updates are skipped.
			wallTiles[i].setIgnoreUpdate(true);
		}

		// Torches are created here but stay detached until onUpdate sees a castle below half
		// health.
		torchSprites = new AnimatedSprite[8];
		for (int i = 0; i < 8; i++) {
			torchSprites[i] = new ComposedAnimatedSprite(torchXs[i],
					torchYs[i], GameAssets.torchRegions[i]);
			torchSprites[i].setScale(1.3f);
		}

		doorSprites = new ComposedAnimatedSprite[GameAssets.castleRegions.length];
		// x positions for doors 0–3; attachLevelSprites puts the even ones on the scene and the
		// odd ones on foreLayer.
		int doorXs[] = { -5, -5, 1046, 1036, };
		for (int i = 0; i < doorSprites.length; i++) {
			doorSprites[i] = new ComposedAnimatedSprite(doorXs[i], 0,
					GameAssets.castleRegions[i]);
		}

		sparkSprites = new ComposedAnimatedSprite[4];
		for (int i = 0; i < 4; i++) {
			// Sparks wait off-screen at −200 until playRevealEffect moves them next to a castle's
			// torches.
			sparkSprites[i] = new ComposedAnimatedSprite(-200, -200,
					(PlistComposedTextureRegion) GameAssets.getRegion(0, 41,
							true));
		}

		pauseMenu = new PauseMenuScene(this);

		resultPanel = new ResultScene(this);
		portalSprite = new ComposedAnimatedSprite(80, 404,
				GameAssets.mineRegion);
		portalSprite.animate(180);

		// initSprites creates the layers and HUD sprites that startNewLevel and buildStageLayout
		// rely on, so it has to run before a level starts.
		initSprites();

	}

	/**
	 * Plays the end of battle on sequenceLayer: the camera pans to the fallen castle (x 800 on a
	 * win, 400 on a loss), its door shakes, sparks flare at its torches, both its doors switch to
	 * tile 2, and the result panel opens. The steps are queued in the order shown with delays of
	 * 500, 1200, 1000 and 500 ms.
	 */
	protected void showResultSequence(final boolean win) {
		// A guide still before step 5 is moved to step 5 and hidden. Only a win saves the step;
		// onSceneLeave reloads the saved step while it is 5 or lower, so after a loss the guide
		// goes back to where it was saved.
		if (GuideOverlay.getStep() < 5) {
			GuideOverlay.setStep(4);
			GuideOverlay.showStep(5);
			GuideOverlay.hide();
			if (win)
				GuideOverlay.saveStep();
		}
		ModifierHelper.beginSequence(sequenceLayer);
		float cameraTargetX = win ? 800 : 400;
		ModifierHelper.centerCamera(sequenceLayer, cameraTargetX, 240, 650);

		ModifierHelper.runAfterDelay(sequenceLayer, new Runnable() {

			@Override
			public void run() {
				int door = win ? 3 : 1;

				// The one shared loop modifier is removed, reset and registered again so it
				// restarts from its first move even if it is still attached from an earlier
				// result.
				doorSprites[door]
						.unregisterEntityModifier(shakeModifier);
				shakeModifier.reset();
				doorSprites[door]
						.registerEntityModifier(shakeModifier);

			}
		}, 500);

		ModifierHelper.runAfterDelay(sequenceLayer, new Runnable() {

			@Override
			public void run() {
				// A win passes false, which puts the sparks at torches 4–7 on battleController's
				// castle.
				playRevealEffect(!win);
			}

		}, 1200);

		ModifierHelper.runAfterDelay(sequenceLayer, new Runnable() {

			@Override
			public void run() {
				GameActivity.soundManager.playSound(12);
				doorSprites[win ? 2 : 0].setCurrentTileIndex(2);
				doorSprites[win ? 3 : 1].setCurrentTileIndex(2);

			}

		}, 1000);

		ModifierHelper.runAfterDelay(sequenceLayer, showResultAction, 500);

		ModifierHelper.endSequence();
	}

	/**
	 * Each of the four sparks is placed within 5 px of a torch position, hidden, and given a
	 * random delay of 0–1 s. When the delay ends it plays sound 22, appears, runs its animation
	 * once at 42 ms per frame and hides itself again. The sparks are reattached to foreLayer on
	 * every call.
	 */
	protected void playRevealEffect(boolean left) {
		final int base = left ? 0 : 4;
		for (int i = 0; i < 4; i++) {
			final int extraX = MathUtils.random(-5, 5);
			final int extraY = MathUtils.random(-5, 5);
			sparkSprites[i].setPosition(torchXs[base + i] + extraX,
					torchYs[base + i] + extraY);
			sparkSprites[i].setVisible(false);

			foreLayer.attachChild(sparkSprites[i]);
			int delay = MathUtils
					.random(0, 1000);
			final float duration = 0 + delay / 1000f;
			DelayModifier mod = new DelayModifier(
					duration,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							GameActivity.soundManager.playSound(22);
							pItem.setVisible(true);
							((AnimatedSprite) pItem).animate(42,
									false,
									new AnimatedSprite.IAnimationListener() {

										@Override
										public void onAnimationEnd(
												AnimatedSprite pAnimatedSprite) {
											pAnimatedSprite.setVisible(false);

										}
									});
						}

					});
			sparkSprites[i].registerEntityModifier(mod);
		}
	}

	/**
	 * The result panel is restored on the update thread rather than inside the sequence callback.
	 */
	Runnable showResultAction = new Runnable() {

		@Override
		public void run() {
			activity.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					resultPanel.restoreScene();
				}
			});
		}
	};

	/**
	 * Camera shake: a 0.25 s wait and then four out/back pairs of 0.1 s each, 1.05 s in all.
	 * Starting from shakeStep 0, the steps move the centre by (−5,−5) then (+5,+2), (−4,−1) then
	 * (+4,+2), (−3,−1) then (+3,+2), and (−2,−1) then (+2,+2), which sums to zero in both axes.
	 * SmoothCamera speed is capped at 50 during each out step and put back to 1000 after each back
	 * step.
	 */
	protected void createShakeSequence() {
		DelayModifier wait = new DelayModifier(0.25f);
		DelayModifier[] steps = new DelayModifier[9];
		steps[0] = wait;
		for (int i = 0; i < 4; i++) {
			DelayModifier shakeOut = new DelayModifier(0.1f,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							if (shakeStep <= 1) {
								shakeStep = 5;
							} else {
								shakeStep--;
							}
							if (shakeStep == 5) {
								shakeCenterX = camera.getCenterX();
								shakeCenterY = camera.getCenterY();
							}
							((SmoothCamera) camera).setMaxVelocity(50, 50);
							camera.setCenter(camera.getCenterX() - shakeStep,
									camera.getCenterY() - (shakeStep == 5 ? shakeStep : 1f));
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
						}
					});
			DelayModifier shakeBack = new DelayModifier(0.1f,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							camera.setCenter(camera.getCenterX() + shakeStep, camera.getCenterY() + 2f);
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							((SmoothCamera) camera).setMaxVelocity(1000, 1000);
						}
					});
			steps[i * 2 + 1] = shakeOut;
			steps[i * 2 + 2] = shakeBack;
		}
		shakeSequence = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier,
					IEntity pItem) {
				// When the sequence ends, y is put back to 240 in case the offsets left any drift.
				camera.setCenter(camera.getCenterX(), 240);
			}
		}, steps);
	}

	/**
	 * Door shake: four 0.05 s moves with no net offset, looped 6 times for 1.2 s.
	 */
	protected void createShakeModifier() {
		MoveByModifier[] moves = {
				new MoveByModifier(0.05f, 5, 0),
				new MoveByModifier(0.05f, -5, 0),
				new MoveByModifier(0.05f, 0, 3),
				new MoveByModifier(0.05f, 0, -3) };
		SequenceEntityModifier shake = new SequenceEntityModifier(moves);
		shakeModifier = new LoopEntityModifier(shake, 6) {
			@Override
			public void reset() {
				super.reset();
				// reset also clears mFinished so this shared loop can run again after it has
				// completed once.
				mFinished = false;
			}
		};
	}

	/**
	 * Builds the layers and HUD sprites once; the layers are static and shared, so a later call
	 * replaces them for all users.
	 */
	protected void initSprites() {
		gameLayer = new SelfDetachingLayer(0, 0);
		effectLayer = new SelfDetachingLayer(0, 0);
		topLayer = new SelfDetachingLayer(0, 0);
		foreLayer = new SelfDetachingLayer(0, 0);
		sequenceLayer = new SelfDetachingLayer(0, 0);
		pathLayer = new SelfDetachingLayer(0, 0);
		spriteBatch = new ChildDetachingBatch(GameAssets.uiTexture, 200);

		initBottomBar();

		stageBackground = new Sprite(4, 393,
				GameTextures.stageTitle);
		stageNumberLabel = new NumberDisplay(29, 425, GameTextures.commonTexture,
				"stage_number.png", 4, true);

		startText = new Sprite(0, 140,
				GameAssets.stageBigRegion);
		stageStartLabel = new NumberDisplay(270, 140, GameAssets.gameSceneUiTexture,
				"stage_start_number.png", 4,
				true);

		// The stage banner layer slides in from x −100 to 230 in 0.6 s, holds for 1.9 s and leaves
		// to x 800 in 0.3 s, 2.8 s in all; the listener shows it at the start and hides it at the
		// end.
		final float startX = -100;
		final float centerX = 230;
		final float endX = 800;
		MoveModifier enterModifier = new MoveModifier(0.6f, startX,
				centerX, 0, 0);
		DelayModifier stopModifier = new DelayModifier(1.9f);
		MoveModifier leaveModifier = new MoveModifier(0.3f, centerX,
				endX, 0, 0);
		IEntityModifier.IEntityModifierListener showEntity = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				pItem.setAlpha(1f);
				pItem.setVisible(true);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				pItem.setVisible(false);
			}

		};
		introSequence = new SequenceEntityModifier(showEntity,
				enterModifier, stopModifier, leaveModifier);

		mineCountLabel = new NumberDisplay(134, 416, GameAssets.gameSceneUiTexture,
				"mine_number.png", 5, false);

		miners = new ComposedAnimatedSprite[6];

		for (int i = 0; i < 6; i++) {
			// Slot frames on the same 75 px grid as the cards; each gets its own copy of the
			// frames so its tile index can be set on its own.
			miners[i] = new ComposedAnimatedSprite(75 * i + 237, 397,
					GameTextures.slotFrames.deepCopy());
		}

		fireballIcon = new Sprite(697, 417,
				GameAssets.fireballRegion);

		bigCrystalIcon = new Sprite(752, 434,
				GameTextures.bigCrystalIcon);
		crystalIcon = new Sprite(690, 386,
				GameTextures.crystalIcon);
		crystalIcon.setScale(0.8f);
		crystalCountLabel = new NumberDisplay(718, 390, GameAssets.gameSceneUiTexture,
				"mine_number.png", 5, true);
		levelLimitLabel = new NumberDisplay(748, 447, GameAssets.gameSceneUiTexture,
				"crystal_number.png", 2,
				false);

		leftEdge = new Sprite(2, 1,
				GameAssets.fortIconLeftRegion);
		rightEdge = new Sprite(720, 1,
				GameAssets.fortIconRightRegion);
		leftEdge.setScaleY(GameContext.getZoom());
		rightEdge.setScaleY(GameContext.getZoom());
		topBarLeft = new Sprite(58, 4,
				GameAssets.healthBoxLeftRegion);
		topBarRight = new Sprite(58 + 474, 4,
				GameAssets.healthBoxRightRegion);

		leftBannerSprite = new Sprite(240, 5,
				GameAssets.battleMonitorRegion);
		rightBannerSprite = new Sprite(240 + 35, 4,
				GameAssets.monitorScreenBoxRegion);
		rightBannerSprite.setScaleY(1.02f);
		lineHighlight = new Sprite(240, 8,
				GameAssets.monitorLaneHlRegion);
		lineHighlight.setBlendFunction(770, 771);

		// Fades lineHighlight over 1 s and then hides it. highlightShow below is also a one-second
		// FadeOutModifier, used on highlightSprite.
		highlightHide = new FadeOutModifier(
				1, new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						pItem.setVisible(false);
					}

				});

		initPauseButton();
		highlightSprite = new Sprite(0, 100,
				GameAssets.laneHlRegion);
		highlightSprite.setScaleCenter(0, 0);
		// The lane highlight is stretched 1.5× to the right from its left edge.
		highlightSprite.setScaleX(1.5f);
		highlightSprite.setBlendFunction(770, 771);

		final IEntityModifier.IEntityModifierListener hide = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				pItem.setVisible(false);
			}

		};
		highlightShow = new FadeOutModifier(
				1, hide);

		slotBackgrounds = new Sprite[6];
		slotOverlays = new Sprite[6];
		for (int i = 0; i < 6; i++) {
			// The cooldown background and the cost overlay share one region per slot and wait
			// off-screen until refreshSlotList positions them.
			slotBackgrounds[i] = new Sprite(-200, -200,
					GameAssets.cdRegions[i]);
			slotOverlays[i] = new Sprite(-200,
					-200, GameAssets.cdRegions[i]);
			slotBackgrounds[i].setScaleY(1.2f);
			slotBackgrounds[i].setScaleX(1.04f);
			slotOverlays[i].setScaleY(1.2f);
			slotOverlays[i].setScaleX(1.04f);
		}
	}

	protected void initPauseButton() {
		pauseButton = new Sprite(15, 95,
				GameAssets.pauseButtonRegion) {
			// down makes a press and a release both land on the button before the game pauses.
			// Pausing needs a running game with at least one timer tick. Returning true consumes
			// the event, so move events are forwarded to handleDrag with the stored touch
			// coordinates to keep a drag that crosses the button going.
			boolean down = false;

			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				final boolean down = pSceneTouchEvent.isActionDown();
				if (down) {
					this.down = true;
				} else if (pSceneTouchEvent.isActionUp() && this.down) {
					this.down = false;
					if (gameState == GameState.GAME_RUNNING
							&& GameTimer.elapsedTicks > 0) {
						activity.runOnUpdateThread(pauseAction);
					}
				} else {
					handleDrag(pSceneTouchEvent, touchX, touchY);
				}
				return true;
			}
		};

		pauseButton.setScaleY(GameContext.getZoom());
	}

	protected void initBottomBar() {
		bottomBar = new Sprite(0, 374,
				GameAssets.bottomBaseRegion) {
			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return false;
			}
		};
	}

	/**
	 * Starts at 4 and adds 2 every 50 stages, capped at 20: stages 1–50 give 4, 51 gives 6, 351
	 * gives 18, and 401 onward give 20.
	 */
	private int getUnlockLimit() {
		int unlockCount = 4 + (GameActivity.currentStage - 1) / 50 * 2;
		return unlockCount > 20 ? 20 : unlockCount;
	}

	/**
	 * Order matters: the state becomes GAME_PAUSE first so onUpdate stops its checks, the old
	 * layers are cleared, walls and doors are reattached, and a new UnitSpawner replaces the
	 * previous one. slotUsage is zeroed so card costs return to their base, doors go back to
	 * closed tile 0, and scheduleIntro then runs the intro that ends in startGameAction.
	 */
	public void startNewLevel() {
		enterScene();
		activity.gameTimer.stop();
		gameState = GameState.GAME_PAUSE;
		clearLayers();
		GameActivity.soundManager.stopSounds();
		activity.onSceneExit();

		detachChildren();
		clearTouchAreas();
		attachLevelSprites();
		detachGameLayer();
		attachLayers(activity.gameTimer);
		battleController = new UnitSpawner(this, activity.gameTimer);
		activity.playerState.reset();
		buildStageLayout();
		for (int i = 0; i < 6; i++) {
			slotUsage[i] = 0;
		}
		registerListeners();
		GameActivity.levelCounter = 0;
		draggedUnit = null;
		dragGhost = null;

		for (int i = 0; i < doorSprites.length; i++) {
			doorSprites[i].setCurrentTileIndex(0);
		}

		scheduleIntro();
		// Reports the level start to the analytics agent under a "pve-" key holding the stage
		// number.
		UMGameAgent.startLevel("pve-" + GameActivity.currentStage);

	}

	/***
	 * 布置关卡界面
	 */
	private void buildStageLayout() {
		gameLayer.detachChildren();
		gameLayer.attachChild(bottomBar);
		bottomBar.setIgnoreUpdate(true);
		gameLayer.attachChild(stageBackground);
		stageBackground.setIgnoreUpdate(true);

		stageNumberLabel.setNumber(activity.gameTimer.difficulty);
		// Moves the number 8 px left per extra digit: difficulty 1–9 sits at x 25, 10–99 at 17,
		// and 100–999 at 9.
		stageNumberLabel.setPosition(
				25 - (int) Math.log10(activity.gameTimer.difficulty) * 8,
				425);
		stageNumberLabel.attachTo(gameLayer);
		stageNumberLabel.setIgnoreUpdate(true);

		pathLayer.attachChild(startText);
		stageStartLabel.setNumber(activity.gameTimer.difficulty);
		stageStartLabel.attachTo(pathLayer);
		// The banner and its number are put at y 170; introSequence moves only the layer
		// horizontally.
		startText.setPosition(startText.getX(), 170);
		stageStartLabel.setPosition(stageStartLabel.getX(), 170);

		mineCountLabel.setNumber((int) activity.playerState.getEnergy());
		mineCountLabel.attachTo(gameLayer);

		for (int i = 0; i < 6; i++) {
			gameLayer.attachChild(miners[i]);
			miners[i].setIgnoreUpdate(true);
		}

		gameLayer.attachChild(fireballIcon);
		fireballIcon.setIgnoreUpdate(true);
		gameLayer.attachChild(bigCrystalIcon);
		bigCrystalIcon.setIgnoreUpdate(true);
		gameLayer.attachChild(crystalIcon);
		crystalIcon.setIgnoreUpdate(true);
		crystalCountLabel.attachTo(gameLayer);
		final int unlockLimit = getUnlockLimit();
		levelLimitLabel.setNumber(unlockLimit);
		// A two-digit limit is moved right to x 753.
		levelLimitLabel.setPosition(unlockLimit >= 10 ? 753 : 748, 434);
		levelLimitLabel.attachTo(gameLayer);
		levelLimitLabel.setIgnoreUpdate(true);
		gameLayer.attachChild(spriteBatch);
		// The batch is cleared after it is attached so the banners and lineHighlight are the only
		// things it draws.
		spriteBatch.detachChildren();
		spriteBatch.attachChild(leftBannerSprite);
		leftBannerSprite.setIgnoreUpdate(true);
		spriteBatch.attachChild(rightBannerSprite);
		gameLayer.attachChild(topBarLeft);
		topBarLeft.setIgnoreUpdate(true);

		gameLayer.attachChild(topBarRight);
		topBarRight.setIgnoreUpdate(true);

		gameLayer.attachChild(leftEdge);
		leftEdge.setIgnoreUpdate(true);
		gameLayer.attachChild(rightEdge);
		rightEdge.setIgnoreUpdate(true);

		gameLayer.attachChild(pauseButton);

		topLayer.attachChild(highlightSprite);
		highlightSprite.setVisible(false);

		spriteBatch.attachChild(lineHighlight);
		lineHighlight.setVisible(false);

		gameLayer.attachChild(portalSprite);
	}

	/***
	 * 开始游戏
	 */
	Runnable startGameAction = new Runnable() {

		@Override
		public void run() {
			activity.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					startStageEntry();
					gameState = GameState.GAME_RUNNING;

					activity.gameTimer.start();
				}
			});
		}
	};

	/**
	 * The intro's waitUntil step polls this so the pan starts once the textures report loaded.
	 */
	TriggerCondition readyCondition = new TriggerCondition() {

		@Override
		public boolean satisfied() {
			return BattleScene.this.areAssetsLoaded();
		}
	};

	/**
	 * Leaves the battle for unitSelectScene. Unless the game is paused, any result sequence still
	 * queued on sequenceLayer is dropped first.
	 */
	Runnable resumeOrPauseAction = new Runnable() {

		@Override
		public void run() {
			if (sequenceLayer != null
					&& gameState != GameState.GAME_PAUSE) {
				sequenceLayer.clearEntityModifiers();
			}

			// At level 11 after a win, the evolve dialog is shown once before unitSelectScene.
			if (GameActivity.currentStage == 11
					&& battleController != null
					&& battleController.isCastleDestroyed()
					&& !resultPanel.isDialogShown()) {
				resultPanel.showEvolveDialog(GameContext.getActivity().unitSelectScene);
			} else {
				GameActivity.soundManager.stopMusic();
				activity.unitSelectScene.showScene();

			}

		}
	};

	Runnable pauseAction = new Runnable() {

		@Override
		public void run() {
			// The state becomes GAME_PAUSE even when this scene is not the engine's scene; only
			// the menu and ad steps are skipped then.
			gameState = GameState.GAME_PAUSE;
			if (activity.getEngine().getScene() != GameActivity.gameScene) {
				return;
			}
			clearTouchAreas();
			pauseMenu.showPauseMenu();
			// An already loaded interstitial is shown; otherwise one is requested for a later
			// pause.
			if (Sdk.get().isLoaded("pause")) {
				Sdk.get().showInterstitial("pause");
			} else
				Sdk.get().loadInterstitial(GameActivity.instance,
						"pause", GameActivity.instance.adListener);

		}
	};

	/**
	 * The HUD is set once and emptied, so gameLayer stays off screen until startStageEntry. Queued
	 * steps: wait for textures, show the banner, wait 200 ms, centre the camera on x 800 over 300
	 * ms, pan from 800 to 400 over 750 ms, then start the game.
	 */
	private void scheduleIntro() {
		if (camera.getHUD() != sceneRoot) {
			camera.setHUD(sceneRoot);
		}
		sceneRoot.detachChildren();
		ModifierHelper.beginSequence(foreLayer);
		ModifierHelper.waitUntil(foreLayer, 2000, readyCondition);
		ModifierHelper.runAfterDelay(sequenceLayer, showEntryAction, 0);
		ModifierHelper.waitMillis(foreLayer, 200);
		ModifierHelper.centerCamera(foreLayer, 800, 240, 300);
		ModifierHelper.moveCamera(foreLayer, 800, 240, 400, 240, 750);

		ModifierHelper.runAfterDelay(sequenceLayer, startGameAction, 10);
		ModifierHelper.endSequence();
	}

	Runnable showEntryAction = new Runnable() {

		@Override
		public void run() {
			sceneRoot.attachChild(pathLayer);
			// The shared banner sequence is reset so it plays again from the start for each level.
			introSequence.reset();
			pathLayer.registerEntityModifier(introSequence);
			GameActivity.soundManager.playSound(21);

		}
	};

	/***
	 * 开始时的动画
	 */
	private void startStageEntry() {
		// gameLayer is removed first so it is attached only once, at the end; if another scene has
		// become current, nothing is attached.
		gameLayer.detachSelf();
		if (GameActivity.currentScene != this)
			return;
		gameLayer.setScaleCenter(800 / 2f, 480 / 2f);

		isShaking = true;
		// Runs every 10 ms on ModifierHelper's timer thread. Each run places every gameLayer child
		// at (initialY − 200) · scale + 200, and scale drops by 0.015 from 1.5; an item with
		// initial y 400 starts at 500 and settles after about 34 runs, roughly 0.34 s. Work on the
		// scene itself is posted to the update thread.
		final TimerTask zoomTask = new TimerTask() {
			float scale = 1.5f;
			float speed = 0.015f;

			@Override
			public void run() {
				for (int i = 0; i < gameLayer.getChildCount(); i++) {
					IEntity item = gameLayer.getChild(i);
					item.setPosition(item.getX(), (item.getInitialY() - 200)
							* scale + 200f);

				}

				// Once the scale reaches 1, every child is snapped to its exact initial y, and
				// only then are the card slots built, so picking a card cannot start before this.
				if (scale <= 1) {
					for (int i = 0; i < gameLayer.getChildCount(); i++) {
						IEntity item = gameLayer.getChild(i);
						item.setPosition(item.getX(), item.getInitialY());
					}
					activity.runOnUpdateThread(refreshSlotListAction);
					if (GuideOverlay.isStepForScene()) {
						activity.runOnUpdateThread(showGuideStepAction);
					}
					isShaking = false;
					portalSprite.setIgnoreUpdate(false);
					cancel();
				}
				scale -= speed;
			}
		};
		// The HUD is attached right after scheduling, so the first frames show the spread-out
		// layout.
		ModifierHelper.timer.schedule(zoomTask, 0, 10);
		sceneRoot.attachChild(gameLayer);
		sceneRoot.registerTouchArea(pauseButton);
		sceneRoot.setOnSceneTouchListener(this);
	}

	Runnable showGuideStepAction = new Runnable() {

		@Override
		public void run() {
			GuideOverlay.showStep(3);
		}
	};

	private final Runnable refreshSlotListAction = new Runnable() {

		@Override
		public void run() {
			refreshSlotList();
		}
	};

	/**
	 * Places the chosen cards on the slot grid at 237 + 75 · i, scaled to 0.84, with their
	 * cooldown sprites offset by 4 px. It returns at once when the engine's scene is not the
	 * battle scene.
	 */
	private void refreshSlotList() {
		if (activity.getEngine().getScene() != GameActivity.gameScene) {
			return;
		}
		ArrayList<TroopCard> cards = activity.playerState.getChosenCards();
		int size = cards.size();
		slotTimers = new ScaleAtModifier[size];
		for (int i = 0; i < size; i++) {
			if (cards == null)
				continue;
			TroopCard card = cards.get(i);
			float x = i * 75f + 237f;
			card.setPosition(x, 397);
			cards.get(i).setCompact(true);
			cards.get(i).setScale(0.84f);
			UnitSprite unit = cards.get(i).getData();
			gameLayer.attachChild(cards.get(i));
			slotBackgrounds[i].setPosition(x + 4, 401);
			slotOverlays[i].setPosition(x + 4, 401);
			gameLayer.attachChild(slotBackgrounds[i]);
			slotBackgrounds[i].setVisible(false);
			gameLayer.attachChild(slotOverlays[i]);
			mineCostLabels[i].attachTo(gameLayer);
			// Each card's cooldown lasts unit.getCost() seconds, keeps x scale at 1.04 and shrinks
			// y scale from 1.1 to 0 toward the top centre; it shows the background when it starts
			// and hides it when it ends.
			slotTimers[i] = new ScaleAtModifier(
					i < size ? unit.getCost() : 1f, 1.04f, 1.04f, 1.1f,
					0f, slotBackgrounds[i].getBaseWidth() / 2f, 0f,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							pItem.setVisible(true);
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							pItem.setVisible(false);
						}
					});
		}
		// slots beyond the card list show whether their miner is unlocked
		for (; size < 6; size++) {
			// With 3 cards and a pack number of 4, slot 3 gets tile 0 and slots 4–5 get tile 1.
			if (size < GameContext.getActivity().playerState.getPackNumber()) {
				miners[size].setCurrentTileIndex(0);
			} else {
				miners[size].setCurrentTileIndex(1);
			}
		}
		updateLevelText();
		gameLayer.attachChild(levelText);
		// The castles are attached after the cards and level text, so they draw on top of them.
		battleController.getCastle().attachTo(gameLayer);
		activity.playerState.getCastle().attachTo(gameLayer);
	}

	/**
	 * Each lane's four markers and its four layers go into sequenceLayer in lane order, so lane 4
	 * draws over lane 0. The scene layers are then attached as top, sequence, effect and fore, and
	 * foreLayer draws last.
	 */
	void attachLayers(GameTimer timer) {
		effectLayer.detachChildren();
		topLayer.detachChildren();
		sequenceLayer.detachChildren();
		if (lanes != null && lanes.length == 5) {
			for (int i = 0; i < 5; i++) {
				lanes[i].reset();
				lanes[i].setMarkersVisible(false);
				for (int j = 0; j < 4; j++) {
					sequenceLayer.attachChild(lanes[i].markers[j]);
				}
				sequenceLayer.attachChild(lanes[i].effectLayer);
				sequenceLayer.attachChild(lanes[i].spriteLayer);
				sequenceLayer.attachChild(lanes[i].frontLayer);
				sequenceLayer.attachChild(lanes[i].backLayer);
			}
		}
		attachChild(topLayer);
		attachChild(sequenceLayer);
		attachChild(effectLayer);
		attachChild(foreLayer);

	}

	/**
	 * Posted to the update thread by cancelDrag so the fireball sprite is detached outside touch
	 * handling.
	 */
	Runnable removeDragAction = new Runnable() {

		@Override
		public void run() {
			if (dragGhost != null) {
				dragGhost.detachSelf();
				dragGhost = null;
			}
		}
	};

	/**
	 * Clears foreLayer, then attaches only the current group's wall tiles. Odd doors go on
	 * foreLayer and so draw over the lanes; even doors go directly on the scene beneath them.
	 */
	protected void attachLevelSprites() {
		foreLayer.detachChildren();

		for (int i = 0; i < GameAssets.bgSuffixes.length; i++) {
			attachChild(wallTiles[GameActivity.bgGroup
					* GameAssets.bgSuffixes.length + i]);
		}

		for (int i = 0; i < doorSprites.length; i++) {
			if (i % 2 == 1) {
				foreLayer.attachChild(doorSprites[i]);
			} else {
				attachChild(doorSprites[i]);
			}
		}
	}

	/**
	 * Safe to call before the layers or lanes exist; each part that is missing is skipped.
	 */
	void clearLayers() {
		if (effectLayer != null) {
			effectLayer.detachChildren();
		}
		if (topLayer != null) {
			topLayer.detachChildren();
		}
		if (sequenceLayer != null) {
			sequenceLayer.detachChildren();
		}
		if (lanes == null || lanes.length != 5)
			return;
		for (int i = 0; i < 5; i++) {
			lanes[i].reset();
		}
	}

	void hideLaneMarkers() {
		if (lanes == null || lanes.length != 5)
			return;
		for (int i = 0; i < 5; i++) {
			lanes[i].setMarkersVisible(false);
		}
	}

	/**
	 * Moves the camera straight back to the centre without smoothing, drops the per-frame handler,
	 * zeroes the bonus total and stops the timer before the next scene shows.
	 */
	@Override
	public void onSceneLeave(GameScene nextScene) {
		detachGameLayer();
		sceneRoot.detachChildren();
		((SmoothCamera) camera).setCenterDirect(400, 240);

		unregisterUpdateHandler(updateHandler);
		PlayerState.setBonus(0);

		activity.gameTimer.stop();
		if (GuideOverlay.getStep() <= 5)
			GuideOverlay.loadStep();
	}

	@Override
	public void onSceneEnter(GameScene nextScene) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, but it acts only after the first timer tick and when
		// nothing is being dragged.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (GameTimer.elapsedTicks > 0 && draggedUnit == null
					&& dragGhost == null) {
				// A running game pauses; otherwise open gift popups are closed in turn, and with
				// none open the battle is left through resumeOrPauseAction.
				if (gameState == GameState.GAME_RUNNING) {
					gameState = GameState.GAME_PAUSE;
					sceneRoot.clearTouchAreas();
					activity.runOnUpdateThread(pauseAction);
				} else if (GiftBagPopup.showing) {
					activity.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							GiftBagPopup.close();
						}
					});
				} else if (GiftBagPopup2.isShowing) {
					activity.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							GiftBagPopup2.close();
						}
					});
				} else {
					activity.runOnUpdateThread(resumeOrPauseAction);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Acts only while this is the engine's scene and the battle has started; a running game is
	 * paused and the portal animation is frozen.
	 */
	public void onPause() {
		if (activity.getEngine().getScene() == this && GameTimer.elapsedTicks > 0) {
			if (gameState == GameState.GAME_RUNNING) {
				gameState = GameState.GAME_PAUSE;
				activity.runOnUpdateThread(pauseAction);
			}
			activity.onSceneExit();
			portalSprite.setIgnoreUpdate(true);
		}
	}

	/**
	 * While paused, scene touches go to the pause menu so input reaches it. Any drag in progress
	 * is cancelled.
	 */
	public void onResume() {
		if (GameState.GAME_PAUSE == gameState) {
			setOnSceneTouchListener(pauseMenu);
		} else {
			setOnSceneTouchListener(this);
		}
		cancelDrag();
		if (activity.getEngine().getScene() == this
				&& gameState != GameState.GAME_RUNNING
				&& GameTimer.elapsedTicks > 0) {
			// The checks are repeated on the update thread because the scene or state can change
			// before the runnable runs.
			activity.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if (activity.getEngine().getScene() == GameActivity.gameScene
							&& gameState != GameState.GAME_RUNNING
							&& GameTimer.elapsedTicks > 0) {
						activity.onSceneReady();
					}
				}
			});
		}
	}

	/**
	 * Created lazily with room for 6 characters and right-aligned so its right edge sits at x 217.
	 */
	protected void updateLevelText() {
		if (levelText == null) {
			levelText = new ChangeableText(164, 398, GameAssets.hudText,
					"Lv.1", 6);
		}
		levelText.setText(GameContext.getString(R.string.common_lv_dot_s,
				PlayerState.getLevel()));
		levelText.setPosition(217 - levelText.getWidth(), 395);

	}

	protected void updateMineCount() {
		mineCountLabel.setNumber((int) activity.playerState.getEnergy());
	}

	public void updateCrystalCount() {
		// The null check lets this run before initSprites has made the label.
		if (crystalCountLabel != null)
			crystalCountLabel.setNumber(PlayerState.getCrystals());
	}

	/**
	 * Writes each slot's current cost and greys the slot while energy is below that cost or the
	 * guide is still before step 4.
	 */
	public void updateSlotCosts() {
		ArrayList<TroopCard> cards = activity.playerState.getChosenCards();
		int lastSlot = cards.size();
		for (int i = 0; i < lastSlot; i++) {
			if (cards == null)
				continue;
			int neededMines = getSlotCost(i);
			mineCostLabels[i].setNumber(neededMines);

			if (activity.playerState.getEnergy() < neededMines
					|| GuideOverlay.getStep() < 4) {
				slotOverlays[i].setVisible(true);
			} else {
				slotOverlays[i].setVisible(false);
			}
		}
	}

	protected int getSlotCost(int i) {
		UnitSprite unit = activity.playerState.getChosenCards().get(i).getData();
		// The base price of a card is its unit's attack interval.
		float price = unit.getCategory() == 2 ? unit.getAttackInterval()
				: unit.getAttackInterval();
		float uses = slotUsage[i];
		// Each use of a slot raises its price by one eighth of the base. uses is a float, so there is
		// no integer division. Base 40 used 3 times costs 40·1.375 = 55. The result is rounded and
		// capped at 999.
		price = price * (1 + uses / 8);
		int cost = Math.round(price);
		return (cost > 999 ? 999 : cost);
	}

	/**
	 * Kills a unit that was picked up but not placed and schedules removal of the fireball sprite.
	 * The lane highlights stay visible while the guide is showing step 4, and the lane markers are
	 * always hidden.
	 */
	protected void cancelDrag() {
		if (draggedUnit != null) {
			draggedUnit.die();
		}
		if (dragGhost != null) {
			activity.runOnUpdateThread(removeDragAction);
		}

		if (GuideOverlay.getStep() != 4 || GuideOverlay.isHidden()) {
			if (highlightSprite != null) {
				highlightSprite.setVisible(false);
				lineHighlight.setVisible(false);
			}
		}
		hideLaneMarkers();
	}

	/**
	 * Checked once without the lock and again inside it on GuideOverlay.class; onUpdate calls this
	 * for every lane with units on each frame, so several runnables can still be queued.
	 */
	public void showLaneHighlight(final int lane) {
		if (GuideOverlay.getStep() == 3 && GuideOverlay.isHidden()) {
			synchronized (GuideOverlay.class) {
				if (GuideOverlay.getStep() == 3 && GuideOverlay.isHidden()) {
					GameContext.getActivity().runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							// Only the first runnable queued this frame shows step 4; the rest
							// find it shown and return.
							if (!GuideOverlay.showStep(4))
								return;
							// Centre of the lane band: lane 2 gives 100 + 58 · 2.5 = 245. The
							// hint's travel time is its distance at 150 px/s, so a hint at y 395
							// pointing at lane 2 moves 150 px in 1 s.
							final float highlightY = 100 + 58 * (lane + 0.5f);
							float distance = GuideOverlay.instance.hintSprite
									.getY() - highlightY;
							float speed = 150;
							float time = distance / speed;
							LoopModifier hintLoop = new LoopModifier(
									new SeqModifier(
											new AcceleratedMoveModifier(
													GuideOverlay.instance.hintSprite
															.getX(),
													highlightY, time, 50),
											new MoveByModifier(time,
													0, distance)),
									-1);
							GuideOverlay.instance.hintSprite
									.registerEntityModifier(hintLoop);

							GameActivity.gameScene.highlightSprite
									.setPosition(0, 58 * lane + 100);
							GameActivity.gameScene.highlightSprite
									.setAlpha(1f);
							GameActivity.gameScene.highlightSprite
									.setVisible(true);
						}
					});

				}
			}
		}
	}

	/** Called every tenth of a second; the time text and counters refresh once per second. */
	public void updateTimer(int ticks) {

		// With ticks 735, seconds is 73 and tick is 5, so the text is left alone; at ticks 730 it
		// becomes "1:13".
		int seconds = ticks / 10;
		int tick = ticks % 10;
		if (tick == 0) {
			timeText.setLength(0);
			timeText.append(seconds / 60).append(':');
			int secondsInMinute = seconds % 60;
			if (secondsInMinute < 10)
				timeText.append("0");
			timeText.append(secondsInMinute);
			if (seconds == 12 && GuideOverlay.getStep() == 3) {
				GuideOverlay.hide();
			}
		}
		updateCrystalCount();
		// Energy grows by mineralTotal/600 per call, that is mineralTotal/60 per second: a total
		// of 120 adds 0.2 per tick and 2 per second.
		activity.playerState
				.addEnergy(activity.playerState.getMineralTotal() / 600f);
		updateSlotCosts();
		updateMineCount();
		if (tick == 0) {
			// The combo and tier counters are zeroed after the other updates on each whole second.
			comboCount = 0;
			tierCounts[0] = 0;
			tierCounts[1] = 0;
			tierCounts[2] = 0;
		}
	}

	/**
	 * Skips the given lane and returns the first lane whose leader has reached lanePosition 80.
	 * Otherwise it returns the lane whose leader is furthest along, with ties going to the lower
	 * index, or −1 when no other lane has a leader.
	 */
	public int findBestLane(int lane) {
		UnitSprite best = null;
		int bestIndex = -1;
		for (int i = 0; i < 5; i++) {
			if (i == lane)
				continue;
			UnitSprite unit = lanes[i].findLeader();
			if (unit != null) {
				if (unit.lanePosition >= 80)
					return i;
				if (best == null || best.lanePosition < unit.lanePosition) {
					best = unit;
					bestIndex = i;
				}
			}
		}
		return bestIndex;
	}

	protected void handleDrag(TouchEvent pSceneTouchEvent,
			float x, float y) {
		// A press outside the bottom strip (x 237–790, y 397–479) picks nothing. Slot i covers x
		// from 237 + 75 · i up to, but not including, 312 + 75 · i.
		if (pSceneTouchEvent.isActionDown()) {
			draggedUnit = null;
			dragGhost = null;

			if (x < 237 || x > 790 || y < 397 || y >= 480)
				return;

			ArrayList<TroopCard> cards = activity.playerState.getChosenCards();
			if (cards == null || cards.size() == 0)
				return;
			for (int i = 0; i < cards.size(); i++) {
				int neededMines = getSlotCost(i);
				// A card can be picked only when its slot has a cooldown (refreshSlotList builds
				// them after the zoom) that has finished or never started, the coins cover its
				// current cost, and the guide has reached step 4.
				if (activity.playerState.getChosenCards() != null
						&& x >= 237 + 75 * i && x < 237 + 75 * (i + 1)
						&& slotTimers != null && i < slotTimers.length
						&& slotTimers[i] != null
						&& (slotTimers[i].isFinished() || slotTimers[i]
								.getSecondsElapsed() <= 0)
						&& activity.playerState.getEnergy() >= neededMines
						&& GuideOverlay.getStep() >= 4) {
					draggedUnit = activity.playerState.getChosenCards().get(i)
							.getData().spawnClone();
					// Category 0 units are centred on the finger; all others are offset by (−50,
					// −25).
					if (draggedUnit.getCategory() == 0) {
						draggedUnit.updatePosition(x, y);
					} else {
						draggedUnit.updatePosition(x - 50, y - 25);
					}
					draggedUnit.setAlive(true);
					draggedUnit.attachSprites(gameLayer);
					selectedSlot = i;

					// The level field holds the slot index, which the drop uses to charge the cost
					// and count the use.
					draggedUnit.setLevel(i);
					break;
				}
			}
			// The fireball is picked only from x 695–790, and only when no card was picked and
			// crystals cover the unlock limit.
			if (x >= 695 && x <= 790 && PlayerState.getCrystals() >= getUnlockLimit() && draggedUnit == null) {
				dragGhost = new Sprite(x - 44, y - 50,

				GameAssets.fireballRegion);
				gameLayer.attachChild(dragGhost);
				selectedSlot = activity.playerState.getChosenCards().size() + 1;
			}

		} else if (pSceneTouchEvent.isActionMove()) {
			if (draggedUnit != null) {
				if (draggedUnit.getCategory() == 0) {
					draggedUnit.updatePosition(x, y);
				} else {
					draggedUnit.updatePosition(x - 50, y - 25);
				}
			} else if (dragGhost != null) {
				dragGhost.setPosition(x - 44, y - 50);
			} else {
				return;
			}

			// Lane i spans y from 100 + 58 · i to 158 + 58 · i (lane 0 at 100–158, lane 4 at
			// 332–390), and the minimap row is 10 px per lane starting at y 8. Lane markers appear
			// only while a fireball is dragged.
			for (int i = 0; i < 5; i++) {
				final float top = 58 * i + 100;
				final float bottom = 58 * (i + 1) + 100;
				if (y > top && y < bottom) {
					if (GuideOverlay.getStep() != 4 || GuideOverlay.isHidden()) {
						highlightSprite.setPosition(0, 58 * i + 100);
						highlightSprite.setAlpha(1f);
						highlightSprite.setVisible(true);
					}

					lineHighlight.setPosition(240, 10 * i + 8);
					lineHighlight.setAlpha(1f);
					lineHighlight.setVisible(true);
					if (dragGhost != null) {
						lanes[i].setMarkersVisible(true);
					}
				} else {
					lanes[i].setMarkersVisible(false);
				}
			}

			// && binds tighter than ||, so above y 100 the highlights always hide, while below 390
			// they hide only when the guide is not showing step 4.
			if (y < 100
					|| y > 390
					&& (GuideOverlay.getStep() != 4 || GuideOverlay.isHidden())) {
				highlightSprite.setVisible(false);

				lineHighlight.setVisible(false);
			}

		} else if (pSceneTouchEvent.isActionUp()) {

			if (draggedUnit != null) {
				if (draggedUnit.getCategory() == 0) {
					draggedUnit.updatePosition(x, y);
				} else {
					draggedUnit.updatePosition(x - 50, y - 25);
				}
			} else if (dragGhost != null) {
				dragGhost.setPosition(x - 44, y - 50);
			} else {
				return;
			}

			for (int i = 0; i < 5; i++) {
				if (draggedUnit != null) {
					// Lane 0 accepts drops from y 60, above its band, while the other lanes start
					// at 100 + 58 · i.
					float top = 58 * i + (i == 0 ? 60 : 100);
					float bottom = 58 * (i + 1) + 100;
					if (y > top && y < bottom) {
						if (GuideOverlay.getStep() == 4
								&& !GuideOverlay.isHidden()) {
							// While the guide shows step 4, a drop outside the highlighted lane
							// ends the loop without placing, and cancelDrag then kills the unit.
							if (!highlightSprite.contains(x, y))
								break;
						} else {
							highlightSprite.setPosition(0, 58 * i + 100);
						}
						lineHighlight.setPosition(240, 10 * i + 8);

						draggedUnit.placeAt(0, i, lanes[i]);
						lanes[i].addUnit(draggedUnit, 0);
						draggedUnit.detachSprites(gameLayer);
						if (draggedUnit.getCategory() == 0) {
							draggedUnit.attachSprites(lanes[i].frontLayer);
						} else {
							draggedUnit.attachSprites(lanes[i].backLayer);
						}
						draggedUnit.updateEffectPosition();
						draggedUnit.showEffect();

						// The cost is read before slotUsage is incremented, so the first drop from
						// a slot is charged the base price.
						int neededMines = getSlotCost(draggedUnit.getLevel());

						activity.playerState.addEnergy(-neededMines);
						slotUsage[draggedUnit.getLevel()]++;
						if (GuideOverlay.getStep() == 4) {
							GuideOverlay.hide();
						}
						updateSlotCosts();
						updateMineCount();

						if (selectedSlot < slotTimers.length) {
							slotTimers[selectedSlot].reset();
							slotBackgrounds[selectedSlot].setVisible(true);
							slotBackgrounds[selectedSlot]
									.registerEntityModifier(slotTimers[selectedSlot]);
						}
						// Clearing draggedUnit keeps the cancelDrag below from killing the placed
						// unit and stops the loop from placing it twice.
						draggedUnit = null;
					}

				} else if (dragGhost != null) {
					final float top = 58 * i + 100;
					final float bottom = 58 * (i + 1) + 100;
					if (y > top && y < bottom) {
						highlightSprite.setPosition(0, 58 * i + 100);
						lineHighlight.setPosition(240, 10 * i + 8);
						dragGhost.detachSelf();
						lanes[i].restart();
						// A fireball restarts the lane it lands on and costs the current unlock
						// limit in crystals.
						PlayerState.addCrystals(-getUnlockLimit());
						updateCrystalCount();
						dragGhost = null;
						lanes[i].setMarkersVisible(false);
					}
				}

			}

			// Runs after the loop so a unit dropped outside every lane is killed.
			cancelDrag();

			if (GuideOverlay.getStep() != 4 || GuideOverlay.isHidden()) {
				highlightShow.reset();
				highlightSprite.registerEntityModifier(highlightShow);
			}
			highlightHide.reset();
			lineHighlight.registerEntityModifier(highlightHide);
		}

	}

	/**
	 * A camera pan can start only from presses above y 397 and counts as one only after 30 px of
	 * horizontal movement. A release below y 480 also cancels any drag.
	 */
	protected void handleTouchAction(
			TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.isActionDown()) {
			if (touchY < 397) {
				dragCandidate = true;
				dragStartX = touchX;
				dragStartCenterX = camera.getCenterX();
			}

		} else if (pSceneTouchEvent.isActionMove()) {
			if (dragCandidate) {
				if (dragMoved || touchX >= dragStartX + 30
						|| touchX <= dragStartX - 30) {
					dragMoved = true;
					clampCameraDrag();
				}
			}
		} else if (pSceneTouchEvent.isActionUp()) {
			if (dragCandidate && dragMoved) {
				clampCameraDrag();
			}

			dragCandidate = false;
			dragMoved = false;

			if (touchY > 480) {
				cancelDrag();

				highlightShow.reset();
				highlightSprite.registerEntityModifier(highlightShow);
				highlightHide.reset();
				lineHighlight.registerEntityModifier(highlightHide);
			}
		}
	}

	/**
	 * The target is the start centre minus 1.2 × the finger's travel, clamped to 400–800: from
	 * centre 600, moving 100 px right gives 480.
	 */
	private void clampCameraDrag() {
		if (gameState != GameState.GAME_RUNNING)
			return;
		final float dragFactor = 1.2f;
		final float target = dragStartCenterX - (touchX - dragStartX)
				* dragFactor;
		if (target <= 400f) {
			camera.setCenter(400f, 240);
		} else if (target >= 800f) {
			camera.setCenter(800f, 240);
		} else {
			camera.setCenter(target, 240);
		}
	}

	protected Sprite leftBannerSprite;

	protected Sprite rightBannerSprite;

	/**
	 * Last scene touch position; the pause button's handler reads these too.
	 */
	protected float touchX;

	protected float touchY;

	protected boolean dragMoved;

	protected boolean dragCandidate;

	protected float dragStartX, dragStartCenterX;

	protected Sprite stageBackground;

	protected NumberDisplay stageNumberLabel;

	protected Sprite bottomBar;

	protected Sprite startText;

	protected NumberDisplay stageStartLabel;

	protected SequenceEntityModifier introSequence;

	protected Sprite lineHighlight;

	public SelfDetachingLayer topLayer;

	public SelfDetachingLayer foreLayer;

	public SelfDetachingLayer sequenceLayer;

	/**
	 * Cards placed from each slot during this level; getSlotCost raises the price with it and
	 * startNewLevel zeroes it.
	 */
	public int[] slotUsage;

	/**
	 * Layer for battle HUD items that troop select shows over its own screen. This version keeps
	 * its whole HUD on gameLayer, so the layer stays empty and updateHud has nothing to refresh.
	 */
	public SelfDetachingLayer hudLayer = new SelfDetachingLayer();

	/** An action waiting for the next battle; entering troop select drops it. */
	public Runnable pendingAction;

	public void updateHud() {
	}

	/**
	 * GAME_RUNNING is set only by startGameAction, and GAME_PASS and GAME_FAIL are set by
	 * onUpdate. GAME_PAUSE comes from startNewLevel, pauseAction, the back key and onPause.
	 */
	public enum GameState {
		GAME_RUNNING,
		GAME_PAUSE,
		GAME_PASS,
		GAME_FAIL
	}

}
