/*
 * Runs the main status screen, which shows the player's name, level, experience, stage and arena
 * record, and offers two entry buttons: one for local stages and one for the arena, which costs
 * stamina. createTextures loads the atlas and fonts, createRegions cuts frames from that atlas,
 * and createButtons builds and positions every entity from those regions and fonts. attachSprites
 * and bindButtons then add those entities to the scene. Stamina refills one point per
 * defaultDuration seconds: applyElapsedTime credits whole periods against a timestamp kept in
 * GamePrefs, and a one-second countdownTick loop through refreshRecovery and layoutLabels keeps
 * the countdown and stamina labels current. showScene refreshes the HUD, guide, ads and pending
 * purchases each time the screen opens, and the name dialog checks a new name locally and then
 * with a remote service before it is saved.
 */
package com.xy.kom.scene;

import android.graphics.Color;
import android.text.format.Time;
import android.view.KeyEvent;
import com.df.recharge.Recharge;
import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameApplication;
import com.xy.infinitewar.GameContext;
import com.xy.kom.dialog.DialogScreen;
import com.xy.kom.audio.SoundManager;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.guide.SmoothProgressBar;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.PlayerState;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.sdk.impl.AdApp;
import com.xy.infinitewar.GameLog;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.net.JsonRequests;
import java.util.HashMap;
import org.json.JSONObject;
import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Acts as its own scene touch listener through registerListeners, so touches reach
 * onSceneTouchEvent(Scene, TouchEvent) as well as the single-argument override that advances the
 * guide.
 */
public class GameStatusScene extends PvpScene implements Scene.IOnSceneTouchListener {
    /**
     * Length in seconds of one stamina refill period. formatCountdown, refreshRecovery and
     * applyElapsedTime all take the current time modulo this value, so it must stay above zero.
     * With 60, one stamina point is credited per wall-clock minute.
     */
    public static int defaultDuration = 60;
    /**
     * Static atlas for the status graphics, set in createTextures. areAssetsLoaded reports ready
     * only once it exists and has been uploaded to hardware.
     */
    public static PlistTexture plistTexture;
    private static int frameCounter;
    private BitmapTextureAtlas hintFontTexture;
    private Font hintFont;
    private Sprite statusTitle;
    private PlistComposedTextureRegion buttonRegion;
    private BitmapTextureAtlas largeYellowFontTexture;
    private BitmapTextureAtlas yellowFontTexture;
    private BitmapTextureAtlas grayFontTexture;
    private ChangeableText levelLabel;
    private BitmapTextureAtlas blueFontTexture;
    private BitmapTextureAtlas whiteFontTexture;
    private BitmapTextureAtlas titleFontTexture;
    private BitmapTextureAtlas greenFontTexture;
    private ComposedAnimatedButton freeCoinButton;
	private ChangeableText staminaText;
	private PlistTextureRegion expBarRegion;
	private PlistTextureRegion expBarBackgroundRegion;
	private SmoothProgressBar expBar;
	private Sprite expBarBackground;
	private ComposedAnimatedButton nameButton;
	private ResourceBar resourceBar;
	private Sprite localFrameRight;
	private PlistTextureRegion frameRightRegion;
	private PlistTextureRegion frameTopRegion;
	private PlistTextureRegion frameBottomRegion;
	private PlistTextureRegion frameLeftRegion;
	private Sprite localFrameTop;
	private Sprite localFrameLeft;
	private Sprite localFrameBottom;
	private Rectangle localPanel;
	private Sprite arenaFrameLeft;
	private Sprite arenaFrameTop;
	private Sprite arenaFrameRight;
	private Sprite arenaFrameBottom;
	private ChangeableText maxStaminaText;
	private ChangeableText progressLabel;
	private Font maxStaminaFont;
	private Font staminaFont;
	private Font progressFont;
	private ComposedAnimatedButton arenaButton;
	private ComposedAnimatedButton localButton;
	private PlistTextureRegion localTitleRegion;
	private PlistTextureRegion arenaTitleRegion;
	private Sprite localTitle;
	private Sprite arenaTitle;
	private PlistTextureRegion arenaCaptionRegion;
	private PlistTextureRegion localCaptionRegion;
	private Sprite localCaption;
	private Sprite arenaCaption;
	private PlistTextureRegion startLabelRegion;
	private PlistTextureRegion lostRegion;
	private Sprite localStartLabel;
	private Sprite arenaStartLabel;
	private ChangeableText countdownText;
	/**
	 * Caps both the EditText length filter in showNameDialog and the character capacity of
	 * playerNameText, so any accepted name fits the label's buffer.
	 */
	public static int nameMaxLength = 20;
	private NumberDisplay energyCostDisplay;
	private PlistTiledTextureRegion energyCostTiles;
	private ChangeableText playerNameText;
	private Sprite largeLightIcon;
	private SmoothProgressBar staminaBar;
	private PlistTextureRegion stageRegion;
	private Sprite stageLabel;
	private NumberDisplay stageCounter;
	private NumberDisplay wonCounter;
	private NumberDisplay lostCounter;
	private PlistTiledTextureRegion numberTiles;
	private PlistTiledTextureRegion smallNumberTiles;
	private PlistTextureRegion wonRegion;
	private Sprite wonLabel;
	private Sprite countdownBackground;
	/**
	 * A one-second DelayModifier that is reused rather than recreated. layoutLabels resets and
	 * re-registers it while stamina is below maximum, and when it finishes it calls
	 * refreshRecovery, which calls layoutLabels again. This forms a once-per-second loop that
	 * stops when stamina reaches its maximum.
	 */
	private IEntityModifier countdownTick;
	private Text welcomeText;
	private Sprite lostLabel;
	private PlistTextureRegion statusTitleRegion;
	private Rectangle arenaPanel;
	private Text arenaUnlockText;
	private PlistComposedTextureRegion nameButtonRegion;
	public PlistTextureRegion lightIcon;
	private PlistTextureRegion staminaBarRegion;
	private PlistTextureRegion energyIconRegion;
	private Sprite energyIcon;
	private PlistTextureRegion countdownBackgroundRegion;
	private Font recordFont;
	private Font countdownFont;
	private Font playerNameFont;
	private Font unlockFont;
	private ComposedAnimatedButton coinStoreButton;
	/**
	 * Static, so the count survives across scene instances. showScene increments it on every entry
	 * and considers an interstitial only when it is even, which means the first, third, fifth
	 * entry and so on.
	 */
	private static int interstitialCounter;
	private Sprite videoIcon;
	private Sprite arenaLightIcon;
	private Sprite freeEnergyHint;
	private Sprite adIcon;
    private final Runnable openShopAction = new Runnable() {
        @Override
        public void run() {
            GameActivity.coinShopScene.showScene();
        }
    };
    private final Runnable rewardAction = new Runnable() {
        @Override
        public void run() {
            GameActivity.showRewardAd(GameActivity.rewardTypeCoins);
        }
    };
    private final Runnable localStartAction = new Runnable() {
        @Override
        public void run() {
            GameActivity.soundManager.playSound(SoundManager.SFX_STAGE_START);
            GameActivity.unitSelectScene.showScene();
        }
    };
    /**
     * Posted to the engine's update thread by saveAndRefresh, so refreshHud changes entities from
     * that thread rather than from the dialog's callback thread.
     */
    private final Runnable refreshAction = new Runnable() {
        @Override
        public void run() {
            GameStatusScene.this.refreshHud();
        }
    };
    /**
     * Handles the choice from the energy dialog that arenaStartAction opens when no video is
     * loaded. Only choice 0 acts, and it returns true for every choice. With enough crystals it
     * collects the bonus and then enters the arena exactly as a normal start does.
     */
    private final UnitSelectDialog.Callback energyDialogListener = new UnitSelectDialog.Callback() {
        @Override
        public boolean onChoice(int choice) {
            if (choice == 0) {
                // Not enough crystals for the refill: go to the shop instead
                if (PlayerState.lastBonus > PlayerState.getCrystals()) {
                    GameActivity.coinShopScene.showScene();
                } else {
                    PlayerState.collectBonus();
                    GameContext.setLayoutMode(GameContext.layoutModeArena);
                    GameActivity.unitSelectScene.showScene();
                }
            }
            return true;
        }
    };
    /**
     * Runs when the arena button is tapped. Guide step 14 is closed and saved here, so that part
     * of the guide ends once the player uses the arena.
     */
    private final Runnable arenaStartAction = new Runnable() {
        @Override
        public void run() {
            // The arena stays locked through stage 5. Tapping it does nothing, and refreshHud
            // shows arenaUnlockText for the same range.
            if (GameActivity.currentStage <= 5) {
                return;
            }
            if (GuideOverlay.getStep() == 14) {
                GuideOverlay.hide();
                GuideOverlay.saveStep();
            }
            GameActivity.soundManager.playSound(SoundManager.SFX_BUTTON);
            // getBaseStamina is the arena entry cost that refreshHud writes into
            // energyCostDisplay. For example, with a cost of 5 and 3 stamina, this requests a
            // stamina reward video. If the "video" placement is not loaded yet, the type-3 dialog
            // with the enlarged light icon is shown instead.
            if (PlayerState.getBaseStamina() > PlayerState.getStamina()) {
                GameActivity.showRewardAd(GameActivity.rewardTypeStamina);
                if (!Sdk.get().isLoaded("video")) {
                    UnitSelectDialog.show(GameStatusScene.this, 3, GameStatusScene.this.largeLightIcon,
                            GameStatusScene.this.energyDialogListener);
                }
            } else {
                GameContext.setLayoutMode(GameContext.layoutModeArena);
                GameActivity.unitSelectScene.showScene();
            }
        }
    };
    private final Runnable timerAction = new Runnable() {
        Runnable tickTask = new Runnable() {
            @Override
            public void run() {
                GameStatusScene.this.refreshRecovery();
            }
        };

        @Override
        public void run() {
            // Ticks can arrive off the UI thread. refreshRecovery always runs on the UI thread, and
            // one tickTask instance is reused for every tick.
            GameContext.getActivity().runOnUiThread(tickTask);
        }
    };

