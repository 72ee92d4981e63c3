/*
 * Runs the coin shop screen: a two-column grid of six purchasable packs, a resource bar, a
 * wobbling rewarded-video button and its hint. The GameScene lifecycle hooks load the textures,
 * cut the regions, build the sprites, attach them and bind their touch areas. A tap on a pack goes
 * through pressArea/releaseArea to onAreaClicked. That call then goes either to the billing SDK
 * (purchaseItem) or to the Recharge dialog (showRechargeDialog). Both paths end in grantPurchase,
 * which credits coins or crystals. Pack index 2 is a one-time offer: a saved flag hides its whole
 * tile once it is bought.
 */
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

import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

//金币商店
public class CoinShopScene extends GameScene implements Scene.IOnAreaTouchListener, Scene.IOnSceneTouchListener {

    /**
     * The same array credits the purchase in grantPurchase and sets the count shown on each tile,
     * so the number displayed always equals the amount granted.
     */
    private static final int[] SHOP_ITEM_IDS = GameActivity.stagePrices;

    /**
     * Price per pack index, shown after "￥" on each tile. It is multiplied by 100 to give the
     * amount passed to Recharge, so index 5 passes 3000.
     */
    public static final int[] PRICE_TIERS = new int[]{4, 10, 1, 4, 10, 30};

    /**
     * Static, so the Recharge success callback can read back which pack was requested. That
     * callback grants whatever index was stored last, not the one captured when the dialog opened.
     */
    public static int selectedIndex = 0;

    protected PlistTexture storeTexture;
    protected PlistTexture switchTexture;
    protected TextureRegion backgroundRegion;

    protected PlistComposedTextureRegion upButtonRegion;
    protected Sprite backgroundSprite;

    private Sprite titleSprite;
    private PlistComposedTextureRegion coinsIconRegion;
    private PlistComposedTextureRegion crystalIconRegion;
    private PlistTextureRegion storeTitleRegion;
    private ResourceBar tabBar;
    private BitmapTextureAtlas atlas;
    private Text[] priceTexts;
    private ComposedAnimatedSprite[] buyButtons;
    private ComposedAnimatedSprite[] coinIcons;
    private ComposedAnimatedSprite[] crystalIcons;
    private NumberDisplay[] countIcons;
    private BitmapTextureAtlas iconAtlas;
    private Font priceFont;
    private ComposedAnimatedButton videoButton;
    private Sprite freeCoinHint;

    public boolean backPressed;

    private Rectangle overlay;
    /**
     * Billing product ids, indexed like PRICE_TIERS. Pack 0 pays with "004" and pack 3 with "001".
     */
    private String[] rechargeProductIds = {"004", "005", "006", "001", "002", "003"};

    private final Runnable videoAdCallback = new Runnable() {
        @Override
        public void run() {
            GameActivity.showRewardAd(GameActivity.rewardTypeCrystals);
        }
    };

    /**
     * Area that received the last ACTION_DOWN, or null. It is compared on ACTION_UP so a click
     * needs down and up on the same area.
     */
    Scene.ITouchArea pressedTile = null;

    public CoinShopScene(GameActivity gameActivity) {
        super(gameActivity);
        // Front-to-back traversal lets the topmost tile get the touch first. Binding keeps
        // delivering a touch's moves and up to the area that took the down.
        setOnAreaTouchTraversalFrontToBack();
        setTouchAreaBindingEnabled(true);
    }

    private void pressArea(Scene.ITouchArea buyButton) {
        pressedTile = buyButton;
        // Tile 1 of a buy button is its pressed frame. The instanceof check also makes a null
        // argument harmless.
        if ((buyButton instanceof AnimatedSprite)) {
            ((AnimatedSprite) buyButton).setCurrentTileIndex(1);
        }
    }

    private void releaseArea(Scene.ITouchArea buyButton) {
        pressedTile = null;
        if ((buyButton instanceof AnimatedSprite))
            ((AnimatedSprite) buyButton).setCurrentTileIndex(0);
    }

