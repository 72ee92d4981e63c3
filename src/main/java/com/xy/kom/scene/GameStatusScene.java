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
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.guide.SmoothProgressBar;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.PlayerState;

import java.util.ArrayList;

public class GameStatusScene extends PvpScene implements org.anddev.andengine.d.c.b_2.b_3 {
    public static int defaultDuration = 60;
    public static PlistTexture plistTexture;
    private static int frameCounter;
    private org.anddev.andengine.f.c.a.a.a_2 hintFontTexture;
    private org.anddev.andengine.f.b.a_2 hintFont;
    private PlistTextureRegion progressBarBgRegion;
    private PlistTextureRegion progressBarRegion;
    private SmoothProgressBar progressBar;
    private org.anddev.andengine.d.e.c_2 progressBarBg;
    private ResourceBar resourceBar;
    private org.anddev.andengine.d.e.c_2 footerSprite;
    private PlistComposedTextureRegion buttonRegion;
    private PlistTextureRegion frameRightRegion;
    private PlistTextureRegion frameTopRegion;
    private PlistTextureRegion frameBottomRegion;
    private PlistTextureRegion frameLeftRegion;
    private org.anddev.andengine.d.e.c_2 localFrameTop;
    private org.anddev.andengine.d.e.c_2 localFrameBottom;
    private org.anddev.andengine.d.e.c_2 localFrameLeft;
    private org.anddev.andengine.d.e.c_2 localFrameRight;
    private org.anddev.andengine.d.e.c_2 arenaFrameTop;
    private org.anddev.andengine.f.b.a_2 greenFont;
    private org.anddev.andengine.f.c.a.a.a_2 largeYellowFontTexture;
    private org.anddev.andengine.f.b.a_2 largeYellowFont;
    private org.anddev.andengine.f.c.a.a.a_2 yellowFontTexture;
    private org.anddev.andengine.f.b.a_2 yellowFont;
    private org.anddev.andengine.f.c.a.a.a_2 grayFontTexture;
    private org.anddev.andengine.f.b.a_2 grayFont;
    private org.anddev.andengine.d.f.a_2 energyLabel;
    private org.anddev.andengine.d.f.a_2 maxEnergyLabel;
    private org.anddev.andengine.d.f.a_2 levelLabel;
    private org.anddev.andengine.d.f.a_2 experienceLabel;
    private org.anddev.andengine.d.f.a_2 countdownLabel;
    private org.anddev.andengine.f.c.a.a.a_2 blueFontTexture;
    private org.anddev.andengine.f.b.a_2 blueFont;
    private org.anddev.andengine.d.f.b_2 tipText;
    private PlistTextureRegion startTextRegion;
    private org.anddev.andengine.d.e.c_2 startTitle;
    private org.anddev.andengine.d.e.c_2 energyTitle;
    private org.anddev.andengine.d.a.j countdownModifier;
    private org.anddev.andengine.d.f.a_2 localButtonLabel;
    private org.anddev.andengine.d.e.c_2 dialogAnchor;
    private NumberDisplay energyCount;
    private NumberDisplay lightCount;
    private PlistTextureRegion arenaTextRegion;
    private PlistTextureRegion localTextRegion;
    private org.anddev.andengine.d.e.c_2 arenaTitle;
    private org.anddev.andengine.d.e.c_2 arenaFrameBottom;
    private org.anddev.andengine.d.e.c_2 arenaFrameLeft;
    private org.anddev.andengine.d.e.c_2 arenaFrameRight;
    private org.anddev.andengine.d.b.c_2 localPanelBg;
    private org.anddev.andengine.d.b.c_2 arenaPanelBg;
    private PlistTextureRegion localPanelRegion;
    private PlistTextureRegion arenaPanelRegion;
    private org.anddev.andengine.d.e.c_2 localPanel;
    private org.anddev.andengine.d.e.c_2 arenaPanel;
    private PlistTextureRegion statusTitleRegion;
    private org.anddev.andengine.d.e.c_2 statusTitle;
    private PlistComposedTextureRegion textRegion;
    public PlistTextureRegion lightIconRegion;
    private PlistTextureRegion energyIconRegion;
    private PlistTiledTextureRegion energyTiledRegion;
    private ComposedAnimatedButton localButton;
    private org.anddev.andengine.d.e.c_2 energyIcon;
    private org.anddev.andengine.d.e.c_2 energyFrame;
    private NumberDisplay energyCostCount;
    private ComposedAnimatedButton arenaButton;
    private ComposedAnimatedButton addEnergyButton;
    private org.anddev.andengine.f.c.a.a.a_2 whiteFontTexture;
    private org.anddev.andengine.f.b.a_2 whiteFont;
    private org.anddev.andengine.f.c.a.a.a_2 titleFontTexture;
    private org.anddev.andengine.f.b.a_2 titleFont;
    private org.anddev.andengine.f.c.a.a.a_2 greenFontTexture;
    private org.anddev.andengine.d.e.c_2 energyReserveIcon;
    private org.anddev.andengine.d.e.c_2 localTitle;
    private org.anddev.andengine.d.f.b_2 unlockHint;
    private ComposedAnimatedButton shopButton;
    private ComposedAnimatedButton bonusButton;
    private org.anddev.andengine.d.e.c_2 noticeBackground;
    private org.anddev.andengine.d.e.c_2 noticeIcon;
    private org.anddev.andengine.d.e.c_2 countdownIcon;
    private SmoothProgressBar energyBar;
    private PlistTextureRegion countdownRegion;
    private PlistTextureRegion countdownBgRegion;
    private org.anddev.andengine.d.e.c_2 stageTitle;
    private NumberDisplay stageCount;
    private PlistTextureRegion stageTextRegion;
    private PlistTiledTextureRegion numberRegion;
    private PlistTiledTextureRegion smallNumberRegion;
    private PlistTextureRegion lostTextRegion;
    private PlistTextureRegion wonTextRegion;
    private org.anddev.andengine.d.e.c_2 lightIcon;
    private final Runnable openShopAction = new Runnable() {
        @Override
        public void run() {
            GameActivity.shopScene.exitScene();
        }
    };
    private final Runnable rewardAction = new Runnable() {
        @Override
        public void run() {
            GameActivity.requestReward(GameActivity.REWARD_BONUS);
        }
    };
    private final Runnable localStartAction = new Runnable() {
        @Override
        public void run() {
            GameContext.playSound(GameContext.SOUND_START);
            GameActivity.stageScene.exitScene();
        }
    };
    private final Runnable refreshAction = new Runnable() {
        @Override
        public void run() {
            GameStatusScene.this.refreshAll();
        }
    };
    private final UnitSelectDialog.ResultListener energyDialogListener = new UnitSelectDialog.ResultListener() {
        @Override
        public boolean onResult(int i) {
            if (i == 0) {
                // Not enough crystals for the refill: go to the shop instead
                if (PlayerState.energyRefillPrice > PlayerState.getCrystals()) {
                    GameActivity.shopScene.exitScene();
                } else {
                    PlayerState.buyEnergy();
                    GameActivity.stageScene.exitScene();
                }
            }
            return true;
        }
    };
    private final Runnable arenaStartAction = new Runnable() {
        @Override
        public void run() {
            // The arena stays locked through stage 5. Tapping it does nothing, and refreshHud
            // shows unlockHint for the same range.
            if (GameActivity.stageProgress <= 5) {
                return;
            }
            // Tapping the arena completes guide step 14 and saves it before anything else happens.
            if (GuideOverlay.getStep() == 14) {
                GuideOverlay.hide();
                GuideOverlay.saveStep();
            }
            GameContext.playSound(GameContext.SOUND_ARENA);
            // Equal energy and cost is enough to start. When energy is short, a reward video is
            // always requested. Dialog 3 is shown only when no "video" ad is loaded.
            if (PlayerState.getEnergyCost() > PlayerState.getEnergy()) {
                GameActivity.requestReward(GameActivity.REWARD_ENERGY);
                if (!Sdk.get().isLoaded("video")) {
                    UnitSelectDialog.show(GameStatusScene.this, 3, GameStatusScene.this.dialogAnchor,
                            GameStatusScene.this.energyDialogListener);
                }
            } else {
                GameActivity.stageScene.exitScene();
            }
        }
    };
    private final Runnable timerAction = new Runnable() {
        Runnable tickTask = new Runnable() {
            @Override
            public void run() {
                GameStatusScene.this.onTimerTick();
            }
        };

        @Override
        public void run() {
            // Ticks can arrive off the UI thread. onTimerTick always runs on the UI thread, and
            // one tickTask instance is reused for every tick.
            GameContext.getActivity().runOnUiThread(tickTask);
        }
    };

