/*
 * Runs the game's single AndEngine activity. It builds an 800×480 landscape engine and shows a
 * logo scene, then loads the other scenes, textures and pools on a background thread. Those scenes
 * are published through static fields that other classes read. Lifecycle callbacks forward to the
 * payment and analytics libraries and pause or resume the battle scene, and sceneLocked blocks the
 * back key until loading centers the camera. Ads are loaded, shown and reloaded through the Sdk
 * object, and grantAdReward pays out by reward type. onDestroy tears everything down by
 * reflection, recycling scenes, textures and lists and nulling non-final reference fields.
 */
package com.xy.infinitewar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.df.recharge.Recharge;
import com.droidfun.sdk.Sdk;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.kom.acheckin.PushService;
import com.xy.kom.audio.SoundManager;
import com.xy.kom.dialog.DialogScreen;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.game.GameTimer;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.match.ObjectPool;
import com.xy.kom.match.Pool;
import com.xy.kom.scene.ArenaScene;
import com.xy.kom.scene.BattleScene;
import com.xy.kom.scene.CoinShopScene;
import com.xy.kom.scene.CoverScene;
import com.xy.kom.scene.EvolveScene;
import com.xy.kom.scene.GameAssets;
import com.xy.kom.scene.GameScene;
import com.xy.kom.scene.GameStatusScene;
import com.xy.kom.scene.GameTextures;
import com.xy.kom.scene.GiftBagPopup;
import com.xy.kom.scene.GiftBagPopup2;
import com.xy.kom.scene.LogoScene;
import com.xy.kom.scene.PvpResultLayer;
import com.xy.kom.scene.ShopScene;
import com.xy.kom.scene.UnitSelectScene;
import com.xy.kom.scene.UpgradeScene;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.MotionLoader;
import com.xy.kom.unit.PlaceholderCard;
import com.xy.kom.unit.Projectile;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.atlas.TextureAtlas;

public class GameActivity extends MelverioGameActivity {
	/**
	 * Parallel per-stage tables with six entries each (unlock state, price and the two purchase
	 * ids), all read with the same stage index.
	 */
	public static final boolean stageUnlocked[] = { true, true, false, false, false, false };
	public static final int stagePrices[] = { 5000, 20000, 50, 50, 200, 800 };

	public static final String stageIds[] = { "fortconquer1", "fortconquer2", "fortconquer3", "fortconquer4",
			"fortconquer5",
			"fortconquer6" };
	public static final String discountStageIds[] = { "discount_fortconquer1", "discount_fortconquer2",
			"discount_fortconquer3",
			"discount_fortconquer4", "discount_fortconquer5", "discount_fortconquer6" };

	/**
	 * Running purchase total, persisted under "bought_money" by addBoughtMoney and reloaded from
	 * prefs at startup and again at the end of loading.
	 */
	public static int boughtMoney = 0;

	public static int spareCount = 0;

	/**
	 * Stage the player is on, counted from 1: loadSavedState sets it to the last passed stage plus
	 * one, so a fresh save starts at 1.
	 */
	public static int currentStage = 1;
	public static int pendingStage = 0;
	protected SmoothCamera camera;
	public CoverScene coverScene;
	public static UnitSelectScene unitSelectScene;
	public EvolveScene evolveScene;
	public static BattleScene gameScene;
	public UpgradeScene upgradeScene;
	public ShopScene shopScene;
	public static GameStatusScene hudScene;
	public static CoinShopScene coinShopScene;
	public static ArenaScene arenaScene;
	/**
	 * Scene on screen; grantAdReward compares it with gameScene and arenaScene to decide where a
	 * coin-ad reward applies.
	 */
	public static GameScene currentScene = null;

	public PlayerState playerState;
	public GameTimer gameTimer;
	protected int sceneIndex = 0;
	/**
	 * Starts true so the back key is swallowed until centerCamera runs near the end of loading;
	 * onPause sets it again and onResume clears it.
	 */
	private boolean sceneLocked = true;
	private boolean paused = false;
	/**
	 * Set only as the last step of loadGameResources, which runs on a background thread.
	 */
	public boolean resourcesLoaded = false;
	private PowerManager.WakeLock wakeLock = null;
	private BroadcastReceiver receiver = null;

	public static SoundManager soundManager;