    /**
     * Binding makes the scene keep sending move and up events to the touch area or listener that
     * received the down event, so a press that slides off a button still completes on it.
     */
    public GameStatusScene(GameActivity activity) {
        super(activity);
        setTouchAreaBindingEnabled(true);
        setOnSceneTouchListenerBindingEnabled(true);
    }

    /**
     * Shows or hides every arena widget together. showScene passes currentStage > 5, so the whole
     * arena panel stays hidden while the arena is locked.
     */
    private void setPanelsVisible(boolean enabled) {
        wonCounter.setVisible(enabled);
        lostCounter.setVisible(enabled);
        arenaLightIcon.setVisible(enabled);
        wonLabel.setVisible(enabled);
        arenaButton.setVisible(enabled);
        arenaStartLabel.setVisible(enabled);
        staminaText.setVisible(enabled);
        maxStaminaText.setVisible(enabled);
        countdownText.setVisible(enabled);
        energyCostDisplay.setVisible(enabled);
        lostLabel.setVisible(enabled);
        energyIcon.setVisible(enabled);
        staminaBar.setVisible(enabled);
        countdownBackground.setVisible(enabled);
    }

    /**
     * Stores the accepted name and re-centres it at once. The rest of the HUD refresh is handed to
     * the update thread through refreshAction.
     */
    private void saveAndRefresh(String name) {
        PlayerState.setPlayerName(name);
        updateTitle();
        activity.runOnUpdateThread(refreshAction);
    }