    public GameStatusScene(GameActivity activity) {
        super(activity);
        // Key input must be enabled for onKeyDown to receive the back key.
        setTouchEnabled(true);
        setKeysEnabled(true);
    }

    private void setPanelsVisible(boolean enabled) {
        // The energy and resource HUD is shown or hidden as one group.
        lightCount.setVisible(enabled);
        energyCount.setVisible(enabled);
        lightIcon.setVisible(enabled);
        energyReserveIcon.setVisible(enabled);
        addEnergyButton.setVisible(enabled);
        energyTitle.setVisible(enabled);
        energyLabel.setVisible(enabled);
        maxEnergyLabel.setVisible(enabled);
        countdownLabel.setVisible(enabled);
        energyCostCount.setVisible(enabled);
        energyFrame.setVisible(enabled);
        energyIcon.setVisible(enabled);
        energyBar.setVisible(enabled);
        countdownIcon.setVisible(enabled);
    }

    private void saveAndRefresh(String data) {
        // The title is stored, and the button label updates at once. The full refresh is queued
        // onto the engine.
        PlayerState.setStageTitle(data);
        updateTitle();
        activity.queueOnEngine(refreshAction);
    }

    private void refreshHud() {
        // Within the first 15 points of a hundred, the bar is jumped to 0 before the new percent
        // is set. Example: experience 207 gives 7, so it jumps to 0 and then goes to 7%.
        if (PlayerState.getExperience() % 100 < 15) {
            progressBar.jumpTo(0.0F);
        }
        // Integer modulo runs before the float maths, so the result is just the remainder as a
        // float. Example: 245 gives 45.0.
        progressBar.setPercent(PlayerState.getExperience() % 100 / 100.0F * 100.0F);
        energyCostCount.setNumber(PlayerState.getEnergyCost());
        stageCount.setNumber(GameActivity.stageProgress);
        levelLabel.setText(GameContext.getString(R.string.common_level) + ":" + PlayerState.getLevel());
        experienceLabel.setText(PlayerState.getExperience() % 100 + "/100");
        lightCount.setNumber(PlayerState.getLight());
        energyCount.setNumber(PlayerState.getEnergyReserve());
        // Called before the level and experience labels are positioned. levelLabel's bottom sits
        // at y=125 from x=410, and experienceLabel is right-aligned to x=720 on the same baseline.
        layoutLabels();
        levelLabel.setPosition(410.0F, 125.0F - levelLabel.getHeight());
        experienceLabel.setPosition(720.0F - experienceLabel.getWidth(), 125.0F - experienceLabel.getHeight());
        if (GameActivity.stageProgress <= 5) {
            attachChild(unlockHint);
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
        energyLabel.setText("" + PlayerState.getEnergy());
        maxEnergyLabel.setText("/" + PlayerState.getMaxEnergy());
        // Percent of maximum. Example: 30 of 50 gives 60.
        energyBar.setPercent(PlayerState.getEnergy() * 100.0F / PlayerState.getMaxEnergy());
        countdownLabel.setText(formatCountdown());
        // Texts are set above because these positions depend on label widths. maxEnergyLabel sits
        // 9 px inside arenaPanel's right edge. It must be placed before energyLabel, which goes 2
        // px to its left with bottoms aligned.
        maxEnergyLabel.setPosition(arenaPanel.getX() + arenaPanel.getWidth() - maxEnergyLabel.getWidth() - 9.0F,
                energyIcon.getY() + energyIcon.getHeight() + 8.0F);
        energyLabel.setPosition(maxEnergyLabel.getX() - energyLabel.getWidth() - 2.0F,
                maxEnergyLabel.getY() + maxEnergyLabel.getHeight() - energyLabel.getHeight());
        // Placed 8 px left of the countdown icon and centred on it vertically.
        countdownLabel.setPosition(countdownIcon.getX() - countdownLabel.getWidth() - 8.0F,
                countdownIcon.getY() + (countdownIcon.getHeight() - countdownLabel.getHeight()) / 2.0F);
        // The refill countdown only shows while energy is below its maximum
        if (PlayerState.getEnergy() >= PlayerState.getMaxEnergy()) {
            countdownLabel.setVisible(false);
        } else {
            countdownLabel.setVisible(true);
            // Unregister first so the modifier is never attached twice, then reset so it restarts
            // from its beginning on every layout.
            countdownLabel.unregisterEntityModifier(countdownModifier);
            countdownModifier.reset();
            countdownLabel.registerEntityModifier(countdownModifier);
        }
    }

    private void updateTitle() {
        localButtonLabel.setText(PlayerState.getStageTitle());
        // The text is set first because the centring uses the label's new width and height.
        localButtonLabel.setPosition(localButton.getX() + (localButton.getWidth() - localButtonLabel.getWidth()) / 2.0F,
                localButton.getY() + (localButton.getHeight() - localButtonLabel.getHeight()) / 2.0F);
    }

    // Delivers a purchase whose order was not consumed before
    private void restoreLostOrder() {
        // A null or empty lostOrderItem means there is nothing to restore. The item is cleared
        // before the order is consumed, so a later call cannot grant it a second time.
        if (GameApplication.lostOrderItem != null && GameApplication.lostOrderItem.length() > 0) {
            if (GameApplication.lostOrderItem.equals("\u5e78\u8fd0\u793c\u5305")) {
                LuckyGift.grant();
                GameApplication.lostOrderItem = "";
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
                // leaves lostOrderItem set, so the order is not consumed.
                for (; i < ss.length; i++) {
                    if (ss[i].equals(GameApplication.lostOrderItem)) {
                        GameActivity.shopScene.grantPurchase(i);
                        GameApplication.lostOrderItem = "";
                        Recharge.get().consumeLostOrder();
                        return;
                    }
                }
            }
        }
    }

    private void advanceStage() {
        // Called from both the touch handler and onShown. The step check makes every call after
        // the first a no-op.
        if (GuideOverlay.getStep() == 15) {
            GuideOverlay.setStep(16);
            GuideOverlay.saveStep();
            GuideOverlay.clear();
        }
    }

    @Override
    public boolean a(org.anddev.andengine.d.c.b_2 touchEvent, org.anddev.andengine.e.a.a_2 touchArea) {
        return super.a(touchEvent, touchArea);
    }

    @Override
    public boolean prepare(BaseScene previousScene) {
        if (!GuideOverlay.isLoaded()) {
            GuideOverlay.load();
        }
        // Guide textures are kept in the list only while the guide runs on this scene.
        if (GuideOverlay.isActiveOn(this)) {
            textures.add(GameTextures.loadGuideTextures());
        } else if (GameTextures.loadGuideTextures() != null) {
            textures.remove(GameTextures.loadGuideTextures());
        }
        int frame = frameCounter % 4;
        return super.prepare(previousScene);
    }

    @Override
    public boolean b(org.anddev.andengine.e.a.a_2 touchArea) {
        advanceStage();
        return super.b(touchArea);
    }

    @Override
    public void onShown(BaseScene previousScene) {
        advanceStage();
        applyElapsedTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is handled, and the scene exit runs on the engine
        // queue. Returning true consumes the key; other keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.queueOnEngine(new Runnable() {
                @Override
                public void run() {
                    GameActivity.instance.loadingScene.exitScene();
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
        attachChild(localPanelBg);
        attachChild(localFrameTop);
        attachChild(localFrameBottom);
        attachChild(localFrameLeft);
        attachChild(localFrameRight);
        attachChild(localPanel);
        attachChild(localTitle);
        attachChild(arenaPanelBg);
        attachChild(arenaFrameTop);
        attachChild(arenaFrameBottom);
        attachChild(arenaFrameLeft);
        attachChild(arenaFrameRight);
        attachChild(arenaPanel);
        attachChild(arenaTitle);
        attachChild(resourceBar);
        attachChild(statusTitle);
        attachChild(progressBarBg);
        attachChild(progressBar);
        attachChild(localButton);
        attachChild(arenaButton);
        attachChild(addEnergyButton);
        attachChild(energyFrame);
        attachChild(energyIcon);
        attachChild(energyCostCount);
        attachChild(stageTitle);
        attachChild(stageCount);
        attachChild(energyLabel);
        attachChild(maxEnergyLabel);
        attachChild(levelLabel);
        attachChild(experienceLabel);
        attachChild(countdownLabel);
        attachChild(tipText);
        attachChild(startTitle);
        attachChild(energyTitle);
        attachChild(localButtonLabel);
        attachChild(lightIcon);
        attachChild(energyReserveIcon);
        attachChild(lightCount);
        attachChild(energyCount);
        attachChild(countdownIcon);
        attachChild(energyBar);
        attachChild(shopButton);
        attachChild(footerSprite);
        attachChild(noticeBackground);
        attachChild(bonusButton);
        // noticeIcon is a child of noticeBackground, so it moves and hides with it.
        noticeBackground.attachChild(noticeIcon);
    }

    @Override
    protected void registerListeners() {
        a(this);
    }

    @Override
    public void createTextures() {
        String[] textureNames = {"status.png", "status_kr.png", "status_cn.png"};
        String[] plistNames = {"status.plist", "status_kr.plist", "status_cn.plist"};
        // getFontMode() indexes both arrays, so it must be 0, 1 or 2, and the texture and plist
        // names must stay in the same order.
        plistTexture = PlistTexture.getPlistTexture(activity.getAssets(), "gfx/cover/", textureNames[GameContext.getFontMode()],
                plistNames[GameContext.getFontMode()], org.anddev.andengine.f.c.d_2.aCc);
        whiteFontTexture = new org.anddev.andengine.f.c.a.a.a_2(256, 256, org.anddev.andengine.f.c.d_2.aCc);
        // The last argument is a packed ARGB colour int. -1 is 0xFFFFFFFF, opaque white.
        whiteFont = new org.anddev.andengine.f.b.a_2(whiteFontTexture, GameContext.createTypeface(2, true), 24.0F, true, -1);
        titleFontTexture = new org.anddev.andengine.f.c.a.a.a_2(256, 256, org.anddev.andengine.f.c.d_2.aCc);
        titleFont = new org.anddev.andengine.f.b.a_2(titleFontTexture, GameContext.createTypeface(0, false), 26.0F, true, -1);
        greenFontTexture = new org.anddev.andengine.f.c.a.a.a_2(256, 256, org.anddev.andengine.f.c.d_2.aCc);
        greenFont = new org.anddev.andengine.f.b.a_2(greenFontTexture, GameContext.createTypeface(2, false), 20.0F, true, -16711936);
        largeYellowFontTexture = new org.anddev.andengine.f.c.a.a.a_2(256, 256, org.anddev.andengine.f.c.d_2.aCc);
        largeYellowFont = new org.anddev.andengine.f.b.a_2(largeYellowFontTexture, GameContext.createTypeface(2, false), 28.0F, true, -256);
        yellowFontTexture = new org.anddev.andengine.f.c.a.a.a_2(256, 256, org.anddev.andengine.f.c.d_2.aCc);
        yellowFont = new org.anddev.andengine.f.b.a_2(yellowFontTexture, GameContext.createTypeface(2, false), 22.0F, true, -256);
        grayFontTexture = new org.anddev.andengine.f.c.a.a.a_2(256, 256, org.anddev.andengine.f.c.d_2.aCc);
        grayFont = new org.anddev.andengine.f.b.a_2(grayFontTexture, GameContext.createTypeface(2, false), 24.0F, true, -7829368);
        blueFontTexture = new org.anddev.andengine.f.c.a.a.a_2(256, 256, org.anddev.andengine.f.c.d_2.aCc);
        blueFont = new org.anddev.andengine.f.b.a_2(blueFontTexture, GameContext.createTypeface(2, true), 22.0F, true, Color.rgb(66, 128, 167));
        GameContext.loadTextures(whiteFontTexture, greenFontTexture, largeYellowFontTexture, yellowFontTexture, grayFontTexture,
                blueFontTexture, titleFontTexture);
        GameContext.loadFonts(whiteFont, greenFont, largeYellowFont, yellowFont, grayFont, blueFont, titleFont);
        // The list is rebuilt here. Guide textures are added or removed later in prepare,
        // depending on whether the guide is active on this scene.
        textures = new ArrayList<>();
        textures.add(plistTexture);
        textures.add(GameTextures.commonTexture);
        textures.add(GameTextures.backgroundTexture);
        textures.add(GameTextures.freeCoinTexture);
        textures.add(UnitSelectDialog.texture);
        textures.add(DialogScreen.gameTexture);
        // The hint font is built only for the same early-stage range in which refreshHud attaches
        // unlockHint. Mode 0 uses the larger 30 px size.
        if (GameActivity.stageProgress <= 5) {
            hintFontTexture = new org.anddev.andengine.f.c.a.a.a_2(512, 128, org.anddev.andengine.f.c.d_2.aCc);
            hintFont = new org.anddev.andengine.f.b.a_2(hintFontTexture, GameContext.createTypeface(2, true),
                    GameContext.getFontMode() == 0 ? 30.0F : 24.0F, true, Color.rgb(11, 236, 242));
            GameContext.loadTextures(hintFontTexture);
            GameContext.loadFonts(hintFont);
        }
    }

    @Override
    public void createRegions() {
        // Region names are keys in the plist and must match its spelling exactly. This needs
        // plistTexture, so createTextures must run first.
        progressBarRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "precess_bar.png");
        buttonRegion = PlistTextureRegionFactory.createComposedFromAsset(plistTexture, "btn_up.png", "btn_down.png");
        frameTopRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_top.png");
        frameBottomRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_bottom.png");
        frameLeftRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_left.png");
        frameRightRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "frame_right.png");
        localPanelRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "p_local.png");
        arenaPanelRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "p_arena.png");
        statusTitleRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_status.png");
        textRegion = PlistTextureRegionFactory.createComposedFromAsset(plistTexture, "text.png");
        lightIconRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "icon_light.png");
        energyIconRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "icon_energy_s.png");
        progressBarBgRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "process_bar_bg.png");
        // Cut into 10 columns and 1 row.
        energyTiledRegion = PlistTextureRegionFactory.createTiledFromAsset(plistTexture, "z_energy.png", 10, 1);
        startTextRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_start.png");
        localTextRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_local.png");
        arenaTextRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_arena.png");
        countdownRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "countdown.png");
        countdownBgRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "countdown_bg.png");
        stageTextRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_stage.png");
        wonTextRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_won.png");
        lostTextRegion = PlistTextureRegionFactory.createFromAsset(plistTexture, "z_lost.png");
        // These come from DialogScreen.gameTexture, not plistTexture. That texture is in the
        // scene's texture list too.
        numberRegion = PlistTextureRegionFactory.createTiledFromAsset(DialogScreen.gameTexture, "z_number.png", 10, 1);
        smallNumberRegion = PlistTextureRegionFactory.createTiledFromAsset(DialogScreen.gameTexture, "z_number_small.png", 10, 1);
    }
}