	/**
	 * Walks only the fields declared by the object's own class, not inherited ones. Each
	 * non-final, non-primitive field is recycled with recycleObject and then set to null. Static
	 * fields match too, because Field.get and Field.set ignore the target for them. A failure on
	 * one field is printed and the loop continues.
	 */
	private void clearFields(final Object object) {
		if (object == null) {
			return;
		}

		final Field[] fields = object.getClass().getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			final Field field = fields[i];

			if (!Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);

				try {
					if (!field.getType().isPrimitive()) {
						recycleObject(field.get(object), false);
						field.set(object, null);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Releases an object according to its runtime type. A GameScene loses its children, touch
	 * areas, handlers and modifiers and has its textures unloaded from the engine. An entity
	 * detaches, an atlas drops its sources, and lists and arrays recycle each element and then
	 * empty themselves. When clear is true, the object's own fields are nulled afterwards.
	 */
	private void recycleObject(final Object object, final boolean clear) {
		if (object == null) {
			return;
		}

		if (object instanceof GameScene) {
			GameScene scene = (GameScene) object;

			scene.detachChildren();
			scene.clearChildScene();
			scene.clearTouchAreas();
			scene.clearUpdateHandlers();
			scene.clearEntityModifiers();

			// A scene's fields are cleared here only when it owns a texture list; a scene without
			// one keeps its fields unless clear is true.
			if (scene.textures != null) {
				for (int i = 0; i < scene.textures.size(); i++) {
					scene.textures.get(i).clearTextureAtlasSources();
					mEngine.getTextureManager().unloadTexture(scene.textures.get(i));
				}

				clearFields(object);
			}
		}
		else if (object instanceof IEntity) {
			((IEntity) object).detachSelf();
		}
		else if (object instanceof TextureAtlas) {
			((TextureAtlas) object).clearTextureAtlasSources();
		}
		else if (object instanceof List) {
			List<?> list = (List<?>) object;

			// Elements are recycled with clear false, so nested objects lose their attachments but
			// keep their fields.
			for (int i = 0; i < list.size(); i++) {
				recycleObject(list.get(i), false);
			}

			list.clear();
		}
		else if (object instanceof Object[]) {
			Object[] arr = (Object[]) object;

			for (int i = 0; i < arr.length; i++) {
				recycleObject(arr[i], false);
				arr[i] = null;
			}
		}

		if (clear) {
			clearFields(object);
		}
	}

	/**
	 * Reward type codes double as indexes into rewardCounts, which has one slot for each code from
	 * 0 to 4.
	 */
	public static int rewardTypeCoins = 0;
	public static int rewardTypeStamina = 1;
	public static int rewardTypePve = 2;
	public static int rewardTypeCoinAd = 3;
	public static int rewardTypeCrystals = 4;

	/**
	 * Amount of the latest grant: the coin-ad branch may raise it, the crystal branch sets it to
	 * 1, and the toast reads it when it runs.
	 */
	public static int rewardAmount = 100;

	/**
	 * If a rewarded video is ready, it is shown and the reward is granted from its reward callback
	 * through instance. Otherwise only a load is started with adListener and nothing is granted,
	 * so the player has to ask again after onVideoAdLoaded refreshes the buttons.
	 */
	public static void showRewardAd(final int rewardType) {
		if (Sdk.get().isLoaded("video")) {
			Sdk.get().showRewardedVideo("video", new com.droidfun.sdk.a_2() {
				@Override
				public void onVideoAdReward(String spotName) {
					instance.grantAdReward(rewardType);
				}
			});
		}
		else {
			Sdk.get().loadRewardedVideo(instance, "video", instance.adListener);
		}
	}

	/**
	 * Resets rewardAmount to 100 first so a value raised by an earlier coin-ad grant does not
	 * carry over. It then counts the grant for its type and pays out, and every branch ends with
	 * the coin sound. A type outside 0 to 4 fails on the rewardCounts index.
	 */
	private void grantAdReward(final int rewardType) {
		if (instance == null) {
			return;
		}

		rewardAmount = 100;
		rewardCounts[rewardType]++;

		if (rewardType == rewardTypeCoins) {
			PlayerState.addCoins(rewardAmount);
			UnitSelectDialog.show(currentScene, 6, null, chooseCallback);
			hudScene.updateVideoButton();
			unitSelectScene.updateVideoButton();
		}
		else if (rewardType == rewardTypeStamina) {
			PlayerState.addStamina(PlayerState.getMaxStamina());

			if (hudScene != null) {
				hudScene.updateVideoButton();
			}
		}
		else if (rewardType == rewardTypePve) {
			// Restocking changes scene entities, so it is posted to the engine's update thread
			// instead of running on the callback's thread.
			instance.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					instance.shopScene.restock();
					instance.shopScene.updateRefreshButtons();
				}
			});
		}
		else if (rewardType == rewardTypeCoinAd) {
			// Coins are added only when the layout mode matches the scene on screen; otherwise
			// nothing is added but the toast still shows.
			if (GameContext.getLayoutMode() == GameContext.layoutModeStage && (currentScene == gameScene)) {
				if (PlayerState.getBonus() > 100) {
					// Pays 100 plus half of the bonus above 100: a bonus of 300 gives (300 - 100)
					// / 2 + 100 = 200 coins, and a bonus of 100 or less leaves 100.
					rewardAmount = (PlayerState.getBonus() - 100) / 2 + 100;
				}

				PlayerState.addCoins(rewardAmount);
				// Hiding the button and arrow keeps the same result screen from being claimed
				// twice.
				gameScene.resultPanel.centerButton.setVisible(false);
				gameScene.resultPanel.arrowSprite.setVisible(false);
			}
			else if (GameContext.getLayoutMode() == GameContext.layoutModeArena && (currentScene == arenaScene)) {
				if (PvpResultLayer.lastReward > 100) {
					rewardAmount = (PvpResultLayer.lastReward - 100) / 2 + 100;
				}

				PlayerState.addCoins(rewardAmount);
				arenaScene.resultLayer.leftButton.setVisible(false);
				// Unregistering the touch area keeps the hidden button from still reacting to
				// taps.
				arenaScene.unregisterTouchArea(arenaScene.resultLayer.leftButton);
				arenaScene.resultLayer.arrowSprite.setVisible(false);
			}

			// Toasts need the UI thread, and this method can be reached from the ad callback or
			// from the update thread.
			instance.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GameActivity.instance, "获得广告奖励" + rewardAmount + "金币", Toast.LENGTH_SHORT).show();
				}
			});
		}
		else if (rewardType == rewardTypeCrystals) {
			rewardAmount = 1;
			PlayerState.addCrystals(rewardAmount);
			coinShopScene.refreshVideoButton();
			UnitSelectDialog.show(currentScene, 6, null, chooseCallback);
		}

		soundManager.playSound(SoundManager.SFX_COIN);
	}

	/**
	 * Same pass as clearFields, but limited to static, non-final reference fields of the given
	 * class, read and written with a null target; primitive statics keep their values.
	 */
	private void clearStaticFields(final Class<?> clz) {
		if (clz == null) {
			return;
		}

		final Field[] fields = clz.getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			final Field field = fields[i];

			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);

				try {
					if (!field.getType().isPrimitive()) {
						recycleObject(field.get(null), false);
						field.set(null, null);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static GameActivity instance = null;
	public static boolean buyButtonEnabled = false;
	public static boolean adFlag = false;
	public static boolean shareFlag = false;

	private void resetDailyFlag() {
		// Compares only the day of the year, so the daily bag is offered again the first time the
		// game starts on a new day.
		if (GamePrefs.getLastDay(this) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			dailyFlag = true;
		}
	}

	/**
	 * Ends loading: unlocks the back key and centers the 800×480 camera at (400, 240).
	 */
	private void centerCamera() {
		sceneLocked = false;

		camera.setCenterDirect(800 / 2, 480 / 2);
	}

	/**
	 * Restores persisted progress before any scene is built; like releaseWakeLock, it is
	 * synchronized on the activity.
	 */
	private synchronized void loadSavedState() {
		GameActivity.boughtMoney = GamePrefs.getIntOrDefault(this, "bought_money");
		GameActivity.recordFlag = GamePrefs.isRecord(this);
		GameActivity.currentStage = GamePrefs.getLevelPassed(this, 0) + 1;

		PlayerState.loadState();
	}

	public static boolean recordFlag = true;
	public static boolean debugFlag = false;

	/**
	 * Releases the lock only if it is still held, then drops the reference so a second call does
	 * nothing.
	 */
	private synchronized void releaseWakeLock() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}

			wakeLock = null;
		}
	}

	/**
	 * Returns the milliseconds until the given hour, counted from the current hour and minute with
	 * seconds ignored, and never less than ten minutes. At 10:30 with hour 12, (12 + 24 - 10) % 24
	 * = 2 hours, and 120 - 30 = 90 minutes, giving 5,400,000 ms. At 12:05 the count is -5 minutes,
	 * which is raised to 10 rather than rolling over to the next day.
	 */
	public int getMillisUntilHour(int hour) {
		final Calendar calendar = Calendar.getInstance();

		final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		final int currentMinute = calendar.get(Calendar.MINUTE);
		int hoursUntil = (hour + 24 - currentHour) % 24;
		int minutesUntil = hoursUntil * 60 - currentMinute;

		if (minutesUntil < 10) {
			minutesUntil = 10;
		}

		return minutesUntil * 60000;
	}

	/**
	 * Starts from the stored total rather than the static field. Ids 6 and above add a flat 20;
	 * lower ids add the matching CoinShopScene.PRICE_TIERS entry, so a negative id throws.
	 */
	public void addBoughtMoney(int id) {
		GameActivity.boughtMoney = GamePrefs.getIntOrDefault(this, "bought_money");

		if (id >= 6) {
			GameActivity.boughtMoney += 20;
		}
		else {
			GameActivity.boughtMoney += CoinShopScene.PRICE_TIERS[id];
		}

		GamePrefs.setSignedInt(this, "bought_money", GameActivity.boughtMoney);
	}

	/**
	 * Zeroes the grant counter for one reward type; the type must be 0 to 4.
	 */
	public void resetRewardCount(int type) {
		rewardCounts[type] = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Payment results arrive as activity results, so they are passed to Recharge after the
		// base handling.
		Recharge.get().onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		// Registered before super.onCreate, which starts the engine lifecycle, so GameContext
		// already holds the activity when onLoadEngine runs.
		GameContext.setActivity(this);
		super.onCreate(pSavedInstanceState);
		
		overridePendingTransition(0, 0);
		initFontMode();
		loadSavedState();

		soundManager = new SoundManager(this);
		soundManager.setSoundEnabled(GamePrefs.isSoundEnabled(this));
		soundManager.setMusicEnabled(GamePrefs.isMusicEnabled(this));

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must run before the billing check below, because it sets useExternalPayment.
		refreshRemoteConfig();
		resetDailyFlag();

		GameActivity.instance = this;

		// Every term compares two different literals, so this flag is false and the billing setup
		// depends only on useExternalPayment.
		boolean externalPaymentFlag = "mz".equals("yyb") || "taptap".equals("yyb") || "haoyou".equals("yyb") || "migutv".equals("yyb")
				|| "qihoo2".equals("yyb") || "jinli".equals("yyb") || "mi".equals("yyb") || "n4399".equals("yyb")
				|| "aliyun".equals("yyb") || "uc".equals("yyb") || "wdj".equals("yyb") || "jinli1".equals("yyb");

		if (!externalPaymentFlag && !useExternalPayment) {
			com.df.recharge.GameBilling.getInstance().onCreate(this);
		}

		Recharge.get().onCreate(this, GameConfig.getConfig());
		// Handles the launch intent; later intents reach Recharge through onNewIntent.
		Recharge.get().handleIntent(getIntent());
		scheduleNotifications();
		UMGameAgent.init(this);
	}

	@Override
	protected void onDestroy() {
		// Textures are unloaded and payment shut down before the static tables are cleared, and
		// GameContext is cleared last because the texture unloading above goes through it.
		try {
			releaseWakeLock();

			if (GameScene.loadedTextures != null) {
				for (int i = 0; i < GameScene.loadedTextures.size(); i++) {
					GameContext.unloadTextures(GameScene.loadedTextures.get(i));
				}
			}

			Recharge.get().onDestroy(this);

			clearStaticFields(GameScene.class);
			clearStaticFields(GameTextures.class);
			clearStaticFields(GameAssets.class);
			clearStaticFields(MotionLoader.class);
			clearStaticFields(PlaceholderCard.class);
			recycleObject(GameActivity.soundManager, true);
			recycleObject(playerState, true);
			// Recycling the activity nulls its own reference fields, static ones included, so
			// instance, the scene statics and soundManager are null afterwards. Primitive flags
			// and final tables keep their values.
			recycleObject(this, true);

			// The pools are emptied only after the scenes that drew from them are gone.
			ObjectPool.resetAll();
			Pool.allPools.clear();
			GuideOverlay.clear();

			clearStaticFields(GameContext.class);
		} catch (final Exception e) {
			// Any failure is printed so that super.onDestroy still runs.
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// While locked (during loading or after a pause), the back key is consumed and does
			// nothing.
			if (this.sceneLocked) {
				return true;
			}

			if (mEngine.getScene() != null) {
				// The engine's scene is cast to GameScene, so any scene set on the engine must be
				// one. If that scene does not handle back, the default activity handling runs.
				final boolean processed = ((GameScene) mEngine.getScene()).onKeyDown(keyCode, event);

				if (!processed) {
					return super.onKeyDown(keyCode, event);
				}

				return processed;
			}

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Recharge.get().handleIntent(intent);
	}

	@Override
	protected void onPause() {
		// Sound stops on every pause, but the battle pause and scene lock happen only once until
		// onResume clears paused.
		soundManager.stopSounds();

		UMGameAgent.onPause(this);
		Recharge.get().onPause(this);

		if (!this.paused) {
			this.paused = true;
			this.sceneLocked = true;

			// The battle is paused only when its timer has already ticked, that is, when a battle
			// has actually run.
			if (gameScene != null && GameTimer.elapsedTicks > 0) {
				gameScene.onPause();
			}
		}

		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Recharge.get().onRestart(this);
	}

	@Override
	protected void onResume() {
		if (Build.VERSION.SDK_INT >= 14) {
			// The low-profile flag, which dims the system bars, exists only from API 14.
			mRenderSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		
		super.onResume();

		// Coming back from a pause unlocks the back key and resets the object pools.
		if (paused) {
			paused = false;
			sceneLocked = false;
			ObjectPool.resetAll();
		}

		// Remote config is reread on every resume, so the payment and buy-button switches follow
		// its latest values.
		refreshRemoteConfig();
		UMGameAgent.onResume(this);
		Recharge.get().onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Recharge.get().onStop(this);
	}

	@Override
	public Engine onLoadEngine() {
		paused = false;
		// Camera of 800×480 with a maximum velocity of 1000 on both axes and a zoom change factor
		// of 1; centerCamera and the zoom in loadGameResources assume the same size.
		camera = new SmoothCamera(0, 0, 800, 480, 1000, 1000, 1f);

		final EngineOptions engineOptions = new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE, new FillResolutionPolicy(), camera);
		engineOptions.setNeedsSound(true);
		engineOptions.setNeedsMusic(true);

		// Touch events are delivered on the update thread, the same thread that runOnUpdateThread
		// tasks use.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);

		engineOptions.getRenderOptions().disableExtensionVertexBufferObjects();

		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {
		// The logo scene is created here and returned later by onLoadScene, so onLoadResources has to run first.
		this.logoScene = new LogoScene(this);
		this.logoScene.init();
	}

	@Override
	public Scene onLoadScene() {
		this.logoScene.refreshTextures();
		this.logoScene.startGame();
		return this.logoScene;
	}

	@Override
	public void onLoadComplete() {
	}
	
	/**
	 * Runs loadGameResources on a new plain thread, not the update or UI thread; resourcesLoaded
	 * signals that it has finished.
	 */
	public void startLoadingResources() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				loadGameResources();
			}
		}).start();
	}
	
	private LogoScene logoScene;
	
	public SmoothCamera getCamera() {
		return camera;
	}
	
	@Override
	public Engine getEngine() {
		return this.mEngine;
	}

	protected void loadGameResources() {
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float width = displaymetrics.widthPixels;
		float height = displaymetrics.heightPixels;

		// Puts the longer side in width whatever the current orientation, because the game is
		// landscape.
		if (width > height) {
			width = displaymetrics.widthPixels;
			height = displaymetrics.heightPixels;
		}
		else {
			width = displaymetrics.heightPixels;
			height = displaymetrics.widthPixels;
		}
		
		// Ratio of the screen aspect to the 800:480 design aspect: a 1920×1080 screen gives 1.778
		// / 1.667 ≈ 1.067, and an exact 5:3 screen gives 1.
		final float zoom = width / height / (800.0f / 480);
		GameContext.setZoom(zoom);
		// Dialog and popup textures load before any scene is constructed.
		DialogScreen.loadTextures();
		UnitSelectDialog.loadTextures();
		GiftBagPopup.loadTextures();
		GiftBagPopup2.loadTextures();
		coverScene = new CoverScene(this);
		unitSelectScene = new UnitSelectScene(this);
		evolveScene = new EvolveScene(this);
		gameScene = new BattleScene(this);
		coinShopScene = new CoinShopScene(this);
		upgradeScene = new UpgradeScene(this);
		shopScene = new ShopScene(this);
		hudScene = new GameStatusScene(this);
		arenaScene = new ArenaScene(this);

		// The pool registry is emptied before the unit pools are created, so it lists only this
		// load's pools.
		Pool.allPools.clear();
		PlaceholderCard.initPool();
		Projectile.initPool();
		GuideOverlay.loadResources();
		// Cleared before GameTextures.init and the GameAssets loads below.
		GameAssets.textureList = null;

		GameTextures.init();
		UnitSelectDialog.create();
		GiftBagPopup.createInstance();
		GiftBagPopup2.create();
		// Needs gameScene, so it must come after the scenes are built. initPlayerState in turn needs both.
		this.gameTimer = new GameTimer(gameScene, currentStage);
		this.centerCamera();
		this.coverScene.init();

		GameAssets.activity = this;
		GameAssets.loadEnemyTextures();
		GameAssets.loadRegionGrids();
		GameAssets.initTextures();
		GameAssets.loadAllRegions();
		MotionLoader.init(this);

		this.initPlayerState();

		// Reread from prefs once more; resourcesLoaded becomes true only after every step above
		// has finished.
		GameActivity.boughtMoney = GamePrefs.getIntOrDefault(this, "bought_money");
		
		this.resourcesLoaded = true;
	}

	public void unloadScene() {
		// Scene graph changes are posted to the update thread, where the engine advances the
		// scenes.
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				logoScene.detachChildren();
				logoScene.unloadLogo();
				coverScene.showScene();
			}
		});
	}

	public void initFontMode() {
		GameContext.setFontMode(2);
	}

	/**
	 * Needs gameScene and gameTimer, so it works only after loadGameResources has built them.
	 */
	public void initPlayerState() {
		this.playerState = new PlayerState(this.gameScene, this.gameTimer);
		this.playerState.initialize();
	}

	public void onSceneReady() {
	}

	public void onSceneExit() {
	}

	public static boolean altPaymentFlag = false;

	/**
	 * Both ad-session methods stop all sounds and then play sound 0.
	 */
	public void pauseAdSession() {
		soundManager.stopSounds();
		soundManager.playSound(0);
	}

	public void resumeAdSession() {
		soundManager.stopSounds();
		soundManager.playSound(0);
	}

	/**
	 * Requests a load for each of the three interstitial spots and for the video spot, skipping
	 * any spot that is already loaded.
	 */
	public void preloadAds() {
		if (!Sdk.get().isLoaded("status")) {
			Sdk.get().loadInterstitial(this, "status", adListener);
		}

		if (!Sdk.get().isLoaded("pause")) {
			Sdk.get().loadInterstitial(this, "pause", adListener);
		}

		if (!Sdk.get().isLoaded("complete")) {
			Sdk.get().loadInterstitial(this, "complete", adListener);
		}

		if (!Sdk.get().isLoaded("video")) {
			Sdk.get().loadRewardedVideo(this, "video", adListener);
		}
	}

	/**
	 * Shared listener for every ad spot. Loaded and completed videos refresh whichever video
	 * buttons exist, and a closed video or interstitial reloads the same spot at once so the next
	 * request finds one ready.
	 */
	public com.droidfun.sdk.a_2 adListener = new com.droidfun.sdk.a_2() {
		@Override
		public void onInterstitialClicked(String spotName) {
		}

		@Override
		public void onVideoAdComplete(final String adTag) {
			if (hudScene != null) {
				hudScene.updateVideoButton();
			}
		}

		@Override
		public void onVideoAdShow(final String adTag) {
			Toast.makeText(instance, "视频播放完或者点击后您才能获得奖励哦！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onVideoAdLoaded(final String adTag) {
			// The scenes stay null until loading builds them, hence the checks.
			if (hudScene != null) {
				hudScene.updateVideoButton();
			}

			if (unitSelectScene != null) {
				unitSelectScene.updateVideoButton();
			}
			if (coinShopScene != null) {
				coinShopScene.refreshVideoButton();
			}
		}

		@Override
		public void onVideoAdClicked(final String adTag) {
		}

		@Override
		public void onVideoAdClosed(final String adTag) {
			Sdk.get().loadRewardedVideo(GameActivity.this, adTag, GameActivity.this.adListener);
		}

		@Override
		public void onInterstitialClosed(String spotName) {
			Sdk.get().loadInterstitial(GameActivity.this, spotName, GameActivity.this.adListener);
		}
	};

	/**
	 * One counter per reward type, indexed by the rewardType codes.
	 */
	public int rewardCounts[] = { 0, 0, 0, 0, 0 };

	public static boolean dailyFlag = false;
	public static boolean giftArrowsEnabled = true;
	public static boolean defaultFlagB = true;
	public static boolean defaultFlagC = true;
	public static int counterA = 0;
	public static int counterB = 0;

	public static boolean useExternalPayment = true;

	public static int counterC = 0;
	public static int counterD = 0;
	public static boolean flagC = false;
	public static boolean flagD = false;

	/**
	 * Switches the popups, result screens and HUD read. The defaults keep the first gift popup
	 * and its plain layout, offer the result-screen gift and let its close button work.
	 */
	public static boolean useAltGiftPopup = false;
	public static boolean altPriceMode = false;
	public static boolean dimPriceTag = false;
	public static boolean dimCloseButton = false;
	public static boolean giftEnabled = true;
	public static boolean giftCloseEnabled = true;
	public static boolean guideArrowEnabled = false;
	public static boolean showArrowHint = false;
	public static boolean showGuideArrow = false;
	public static boolean guideEnabled = true;
	public static boolean noAds = false;
	public static boolean dailyAvailable = true;
	public static boolean luckyBagBought = false;
	public static int mode = 0;
	public static int levelCounter = 0;
	/**
	 * Background group of the current chapter: 30 stages each, cycling through 4.
	 */
	public static int bgGroup = 0;

	/**
	 * Accepts every card choice without further action.
	 */
	private UnitSelectDialog.Callback chooseCallback = new UnitSelectDialog.Callback() {
		@Override
		public boolean onChoice(int cardId) {
			return true;
		}
	};

	private static final Runnable noopTask = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Reads two integer switches from the Sdk config. An mv_online_pay value of 73 or more turns
	 * external payment on, and the default of 1 leaves it off. mv_buy_btn_name works the same way
	 * for the buy button and defaults to off. Devices below Lollipop (API 21) are then forced to
	 * external payment.
	 */
	protected void refreshRemoteConfig() {
		JSONObject config = Sdk.get().getConfig();

		final int onlinePayVersion = config.optInt("mv_online_pay", 1);

		if (onlinePayVersion >= 73) {
			useExternalPayment = true;
		}
		else {
			useExternalPayment = false;
		}

		final int buyButtonVersion = config.optInt("mv_buy_btn_name", 0);

		if (buyButtonVersion >= 73) {
			buyButtonEnabled = true;
		}
		else {
			buyButtonEnabled = false;
		}

		// Same constant comparison as in onCreate, so this flag never forces external payment.
		boolean externalPaymentFlag = "mz".equals("yyb") || "taptap".equals("yyb") || "haoyou".equals("yyb") || "migutv".equals("yyb")
				|| "qihoo2".equals("yyb") || "n4399".equals("yyb") || "jinli".equals("yyb") || "mi".equals("yyb")
				|| "aliyun".equals("yyb") || "uc".equals("yyb") || "wdj".equals("yyb") || "jinli1".equals("yyb");

		if (externalPaymentFlag) {
			useExternalPayment = true;
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			useExternalPayment = true;
		}
	}

	public static int rewardTypeIndex = 0;

	/**
	 * Does nothing below API 16. It cancels earlier notifications, then schedules one a day from
	 * now (24 × 3,600,000 = 86,400,000 ms) and one each ahead of 12:00 and 20:00 using
	 * getMillisUntilHour. Any failure is printed.
	 */
	public void scheduleNotifications() {
		if (Build.VERSION.SDK_INT < 16) {
			return;
		}

		try {
			PushService.cancelNotifications();
			PushService.scheduleNotification(0, 1 * 24 * 3600000,  "你听到动物躁动的吼声了吗？", "兽王指挥官");
			PushService.scheduleNotification(1, getMillisUntilHour(12), "中午快乐时光", "兽王指挥官");
			PushService.scheduleNotification(2, getMillisUntilHour(20), "傍晚快乐时光", "兽王指挥官");

			if (Build.VERSION.SDK_INT >= 26) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
