package com.xy.kom.scene;

import android.view.KeyEvent;

import com.df.recharge.OnRechargeListener;
import com.df.recharge.Recharge;
import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.PlayerState;

import java.util.ArrayList;

//金币商店
public class CoinShopScene extends GameScene implements org.anddev.andengine.d.c.b_2.a_2, org.anddev.andengine.d.c.b_2.b_3 {

    private static final int[] SHOP_ITEM_IDS = GameActivity.stagePrices;

    public static final int[] PRICE_TIERS = new int[]{4, 10, 1, 4, 10, 30};

    public static int selectedIndex = 0;

    protected PlistTexture storeTexture;
    protected PlistTexture switchTexture;
    protected org.anddev.andengine.f.c.d.b_2 backgroundRegion;

    protected PlistComposedTextureRegion upButtonRegion;
    protected org.anddev.andengine.d.e.c_2 backgroundSprite;

    private org.anddev.andengine.d.e.c_2 titleSprite;
    private PlistComposedTextureRegion coinsIconRegion;
    private PlistComposedTextureRegion crystalIconRegion;
    private PlistTextureRegion storeTitleRegion;
    private ResourceBar tabBar;
    private org.anddev.andengine.f.c.a.a.a_2 atlas;
    private org.anddev.andengine.d.f.b_2[] priceTexts;
    private ComposedAnimatedSprite[] buyButtons;
    private ComposedAnimatedSprite[] coinIcons;
    private ComposedAnimatedSprite[] crystalIcons;
    private NumberDisplay[] countIcons;
    private org.anddev.andengine.f.c.a.a.a_2 iconAtlas;
    private org.anddev.andengine.f.b.a_2 priceFont;
    private ComposedAnimatedButton videoButton;
    private org.anddev.andengine.d.e.c_2 freeCoinHint;

    public boolean backPressed;

    private org.anddev.andengine.d.b.c_2 overlay;
    private String[] rechargeProductIds = {"004", "005", "006", "001", "002", "003"};

    private final Runnable videoAdCallback = new Runnable() {
        @Override
        public void run() {
            GameActivity.showRewardAd(GameActivity.rewardTypeCrystals);
        }
    };

    org.anddev.andengine.d.c.b_2.c_2 pressedTile = null;

    public CoinShopScene(GameActivity gameActivity) {
        super(gameActivity);
        EV();
        bH(true);
    }

    private void pressArea(org.anddev.andengine.d.c.b_2.c_2 buyButton) {
        pressedTile = buyButton;
        if ((buyButton instanceof org.anddev.andengine.d.e.a_2)) {
            ((org.anddev.andengine.d.e.a_2) buyButton).setCurrentTileIndex(1);
        }
    }

    private void releaseArea(org.anddev.andengine.d.c.b_2.c_2 buyButton) {
        pressedTile = null;
        if ((buyButton instanceof org.anddev.andengine.d.e.a_2))
            ((org.anddev.andengine.d.e.a_2) buyButton).setCurrentTileIndex(0);
    }

    private void onAreaClicked(org.anddev.andengine.d.c.b_2.c_2 pTouchArea) {
        for (int i = 0; i < buyButtons.length; i++) {
            if (pTouchArea == buyButtons[i]) {
                // the third item can only be bought once
                if ((i == 2) && GamePrefs.isDiamondOnSaleBought(activity)) {
                    return;
                }

                if (GameActivity.useExternalPayment) {
                    showRechargeDialog(i);
                } else {
                    purchaseItem(i);
                }
                break;
            }
        }
    }

    @Override
    public boolean a(org.anddev.andengine.d.c.b_2 pScene, org.anddev.andengine.e.a.a_2 pSceneTouchEvent) {
        if (pSceneTouchEvent.Ff()) {
            releaseArea(pressedTile);
        }

        return true;
    }

