/*
 * Single pop-up that sells a bundle of three troop cards for 300 crystals. loadTextures must run
 * first because createRegions reads its static textures. create then builds the one instance, and
 * show attaches it to a scene or HUD, rolling new cards only when no offer is pending. Attaching
 * and detaching register and unregister the pop-up as a touch area of parentScene, and its own
 * onAreaTouched dispatches button releases by hit-testing its children. The arrow buttons close it
 * and open GiftBagPopup instead.
 */
package com.xy.kom.scene;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.dialog.BaseDialog;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;

public class GiftBagPopup2 extends BaseDialog {

    public static PlistTexture switchTexture;
    public static PlistTexture guideTexture;
    public static PlistTexture giftBagTexture;

    private Rectangle dimOverlay;
    private Sprite background;
    private Sprite priceTag;
    private ComposedAnimatedSprite buyButton;
    private ComposedAnimatedSprite closeButton;

    public static GiftBagPopup2 instance;
    /**
     * The offered cards persist between shows until a purchase sets them back to null.
     */
    public static TroopCard giftSlot1;
    public static TroopCard giftSlot2;
    public static TroopCard giftSlot3;
    private ComposedAnimatedSprite doubleArrowRight;
    private ComposedAnimatedSprite doubleArrowLeft;
    private GameScene parentScene;
    private Sprite arrowHint;
    private LoopEntityModifier swingModifier;
    /**
     * Set by show and cleared by close.
     */
    public static boolean isShowing = false;
    private PlistTextureRegion backgroundRegion;
    private PlistTextureRegion priceRegion;
    private PlistComposedTextureRegion doubleArrowRightRegion;
    private PlistComposedTextureRegion doubleArrowLeftRegion;
    private PlistComposedTextureRegion closeButtonRegion;
    private PlistTextureRegion arrowRegion;
    private PlistComposedTextureRegion buyButtonRegion;
    private NumberDisplay firstPriceLabel;
    private NumberDisplay secondPriceLabel;
    /**
     * True while the pop-up belongs to GameActivity.gameScene; in that case the arrow buttons are
     * hidden and ignored.
     */
    private boolean inBattle;

    private GiftBagPopup2() {
        init();
    }

    /**
     * create must have run, because instance is used here without a null check.
     */
    public static void show(GameScene scene, HUD layer) {
        GameActivity.soundManager.stopSounds();
        GameActivity.soundManager.playSound(0);
        // New cards are rolled only when no offer is pending: two random simple cards and one
        // elite card, placed at x = 163, 336 and 510 and scaled to 0.8.
        if (giftSlot1 == null) {
            giftSlot1 = TroopCard.createRandomSimple();
            giftSlot1.setPosition(163, 128);
            giftSlot1.setScale(0.8f);
            instance.attachChild(giftSlot1);

            giftSlot2 = TroopCard.createRandomSimple();
            giftSlot2.setPosition(336, 128);
            giftSlot2.setScale(0.8f);
            instance.attachChild(giftSlot2);

            giftSlot3 = TroopCard.createElite(2);
            giftSlot3.setPosition(510, 128);
            giftSlot3.setScale(0.8f);
            instance.attachChild(giftSlot3);
        }

        // Detaching first lets onDetached unregister the touch area from the old parentScene
        // before parentScene is replaced.
        if (instance.hasParent()) {
            instance.detachSelf();
        }

        // parentScene is set before attaching so that onAttached registers the touch area with the
        // new scene. A null layer makes the scene itself the parent.
        instance.parentScene = scene;
        if (layer == null) {
            scene.attachChild(instance);
        } else {
            layer.attachChild(instance);
        }

        // Compared by reference with the battle scene.
        instance.inBattle = instance.parentScene == GameActivity.gameScene;

        // Arrows appear only when enabled globally and outside battle; onAreaTouched checks the
        // same two conditions.
        if (GameActivity.giftArrowsEnabled && !instance.inBattle) {
            instance.doubleArrowRight.setVisible(true);
            instance.doubleArrowLeft.setVisible(true);
        } else {
            instance.doubleArrowLeft.setVisible(false);
            instance.doubleArrowRight.setVisible(false);
        }
        isShowing = true;
    }

    public static void close() {
        // The offered cards are kept, so the next show offers the same bundle again.
        if (instance != null) {
            instance.detachSelf();
        }
        isShowing = false;
    }

    private void init() {
        createRegions();
        createSprites();
        attachChildren();
    }