    /**
     * Experience is shown within the current level as exp % 100. For example, exp 342 gives 42, so
     * the bar is set to 42% and the label reads "42/100".
     */
    private void refreshHud() {
        // A low remainder means a level was just crossed. Going from 95 to 105 gives 5, so the bar
        // is snapped to 0 first and then fills to 5%, instead of sliding backwards from 95%.
        if (PlayerState.getExp() % 100 < 15) {
            expBar.setPercentImmediately(0.0F);
        }
        expBar.setPercent(PlayerState.getExp() % 100 / 100.0F * 100.0F);
        energyCostDisplay.setNumber(PlayerState.getBaseStamina());
        stageCounter.setNumber(GameActivity.currentStage);
        levelLabel.setText(GameContext.getString(R.string.common_level) + ":" + PlayerState.getLevel());
        progressLabel.setText(PlayerState.getExp() % 100 + "/100");
        wonCounter.setNumber(PlayerState.getArenaWon());
        lostCounter.setNumber(PlayerState.getArenaLost());
        // Called before the level and experience labels are positioned. levelLabel's bottom sits
        // at y=125 from x=410, and progressLabel is right-aligned to x=720 on the same baseline.
        layoutLabels();
        levelLabel.setPosition(410.0F, 125.0F - levelLabel.getHeight());
        progressLabel.setPosition(720.0F - progressLabel.getWidth(), 125.0F - progressLabel.getHeight());
        // arenaUnlockText is attached here rather than in attachSprites, and only while the arena
        // is locked. showScene controls whether it is visible.
        if (GameActivity.currentStage <= 5) {
            attachChild(arenaUnlockText);
        }
    }

    // Seconds left until the next full period, as "(00:ss)"
    private String formatCountdown() {
        Time now = new Time();
        now.setToNow();
        // now.second runs from 0 to 59. At second 45 with a duration of 60, this gives 45 and then
        // 60 − 45 = 15, formatted as "(00:15)". At second 0 the result is 60, giving "(00:60)".
        int secondsLeft = now.second % defaultDuration;
        secondsLeft = defaultDuration - secondsLeft;
        String text = secondsLeft < 10 ? "(00:0" : "(00:";
        text = text + secondsLeft;
        return text + ")";
    }

    private void layoutLabels() {
        staminaText.setText("" + PlayerState.getStamina());
        maxStaminaText.setText("/" + PlayerState.getMaxStamina());
        // The bar's percentage is stamina over maximum. For example, 7 of 20 gives 35%.
        staminaBar.setPercent(PlayerState.getStamina() * 100.0F / PlayerState.getMaxStamina());
        countdownText.setText(formatCountdown());
        // Texts are set above because these positions depend on label widths. maxStaminaText sits
        // 9 px inside arenaTitle's right edge. It must be placed before staminaText, which goes 2
        // px to its left with bottoms aligned.
        maxStaminaText.setPosition(arenaTitle.getX() + arenaTitle.getWidth() - maxStaminaText.getWidth() - 9.0F,
                energyIcon.getY() + energyIcon.getHeight() + 8.0F);
        staminaText.setPosition(maxStaminaText.getX() - staminaText.getWidth() - 2.0F,
                maxStaminaText.getY() + maxStaminaText.getHeight() - staminaText.getHeight());
        countdownText.setPosition(countdownBackground.getX() - countdownText.getWidth() - 8.0F,
                countdownBackground.getY() + (countdownBackground.getHeight() - countdownText.getHeight()) / 2.0F);
        // The refill countdown only shows while energy is below its maximum
        if (PlayerState.getStamina() >= PlayerState.getMaxStamina()) {
            countdownText.setVisible(false);
        } else {
            countdownText.setVisible(true);
            // The same countdownTick instance is unregistered before it is registered, so calling
            // this every second never attaches it twice. reset restarts its one-second delay from
            // zero.
            countdownText.unregisterEntityModifier(countdownTick);
            countdownTick.reset();
            countdownText.registerEntityModifier(countdownTick);
        }
    }

    /**
     * Sets the text before reading its width, because centring the name inside nameButton on both
     * axes depends on the rendered size of the new name.
     */
    private void updateTitle() {
        playerNameText.setText(PlayerState.getPlayerName());
        playerNameText.setPosition(nameButton.getX() + (nameButton.getWidth() - playerNameText.getWidth()) / 2.0F,
                nameButton.getY() + (nameButton.getHeight() - playerNameText.getHeight()) / 2.0F);
    }

    // Delivers a purchase whose order was not consumed before
    private void restoreLostOrder() {
        // A null or empty lostOrderId means there is nothing to restore. The item is cleared
        // before the order is consumed, so a later call cannot grant it a second time.
        if (GameApplication.lostOrderId != null && GameApplication.lostOrderId.length() > 0) {
            // This one item name goes to GiftBagPopup rather than to the coin shop, and it is
            // cleared and consumed the same way as the others.
            if (GameApplication.lostOrderId.equals("\u5e78\u8fd0\u793c\u5305")) {
                GiftBagPopup.grantItem();
                GameApplication.lostOrderId = "";
                Recharge.get().consumeLostOrder();
            } else {
                // For example, if lostOrderId equals ss[3], grantPurchase(3) runs, the id is
                // cleared and the order is consumed. The loop returns at the first match, so at
                // most one purchase is granted per call.
                String[] ss = new String[6];
                int i = 0;
                ss[0] = "5000\u91d1\u5e01";
                ss[1] = "20000\u91d1\u5e01";
                ss[2] = "\u65b0\u624b50\u6c34\u6676";
                ss[3] = "50\u6c34\u6676";
                ss[4] = "200\u6c34\u6676";
                ss[5] = "800\u6c34\u6676";
                // The array position is what grantPurchase receives, so reordering these entries
                // changes which purchase is granted. An item matching no entry grants nothing and
                // leaves lostOrderId set, so the order is not consumed.
                for (; i < ss.length; i++) {
                    if (ss[i].equals(GameApplication.lostOrderId)) {
                        GameActivity.coinShopScene.grantPurchase(i);
                        GameApplication.lostOrderId = "";
                        Recharge.get().consumeLostOrder();
                        return;
                    }
                }
            }
        }
    }

    private void finishGuide() {
        // Called from both the touch handler and onSceneEnter. The step check makes every call after
        // the first a no-op.
        if (GuideOverlay.getStep() == 15) {
            // The step is set to 16 before saveStep, so the finished state is the value that gets
            // saved. clear then removes the overlay.
            GuideOverlay.setStep(16);
            GuideOverlay.saveStep();
            GuideOverlay.clear();
        }
    }

    /**
     * Delivers touches to the listener registered in registerListeners and passes them straight to
     * the base class, without the guide handling that the single-argument override adds.
     */
    @Override
    public boolean onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {
        return super.onSceneTouchEvent(scene, touchEvent);
    }