    @Override
    public boolean a(org.anddev.andengine.e.a.a_2 pSceneTouchEvent, org.anddev.andengine.d.c.b_2.c_2 pTouchArea, float pTouchAreaLocalX,
                     float pTouchAreaLocalY) {
        if (pSceneTouchEvent.Fe()) {
            pressArea(pTouchArea);
        } else if (pSceneTouchEvent.Ff()) {
            if (pressedTile == pTouchArea) {
                if (pSceneTouchEvent.Ff()) {
                    onAreaClicked(pTouchArea);
                }
            }
            releaseArea(pressedTile);
        }
        return true;
    }

    public void purchaseItem(final int index) {
        try {
            if (!GameActivity.useExternalPayment) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // falls back to the recharge dialog when this payment fails
                        com.df.recharge.GameBilling.getInstance().pay(activity, rechargeProductIds[index], new OnRechargeListener() {
                            @Override
                            public void onSuccess() {
                                grantPurchase(index);
                            }

                            @Override
                            public void onFail(String code, String desc) {
                                showRechargeDialog(index);
                            }
                        });
                    }
                });
            } else {
                showRechargeDialog(index);
            }
        } catch (Exception e) {
        }
    }

    public void showRechargeDialog(final int index) {
        GameActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedIndex = index;
                int payMoney = PRICE_TIERS[index] * 100;
                String[] purchaseDescs = {"5000金币", "20000金币", "新手50水晶", "50水晶", "200水晶", "800水晶"};
                Recharge.get().recharge(activity, payMoney, purchaseDescs[index], new OnRechargeListener() {
                    @Override
                    public void onSuccess() {
                        GameActivity.instance.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                GameActivity.coinShopScene.grantPurchase(selectedIndex);
                            }
                        });
                    }

                    @Override
                    public void onFail(String code, String desc) {
                    }

                });
            }
        });
    }

    public void grantPurchase(int index) {
        if (index < 2) {
            PlayerState.addCoins(GameActivity.stagePrices[index]);
        } else {
            PlayerState.addCrystals(GameActivity.stagePrices[index]);
        }

        if (index == 2) {
            GamePrefs.setDiamondOnSaleBought(activity, true);
            if (initialized) {
                buyButtons[index].setVisible(false);
                coinIcons[index].setVisible(false);
                crystalIcons[index].setVisible(false);
                countIcons[index].setVisible(false);
                priceTexts[index].setVisible(false);
            }
        }

        activity.addBoughtMoney(index);
        GiftBagPopup.close();
        GameActivity.soundManager.playSound(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == 4)
                && (event.getAction() == 0)) {
            activity.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    if (!backPressed) {
                        back();
                    } else {
                        backPressed = false;
                    }

                }
            });
            return true;
        }

        return false;
    }

    @Override
    protected void attachSprites() {
        attachChild(backgroundSprite);
        attachChild(overlay);

        for (int i = 0; i < buyButtons.length; i++) {
            attachChild(buyButtons[i]);
            attachChild(coinIcons[i]);
            attachChild(crystalIcons[i]);
            attachChild(priceTexts[i]);
            attachChild(countIcons[i]);
        }

        attachChild(titleSprite);
        attachChild(tabBar);
        attachChild(videoButton);
        attachChild(freeCoinHint);
    }

    @Override
    protected void registerListeners() {
        a((org.anddev.andengine.d.c.b_2.a_2) this);
        a((org.anddev.andengine.d.c.b_2.b_3) this);
    }

    @Override
    protected void createTextures() {
        String[] storeTextures = {"coin_shop.png",
                "coin_shop.png", "coin_shop_cn.png"};
        String[] texturesCoords = {"coin_shop.plist",
                "coin_shop.plist", "coin_shop_cn.plist"};

        storeTexture = PlistTexture.getPlistTexture(activity.getAssets(),
                "gfx/store/", storeTextures[GameContext.getFontMode()], texturesCoords[GameContext.getFontMode()],
                org.anddev.andengine.f.c.d_2.aCc);
        switchTexture = PlistTexture.getPlistTexture(activity.getAssets(),
                "gfx/switch_add/", "switch_texture.png", "switch_coordinates.plist", org.anddev.andengine.f.c.d_2.aCc);

        atlas = new org.anddev.andengine.f.c.a.a.a_2(1024, 512, org.anddev.andengine.f.c.d_2.aBY);

        textures = new ArrayList<>();
        textures.add(atlas);
        textures.add(storeTexture);
        textures.add(switchTexture);
        textures.add(GameTextures.commonTexture);
        textures.add(GameTextures.freeCoinTexture);
        textures.add(GiftBagPopup.giftBagTexture);
        textures.add(UnitSelectDialog.texture);

        iconAtlas = new org.anddev.andengine.f.c.a.a.a_2(512, 128, org.anddev.andengine.f.c.d_2.aCc);

        GameContext.loadTextures(iconAtlas);

        priceFont = new org.anddev.andengine.f.b.a_2(iconAtlas, GameContext.createTypeface(2,
                false), 20.0F, true, -1);

        GameContext.loadFonts(priceFont);
    }

    @Override
    protected void createRegions() {
        org.anddev.andengine.f.c.a.a.a.a_2 backgroundSource = new org.anddev.andengine.f.c.a.a.a.a_2(
                this.activity, "gfx/bg/bg2.jpg");
        atlas.addTextureAtlasSource(backgroundSource, 0, 0);
        backgroundRegion = new org.anddev.andengine.f.c.d.b_2(atlas, 220, 5, 800, 480);

        PlistTexture buttonTexture = GameActivity.buyButtonEnabled ? switchTexture : storeTexture;
        String[] buttonRegionNames = GameActivity.buyButtonEnabled ? new String[]{
                "btn_up2.png", "btn_down2.png"} : new String[]{
                "btn_up.png", "btn_down.png"};

        upButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(
                buttonTexture, buttonRegionNames);

        coinsIconRegion = PlistTextureRegionFactory
                .createComposedFromAsset(storeTexture, "icon_coins.png",
                        "icon_crystal.png");

        crystalIconRegion = PlistTextureRegionFactory.createComposedFromAsset(
                storeTexture, "z_coins.png", "z_crystal.png");

        storeTitleRegion = PlistTextureRegionFactory.createFromAsset(
                storeTexture, "z_coins_store.png");

    }

    @Override
    protected void createButtons() {
        this.backgroundSprite = new org.anddev.andengine.d.e.c_2(0.0F, 0.0F,
                this.backgroundRegion);
        this.buyButtons = new ComposedAnimatedSprite[6];
        this.coinIcons = new ComposedAnimatedSprite[6];
        this.crystalIcons = new ComposedAnimatedSprite[6];
        this.priceTexts = new org.anddev.andengine.d.f.b_2[6];
        this.countIcons = new NumberDisplay[6];

        this.titleSprite = new org.anddev.andengine.d.e.c_2(
                400 - storeTitleRegion.getWidth() / 2, 30.0F, storeTitleRegion);

        this.tabBar = new ResourceBar(this, 4);
        for (int i = 0; i < this.buyButtons.length; i++) {
            if (i == 2) {
                PlistComposedTextureRegion giftBagItemRegion = PlistTextureRegionFactory.createComposedFromAsset(GiftBagPopup.giftBagTexture, "coin_shop_limit_buy.png", "coin_shop_limit_buy_pressed.png");
                this.buyButtons[i] = new ComposedAnimatedSprite(
                        i / 3 * 370 + 44, i % 3 * 120 + 113, giftBagItemRegion);
            } else {
                this.buyButtons[i] = new ComposedAnimatedSprite(
                        i / 3 * 370 + 44, i % 3 * 120 + 113, this.upButtonRegion.deepCopy());
            }
            this.coinIcons[i] = new ComposedAnimatedSprite(
                    this.buyButtons[i].getX() + 16.0F,
                    this.buyButtons[i].getY() + 14.0F, this.coinsIconRegion
                    .deepCopy());

            this.crystalIcons[i] = new ComposedAnimatedSprite(
                    83.0F + this.buyButtons[i].getX(),
                    48.0F + this.buyButtons[i].getY(), this.crystalIconRegion
                    .deepCopy());

            this.countIcons[i] = new NumberDisplay(
                    83.0F + this.buyButtons[i].getX(), 15.0F
                    + this.buyButtons[i].getY(), storeTexture,
                    i < 3 ? "n_coins.png" : "n_crystal.png", 9,
                    true);

            this.priceTexts[i] = new org.anddev.andengine.d.f.b_2(
                    this.buyButtons[i].getX() + 246.0F,
                    this.buyButtons[i].getY() + 15.0F, this.priceFont,
                    "￥" + PRICE_TIERS[i]);

            this.priceTexts[i].setPosition(this.buyButtons[i].getX() + 300.0F
                    - this.priceTexts[i].getWidth(), this.priceTexts[i].getY());

            this.coinIcons[i].setCurrentTileIndex(GameActivity.stageUnlocked[i] ? 0 : 1);

            this.crystalIcons[i].setCurrentTileIndex(GameActivity.stageUnlocked[i] ? 0 : 1);

            this.countIcons[i].setNumber(SHOP_ITEM_IDS[i]);

            if ((i == 2) && (GamePrefs.isDiamondOnSaleBought(activity))) {
                this.buyButtons[i].setVisible(false);
                this.coinIcons[i].setVisible(false);
                this.crystalIcons[i].setVisible(false);
                this.countIcons[i].setVisible(false);
                this.priceTexts[i].setVisible(false);
            } else if (i == 2) {
                this.countIcons[i].setPosition(this.countIcons[i].getInitialX() + 54.0F, this.countIcons[i].getInitialY() - 5.0F);
            }
        }
        overlay = GameTextures.dimmerPool.get();
        overlay.setAlpha(0.3f);
        overlay.setPosition(0, 0);
        overlay.setSize(800, 480);

        videoButton = new ComposedAnimatedButton(500, 0f,
                GameTextures.freeDiamond, videoAdCallback);

        org.anddev.andengine.d.a.o leftRight1 = new org.anddev.andengine.d.a.o(
                new org.anddev.andengine.d.a.s(0.25f, 1.0f, 0.9f), new org.anddev.andengine.d.a.p(0.25f, 5));
        org.anddev.andengine.d.a.o leftRight2 = new org.anddev.andengine.d.a.o(
                new org.anddev.andengine.d.a.s(0.25f, 0.9f, 1.0f), new org.anddev.andengine.d.a.p(0.25f, -5));
        org.anddev.andengine.d.a.o leftRight3 = new org.anddev.andengine.d.a.o(
                new org.anddev.andengine.d.a.s(0.25f, 1.0f, 0.9f), new org.anddev.andengine.d.a.p(0.25f, -5));
        org.anddev.andengine.d.a.o leftRight4 = new org.anddev.andengine.d.a.o(
                new org.anddev.andengine.d.a.s(0.25f, 0.9f, 1.0f), new org.anddev.andengine.d.a.p(0.25f, 5));
        org.anddev.andengine.d.a.t sequenceReident = new org.anddev.andengine.d.a.t(leftRight1, leftRight2, leftRight3, leftRight4);
        videoButton.registerEntityModifier(new org.anddev.andengine.d.a.k(sequenceReident));

        freeCoinHint = new org.anddev.andengine.d.e.c_2(
                585.0F, 0.0F,
                GameTextures.freeCoinVideo.deepCopy());
        freeCoinHint.setVisible(false);
    }

    @Override
    protected void bindButtons() {
        for (int i = 0; i < buyButtons.length; i++) {
            d(buyButtons[i]);
        }
        d(videoButton);
    }

    @Override
    public boolean areAssetsLoaded() {
        return false;
    }

    public void refreshVideoButton() {
        if (GameActivity.currentScene != GameActivity.coinShopScene)
            return;

        if (Sdk.get().isLoaded("video")) {
            videoButton.setVisible(GameActivity.instance.rewardCounts[GameActivity.rewardTypeCrystals] < 5);
            freeCoinHint.setVisible((videoButton.isVisible() && !GameActivity.buyButtonEnabled));
        } else {
            videoButton.setVisible(false);
            freeCoinHint.setVisible(false);
        }
    }

    @Override
    public synchronized void exitScene() {
        super.enterScene();
        GameActivity.soundManager.stopSounds();
        GameActivity.soundManager.playSound(0);
        GameActivity.soundManager.restartMusic();
        refreshVideoButton();
    }

}