    /**
     * Matches the area against the six buy buttons by identity; the video button matches none, so
     * nothing happens here for it. The guard drops taps on index 2 once the saved flag is set,
     * even before the tile is hidden.
     */
    private void onAreaClicked(Scene.ITouchArea pTouchArea) {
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
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // A release anywhere on the scene clears the pressed frame, which covers a finger lifted
        // outside every button.
        if (pSceneTouchEvent.isActionUp()) {
            releaseArea(pressedTile);
        }

        return true;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
                     float pTouchAreaLocalY) {
        if (pSceneTouchEvent.isActionDown()) {
            pressArea(pTouchArea);
        } else if (pSceneTouchEvent.isActionUp()) {
            // A click fires only when the up lands on the same area that took the down. Otherwise
            // the press is just released.
            if (pressedTile == pTouchArea) {
                if (pSceneTouchEvent.isActionUp()) {
                    onAreaClicked(pTouchArea);
                }
            }
            releaseArea(pressedTile);
        }
        return true;
    }

    /**
     * Tries the billing SDK on the UI thread with the product id for this index. A failure falls
     * back to the Recharge dialog for the same index, and a success grants directly. With external
     * payment on, it goes straight to the dialog.
     */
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
                // Example: index 1 gives 10 * 100 = 1000, passed with purchaseDescs[1] as the item
                // description.
                int payMoney = PRICE_TIERS[index] * 100;
                String[] purchaseDescs = {"5000金币", "20000金币", "新手50水晶", "50水晶", "200水晶", "800水晶"};
                Recharge.get().recharge(activity, payMoney, purchaseDescs[index], new OnRechargeListener() {
                    @Override
                    public void onSuccess() {
                        // The grant runs on the update thread because it changes scene entities.
                        // It goes through the static coinShopScene reference and selectedIndex
                        // rather than this instance and index.
                        GameActivity.instance.runOnUpdateThread(new Runnable() {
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
        // Indexes 0 and 1 add coins, and 2 to 5 add crystals. Each amount is stagePrices[index],
        // so index 3 adds stagePrices[3] crystals.
        if (index < 2) {
            PlayerState.addCoins(GameActivity.stagePrices[index]);
        } else {
            PlayerState.addCrystals(GameActivity.stagePrices[index]);
        }

        if (index == 2) {
            GamePrefs.setDiamondOnSaleBought(activity, true);
            // Hides all five parts of the one-time tile. The guard keeps the sprite arrays
            // untouched until createButtons has built them.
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
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Runs on the update thread. A pending backPressed flag swallows exactly one back
            // press and resets itself, and any other press leaves the scene via back().
            activity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    if (!backPressed) {
                        back();
                    } else {
                        backPressed = false;
                    }

                }
            });
            // Returning true consumes the back key whether or not back() ran.
            return true;
        }

        return false;
    }

    @Override
    protected void attachSprites() {
        // Attach order is draw order: the background comes first and the overlay second, so the
        // dim layer covers only the background. The tiles, title, resource bar, video button and
        // hint sit on top of it.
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
        setOnAreaTouchListener(this);
        setOnSceneTouchListener(this);
    }

    @Override
    protected void createTextures() {
        // Indexed by GameContext.getFontMode(): mode 2 loads the _cn image and plist, while modes
        // 0 and 1 share the default pair.
        String[] storeImages = {"coin_shop.png",
                "coin_shop.png", "coin_shop_cn.png"};
        String[] storePlists = {"coin_shop.plist",
                "coin_shop.plist", "coin_shop_cn.plist"};

        storeTexture = PlistTexture.getPlistTexture(activity.getAssets(),
                "gfx/store/", storeImages[GameContext.getFontMode()], storePlists[GameContext.getFontMode()],
                TextureOptions.NEAREST_PREMULTIPLYALPHA);
        switchTexture = PlistTexture.getPlistTexture(activity.getAssets(),
                "gfx/switch_add/", "switch_texture.png", "switch_coordinates.plist", TextureOptions.NEAREST_PREMULTIPLYALPHA);

        atlas = new BitmapTextureAtlas(1024, 512, TextureOptions.NEAREST);

        // Collects every texture this scene needs, both its own and shared ones from GameTextures,
        // GiftBagPopup and UnitSelectDialog.
        textures = new ArrayList<>();
        textures.add(atlas);
        textures.add(storeTexture);
        textures.add(switchTexture);
        textures.add(GameTextures.commonTexture);
        textures.add(GameTextures.freeCoinTexture);
        textures.add(GiftBagPopup.giftBagTexture);
        textures.add(UnitSelectDialog.texture);

        // Second atlas that holds the glyphs of priceFont; it is loaded before the font is built
        // on it.
        iconAtlas = new BitmapTextureAtlas(512, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);

        GameContext.loadTextures(iconAtlas);

        priceFont = new Font(iconAtlas, GameContext.createTypeface(2,
                false), 20.0F, true, -1);

        GameContext.loadFonts(priceFont);
    }

    @Override
    protected void createRegions() {
        AssetBitmapTextureAtlasSource backgroundSource = new AssetBitmapTextureAtlasSource(
                this.activity, "gfx/bg/bg2.jpg");
        // The background image goes at the atlas origin, and the region cuts an 800x480 window
        // starting at x 220, y 5 of that image.
        atlas.addTextureAtlasSource(backgroundSource, 0, 0);
        backgroundRegion = new TextureRegion(atlas, 220, 5, 800, 480);

        // buyButtonEnabled picks both the texture and the frame names for the normal tile. Either
        // way the region has an up frame at tile 0 and a down frame at tile 1.
        PlistTexture buttonTexture = GameActivity.buyButtonEnabled ? switchTexture : storeTexture;
        String[] buttonRegionNames = GameActivity.buyButtonEnabled ? new String[]{
                "btn_up2.png", "btn_down2.png"} : new String[]{
                "btn_up.png", "btn_down.png"};

        upButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(
                buttonTexture, buttonRegionNames);

        // Two-frame regions: tile 0 is the coin art and tile 1 the crystal art. createButtons
        // picks the frame per pack.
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
        this.backgroundSprite = new Sprite(0.0F, 0.0F,
                this.backgroundRegion);
        this.buyButtons = new ComposedAnimatedSprite[6];
        this.coinIcons = new ComposedAnimatedSprite[6];
        this.crystalIcons = new ComposedAnimatedSprite[6];
        this.priceTexts = new Text[6];
        this.countIcons = new NumberDisplay[6];

        // Centres the title on x 400, the middle of the 800-pixel-wide layout.
        this.titleSprite = new Sprite(
                400 - storeTitleRegion.getWidth() / 2, 30.0F, storeTitleRegion);

        this.tabBar = new ResourceBar(this, 4);
        for (int i = 0; i < this.buyButtons.length; i++) {
            if (i == 2) {
                // Pack 2 uses the gift-bag limited-offer art instead of the shared button region.
                // Every other pack gets its own deepCopy so frame changes on one tile don't affect
                // the others.
                PlistComposedTextureRegion giftBagItemRegion = PlistTextureRegionFactory.createComposedFromAsset(GiftBagPopup.giftBagTexture, "coin_shop_limit_buy.png", "coin_shop_limit_buy_pressed.png");
                // Indexes 0 to 2 fill the left column and 3 to 5 the right. Example: i = 4 gives x
                // = 1 * 370 + 44 = 414 and y = 1 * 120 + 113 = 233.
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

            // Count digits use the n_coins font for indexes 0 to 2 and n_crystal for 3 to 5, with
            // a width argument of 9.
            this.countIcons[i] = new NumberDisplay(
                    83.0F + this.buyButtons[i].getX(), 15.0F
                    + this.buyButtons[i].getY(), storeTexture,
                    i < 3 ? "n_coins.png" : "n_crystal.png", 9,
                    true);

            this.priceTexts[i] = new Text(
                    this.buyButtons[i].getX() + 246.0F,
                    this.buyButtons[i].getY() + 15.0F, this.priceFont,
                    "￥" + PRICE_TIERS[i]);

            // Right-aligns the price so its right edge sits 300 px into the tile. A 40-px-wide
            // text ends up at button x + 260.
            this.priceTexts[i].setPosition(this.buyButtons[i].getX() + 300.0F
                    - this.priceTexts[i].getWidth(), this.priceTexts[i].getY());

            // stageUnlocked[i] chooses frame 0 (coin art) or frame 1 (crystal art) for both icons
            // of tile i.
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
        // Full-screen 800x480 dim layer at alpha 0.3, taken from the shared pool.
        overlay = GameTextures.dimmerPool.get();
        overlay.setAlpha(0.3f);
        overlay.setPosition(0, 0);
        overlay.setSize(800, 480);

        videoButton = new ComposedAnimatedButton(500, 0f,
                GameTextures.freeDiamond, videoAdCallback);

        // The four steps each last 0.25 s, so one loop takes 1 s. The button shrinks to 0.9 while
        // tilting +5 degrees, returns, then does the same at -5, and the rotations cancel to net
        // zero.
        ParallelEntityModifier tiltRight = new ParallelEntityModifier(
                new ScaleModifier(0.25f, 1.0f, 0.9f), new RotationByModifier(0.25f, 5));
        ParallelEntityModifier tiltBackFromRight = new ParallelEntityModifier(
                new ScaleModifier(0.25f, 0.9f, 1.0f), new RotationByModifier(0.25f, -5));
        ParallelEntityModifier tiltLeft = new ParallelEntityModifier(
                new ScaleModifier(0.25f, 1.0f, 0.9f), new RotationByModifier(0.25f, -5));
        ParallelEntityModifier tiltBackFromLeft = new ParallelEntityModifier(
                new ScaleModifier(0.25f, 0.9f, 1.0f), new RotationByModifier(0.25f, 5));
        SequenceEntityModifier wobble = new SequenceEntityModifier(tiltRight, tiltBackFromRight, tiltLeft, tiltBackFromLeft);
        videoButton.registerEntityModifier(new LoopEntityModifier(wobble));

        freeCoinHint = new Sprite(
                585.0F, 0.0F,
                GameTextures.freeCoinVideo.deepCopy());
        // Starts hidden; refreshVideoButton decides whether it shows.
        freeCoinHint.setVisible(false);
    }

    @Override
    protected void bindButtons() {
        for (int i = 0; i < buyButtons.length; i++) {
            registerTouchArea(buyButtons[i]);
        }
        // The video button gets press/release frames from onAreaTouched like the packs, but no buy
        // action.
        registerTouchArea(videoButton);
    }

    @Override
    public boolean areAssetsLoaded() {
        return false;
    }

    public void refreshVideoButton() {
        // Does nothing unless this shop is the current scene.
        if (GameActivity.currentScene != GameActivity.coinShopScene)
            return;

        if (Sdk.get().isLoaded("video")) {
            // The video button shows only when a video ad is loaded and fewer than 5 crystal
            // rewards have been counted. The hint also needs buyButtonEnabled to be off.
            videoButton.setVisible(GameActivity.instance.rewardCounts[GameActivity.rewardTypeCrystals] < 5);
            freeCoinHint.setVisible((videoButton.isVisible() && !GameActivity.buyButtonEnabled));
        } else {
            videoButton.setVisible(false);
            freeCoinHint.setVisible(false);
        }
    }

    @Override
    public synchronized void showScene() {
        // The button state is refreshed after entering the scene, because refreshVideoButton
        // returns early unless this is the current scene.
        super.enterScene();
        GameActivity.soundManager.stopSounds();
        GameActivity.soundManager.playSound(0);
        GameActivity.soundManager.restartMusic();
        refreshVideoButton();
    }

}