    /**
     * Guide resources are loaded only once. The guide texture is added to the scene's texture list
     * when the guide can show here, and removed otherwise, before the base class decides. The
     * removal only matches if loadGuideTextures returns an object equal to the one added earlier.
     */
    @Override
    public boolean canEnter(GameScene previousScene) {
        if (!GuideOverlay.isLoaded()) {
            GuideOverlay.loadResources();
        }
        if (GuideOverlay.canShow(this)) {
            textures.add(GameTextures.loadGuideTextures());
        } else if (GameTextures.loadGuideTextures() != null) {
            textures.remove(GameTextures.loadGuideTextures());
        }
        return super.canEnter(previousScene);
    }

    /**
     * Any touch on the scene first tries to close guide step 15, then continues with normal
     * handling.
     */
    @Override
    public boolean onSceneTouchEvent(TouchEvent touchEvent) {
        finishGuide();
        return super.onSceneTouchEvent(touchEvent);
    }

    /**
     * Re-entering from another scene also credits stamina for the time spent away.
     */
    @Override
    public void onSceneEnter(GameScene previousScene) {
        finishGuide();
        applyElapsedTime();
    }

    /**
     * The back key is consumed and returns to the cover scene, with the switch posted to the
     * update thread. Every other key returns false and is left unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    GameActivity.instance.coverScene.showScene();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Children are drawn in the order they are attached, so panels come first, then their frames,
     * then titles, buttons and labels drawn on top. arenaUnlockText is not attached here;
     * refreshHud adds it.
     */
    @Override
    protected void attachSprites() {
        attachChild(localPanel);
        attachChild(localFrameTop);
        attachChild(localFrameBottom);
        attachChild(localFrameLeft);
        attachChild(localFrameRight);
        attachChild(localTitle);
        attachChild(localCaption);
        attachChild(arenaPanel);
        attachChild(arenaFrameTop);
        attachChild(arenaFrameBottom);
        attachChild(arenaFrameLeft);
        attachChild(arenaFrameRight);
        attachChild(arenaTitle);
        attachChild(arenaCaption);
        attachChild(resourceBar);
        attachChild(statusTitle);
        attachChild(expBarBackground);
        attachChild(expBar);
        attachChild(nameButton);
        attachChild(localButton);
        attachChild(arenaButton);
        attachChild(lostLabel);
        attachChild(energyIcon);
        attachChild(energyCostDisplay);
        attachChild(stageLabel);
        attachChild(stageCounter);
        attachChild(staminaText);
        attachChild(maxStaminaText);
        attachChild(levelLabel);
        attachChild(progressLabel);
        attachChild(countdownText);
        attachChild(welcomeText);
        attachChild(localStartLabel);
        attachChild(arenaStartLabel);
        attachChild(playerNameText);
        attachChild(arenaLightIcon);
        attachChild(wonLabel);
        attachChild(wonCounter);
        attachChild(lostCounter);
        attachChild(countdownBackground);
        attachChild(staminaBar);
        attachChild(freeCoinButton);
        attachChild(videoIcon);
        attachChild(freeEnergyHint);
        attachChild(coinStoreButton);
        // adIcon is a child of freeEnergyHint, so it moves and hides with it.
        freeEnergyHint.attachChild(adIcon);
    }

    @Override
    protected void registerListeners() {
        setOnSceneTouchListener(this);
    }