    /**
     * createRegions reads these static fields, so this must run before create.
     */
    public static void loadTextures() {
        // load the textures
        giftBagTexture = PlistTexture.getPlistTexture(GameContext.getActivity().getAssets(), "gfx/game_common/", "gift_bag_plist.png", "gift_bag_plist.plist", TextureOptions.NEAREST_PREMULTIPLYALPHA);
        switchTexture = PlistTexture.getPlistTexture(GameContext.getActivity().getAssets(), "gfx/switch_add/", "switch_texture.png", "switch_coordinates.plist", TextureOptions.NEAREST_PREMULTIPLYALPHA);
        guideTexture = PlistTexture.getPlistTexture(GameContext.getActivity().getAssets(), "gfx/common/", "guide_cn.png", "guide_cn.plist", TextureOptions.NEAREST_PREMULTIPLYALPHA);
        GameContext.getActivity().getEngine().getTextureManager().loadTexture(giftBagTexture);
        GameContext.getActivity().getEngine().getTextureManager().loadTexture(switchTexture);
        GameContext.getActivity().getEngine().getTextureManager().loadTexture(guideTexture);
    }

    private void createSprites() {
        // Subtracting half the region width centres the panel on x = 400.
        background = new Sprite(400 - backgroundRegion.getWidth() / 2, 33, backgroundRegion);
        priceTag = new Sprite(180, 338, priceRegion);
        buyButton = new ComposedAnimatedSprite(493, 330, buyButtonRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                // The price check and the deduction both go through the static crystal store. The
                // three cards are then added to the player's owned list and saved.
                if (PlayerState.getCrystals() >= 300) {
                    PlayerState.addCrystals(-300);
                    parentScene.activity.playerState.getOwnedCards().add(giftSlot1);
                    parentScene.activity.playerState.getOwnedCards().add(giftSlot2);
                    parentScene.activity.playerState.getOwnedCards().add(giftSlot3);
                    parentScene.activity.playerState.saveOwned();
                    // The null check covers the case where the unit select scene has not been
                    // created.
                    if (GameActivity.unitSelectScene != null)
                        GameActivity.unitSelectScene.scrollPage(0);
                    GiftBagPopup2.close();
                    GameActivity.soundManager.playSound(1);
                    // The slots are cleared after closing, so the next show rolls a fresh bundle.
                    giftSlot1 = null;
                    giftSlot2 = null;
                    giftSlot3 = null;

                } else {
                    // With fewer than 300 crystals, the recharge dialog opens instead; the touch
                    // is consumed either way.
                    GameActivity.coinShopScene.showRechargeDialog(5);
                }
                return true;
            }
        };

