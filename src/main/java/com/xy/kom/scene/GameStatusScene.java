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

public class GameStatusScene extends PvpScene implements Scene.IOnSceneTouchListener {
    public static int defaultDuration = 60;
    public static PlistTexture plistTexture;
    private static int frameCounter;
    private BitmapTextureAtlas hintFontTexture;
    private Font hintFont;
    private Sprite footerSprite;
    private PlistComposedTextureRegion buttonRegion;
    private BitmapTextureAtlas largeYellowFontTexture;
    private BitmapTextureAtlas yellowFontTexture;
    private BitmapTextureAtlas grayFontTexture;
    private ChangeableText levelLabel;
    private BitmapTextureAtlas blueFontTexture;
    private BitmapTextureAtlas whiteFontTexture;
    private BitmapTextureAtlas titleFontTexture;
    private BitmapTextureAtlas greenFontTexture;
    private ComposedAnimatedButton shopButton;
	private ChangeableText numberText;
	private PlistTextureRegion gridRegion;
	private PlistTextureRegion frameRegion;
	private SmoothProgressBar gridTiles;
	private Sprite gridAnchor;
	private ComposedAnimatedButton helpButton;
	private ResourceBar effectLayer;
	private Sprite hudBackground;
	private PlistTextureRegion slotRegionA;
	private PlistTextureRegion slotRegionB;
	private PlistTextureRegion slotRegionD;
	private PlistTextureRegion slotRegionC;
	private Sprite topMidFrame;
	private Sprite topRightFrame;
	private Sprite bottomFrame;
	private Rectangle panelRect;
	private Sprite frameLeftMid;
	private Sprite frameRightMid;
	private Sprite rightFrame;
	private Sprite frameBottomRight;
	private ChangeableText maxText;
	private ChangeableText progressLabel;
	private Font numberFont;
	private Font maxFont;
	private Font levelFont;
	private ComposedAnimatedButton nameButton;
	private ComposedAnimatedButton backButton;
	private PlistTextureRegion titleRegionA;
	private PlistTextureRegion titleRegionB;
	private Sprite titleLeft;
	private Sprite titleRight;
	private PlistTextureRegion smallRegionA;
	private PlistTextureRegion smallRegionB;
	private Sprite subtitleSprite;
	private Sprite speechRight;
	private PlistTextureRegion tokenRegion;
	private PlistTextureRegion shadowRegion;
	private Sprite ticketIcon;
	private Sprite freeHint;
	private ChangeableText nameText;
	public static int defaultSpacing = 20;
	private NumberDisplay countBox;
	private PlistTiledTextureRegion countTiles;
	private ChangeableText inputText;
	private Sprite largeLightIcon;
	private SmoothProgressBar lockTiles;
	private PlistTextureRegion leftRegion;
	private Sprite leftSprite;
	private NumberDisplay leftCounter;
	private NumberDisplay lightBar;
	private NumberDisplay energyIconBar;
	private PlistTiledTextureRegion leftTiles;
	private PlistTiledTextureRegion rightTiles;
	private PlistTextureRegion rightRegion;
	private Sprite rightSprite;
	private Sprite lockIcon;
	private IEntityModifier blinkModifier;
	private Text hintText;
	private Sprite lostLabel;
	private PlistTextureRegion footerRegion;
	private Rectangle innerPanel;
	private Text hintText2;
	private PlistComposedTextureRegion helpRegion;
	public PlistTextureRegion lightIcon;
	private PlistTextureRegion lockRegion;
	private PlistTextureRegion nameIconRegion;
	private Sprite nameIcon;
	private PlistTextureRegion badgeRegion;
	private Font recordFont;
	private Font nameFont;
	private Font buttonFont;
	private Font unlockFont;
	private ComposedAnimatedButton backButton2;
	private static int interstitialCounter;
	private Sprite videoIcon;
	private Sprite videoBadge;
	private Sprite videoHint;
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
            GameActivity.rewardScene.showScene();
        }
    };
    private final Runnable refreshAction = new Runnable() {
        @Override
        public void run() {
            GameStatusScene.this.refreshHud();
        }
    };
    private final UnitSelectDialog.Callback energyDialogListener = new UnitSelectDialog.Callback() {
        @Override
        public boolean onChoice(int i) {
            if (i == 0) {
                // Not enough crystals for the refill: go to the shop instead
                if (PlayerState.lastBonus > PlayerState.getCrystals()) {
                    GameActivity.coinShopScene.showScene();
                } else {
                    PlayerState.collectBonus();
                    GameContext.setLayoutMode(GameContext.defaultStage);
                    GameActivity.rewardScene.showScene();
                }
            }
            return true;
        }
    };
    private final Runnable arenaStartAction = new Runnable() {
        @Override
        public void run() {
            // The arena stays locked through stage 5. Tapping it does nothing, and refreshHud
            // shows hintText2 for the same range.
            if (GameActivity.currentStage <= 5) {
                return;
            }
            // Tapping the arena completes guide step 14 and saves it before anything else happens.
            if (GuideOverlay.getStep() == 14) {
                GuideOverlay.hide();
                GuideOverlay.saveStep();
            }
            GameActivity.soundManager.playSound(SoundManager.SFX_BUTTON);
            // Equal energy and cost is enough to start. When energy is short, a reward video is
            // always requested. Dialog 3 is shown only when no "video" ad is loaded.
            if (PlayerState.getBaseStamina() > PlayerState.getStamina()) {
                GameActivity.showRewardAd(GameActivity.rewardTypeStamina);
                if (!Sdk.get().isLoaded("video")) {
                    UnitSelectDialog.show(GameStatusScene.this, 3, GameStatusScene.this.largeLightIcon,
                            GameStatusScene.this.energyDialogListener);
                }
            } else {
                GameContext.setLayoutMode(GameContext.defaultStage);
                GameActivity.rewardScene.showScene();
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

    public GameStatusScene(GameActivity activity) {
        super(activity);
        // Key input must be enabled for onKeyDown to receive the back key.
        setTouchAreaBindingEnabled(true);
        setOnSceneTouchListenerBindingEnabled(true);
    }

    private void setPanelsVisible(boolean enabled) {
        // The energy and resource HUD is shown or hidden as one group.
        lightBar.setVisible(enabled);
        energyIconBar.setVisible(enabled);
        videoBadge.setVisible(enabled);
        rightSprite.setVisible(enabled);
        nameButton.setVisible(enabled);
        freeHint.setVisible(enabled);
        numberText.setVisible(enabled);
        maxText.setVisible(enabled);
        nameText.setVisible(enabled);
        countBox.setVisible(enabled);
        lostLabel.setVisible(enabled);
        nameIcon.setVisible(enabled);
        lockTiles.setVisible(enabled);
        lockIcon.setVisible(enabled);
    }

    private void saveAndRefresh(String data) {
        // The title is stored, and the button label updates at once. The full refresh is queued
        // onto the engine.
        PlayerState.setPlayerName(data);
        updateTitle();
        activity.runOnGameThread(refreshAction);
    }

    private void refreshHud() {
        // Within the first 15 points of a hundred, the bar is jumped to 0 before the new percent
        // is set. Example: experience 207 gives 7, so it jumps to 0 and then goes to 7%.
        if (PlayerState.getExp() % 100 < 15) {
            gridTiles.setPercentImmediately(0.0F);
        }
        // Integer modulo runs before the float maths, so the result is just the remainder as a
        // float. Example: 245 gives 45.0.
        gridTiles.setPercent(PlayerState.getExp() % 100 / 100.0F * 100.0F);
        countBox.setNumber(PlayerState.getBaseStamina());
        leftCounter.setNumber(GameActivity.currentStage);
        levelLabel.setText(GameContext.getString(R.string.common_level) + ":" + PlayerState.getLevel());
        progressLabel.setText(PlayerState.getExp() % 100 + "/100");
        lightBar.setNumber(PlayerState.getArenaWon());
        energyIconBar.setNumber(PlayerState.getArenaLost());
        // Called before the level and experience labels are positioned. levelLabel's bottom sits
        // at y=125 from x=410, and progressLabel is right-aligned to x=720 on the same baseline.
        layoutLabels();
        levelLabel.setPosition(410.0F, 125.0F - levelLabel.getHeight());
        progressLabel.setPosition(720.0F - progressLabel.getWidth(), 125.0F - progressLabel.getHeight());
        if (GameActivity.currentStage <= 5) {
            attachChild(hintText2);
        }
    }

    // Seconds left until the next full period, as "(00:ss)"
    private String formatCountdown() {
        Time now = new Time();
        now.setToNow();
        // The countdown follows the wall-clock second, not a stored refill time. Example: second
        // 45 gives 60 - 45 = 15, so "(00:15)". Second 0 gives the full period, "(00:60)". Minutes
        // are always printed as 00, so the text reads correctly only while defaultDuration is at
        // most 60.
        int s = now.second % defaultDuration;
        s = defaultDuration - s;
        String ss = s < 10 ? "(00:0" : "(00:";
        ss = ss + s;
        return ss + ")";
    }

    private void layoutLabels() {
        numberText.setText("" + PlayerState.getStamina());
        maxText.setText("/" + PlayerState.getMaxStamina());
        // Percent of maximum. Example: 30 of 50 gives 60.
        lockTiles.setPercent(PlayerState.getStamina() * 100.0F / PlayerState.getMaxStamina());
        nameText.setText(formatCountdown());
        // Texts are set above because these positions depend on label widths. maxText sits
        // 9 px inside titleRight's right edge. It must be placed before numberText, which goes 2
        // px to its left with bottoms aligned.
        maxText.setPosition(titleRight.getX() + titleRight.getWidth() - maxText.getWidth() - 9.0F,
                nameIcon.getY() + nameIcon.getHeight() + 8.0F);
        numberText.setPosition(maxText.getX() - numberText.getWidth() - 2.0F,
                maxText.getY() + maxText.getHeight() - numberText.getHeight());
        // Placed 8 px left of the countdown icon and centred on it vertically.
        nameText.setPosition(lockIcon.getX() - nameText.getWidth() - 8.0F,
                lockIcon.getY() + (lockIcon.getHeight() - nameText.getHeight()) / 2.0F);
        // The refill countdown only shows while energy is below its maximum
        if (PlayerState.getStamina() >= PlayerState.getMaxStamina()) {
            nameText.setVisible(false);
        } else {
            nameText.setVisible(true);
            // Unregister first so the modifier is never attached twice, then reset so it restarts
            // from its beginning on every layout.
            nameText.unregisterEntityModifier(blinkModifier);
            blinkModifier.reset();
            nameText.registerEntityModifier(blinkModifier);
        }
    }

    private void updateTitle() {
        inputText.setText(PlayerState.getPlayerName());
        // The text is set first because the centring uses the label's new width and height.
        inputText.setPosition(helpButton.getX() + (helpButton.getWidth() - inputText.getWidth()) / 2.0F,
                helpButton.getY() + (helpButton.getHeight() - inputText.getHeight()) / 2.0F);
    }

    // Delivers a purchase whose order was not consumed before
    private void restoreLostOrder() {
        // A null or empty lostOrderId means there is nothing to restore. The item is cleared
        // before the order is consumed, so a later call cannot grant it a second time.
        if (GameApplication.lostOrderId != null && GameApplication.lostOrderId.length() > 0) {
            if (GameApplication.lostOrderId.equals("\u5e78\u8fd0\u793c\u5305")) {
                GiftBagPopup.grantItem();
                GameApplication.lostOrderId = "";
                Recharge.get().consumeLostOrder();
            } else {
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

    private void advanceStage() {
        // Called from both the touch handler and onSceneEnter. The step check makes every call after
        // the first a no-op.
        if (GuideOverlay.getStep() == 15) {
            GuideOverlay.setStep(16);
            GuideOverlay.saveStep();
            GuideOverlay.clear();
        }
    }

    @Override
    public boolean onSceneTouchEvent(Scene touchEvent, TouchEvent touchArea) {
        return super.onSceneTouchEvent(touchEvent, touchArea);
    }

    @Override
    public boolean canEnter(GameScene previousScene) {
        if (!GuideOverlay.isLoaded()) {
            GuideOverlay.loadResources();
        }
        // Guide textures are kept in the list only while the guide runs on this scene.
        if (GuideOverlay.canShow(this)) {
            textures.add(GameTextures.loadGuideTextures());
        } else if (GameTextures.loadGuideTextures() != null) {
            textures.remove(GameTextures.loadGuideTextures());
        }
        int frame = frameCounter % 4;
        return super.canEnter(previousScene);
    }

    @Override
    public boolean onSceneTouchEvent(TouchEvent touchArea) {
        advanceStage();
        return super.onSceneTouchEvent(touchArea);
    }

    @Override
    public void onSceneEnter(GameScene previousScene) {
        advanceStage();
        applyElapsedTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is handled, and the scene exit runs on the engine
        // queue. Returning true consumes the key; other keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    GameActivity.instance.loadingScene.showScene();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected void attachSprites() {
        // Children draw in attach order, so each panel background goes first, then its frames,
        // panel and title on top. Later HUD items overlay the panels.
        attachChild(panelRect);
        attachChild(topMidFrame);
        attachChild(bottomFrame);
        attachChild(topRightFrame);
        attachChild(hudBackground);
        attachChild(titleLeft);
        attachChild(subtitleSprite);
        attachChild(innerPanel);
        attachChild(frameRightMid);
        attachChild(frameBottomRight);
        attachChild(frameLeftMid);
        attachChild(rightFrame);
        attachChild(titleRight);
        attachChild(speechRight);
        attachChild(effectLayer);
        attachChild(footerSprite);
        attachChild(gridAnchor);
        attachChild(gridTiles);
        attachChild(helpButton);
        attachChild(backButton);
        attachChild(nameButton);
        attachChild(lostLabel);
        attachChild(nameIcon);
        attachChild(countBox);
        attachChild(leftSprite);
        attachChild(leftCounter);
        attachChild(numberText);
        attachChild(maxText);
        attachChild(levelLabel);
        attachChild(progressLabel);
        attachChild(nameText);
        attachChild(hintText);
        attachChild(ticketIcon);
        attachChild(freeHint);
        attachChild(inputText);
        attachChild(videoBadge);
        attachChild(rightSprite);
        attachChild(lightBar);
        attachChild(energyIconBar);
        attachChild(lockIcon);
        attachChild(lockTiles);
        attachChild(shopButton);
        attachChild(videoIcon);
        attachChild(videoHint);
        attachChild(backButton2);
        // adIcon is a child of videoHint, so it moves and hides with it.
        videoHint.attachChild(adIcon);
    }

    @Override
    protected void registerListeners() {
        setOnSceneTouchListener(this);
    }

    @Override
    public void createTextures() {
        String[] textureNames = {"status.png", "status_kr.png", "status_cn.png"};
        String[] plistNames = {"status.plist", "status_kr.plist", "status_cn.plist"};
        // getFontMode() indexes both arrays, so it must be 0, 1 or 2, and the texture and plist
        // names must stay in the same order.
        plistTexture = PlistTexture.getPlistTexture(activity.getAssets(), "gfx/cover/", textureNames[GameContext.getFontMode()],
                plistNames[GameContext.getFontMode()], TextureOptions.NEAREST_PREMULTIPLYALPHA);
        whiteFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        // The last argument is a packed ARGB colour int. -1 is 0xFFFFFFFF, opaque white.
        recordFont = new Font(whiteFontTexture, GameContext.createTypeface(2, true), 24.0F, true, -1);
        titleFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        buttonFont = new Font(titleFontTexture, GameContext.createTypeface(0, false), 26.0F, true, -1);
        greenFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        levelFont = new Font(greenFontTexture, GameContext.createTypeface(2, false), 20.0F, true, -16711936);
        largeYellowFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        maxFont = new Font(largeYellowFontTexture, GameContext.createTypeface(2, false), 28.0F, true, -256);
        yellowFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        numberFont = new Font(yellowFontTexture, GameContext.createTypeface(2, false), 22.0F, true, -256);
        grayFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        nameFont = new Font(grayFontTexture, GameContext.createTypeface(2, false), 24.0F, true, -7829368);
        blueFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
        hintFont = new Font(blueFontTexture, GameContext.createTypeface(2, true), 22.0F, true, Color.rgb(66, 128, 167));
        GameContext.loadTextures(whiteFontTexture, greenFontTexture, largeYellowFontTexture, yellowFontTexture, grayFontTexture,
                blueFontTexture, titleFontTexture);
        GameContext.loadFonts(recordFont, levelFont, maxFont, numberFont, nameFont, hintFont, buttonFont);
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
        // hintText2. Mode 0 uses the larger 30 px size.
        if (GameActivity.currentStage <= 5) {
            hintFontTexture = new BitmapTextureAtlas(512, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
            unlockFont = new Font(hintFontTexture, GameContext.createTypeface(2, true),
                    GameContext.getFontMode() == 0 ? 30.0F : 24.0F, true, Color.rgb(11, 236, 242));
            GameContext.loadTextures(hintFontTexture);
            GameContext.loadFonts(unlockFont);
        }
    }

    @Override
    public void createRegions() {
        // Region names are keys in the plist and must match its spelling exactly. This needs
        // plistTexture, so createTextures must run first.
        gridRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "precess_bar.png");
        buttonRegion = PlistTextureRegionFactory.createComposedFromAsset(plistTexture, "btn_up.png", "btn_down.png");
        slotRegionB = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_top.png");
        slotRegionD = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_bottom.png");
        slotRegionC = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_left.png");
        slotRegionA = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_right.png");
        titleRegionA = PlistTextureRegionFactory.createFromAsset(plistTexture, "p_local.png");
        titleRegionB = PlistTextureRegionFactory.createFromAsset(plistTexture, "p_arena.png");
        footerRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_status.png");
        helpRegion = PlistTextureRegionFactory.createComposedFromAsset(plistTexture, "text.png");
        lightIcon = PlistTextureRegionFactory.createFromAsset(plistTexture, "icon_light.png");
        nameIconRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "icon_energy_s.png");
        frameRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "process_bar_bg.png");
        // Cut into 10 columns and 1 row.
        countTiles = PlistTextureRegionFactory.createTiledFromAsset(plistTexture, "z_energy.png", 10, 1);
        tokenRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_start.png");
        smallRegionB = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_local.png");
        smallRegionA = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_arena.png");
        lockRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "countdown.png");
        badgeRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "countdown_bg.png");
        leftRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_stage.png");
        rightRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_won.png");
        shadowRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_lost.png");
        // These come from DialogScreen.gameTexture, not plistTexture. That texture is in the
        // scene's texture list too.
        leftTiles = PlistTextureRegionFactory.createTiledFromAsset(DialogScreen.gameTexture, "z_number.png", 10, 1);
        rightTiles = PlistTextureRegionFactory.createTiledFromAsset(DialogScreen.gameTexture, "z_number_small.png", 10, 1);
    }

	@Override
	protected void createButtons() {
		//最底层
		setBackground(GameTextures.backgroundSprite);
		
		gridTiles = new SmoothProgressBar(gridRegion, 11, 10);
		gridTiles.setPercentImmediately(0);
		gridAnchor = new Sprite(410, 125, frameRegion);
		gridTiles.setPosition(gridAnchor.getX(), gridAnchor.getY());
		
		//提示按钮
		helpButton =  new ComposedAnimatedButton(68, 106, 
				helpRegion, runOnUiAction);

		//动画层
		effectLayer = new ResourceBar(this, 5);
		//HUD
		float posX = 395 - slotRegionA.getWidth();
		float posY = 156;
		hudBackground = new Sprite(posX, posY, slotRegionA);
		topMidFrame = new Sprite(hudBackground.getX() - slotRegionB.getWidth()  + 0.4f, hudBackground.getY(), slotRegionB);	
		topRightFrame = new Sprite(topMidFrame.getX() - slotRegionC.getWidth()  + 0.4f, hudBackground.getY(), slotRegionC);	
		bottomFrame = new Sprite(topMidFrame.getX(), topRightFrame.getY()+topRightFrame.getHeight()-slotRegionD.getHeight(), slotRegionD);	
		posX = topRightFrame.getX()+topRightFrame.getWidth()-1;
		posY = topMidFrame.getY()+topMidFrame.getHeight()-1;
		float width = hudBackground.getX() - topRightFrame.getX() - topRightFrame.getWidth() + 2;
		float height = bottomFrame.getY() - topMidFrame.getY() - topMidFrame.getHeight() + 2;
		panelRect = new Rectangle(posX, posY, width, height);
		panelRect.setColor(17/255f, 22/255f, 28/255f);

		frameLeftMid = new Sprite(405, hudBackground.getY(), slotRegionC);	
		frameRightMid = new Sprite(frameLeftMid.getX() + frameLeftMid.getWidth() - 0.4f, hudBackground.getY(), slotRegionB);	
		rightFrame = new Sprite(frameRightMid.getX() + frameRightMid.getWidth()  - 0.4f, hudBackground.getY(), slotRegionA);	
		frameBottomRight = new Sprite(frameRightMid.getX(), bottomFrame.getY(), slotRegionD);	

		posX = frameLeftMid.getX() + frameLeftMid.getWidth() - 1;
		posY = panelRect.getY();
		innerPanel = new Rectangle(posX, posY, panelRect.getWidth(), panelRect.getHeight());
		innerPanel.setColor(17/255f, 22/255f, 28/255f);

		posX = panelRect.getX()+ (panelRect.getWidth() - titleRegionA.getWidth())/2.0f ;
		posY = panelRect.getY() - 3;
		titleLeft = new Sprite(posX, posY, titleRegionA);
		posX = innerPanel.getX()+ (innerPanel.getWidth() - titleRegionB.getWidth())/2.0f ;
		posY = titleLeft.getY();
		titleRight = new Sprite(posX, posY, titleRegionB);

		posX = titleLeft.getX()+10;
		posY = titleLeft.getY()+titleLeft.getHeight()-smallRegionB.getHeight()-10;
		subtitleSprite = new Sprite(posX, posY, smallRegionB);
		
		posX = titleRight.getX() + titleRight.getWidth() - smallRegionA.getWidth() - 10;
		posY = subtitleSprite.getY();
		speechRight =  new Sprite(posX, posY, smallRegionA);

		posX = 80;
		posY = 20;
		footerSprite = new Sprite(posX, posY, footerRegion);

		posX =  panelRect.getX() + 
				(panelRect.getWidth() - buttonRegion.getTileWidth()) / 2.0f;
		posY = 360;
		backButton = new ComposedAnimatedButton(posX, posY, buttonRegion,
				returnToMenuAction);
		nameButton = new ComposedAnimatedButton(innerPanel.getX() + 
				(innerPanel.getWidth() - buttonRegion.getTileWidth()) / 2.0f,
				backButton.getY(), buttonRegion.deepCopy(),
				arenaStartAction);

		posX = nameButton.getX() + 140;
		posY = nameButton.getY()+(nameButton.getHeight() - nameIconRegion.getHeight())/2;
		nameIcon = new Sprite(posX, posY, nameIconRegion);

		posX = nameIcon.getX()+nameIcon.getWidth()-10;
		posY = nameButton.getY()+(nameButton.getHeight() - countTiles.getHeight())/2;
		countBox= new NumberDisplay(posX, posY, countTiles, 3, true);
		countBox.setSpacing(12);

		largeLightIcon  =  new Sprite(200, 180, lightIcon);
		largeLightIcon.setScaleCenter(0, 0);
		largeLightIcon.setScale(1.5f);
		
		posX = backButton.getX() + (backButton.getWidth() - tokenRegion.getWidth())/2;
		posY = backButton.getY()+(backButton.getHeight() - tokenRegion.getHeight())/2;
		ticketIcon = new Sprite(posX, posY, tokenRegion);

		posX = nameButton.getX() + 
				(nameButton.getWidth() - tokenRegion.getWidth()) / 2 - 36;
		posY = nameButton.getY() + (nameButton.getHeight() - tokenRegion.getHeight())/2;
		freeHint = new Sprite(posX, posY, tokenRegion);

		posX = 0;
		posY = 0;
		numberText = new ChangeableText(posX, posY, maxFont, 
				PlayerState.getStamina() + "", 4);
		
		posX = 0;
		posY = 0;
		maxText = new ChangeableText(posX, posY, numberFont, 
				"/" + PlayerState.getMaxStamina(), 5);
		
		levelLabel = new ChangeableText(0, 0, recordFont, 
				"Level:" + PlayerState.getLevel(), 10);

		progressLabel = new ChangeableText(0, 0, levelFont, 
				PlayerState.getExp() + "/" + PlayerState.getExpThreshold(), 12);

		//固定恢复
		String recoverString = formatCountdown();
		nameText = new ChangeableText(0, 300, nameFont, 
				recoverString, 10);

		hintText = new Text(70, 82, hintFont, getString(R.string.status_input_welcome));
		
		
		// 一秒后刷新恢复倒计时
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				refreshRecovery();
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
			
		};
		blinkModifier = new DelayModifier(1, listener);
		
		inputText = new ChangeableText(helpButton.getX() + 10, 
				helpButton.getY(), buttonFont, "", defaultSpacing);
		
		posX = titleRight.getX() + titleRight.getWidth() - lightIcon.getWidth() - 5;
		posY = 248;
		videoBadge = new Sprite(posX, posY, lightIcon);

		posX = titleRight.getX() + titleRight.getWidth() - badgeRegion.getWidth() - 5;
		posY = 248 + 92;
		lockIcon = new Sprite(posX, posY, badgeRegion);
		
		lockTiles = new SmoothProgressBar(lockRegion, 0, 0);
		lockTiles.setPosition(lockIcon);
		
		if(GameActivity.currentStage <= 5){
			hintText2 = new Text(200, 310, unlockFont, 
					GameContext.getString(R.string.arena_unlock), HorizontalAlign.CENTER);
			float centerX = innerPanel.getX() + innerPanel.getWidth()/2;
			hintText2.setPosition(centerX - hintText2.getWidth()/2,
					hintText2.getY());
		}
		
		posX = 94;
		posY = 260;
		leftSprite = new Sprite(posX, posY, leftRegion);
		
		posX = 440;
		posY = 255;
		rightSprite = new Sprite(posX, posY, rightRegion);
		
		lostLabel = new Sprite(rightSprite.getX(), 
				rightSprite.getY() + rightSprite.getHeight(), 
				shadowRegion);
		
		leftCounter = new NumberDisplay(leftSprite.getX() + leftSprite.getWidth(), 
				leftSprite.getY() + (leftSprite.getHeight() - leftTiles.getHeight()) / 2, leftTiles, 4, true);
		leftCounter.setSpacing(8);
		
		lightBar = new NumberDisplay(rightSprite.getX() + rightSprite.getWidth(), 
				rightSprite.getY() + (rightSprite.getHeight() - rightTiles.getHeight()) / 2, rightTiles, 5, true);
		
		energyIconBar = new NumberDisplay(lightBar.getX(), 
				lostLabel.getY() + (lostLabel.getHeight() - rightTiles.getHeight()) / 2, rightTiles, 5, true);
		
		backButton2 = new ComposedAnimatedButton(280, -5, GameTextures.coinStore,
				backAction);
		backButton2.setScale(0.9f);

		shopButton = new ComposedAnimatedButton(240, 250,
				GameTextures.freeCoinFrames, showBonusAction);
		videoIcon = new Sprite(240 + 86, 253, GameTextures.freeCoinVideo);
		videoIcon.setVisible(false);
		
		ParallelEntityModifier modifier1,modifier2,modifier3,modifier4;
		modifier1 = new ParallelEntityModifier(new ScaleModifier(0.25f, 1.0f, 0.90f),
							new RotationByModifier(0.25f, 5));
		modifier2 = new ParallelEntityModifier(new ScaleModifier(0.25f, 0.90f, 1.0f),
				new RotationByModifier(0.25f, -5));
		modifier3 = new ParallelEntityModifier(new ScaleModifier(0.25f, 1.0f, 0.90f),
				new RotationByModifier(0.25f, -5));
		modifier4 = new ParallelEntityModifier(new ScaleModifier(0.25f, 0.90f, 1.0f),
				new RotationByModifier(0.25f, 5));
		SequenceEntityModifier modifier = new SequenceEntityModifier(modifier1, modifier2, modifier3, modifier4);
		shopButton.registerEntityModifier(new LoopEntityModifier(modifier));
		
		videoHint =  new Sprite(freeHint.getX() - 20, freeHint.getY() - 7, GameTextures.freeEnergy);
		
		adIcon = new Sprite(80, -2, GameTextures.freeCoinVideo.deepCopy());
		videoHint.setVisible(false);
	}
	
	@Override
	protected void bindButtons() {
		registerTouchArea(backButton);
		registerTouchArea(nameButton);
		registerTouchArea(helpButton);
		registerTouchArea(shopButton);
		registerTouchArea(backButton2);
	}
	
	@Override
	public boolean areAssetsLoaded(){
		return plistTexture != null && plistTexture.isLoadedToHardware();
	}
	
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
		if(hintText2 != null) {
			hintText2.setVisible(GameActivity.currentStage <= 5);
		}
		
		refreshHud();
		effectLayer.refresh();
		updateBannerState();
		
		// 插屏广告
		if(GameActivity.currentStage >= 3 && interstitialCounter % 2 == 0 
				&& GameContext.getLayoutMode() == GameContext.extraFlag) {
			if(Sdk.get().isLoaded("status")) {
				Sdk.get().showInterstitial("status");
			} else {
				Sdk.get().loadInterstitial(GameActivity.instance, "status", GameActivity.instance.adListener);
			}
		}
		interstitialCounter++;
		updateVideoButton();
		GameActivity.instance.resetRewardCount(GameActivity.rewardTypeCoins);
		GameActivity.instance.resetRewardCount(GameActivity.rewardTypeStamina);
		restoreLostOrder();
	}
	
	protected void refreshRecovery() {
		Time t = new Time();
		t.setToNow(); 
		//取得系统当前时间

		int remSec = ((defaultDuration - t.second
				% defaultDuration));
		
		if(remSec == defaultDuration) {
			applyElapsedTime();
			if(PlayerState.getBaseStamina() <= PlayerState.getStamina()){
				freeHint.setVisible(nameButton.isVisible());
				videoHint.setVisible(false);
			}
		}
		layoutLabels();
	}
	
	public void showNameDialog() {
		InputFilter[] filters = { new InputFilter.LengthFilter(defaultSpacing) };
		final EditText inputServer = new EditText(activity);
		inputServer.setSingleLine();
		inputServer.setFilters(filters);
		inputServer.append(PlayerState.getPlayerName());
		inputServer.selectAll();
		new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.status_input_title))
				.setIcon(R.drawable.ic_launcher)
				.setView(inputServer)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String name = inputServer.getEditableText().toString();
						if(name == null || name.equals(""))
							return;
						if(sensitiveWords == null)
							return;
						for (int i = 0; i < sensitiveWords.length; i++) {
						    if(name.contains(sensitiveWords[i]))
						    {
						        Toast.makeText(activity, "您输入的名称含有敏感词汇，请重新输入！", Toast.LENGTH_SHORT).show();
						        return;
						    }
						}
						
						String url = "https://" + "api.namecheck.example/v1/verifyUserName";

				          HashMap<String, Object> params = new HashMap<String, Object>();
				          params.put("fi", AdApp.vJ());
				          params.put("name", name);
				          params.put("uuid",  AdApp.vJ());
				          Response.Listener<JSONObject> rlistener = new Response.Listener<JSONObject>() {
				              @Override
				              public void onResponse(JSONObject response) {
				                  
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
				          Response.ErrorListener olistener = new Response.ErrorListener() 
				          {
				        	@Override
				        	public void onErrorResponse(VolleyError error) {
				        		GameLog.logError("network err, verify name pass " + error.toString());
				        		saveAndRefresh(name);
				          	}
				          };
				          JsonRequests.postJson(url, params, null, rlistener, olistener);
					}
				}).show();
	}

	public void updateVideoButton() {
		if(GameActivity.currentScene != GameActivity.hudScene) return;
		if(Sdk.get().isLoaded("video")) {
			shopButton.setVisible(GameActivity.instance.rewardCounts[0] < 3);
			videoIcon.setVisible(shopButton.isVisible() && !GameActivity.noAds);
			if(PlayerState.getBaseStamina() > PlayerState.getStamina()) {
				freeHint.setVisible(false);
				videoHint.setVisible(true);
				adIcon.setVisible(!GameActivity.noAds);
				return;
			}
		} else {
			shopButton.setVisible(false);
			videoIcon.setVisible(false);
		}
		freeHint.setVisible(nameButton.isVisible());
		videoHint.setVisible(false);
	}
	
	public void applyElapsedTime() {
		long now = System.currentTimeMillis();
		long lastTime = GamePrefs.getLong(activity, "time_stamp", now);
		long elapse = (now - lastTime) / 1000;
		if(elapse > 0){
			PlayerState.addStamina((int)(elapse / defaultDuration));
		}
		now = now - now % (defaultDuration * 1000);
		GamePrefs.setLong(activity, "time_stamp", now);
	}
	
	public void updateBannerState() {
		boolean showGuide = false;
		if(!GuideOverlay.isInputGuided()){
			GuideOverlay.showStep(-100);
		}
		else if(!GuideOverlay.isFinished()){
			showGuide = GuideOverlay.showStep(0);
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

	private final Runnable backAction = new Runnable() {
		@Override
		public void run() {
			GameActivity.coinShopScene.showScene();
		}
	};
	
	private final Runnable showBonusAction = new Runnable() {
		@Override
		public void run() {
			GameActivity.showRewardAd(GameActivity.rewardTypeCoins);
		}
	};
	
	private final Runnable returnToMenuAction = new Runnable() {
		@Override
		public void run() {
			GameContext.setLayoutMode(GameContext.extraFlag);
			GameActivity.rewardScene.showScene();
		}
	};

	// The name button opens the name dialog, which needs the UI thread.
	private final Runnable runOnUiAction = new Runnable() {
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