    /**
     * getFontMode indexes both name arrays, so it must be 0, 1 or 2 to pick a matching texture and
     * plist pair. Each font gets its own 256×256 atlas, and all of them are loaded together before
     * the texture list is rebuilt.
     */
    @Override
    public void createTextures() {
        String[] textureNames = {"status.png", "status_kr.png", "status_cn.png"};
        String[] plistNames = {"status.plist", "status_kr.plist", "status_cn.plist"};
        plistTexture = PlistTexture.getPlistTexture(activity.getAssets(), "gfx/cover/", textureNames[GameContext.getFontMode()],
                plistNames[GameContext.getFontMode()], TextureOptions.NEAREST_PREMULTIPLYALPHA);
        whiteFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        recordFont = new Font(whiteFontTexture, GameContext.createTypeface(2, true), 24.0F, true, -1);
        titleFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        playerNameFont = new Font(titleFontTexture, GameContext.createTypeface(0, false), 26.0F, true, -1);
        greenFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        progressFont = new Font(greenFontTexture, GameContext.createTypeface(2, false), 20.0F, true, -16711936);
        largeYellowFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        staminaFont = new Font(largeYellowFontTexture, GameContext.createTypeface(2, false), 28.0F, true, -256);
        yellowFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        maxStaminaFont = new Font(yellowFontTexture, GameContext.createTypeface(2, false), 22.0F, true, -256);
        grayFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        countdownFont = new Font(grayFontTexture, GameContext.createTypeface(2, false), 24.0F, true, -7829368);
        blueFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        hintFont = new Font(blueFontTexture, GameContext.createTypeface(2, true), 22.0F, true, Color.rgb(66, 128, 167));
        GameContext.loadTextures(whiteFontTexture, greenFontTexture, largeYellowFontTexture, yellowFontTexture, grayFontTexture,
                blueFontTexture, titleFontTexture);
        GameContext.loadFonts(recordFont, progressFont, staminaFont, maxStaminaFont, countdownFont, hintFont, playerNameFont);
        // The list is rebuilt here. Guide textures are added or removed later in canEnter,
        // depending on whether the guide is active on this scene.
        textures = new ArrayList<>();
        textures.add(plistTexture);
        textures.add(GameTextures.commonTexture);
        textures.add(GameTextures.backgroundTexture);
        textures.add(GameTextures.freeCoinTexture);
        textures.add(UnitSelectDialog.texture);
        textures.add(DialogScreen.gameTexture);
        // The hint font is built only for the same early-stage range in which refreshHud attaches
        // arenaUnlockText. Mode 0 uses the larger 30 px size.
        if (GameActivity.currentStage <= 5) {
            hintFontTexture = new BitmapTextureAtlas(512, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
            unlockFont = new Font(hintFontTexture, GameContext.createTypeface(2, true),
                    GameContext.getFontMode() == 0 ? 30.0F : 24.0F, true, Color.rgb(11, 236, 242));
            GameContext.loadTextures(hintFontTexture);
            GameContext.loadFonts(unlockFont);
        }
    }

    /**
     * Every lookup is a frame key in plistTexture, so createTextures must run first. The two
     * number strips come from DialogScreen.gameTexture instead, which createTextures also adds to
     * this scene's list. Each strip is cut as ten tiles in one row.
     */
    @Override
    public void createRegions() {
        expBarRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "precess_bar.png");
        buttonRegion = PlistTextureRegionFactory.createComposedFromAsset(plistTexture, "btn_up.png", "btn_down.png");
        frameTopRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_top.png");
        frameBottomRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_bottom.png");
        frameLeftRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_left.png");
        frameRightRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_right.png");
        localTitleRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "p_local.png");
        arenaTitleRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "p_arena.png");
        statusTitleRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_status.png");
        nameButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(plistTexture, "text.png");
        lightIcon = PlistTextureRegionFactory.createFromAsset(plistTexture, "icon_light.png");
        energyIconRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "icon_energy_s.png");
        expBarBackgroundRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "process_bar_bg.png");
        energyCostTiles = PlistTextureRegionFactory.createTiledFromAsset(plistTexture, "z_energy.png", 10, 1);
        startLabelRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_start.png");
        localCaptionRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_local.png");
        arenaCaptionRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_arena.png");
        staminaBarRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "countdown.png");
        countdownBackgroundRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "countdown_bg.png");
        stageRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_stage.png");
        wonRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_won.png");
        lostRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_lost.png");
        numberTiles = PlistTextureRegionFactory.createTiledFromAsset(DialogScreen.gameTexture, "z_number.png", 10, 1);
        smallNumberTiles = PlistTextureRegionFactory.createTiledFromAsset(DialogScreen.gameTexture, "z_number_small.png", 10, 1);
    }

	/**
	 * The local panel is built from its right edge leftwards. The right frame ends at x = 395, and
	 * the top and left frames each overlap their neighbour by 0.4 px. The bottom frame is placed
	 * so its lower edge meets the lower edge of the left frame.
	 */
	@Override
	protected void createButtons() {
		//最底层
		setBackground(GameTextures.backgroundSprite);
		
		expBar = new SmoothProgressBar(expBarRegion, 11, 10);
		expBar.setPercentImmediately(0);
		expBarBackground = new Sprite(410, 125, expBarBackgroundRegion);
		expBar.setPosition(expBarBackground.getX(), expBarBackground.getY());
		
		//提示按钮
		nameButton =  new ComposedAnimatedButton(68, 106, 
				nameButtonRegion, nameDialogAction);

		//动画层
		resourceBar = new ResourceBar(this, 5);
		//HUD
		float posX = 395 - frameRightRegion.getWidth();
		float posY = 156;
		localFrameRight = new Sprite(posX, posY, frameRightRegion);
		localFrameTop = new Sprite(localFrameRight.getX() - frameTopRegion.getWidth()  + 0.4f, localFrameRight.getY(), frameTopRegion);	
		localFrameLeft = new Sprite(localFrameTop.getX() - frameLeftRegion.getWidth()  + 0.4f, localFrameRight.getY(), frameLeftRegion);	
		localFrameBottom = new Sprite(localFrameTop.getX(), localFrameLeft.getY()+localFrameLeft.getHeight()-frameBottomRegion.getHeight(), frameBottomRegion);	
		// The dark rectangle fills the space between the frames, reaching 1 px under each one
		// (hence the +2). For example, frames at 100 and 300 with a 20 px left frame give a 182 px
		// wide panel starting at x = 119.
		posX = localFrameLeft.getX()+localFrameLeft.getWidth()-1;
		posY = localFrameTop.getY()+localFrameTop.getHeight()-1;
		float width = localFrameRight.getX() - localFrameLeft.getX() - localFrameLeft.getWidth() + 2;
		float height = localFrameBottom.getY() - localFrameTop.getY() - localFrameTop.getHeight() + 2;
		localPanel = new Rectangle(posX, posY, width, height);
		localPanel.setColor(17/255f, 22/255f, 28/255f);

		// The arena frames mirror the local ones but are built left to right from x = 405, on the
		// same rows as the local frames.
		arenaFrameLeft = new Sprite(405, localFrameRight.getY(), frameLeftRegion);	
		arenaFrameTop = new Sprite(arenaFrameLeft.getX() + arenaFrameLeft.getWidth() - 0.4f, localFrameRight.getY(), frameTopRegion);	
		arenaFrameRight = new Sprite(arenaFrameTop.getX() + arenaFrameTop.getWidth()  - 0.4f, localFrameRight.getY(), frameRightRegion);	
		arenaFrameBottom = new Sprite(arenaFrameTop.getX(), localFrameBottom.getY(), frameBottomRegion);	

		posX = arenaFrameLeft.getX() + arenaFrameLeft.getWidth() - 1;
		posY = localPanel.getY();
		// Copies the local panel's size, so both panels are always the same size.
		arenaPanel = new Rectangle(posX, posY, localPanel.getWidth(), localPanel.getHeight());
		arenaPanel.setColor(17/255f, 22/255f, 28/255f);

		// Each title is centred on its panel and raised 3 px above the panel's top.
		posX = localPanel.getX()+ (localPanel.getWidth() - localTitleRegion.getWidth())/2.0f ;
		posY = localPanel.getY() - 3;
		localTitle = new Sprite(posX, posY, localTitleRegion);
		posX = arenaPanel.getX()+ (arenaPanel.getWidth() - arenaTitleRegion.getWidth())/2.0f ;
		posY = localTitle.getY();
		arenaTitle = new Sprite(posX, posY, arenaTitleRegion);

		posX = localTitle.getX()+10;
		posY = localTitle.getY()+localTitle.getHeight()-localCaptionRegion.getHeight()-10;
		localCaption = new Sprite(posX, posY, localCaptionRegion);
		
		posX = arenaTitle.getX() + arenaTitle.getWidth() - arenaCaptionRegion.getWidth() - 10;
		posY = localCaption.getY();
		arenaCaption =  new Sprite(posX, posY, arenaCaptionRegion);

		posX = 80;
		posY = 20;
		statusTitle = new Sprite(posX, posY, statusTitleRegion);

		// The buttons are centred using the width of one tile of the composed region and placed at
		// y = 360. arenaButton gets its own deep copy of the region rather than sharing
		// localButton's.
		posX =  localPanel.getX() + 
				(localPanel.getWidth() - buttonRegion.getTileWidth()) / 2.0f;
		posY = 360;
		localButton = new ComposedAnimatedButton(posX, posY, buttonRegion,
				playLocalAction);
		arenaButton = new ComposedAnimatedButton(arenaPanel.getX() + 
				(arenaPanel.getWidth() - buttonRegion.getTileWidth()) / 2.0f,
				localButton.getY(), buttonRegion.deepCopy(),
				arenaStartAction);

		// The energy icon sits 140 px into the arena button and is centred vertically on it. The
		// three-digit cost display starts 10 px before the icon's right edge.
		posX = arenaButton.getX() + 140;
		posY = arenaButton.getY()+(arenaButton.getHeight() - energyIconRegion.getHeight())/2;
		energyIcon = new Sprite(posX, posY, energyIconRegion);

		posX = energyIcon.getX()+energyIcon.getWidth()-10;
		posY = arenaButton.getY()+(arenaButton.getHeight() - energyCostTiles.getHeight())/2;
		energyCostDisplay= new NumberDisplay(posX, posY, energyCostTiles, 3, true);
		energyCostDisplay.setSpacing(12);

		// largeLightIcon is not attached to the scene. arenaStartAction passes it to the energy
		// dialog, and scaling it 1.5× around its top-left corner makes it grow right and down from
		// (200, 180).
		largeLightIcon  =  new Sprite(200, 180, lightIcon);
		largeLightIcon.setScaleCenter(0, 0);
		largeLightIcon.setScale(1.5f);
		
		posX = localButton.getX() + (localButton.getWidth() - startLabelRegion.getWidth())/2;
		posY = localButton.getY()+(localButton.getHeight() - startLabelRegion.getHeight())/2;
		localStartLabel = new Sprite(posX, posY, startLabelRegion);

		// The arena start label is shifted 36 px left of centre to leave room for the energy icon
		// and cost on the right.
		posX = arenaButton.getX() + 
				(arenaButton.getWidth() - startLabelRegion.getWidth()) / 2 - 36;
		posY = arenaButton.getY() + (arenaButton.getHeight() - startLabelRegion.getHeight())/2;
		arenaStartLabel = new Sprite(posX, posY, startLabelRegion);

		// Both stamina texts start at (0, 0), and layoutLabels positions them once their widths
		// are known. maxStaminaText holds up to five characters, which is "/" plus four digits.
		posX = 0;
		posY = 0;
		staminaText = new ChangeableText(posX, posY, staminaFont, 
				PlayerState.getStamina() + "", 4);
		
		posX = 0;
		posY = 0;
		maxStaminaText = new ChangeableText(posX, posY, maxStaminaFont, 
				"/" + PlayerState.getMaxStamina(), 5);
		
		levelLabel = new ChangeableText(0, 0, recordFont, 
				"Level:" + PlayerState.getLevel(), 10);

		// The initial text is replaced by refreshHud with the exp % 100 form.
		progressLabel = new ChangeableText(0, 0, progressFont, 
				PlayerState.getExp() + "/" + PlayerState.getExpThreshold(), 12);

		//固定恢复
		String recoverString = formatCountdown();
		// The y = 300 value is temporary, because layoutLabels re-centres the text on
		// countdownBackground. The "(00:ss)" form uses 7 of the 10 characters.
		countdownText = new ChangeableText(0, 300, countdownFont, 
				recoverString, 10);

		welcomeText = new Text(70, 82, hintFont, getString(R.string.status_input_welcome));
		
		
		// 一秒后刷新恢复倒计时
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// Finishing the delay calls refreshRecovery, which calls layoutLabels, which
				// re-registers this same modifier. This creates the repeating one-second tick.
				refreshRecovery();
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
			
		};
		countdownTick = new DelayModifier(1, listener);
		
		// The position is temporary, because updateTitle centres the text inside nameButton once
		// the name is set.
		playerNameText = new ChangeableText(nameButton.getX() + 10, 
				nameButton.getY(), playerNameFont, "", nameMaxLength);
		
		// Both the light icon and countdownBackground are right-aligned 5 px inside arenaTitle's
		// right edge. The background sits 92 px lower, at y = 340, and the stamina bar is placed
		// at the background's position.
		posX = arenaTitle.getX() + arenaTitle.getWidth() - lightIcon.getWidth() - 5;
		posY = 248;
		arenaLightIcon = new Sprite(posX, posY, lightIcon);

		posX = arenaTitle.getX() + arenaTitle.getWidth() - countdownBackgroundRegion.getWidth() - 5;
		posY = 248 + 92;
		countdownBackground = new Sprite(posX, posY, countdownBackgroundRegion);
		
		staminaBar = new SmoothProgressBar(staminaBarRegion, 0, 0);
		staminaBar.setPosition(countdownBackground);
		
		// This uses unlockFont, which createTextures builds only for the same stage range, so the
		// stage must be in that range at both points. The text is centred horizontally on
		// arenaPanel.
		if(GameActivity.currentStage <= 5){
			arenaUnlockText = new Text(200, 310, unlockFont, 
					GameContext.getString(R.string.arena_unlock), HorizontalAlign.CENTER);
			float centerX = arenaPanel.getX() + arenaPanel.getWidth()/2;
			arenaUnlockText.setPosition(centerX - arenaUnlockText.getWidth()/2,
					arenaUnlockText.getY());
		}
		
		posX = 94;
		posY = 260;
		stageLabel = new Sprite(posX, posY, stageRegion);
		
		posX = 440;
		posY = 255;
		wonLabel = new Sprite(posX, posY, wonRegion);
		
		// lostLabel sits directly under wonLabel. lostCounter reuses wonCounter's x, so the won
		// and lost digits line up in one column.
		lostLabel = new Sprite(wonLabel.getX(), 
				wonLabel.getY() + wonLabel.getHeight(), 
				lostRegion);
		
		// Each counter starts at the right edge of its label and is centred vertically on it. The
		// stage counter shows up to four digits and the won and lost counters up to five.
		stageCounter = new NumberDisplay(stageLabel.getX() + stageLabel.getWidth(), 
				stageLabel.getY() + (stageLabel.getHeight() - numberTiles.getHeight()) / 2, numberTiles, 4, true);
		stageCounter.setSpacing(8);
		
		wonCounter = new NumberDisplay(wonLabel.getX() + wonLabel.getWidth(), 
				wonLabel.getY() + (wonLabel.getHeight() - smallNumberTiles.getHeight()) / 2, smallNumberTiles, 5, true);
		
		lostCounter = new NumberDisplay(wonCounter.getX(), 
				lostLabel.getY() + (lostLabel.getHeight() - smallNumberTiles.getHeight()) / 2, smallNumberTiles, 5, true);
		
		coinStoreButton = new ComposedAnimatedButton(280, -5, GameTextures.coinStore,
				openCoinStoreAction);
		coinStoreButton.setScale(0.9f);

		// videoIcon sits 86 px right of the free-coin button. It stays hidden until
		// updateVideoButton finds a loaded video.
		freeCoinButton = new ComposedAnimatedButton(240, 250,
				GameTextures.freeCoinFrames, freeCoinAction);
		videoIcon = new Sprite(240 + 86, 253, GameTextures.freeCoinVideo);
		videoIcon.setVisible(false);
		
		// Each step takes 0.25 s: the button shrinks to 90% while turning +5°, returns to full
		// size while turning −5°, then does the mirror image. The rotations add up to 5 − 5 − 5 +
		// 5 = 0, so the 1-second loop never drifts.
		ParallelEntityModifier tiltRight,tiltBackFromRight,tiltLeft,tiltBackFromLeft;
		tiltRight = new ParallelEntityModifier(new ScaleModifier(0.25f, 1.0f, 0.90f),
							new RotationByModifier(0.25f, 5));
		tiltBackFromRight = new ParallelEntityModifier(new ScaleModifier(0.25f, 0.90f, 1.0f),
				new RotationByModifier(0.25f, -5));
		tiltLeft = new ParallelEntityModifier(new ScaleModifier(0.25f, 1.0f, 0.90f),
				new RotationByModifier(0.25f, -5));
		tiltBackFromLeft = new ParallelEntityModifier(new ScaleModifier(0.25f, 0.90f, 1.0f),
				new RotationByModifier(0.25f, 5));
		SequenceEntityModifier wobble = new SequenceEntityModifier(tiltRight, tiltBackFromRight, tiltLeft, tiltBackFromLeft);
		freeCoinButton.registerEntityModifier(new LoopEntityModifier(wobble));
		
		// The free-energy hint sits 20 px left of and 7 px above the arena start label and starts
		// hidden. updateVideoButton swaps the two when stamina is short and a video is ready.
		freeEnergyHint =  new Sprite(arenaStartLabel.getX() - 20, arenaStartLabel.getY() - 7, GameTextures.freeEnergy);
		
		// This offset is relative to freeEnergyHint, because attachSprites adds adIcon as that
		// sprite's child. It uses its own copy of the video region.
		adIcon = new Sprite(80, -2, GameTextures.freeCoinVideo.deepCopy());
		freeEnergyHint.setVisible(false);
	}
	
	/**
	 * Only these five buttons take touches. Labels, icons and panels are drawn but never
	 * registered as touch areas.
	 */
	@Override
	protected void bindButtons() {
		registerTouchArea(localButton);
		registerTouchArea(arenaButton);
		registerTouchArea(nameButton);
		registerTouchArea(freeCoinButton);
		registerTouchArea(coinStoreButton);
	}
	
	@Override
	public boolean areAssetsLoaded(){
		return plistTexture != null && plistTexture.isLoadedToHardware();
	}
	
	/**
	 * Stamina is credited before refreshHud so that offline refill appears immediately. Panel
	 * visibility is set before the HUD refresh.
	 */
	@Override
	public void showScene() {
		super.showScene();
		
		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);
		GameActivity.soundManager.restartMusic();
		activity.onSceneReady();
		applyElapsedTime();
		updateTitle();
		setPanelsVisible(GameActivity.currentStage > 5);
		if(arenaUnlockText != null) {
			arenaUnlockText.setVisible(GameActivity.currentStage <= 5);
		}
		
		refreshHud();
		resourceBar.refresh();
		updateGuide();
		
		// 插屏广告
		if(GameActivity.currentStage >= 3 && interstitialCounter % 2 == 0 
				&& GameContext.getLayoutMode() == GameContext.layoutModeStage) {
			if(Sdk.get().isLoaded("status")) {
				Sdk.get().showInterstitial("status");
			} else {
				Sdk.get().loadInterstitial(GameActivity.instance, "status", GameActivity.instance.adListener);
			}
		}
		// The counter advances on every entry, whether or not an ad was considered, and the two
		// reward counters are reset each time.
		interstitialCounter++;
		updateVideoButton();
		GameActivity.instance.resetRewardCount(GameActivity.rewardTypeCoins);
		GameActivity.instance.resetRewardCount(GameActivity.rewardTypeStamina);
		restoreLostOrder();
	}
	
	/**
	 * remSec equals defaultDuration only when now.second is a multiple of the period, which for 60
	 * means second 0. At that boundary the elapsed stamina is credited, and if stamina now covers
	 * the arena cost, the start label returns and the free-energy hint hides. layoutLabels runs on
	 * every tick.
	 */
	protected void refreshRecovery() {
		Time now = new Time();
		now.setToNow(); 
		//取得系统当前时间

		int remSec = ((defaultDuration - now.second
				% defaultDuration));
		
		if(remSec == defaultDuration) {
			applyElapsedTime();
			if(PlayerState.getBaseStamina() <= PlayerState.getStamina()){
				arenaStartLabel.setVisible(arenaButton.isVisible());
				freeEnergyHint.setVisible(false);
			}
		}
		layoutLabels();
	}
	
	/**
	 * Must run on the UI thread, which nameDialogAction ensures. The current name is prefilled and
	 * selected, so typing replaces it.
	 */
	public void showNameDialog() {
		InputFilter[] filters = { new InputFilter.LengthFilter(nameMaxLength) };
		final EditText nameInput = new EditText(activity);
		nameInput.setSingleLine();
		nameInput.setFilters(filters);
		nameInput.append(PlayerState.getPlayerName());
		nameInput.selectAll();
		new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.status_input_title))
				.setIcon(R.drawable.ic_launcher)
				.setView(nameInput)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String name = nameInput.getEditableText().toString();
						// An empty name is ignored without any message.
						if(name == null || name.equals(""))
							return;
						if(sensitiveWords == null)
							return;
						// String.contains matches a listed word anywhere inside the name, with
						// exact case, and rejects the name before any network request is made.
						for (int i = 0; i < sensitiveWords.length; i++) {
						    if(name.contains(sensitiveWords[i]))
						    {
						        Toast.makeText(activity, "您输入的名称含有敏感词汇，请重新输入！", Toast.LENGTH_SHORT).show();
						        return;
						    }
						}
						
						String url = "https://" + "api.namecheck.example/v1/verifyUserName";

				          // The request body carries the entered name along with the fi and uuid
				          // values.
				          HashMap<String, Object> params = new HashMap<String, Object>();
				          params.put("fi", AdApp.vJ());
				          params.put("name", name);
				          params.put("uuid",  AdApp.vJ());
				          Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
				              @Override
				              public void onResponse(JSONObject response) {
				                  
				                  // A missing retCode reads as −1, and only a value of 1 accepts
				                  // the name. Any other value shows the same message as the local
				                  // check.
				                  int retCode = response.optInt("retCode", -1);
				                  if(retCode == 1)
				                  {
				                	  saveAndRefresh(name);
				                  }
				                  else
				                  {
				                	  Toast.makeText(activity, "您输入的名称含有敏感词汇，请重新输入！", Toast.LENGTH_SHORT).show();
				                  }
				              }
				          };
				         
				          // 网络异常时直接接受该名称
				          Response.ErrorListener errorListener = new Response.ErrorListener() 
				          {
				        	@Override
				        	public void onErrorResponse(VolleyError error) {
				        		// On a request failure the error is logged and the name is saved
				        		// without the server's verdict.
				        		GameLog.logError("network err, verify name pass " + error.toString());
				        		saveAndRefresh(name);
				          	}
				          };
				          JsonRequests.postJson(url, params, null, responseListener, errorListener);
					}
				}).show();
	}

	/**
	 * Does nothing unless GameActivity.currentScene is hudScene. With a loaded video, the
	 * free-coin button shows while rewardCounts[0] is below 3; at 3 it hides. The video badges
	 * follow noAds.
	 */
	public void updateVideoButton() {
		if(GameActivity.currentScene != GameActivity.hudScene) return;
		if(Sdk.get().isLoaded("video")) {
			freeCoinButton.setVisible(GameActivity.instance.rewardCounts[0] < 3);
			videoIcon.setVisible(freeCoinButton.isVisible() && !GameActivity.noAds);
			// When stamina is short of the arena cost, the hint replaces the start label and the
			// method returns early, skipping the reset at the end.
			if(PlayerState.getBaseStamina() > PlayerState.getStamina()) {
				arenaStartLabel.setVisible(false);
				freeEnergyHint.setVisible(true);
				adIcon.setVisible(!GameActivity.noAds);
				return;
			}
		} else {
			freeCoinButton.setVisible(false);
			videoIcon.setVisible(false);
		}
		// In every other case the start label follows the arena button's visibility and the hint
		// stays hidden.
		arenaStartLabel.setVisible(arenaButton.isVisible());
		freeEnergyHint.setVisible(false);
	}
	
	/**
	 * A missing timestamp defaults to now, so the first run adds nothing and only stores a stamp.
	 * The stored stamp is rounded down to a period boundary so partial periods carry over. For
	 * example, a stamp of 10:00:00 and a current time of 10:02:30 give 150 s, which credits 2
	 * points and stores 10:02:00, leaving 30 s toward the next point.
	 */
	public void applyElapsedTime() {
		long now = System.currentTimeMillis();
		long lastTime = GamePrefs.getLong(activity, "time_stamp", now);
		long elapsedSeconds = (now - lastTime) / 1000;
		// If the clock has gone backwards, elapsed time is negative and nothing is added, but the
		// stamp is still reset to the current boundary.
		if(elapsedSeconds > 0){
			PlayerState.addStamina((int)(elapsedSeconds / defaultDuration));
		}
		now = now - now % (defaultDuration * 1000);
		GamePrefs.setLong(activity, "time_stamp", now);
	}
	
	/**
	 * Until the input guide is done, step −100 is shown. After that, step 0 is tried first. Steps
	 * 14 and 15, which handle the arena button and the finishing touch, are tried only past stage
	 * 5. The overlay is hidden when no step applies.
	 */
	public void updateGuide() {
		boolean showGuide = false;
		if(!GuideOverlay.isInputGuided()){
			GuideOverlay.showStep(-100);
		}
		else if(!GuideOverlay.isFinished()){
			showGuide = GuideOverlay.showStep(0);
			// The empty branch keeps step 0's result, or the early-stage state, without trying the
			// arena steps.
			if(showGuide || GameActivity.currentStage <= 5) {
			} else {
				showGuide = GuideOverlay.showStep(14);
				if(!showGuide) {
					showGuide = GuideOverlay.showStep(15);
				}
			}
			if(!showGuide) {
				GuideOverlay.hide();
			}
		}
	}

	private final Runnable openCoinStoreAction = new Runnable() {
		@Override
		public void run() {
			GameActivity.coinShopScene.showScene();
		}
	};
	
	private final Runnable freeCoinAction = new Runnable() {
		@Override
		public void run() {
			GameActivity.showRewardAd(GameActivity.rewardTypeCoins);
		}
	};
	
	/**
	 * Sets stage mode before the unit selection screen opens, mirroring the arena mode that
	 * arenaStartAction and energyDialogListener set.
	 */
	private final Runnable playLocalAction = new Runnable() {
		@Override
		public void run() {
			GameContext.setLayoutMode(GameContext.layoutModeStage);
			GameActivity.unitSelectScene.showScene();
		}
	};

	// The name button opens the name dialog, which needs the UI thread.
	private final Runnable nameDialogAction = new Runnable() {
		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showNameDialog();
				}
			});
		}
	};

	// Words a player name may not contain; the name server checks the rest.
	private static final String[] sensitiveWords = {"傻逼", "操你", "fuck"};
}