        closeButton = new ComposedAnimatedSprite(630, 80, closeButtonRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                GiftBagPopup2.close();
                return true;
            }
        };
        // The default scale is 0.6; with dimCloseButton the button is smaller, moved up by 5 and
        // tinted grey.
        closeButton.setScale(0.6f);
        if (GameActivity.dimCloseButton) {
            closeButton.setScale(0.5f);
            closeButton.setPosition(630, 75);
            closeButton.setColor(0.6f, 0.6f, 0.6f);
        }
        doubleArrowRight = new ComposedAnimatedSprite(710, 200, doubleArrowRightRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                GiftBagPopup2.close();
                // The right arrow picks DAILY or LUCKY from dailyFlag, while the left arrow always
                // picks LUCKY. Both open GiftBagPopup on the unit select scene with no HUD layer.
                GiftBagPopup.mode = GameActivity.dailyFlag ? GiftBagPopup.GiftMode.DAILY : GiftBagPopup.GiftMode.LUCKY;
                GiftBagPopup.show(instance.parentScene.activity.unitSelectScene, null);
                return true;
            }
        };

        doubleArrowLeft = new ComposedAnimatedSprite(55, 200, doubleArrowLeftRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                GiftBagPopup2.close();
                GiftBagPopup.mode = GiftBagPopup.GiftMode.LUCKY;
                GiftBagPopup.show(instance.parentScene.activity.unitSelectScene, null);
                return true;
            }
        };
        doubleArrowRight.setScale(0.8f);
        doubleArrowLeft.setScale(0.8f);
        // The left arrow reuses the right arrow's image, turned 180 degrees.
        doubleArrowLeft.setRotation(180);
        // Both labels draw their digits from giftBagTexture; the second shows 300, the same amount
        // the buy button charges.
        firstPriceLabel = new NumberDisplay(50, 2, giftBagTexture, "gift_bg_num.png", 3, true);
        firstPriceLabel.setSpacing(12);
        firstPriceLabel.setNumber(500);
        firstPriceLabel.setScale(0.8f);
        secondPriceLabel = new NumberDisplay(200, 2, giftBagTexture, "gift_bg_num.png", 3, true);
        secondPriceLabel.setSpacing(14);
        secondPriceLabel.setNumber(300);
        secondPriceLabel.setScale(0.8f);
        // Covers 800 by 480 in half-opacity black and swallows touches that land on it.
        dimOverlay = new Rectangle(0, 0, 800, 480) {
            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                return true;
            }
        };
        dimOverlay.setColor(0, 0, 0, 0.5f);
        arrowHint = new Sprite(430, 323, arrowRegion);
        arrowHint.setScale(0.7f);
        // Each cycle moves the hint 15 left and then 15 right over one second, ending where it
        // started. A loop count of -1 repeats the cycle without end.
        swingModifier = new LoopEntityModifier(
                new SequenceEntityModifier(
                        new MoveByModifier(0.5f, -15, 0),
                        new MoveByModifier(0.5f, 15, 0)
                ), -1
        );
        arrowHint.registerEntityModifier(swingModifier);
        // When dimPriceTag is set, the price tag is shrunk and greyed in the same way as the close
        // button.
        if (GameActivity.dimPriceTag) {
            priceTag.setScale(0.5f);
            priceTag.setPosition(188, 337);
            priceTag.setColor(0.6f, 0.6f, 0.6f);
        }
    }

    private void attachChildren() {
        // Attach order is draw order: the overlay goes first so it sits under the panel and its
        // buttons.
        attachChild(dimOverlay);
        attachChild(background);
        attachChild(priceTag);
        attachChild(buyButton);
        attachChild(closeButton);
        attachChild(doubleArrowRight);
        attachChild(doubleArrowLeft);
        // add embedded sprites and text displays
        priceTag.attachChild(firstPriceLabel);
        priceTag.attachChild(secondPriceLabel);
        if (GameActivity.showArrowHint)
            attachChild(arrowHint);
    }

    public static void create() {
        // Builds regions, sprites and children immediately, so loadTextures must have run first.
        instance = new GiftBagPopup2();
    }

    @Override
    public boolean contains(float x, float y) {
        // Every point counts as inside, so once registered the pop-up receives every touch its
        // scene reports.
        return true;
    }

    @Override
    public boolean onAreaTouched(TouchEvent event, float x, float y) {
        // The event's scene coordinates are tested against each child's contains; the local x and
        // y are only passed on.
        float touchY = event.getY(), touchX = event.getX();
        // Only a release acts; the down and move parts of a gesture are consumed without effect.
        if (!event.isActionDown() && event.isActionUp()) {
            if (buyButton.contains(touchX, touchY)) {
                buyButton.onAreaTouched(event, x, y);
            } else if (closeButton.contains(touchX, touchY)) {
                closeButton.onAreaTouched(event, x, y);
            } else if (doubleArrowRight.contains(touchX, touchY) && GameActivity.giftArrowsEnabled && !inBattle) {
                doubleArrowRight.onAreaTouched(event, x, y);
            } else if (doubleArrowLeft.contains(touchX, touchY) && GameActivity.giftArrowsEnabled && !inBattle) {
                doubleArrowLeft.onAreaTouched(event, x, y);
            }
        }
        // The touch is always consumed, whether or not it hit a button.
        return true;
    }

    @Override
    public void onAttached() {
        // parentScene is null until the first show sets it.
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
     * Binds the regions to the corresponding sprite resources.
     */
    protected final void createRegions() {
        // The regions come from the static textures, so loadTextures must have run already.
        backgroundRegion = PlistTextureRegionFactory.createFromAsset(
                switchTexture, "richgift_bg_bg.png");
        priceRegion = PlistTextureRegionFactory.createFromAsset(
                switchTexture, "richgift_bg_price.png");

        //箭头
        arrowRegion = PlistTextureRegionFactory.createFromAsset(guideTexture, "arrow_h.png");

        // When buyButtonEnabled is set, the alternate buy images come from switchTexture;
        // otherwise they come from giftBagTexture.
        if (GameActivity.buyButtonEnabled) {
            buyButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(
                    switchTexture, "gift_bg_buy_normal2.png", "gift_bg_buy_pressed2.png");
        } else {
            buyButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(
                    GiftBagPopup2.giftBagTexture, "gift_bg_buy_normal.png", "gift_bg_buy_pressed.png");
        }

        // The close and arrow regions use one image for both the up and the down state.
        closeButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(
                GiftBagPopup2.giftBagTexture, "gift_bag_close.png", "gift_bag_close.png");

        //左右箭头
        doubleArrowRightRegion = PlistTextureRegionFactory.createComposedFromAsset(
                switchTexture, "gift_bag_doublearrow.png", "gift_bag_doublearrow.png");
        doubleArrowLeftRegion = PlistTextureRegionFactory.createComposedFromAsset(
                switchTexture, "gift_bag_doublearrow.png", "gift_bag_doublearrow.png");
    }
}
