/*
 * Runs the screen where three owned troop cards are combined into one. Owned cards are mirrored as
 * scaled copies in three draggable columns, one per card category and switched by tabs; tapping a
 * card copies it into the first free of three slots, the remove zone takes a slot back, and the
 * two bottom buttons call tryEvolve, which charges crystals and replaces the three cards in the
 * owned list with CardMerger's result. slot1 to slot3, cards and selectedTab are shared by all of
 * these paths, and most changes end with layoutSlots then syncCards to redraw slots, columns and
 * cost. createRegions reads the texture loaded by createTextures and createControls needs those
 * regions, so those hooks must run in that order before open() attaches the built tree.
 */
package com.xy.kom.scene;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GameMath;
import com.xy.kom.dialog.DraggableSprite;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.CardMerger;
import com.xy.kom.unit.PlaceholderCard;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;


import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Implements the scene touch listener only so onSceneTouchEvent can consume every touch that no
 * touch area handled.
 */
public class EvolveScene extends GameScene implements Scene.IOnSceneTouchListener {
    /**
     * Each slot holds a copy made by card.copy() of an entry in cards; slots fill in the order
     * slot1, slot2, slot3, and isInSlot and discardCard match them against listed cards by equals.
     */
    protected TroopCard slot1, slot2, slot3;
    /**
     * Scaled copy of the last merged card, shown above the overlay until the overlay is tapped.
     */
    protected TroopCard focusCard;
    private PlistTexture texture;
    private TextureRegion frameTopRegion;
    private PlistTextureRegion frameBottomRegion, frameLeftRegion, frameRightRegion,
            starRayRegion, removeRegion;
    private PlistTextureRegion headRegion,footRegion,bodyRegion;
    private BitmapTextureAtlas fontTexture;
    private Font tipFont;
    private SelfDetachingLayer slotLayer, root;
    private ComposedAnimatedButton[] tabButtons;
    private NumberDisplay costDisplay;
    private ResourceBar resourceBar;
    private TextureRegion leftFrameRegion, rightFrameRegion;
    boolean pulled = false;
    private DraggableSprite[] columns = new DraggableSprite[3];
    private PlistComposedTextureRegion evolveButtonRegion, mergeButtonRegion;
    private ComposedAnimatedSprite[] tierIcons;
    private ComposedAnimatedButton mergeButton, evolveButton;
    private Sprite headSprite,bodySprite,footSprite,removeZone;
    private Rectangle panel, overlay;
    private Sprite starRay;
    private Sprite frameTop, frameBottom, frameLeft, frameRight;
    /**
     * Scaled copies of the owned cards, kept in step with the player's owned list by syncCards and
     * attached to the column matching each card's category.
     */
    private final List<TroopCard> cards = new ArrayList<TroopCard>();
    private Text tipText;
    private SequenceEntityModifier scaleSequence;
    private SequenceEntityModifier focusSlide;
    private SequenceEntityModifier overlayFade;
    private LoopEntityModifier rotateLoop;
    protected SelfDetachingLayer idleLayer;

    /**
     * One move modifier per slot, indexed like slot1 to slot3, built in createControls and reset
     * and re-registered by layoutSlots.
     */
    private IEntityModifier[] slotMoveMods;
    /**
     * Kept as one instance so each key press queues the same object on the update thread.
     */
    private Runnable exitAction = new Runnable() {
        public void run() {
            activity.unitSelectScene.showScene();
        }
    };

    public interface Layout{
        public static interface SlotLayout {
            /**
             * X positions of the three slot targets, shared by the head, body and foot sprites
             * drawn under the slots at y 362.
             */
            public static final int slotX[] = {95,194,293};
        }
        public static interface ButtonLayout {
            /**
             * Positions of the three tab buttons down the left edge, indexed like columns and
             * tierIcons.
             */
            public static final int buttonX[] = {4, 4, 4};
            public static final int buttonY[] = {107, 173, 240};
        }

    }
    public EvolveScene(GameActivity activity) {
        super(activity);
        setTouchAreaBindingEnabled(true);
        setOnAreaTouchTraversalFrontToBack();
    }
    /**
     * Compares with the card as receiver, so empty slots simply fail the match; a null card is
     * never in a slot.
     */
    private boolean isInSlot(TroopCard card){
        if (card==null) return false;
        return card.equals(slot2) || card.equals(slot1) || card.equals(slot3);
    }
    /**
     * Returns the merged card, or null when a slot is empty or crystals could not be charged. Both
     * bottom buttons call this: mergeButton passes true and evolveButton passes false.
     */
    private TroopCard tryEvolve(boolean carryBalance) {
        if (slot2 == null || slot3 == null || slot1 == null)
            return null;
        // && binds tighter than ||, and evaluation stops at the first true term, so only one
        // addCrystals call is made: with carryBalance false it charges the value from
        // GameMath.compareUnits, otherwise getCost. A false result from that call falls through to
        // the else-if.
        if (!carryBalance && PlayerState.addCrystals(-GameMath.compareUnits(slot1, slot2, slot3))
                || carryBalance && slot1.getData().getCategory() == 2 && PlayerState.addCrystals(-getCost())
                || carryBalance && slot1.getData().getCategory() != 2 && PlayerState.addCrystals(-getCost())) {
            // At guide step 11 a successful merge closes the guide and stores the step.
            if(GuideOverlay.getStep() == 11){
                GuideOverlay.hide();
                GuideOverlay.saveStep();
            }
            // Merging uses the slot copies, so it must run before the slots are cleared below.
            TroopCard merged = CardMerger.merge(slot1, slot2, slot3, carryBalance);

            // remove and deselectUnit match the owned originals through the slot copies by equals.
            activity.unitSelectScene.deselectUnit(slot1);
            activity.unitSelectScene.deselectUnit(slot2);
            activity.unitSelectScene.deselectUnit(slot3);
            activity.playerState.getOwnedCards().remove(slot1);
            activity.playerState.getOwnedCards().remove(slot2);
            activity.playerState.getOwnedCards().remove(slot3);
            activity.playerState.getOwnedCards().add(merged);

            // In mode 2, every listed card is handed back to unitSelectScene and the merged card is
            // detached from it.
            if(GameActivity.mode == 2){
                for(int i=0;i<cards.size();i++){
                    TroopCard card = cards.get(i);
                    activity.unitSelectScene.selectUnit(card);
                }
                activity.unitSelectScene.deselectUnit(merged);
            }

            // Clearing the slots before layoutSlots leaves slotLayer empty.
            clearSlots();
            updateCost();
            layoutSlots();
            // The owned list is saved before the focus animation so the merge persists even if the
            // player leaves during it.
            activity.playerState.saveOwned();
            // A scaled copy is focused, so the card stored in the owned list is not attached to
            // the scene.
            focusCard(merged.copyScaled());
            return merged;
        } else if (carryBalance && slot1.getData().getCategory() == 2 && PlayerState.getCrystals() < getCost()
                || carryBalance && slot1.getData().getCategory() != 2 && PlayerState.getCrystals() < getCost()) {
            if(GameActivity.useExternalPayment){
                activity.coinShopScene.showRechargeDialog(5);
            }
            else{

                GameContext.getActivity().coinShopScene.showScene();
            }
        }
        return null;
    }

    /**
     * Called by syncCards for copies whose owned card is gone. A card still in a slot also has
     * that slot emptied and its slot copy detached.
     */
    public void discardCard(TroopCard card) {
        card.detachSelf();
        if(isInSlot(card)){
            TroopCard slot = null;
            if (card.equals(slot1)) {
                slot = slot1;
                slot1 = null;
            } else if (card.equals(slot2)) {
                slot = slot2;
                slot2 = null;
            } else if (card.equals(slot3)) {
                slot = slot3;
                slot3 = null;
            }
            slot.detachSelf();
        }
        // Also strips attachments such as the dimmer rectangle that syncCards adds to slotted
        // cards.
        card.detachChildren();
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
        // Every key, not only back, leaves through unitSelectScene. Returning true consumes the event.
        activity.runOnUpdateThread(exitAction);
        return true;
    }

    @Override
    protected void attachSprites() {
    }

    @Override
    protected void registerListeners() {
        setOnSceneTouchListener(this);
    }

    @Override
    protected void createTextures() {
        // getFontMode picks one of three image and plist pairs, so it must return 0, 1 or 2.
        String[] evolveImages = {"evolve.png","evolve_kr.png","evolve_cn.png"};
        String[] evolvePlists = {"evolve.plist","evolve_kr.plist","evolve_cn.plist"};
        texture = PlistTexture.getPlistTexture(activity.getAssets(),
                "gfx/unit_evolve/", evolveImages[GameContext.getFontMode()],evolvePlists[GameContext.getFontMode()], TextureOptions.NEAREST_PREMULTIPLYALPHA);
        
        // Atlas for tipFont only; it and the font are loaded into the engine's managers right
        // away.
        fontTexture = new BitmapTextureAtlas(256, 256,
                TextureOptions.NEAREST_PREMULTIPLYALPHA);        
        tipFont = new Font(fontTexture, GameContext.createTypeface(2,true), 22, true, Color.rgb(69,227,238));
        
        activity.getEngine().getTextureManager().loadTexture(
                fontTexture);
        activity.getEngine().getFontManager().loadFonts(tipFont);
        
        // Rebuilt on each call; canEnter later adds or removes the guide textures in this list.
        textures = new ArrayList<>();
        textures.add(GameTextures.backgroundTexture);
        textures.add(texture);
        textures.add(GameTextures.commonTexture);

    }

    @Override
    protected void createRegions() {
        // Side pieces of the column frame, cut from the shared background texture by fixed pixel
        // rectangles.
        leftFrameRegion = new TextureRegion(GameTextures.backgroundTexture,  0,
                48, 45, 116);

        rightFrameRegion = new TextureRegion(GameTextures.backgroundTexture,  382, 48, 17, 116);
       
        frameTopRegion = PlistTextureRegionFactory.createFromAsset(texture, 
                "card_frame_bg_t.png");
        frameBottomRegion = PlistTextureRegionFactory.createFromAsset(texture,
                "card_frame_bg_b.png");
        frameLeftRegion = PlistTextureRegionFactory.createFromAsset(texture,
                "card_frame_bg_l.png");
        frameRightRegion = PlistTextureRegionFactory.createFromAsset(texture,
                "card_frame_bg_r.png");
        starRayRegion = PlistTextureRegionFactory.createFromAsset(texture,
                "star_ray.png");
        
        removeRegion = PlistTextureRegionFactory.createFromAsset(texture,
                "evolve_bg.png");
        
        headRegion = PlistTextureRegionFactory.createFromAsset(texture,
                "evolve_head.png");
        footRegion = PlistTextureRegionFactory.createFromAsset(texture,
                "evolve_foot.png");
        bodyRegion = PlistTextureRegionFactory.createFromAsset(texture,
                "evolve_body.png");
        evolveButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(texture,
                "btn_evolve_01_up.png","btn_evolve_01_down.png");
        mergeButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(texture,
                "btn_evolve_02_up.png","btn_evolve_02_down.png");

    }

    @Override
    protected void createButtons() {
        // Both layers must exist before createControls, which attaches slotLayer to root; open()
        // attaches idleLayer.
        idleLayer = new SelfDetachingLayer(0,0);
        slotLayer = new SelfDetachingLayer(0,0);
        setBackground(GameTextures.backgroundSprite);
        createControls();
    }

    private int selectedTab = 0;

    @Override
    protected void bindButtons() {
        // Touch areas are tested front to back, as set in the constructor.
        for (int i = 0; i < columns.length; i++) {
            registerTouchArea(columns[i]);
        }
        registerTouchArea(removeZone);
        registerTouchArea(evolveButton);
        registerTouchArea(mergeButton);
        for (int i = 0; i < tabButtons.length; i++) {
            registerTouchArea(tabButtons[i]);
        }
    }

    public boolean areAssetsLoaded() {
        return false;
    }

    @Override
    public void showScene() {
        open();
    }

    /**
     * Rebuilds all three columns from the owned list. Columns are emptied first, new owned cards
     * get a scaled copy, and copies whose owned card is gone are discarded.
     */
    protected void syncCards(){
        for(int i = 0; i < columns.length; i++){
            columns[i].detachChildren();
        }

        List<TroopCard> cardSrc = activity.playerState.getOwnedCards();
        int j = 0;

        // contains compares by equals, so an owned card already mirrored is not copied twice.
        for(j = 0; j < cardSrc.size(); j++){
            if (!cards.contains(cardSrc.get(j))) {
                cards.add(cardSrc.get(j).copyScaled());
            }
        }
        // Walks backwards so removing an entry does not shift the indices still to visit.
        for(j = cards.size() - 1; j >= 0; j--){
            if(!cardSrc.contains(cards.get(j))){
                discardCard(cards.remove(j));
            }
        }
        for (j=0;j<cards.size();j++) {
            TroopCard card = cards.get(j);
            card.detachChildren();
            card.setCompact(false);
            // Cards line up 165 px apart in their category's column, so the third card in a column
            // lands at x 330. The category must be 0, 1 or 2 to index columns.
            card.setPosition(columns[card.getData().getCategory()].getChildCount()*165, 0);
            columns[card.getData().getCategory()].attachChild(card);
            // A card already copied into a slot is dimmed with a pooled rectangle inset 5 px on
            // every side.
            if(isInSlot(card)){
                Rectangle rect = GameTextures.dimmerPool.get();
                card.attachChild(rect);
                rect.setPosition(5,5);
                rect.setSize(card.getWidthScaled()-10, card.getHeightScaled()-10);
            }
        }
        // Every column is padded with placeholder cards to at least four entries, the count
        // resetOffset treats as a full view.
        for (int i = 0; i < columns.length; i++) {
            while (columns[i].getChildCount() < 4) {
                PlaceholderCard card = PlaceholderCard.obtainPooled(true);
                card.setType(0);
                card.setPosition(columns[i].getChildCount()*165, 0);
                columns[i].attachChild(card);
            }
        }
    }

    /**
     * Rebuilds the scene tree with root under idleLayer, resets the focus card, lays out slots and
     * columns, and refreshes cost and resources before applying the tab.
     */
    public void open() {
        enterScene();

        GameActivity.soundManager.stopSounds();
        GameActivity.soundManager.playSound(0);
        GameActivity.soundManager.restartMusic();

        // All children, including a leftover overlay or focus card, are dropped before root is
        // attached again.
        detachChildren();
        attachChild(root);
        idleLayer.detachChildren();
        slotLayer.detachChildren();
        attachChild(idleLayer);

        focusCard = null;
        layoutSlots();
        // layoutSlots runs first so syncCards can dim any slotted cards in their columns.
        syncCards();

        updateCost();
        resourceBar.refresh();
        // During the guide, step 10 forces the second tab, pins its column at its start position
        // with dragging disabled, and puts the pointer 78 px into that column.
        if(GuideOverlay.isStepForScene()){
            selectedTab = 1;
            GuideOverlay.showStep(10);
            columns[1].setEnabled(false);
            columns[1].setPosition(columns[1].getInitialX(),columns[1].getInitialY());
            GuideOverlay.instance.pointerSprite.setPosition(columns[1].getInitialX()+78-GuideOverlay.instance.pointerSprite.getWidth()/2,
                    GuideOverlay.instance.pointerSprite.getY());
        }else{
            columns[1].setEnabled(true);
        }
        // selectTab also empties the slots.
        selectTab();
        activity.onSceneReady();
    }

    /**
     * Shows only the column of selectedTab and marks its button as the pressed, non-animated one.
     */
    protected void selectTab() {
        for (int i = 0; i < columns.length; i++) {
            tabButtons[i].setCurrentTileIndex(0);
            columns[i].setVisible(false);
            tabButtons[i].setEnableAnimated(true);
        }
        columns[selectedTab].setVisible(true);
        tabButtons[selectedTab].setCurrentTileIndex(1);
        tabButtons[selectedTab].setEnableAnimated(false);

        int slotCount = 0;
        if (slot1 != null) slotCount++;
        if (slot2 != null) slotCount++;
        if (slot3 != null) slotCount++;
        // Switching tabs empties every slot without deselecting in unitSelectScene; the redraw
        // runs only if a slot had been filled.
        slot3 = slot1 = slot2 = null;
        if (slotCount > 0) {
            layoutSlots();
            syncCards();
        }
        updateCost();
    }
    /**
     * Unlike selectTab, this also releases the cards in unitSelectScene before emptying the slots.
     */
    protected void clearSlots(){
        activity.unitSelectScene.deselectUnit(slot1);
        activity.unitSelectScene.deselectUnit(slot2);
        activity.unitSelectScene.deselectUnit(slot3);
        slot3 = slot1 = slot2 = null;
    }
    /**
     * Moves each filled slot copy onto slotLayer in compact form and restarts its move modifier,
     * so it slides from its current position to its slot target.
     */
    private void layoutSlots() {
        slotLayer.detachChildren();
        int slotCount = 0;
        if (slot1 != null) {
            slot1.detachSelf();
            slot1.setCompact(true);
            slotLayer.attachChild(slot1);
            slot1.clearEntityModifiers();
            slotMoveMods[0].reset();
            slot1.registerEntityModifier(slotMoveMods[0]);
            slotCount++;
        }
        if (slot2 != null) {
            slot2.detachSelf();
            slot2.setCompact(true);
            slotLayer.attachChild(slot2);
            slot2.clearEntityModifiers();
            slotMoveMods[1].reset();
            slot2.registerEntityModifier(slotMoveMods[1]);
            slotCount++;
        }

        if (slot3 != null) {
            slot3.detachSelf();
            slot3.setCompact(true);
            slotLayer.attachChild(slot3);
            slot3.clearEntityModifiers();
            slotMoveMods[2].reset();
            slot3.registerEntityModifier(slotMoveMods[2]);
            slotCount++;
        }
        // Once all three slots are full during the guide, the guide advances to step 11, the step
        // tryEvolve closes.
        if(slotCount == 3 && GuideOverlay.isStepForScene()){
            GuideOverlay.showStep(11);
        }
        updateCost();
    }

    // Cost grows with the stage HP, capped at 100 and halved outside the third tab.
    private int getCost() {
        int stageHp = TroopCard.getStageHp();
        // Example: stage HP 150 gives (150+10)/2 = 80, shown as 40 on the first two tabs; stage HP
        // 300 gives 155, capped to 100, shown as 50 there and 100 on the third tab.
        int cost = (stageHp + 10) / 2;
        if (cost > 100) cost = 100;
        cost = selectedTab != 2 ? cost / 2 : cost;
        return cost;
    }

    /**
     * Shows the merged card over a full-screen overlay with a rotating star ray; the overlay's
     * touch handler ends the display.
     */
    private void focusCard(TroopCard card) {
        focusCard = card;
        card.setBarMode((byte) 1);
        overlay.detachChildren();
        overlay.setVisible(true);

        registerTouchArea(overlay);
        attachChild(overlay);
        overlay.attachChild(starRay);

        attachChild(card);
        // Modifiers are built on the first call and reset on later ones. rotateLoop is registered
        // on starRay only then and keeps running, since it loops without end.
        if (scaleSequence == null) {
            scaleSequence = new SequenceEntityModifier(
                    new AlphaModifier(1.5f, 0.0f, 0.75f),
                    new AlphaModifier(.8f, 0.75f, 0.75f),
                    new AlphaModifier(2.5f,0.75f,0.2f),
                    new AlphaModifier(1.2f,0.2f,0.1f)
                    );

            rotateLoop = new LoopEntityModifier(new RotationByModifier(2.0f, -60.0f), -1);
            starRay.registerEntityModifier(rotateLoop);

            overlayFade = new SequenceEntityModifier(
                    new ScaleModifier(2.0f, 1.0f, 3.0f), new ScaleModifier(3.0f, 3.0f, 0.8f),
                    new AlphaModifier(1.0f, 1.0f, 0.0f));

            // overlayFade lasts 2+3+1 = 6 s, so the hold here is 6-1.8 = 4.2 s and the whole slide
            // 0.8+4.2 = 5.0 s, keeping the card at full size for most of the star ray's animation.
            focusSlide = new SequenceEntityModifier(
                    new ScaleModifier(.8f,.2f,1.0f),
                    new ScaleModifier(overlayFade.getDuration() - 1.8f, 1.0f, 1.0f)
            );
        } else {
            scaleSequence.reset();
            rotateLoop.reset();
            overlayFade.reset();
            focusSlide.reset();
        }
        // The card scales about its own centre from 0.2 to 1 at this position.
        card.setPosition(322,124);
        card.setScaleCenter(card.getWidth() / 2, card.getHeight() / 2);
        overlay.registerEntityModifier(scaleSequence);
        card.registerEntityModifier(focusSlide);
        starRay.registerEntityModifier(overlayFade);

        GameActivity.soundManager.stopSounds();
        GameActivity.soundManager.playSound(10);

    }

    private void createControls() {
        root = new SelfDetachingLayer(0, 0);
        starRay = new Sprite(400 - starRayRegion.getWidth() / 2, 240 - starRayRegion.getHeight()
                / 2, starRayRegion);
        // Full-screen layer registered only while a merged card is shown. Releasing a touch on it
        // hides it, removes the focus card, moves the guide to step 12 and refreshes the columns.
        overlay = new Rectangle(0, 0, 800, 480) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
                    float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionUp()){
                    GameActivity.soundManager.stopSounds();
                    GameActivity.soundManager.playSound(11);

                    unregisterTouchArea(overlay);
                    overlay.setVisible(false);

                    if(focusCard != null){
                        focusCard.detachSelf();
                        GuideOverlay.showStep(12);
                    }

                    syncCards();
                }
                return true;
            }
        };
        for (int i = 0; i < columns.length; i++) {
            final int slotIndex = i;
            // Columns only take touches inside the panel while visible, so hidden tabs cannot be
            // dragged or tapped.
            columns[i] = new DraggableSprite(103, 97) {
                final ReuseMoveModifier moveModifier = new ReuseMoveModifier(0,0,240);
                @Override
                public boolean contains(float pX, float pY) {
                    return panel.contains(pX, pY)&&isVisible();
                }
                // Pulls the column back inside its scrollable range.
                @Override
                protected void resetOffset() {
                    // Example with 6 cards: the leftmost allowed x is origin+670-6*165-15 =
                    // origin-335, so dragging to origin-400 pulls back by 65 px; dragging right of
                    // origin pulls back to origin.
                    if (getX()-origin.x > 0) {
                        pullOffset.setXY(origin.x-getX(), 0);
                    } else if(getChildCount()>=4 && getX() < origin.x+670-getChildCount()*165-15){
                        pullOffset.setXY(origin.x+670-getChildCount()*165-15 - getX(), 0);
                    } else if(getChildCount()<4 && getX() < origin.x){
                        pullOffset.setXY(origin.x - getX(), 0);
                    } else {
                        pullOffset.setXY(0, 0);
                    }
                }
                @Override
                public void onTap(float pX, float pY) {
                    // A tap does nothing while all three slots are full.
                    if ((slot1 != null && slot2 != null && slot3 != null))
                        return;
                    // Only cards of this column's category, under the tap and not yet slotted, can
                    // be picked; the first match is copied into the first free slot.
                    for (int i = 0; i < cards.size(); i++) {
                        final TroopCard card = cards.get(i);
                        if (slotIndex != card.getData().getCategory())
                            continue;
                        if (!card.contains(pX, pY))
                            continue;
                        if (isInSlot(card))
                            continue;
                        
                        GameActivity.soundManager.stopSounds();
                        GameActivity.soundManager.playSound(11);
                        
                        TroopCard copy;
                        if (slot1 == null) {
                            slot1 = (copy=card.copy());
                        } else if (slot2 == null) {
                            slot2 = (copy=card.copy());
                        } else if (slot3 == null) {
                            slot3 = (copy=card.copy());
                        } else {
                            break;
                        }
                        // The copy starts at the tapped card's position on screen, column offset
                        // included, so layoutSlots animates it from there into its slot.
                        copy.setPosition(card.getX()+getX(), card.getY()+getY());
                        layoutSlots();
                        syncCards();
                        break;
                    }
                    // At guide step 10 the pointer moves over the first card in this column that
                    // is not yet in a slot.
                    if(GuideOverlay.isStepForScene() && GuideOverlay.getStep() == 10){
                        for(int i=0;i<cards.size();i++){
                            TroopCard card = cards.get(i);
                            if (slotIndex != card.getData().getCategory())
                                continue;
                            if (isInSlot(card))
                                continue;
                            else{
                                GuideOverlay.instance.pointerSprite.setPosition(getInitialX()+card.getX()+(card.getWidth()-GuideOverlay.instance.pointerSprite.getWidth())/2,
                                        GuideOverlay.instance.pointerSprite.getY());
                                break;
                            }
                        }
                    }
                }
 
                @Override
                protected void onStop() {
                    // Snaps to whole cards: an offset of -250 px gives round(-1.52) = -2, so the
                    // column glides to origin-330.
                    int cardSteps = Math.round((getX()-origin.x)/165.0f);
                    moveModifier.reset(cardSteps*165+origin.x,getY());
                    this.registerEntityModifier(moveModifier);
                }
            };
        }
        // Drop zone under the slots: a press arms it and a release over one of the slot copies
        // empties that slot.
        removeZone = new Sprite(82,350,removeRegion) {
        	boolean armed = false;
        	@Override
        	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
        			float pTouchAreaLocalY) {
        		
                // The slot is chosen by the release position in scene coordinates, checked against
                // slot1, slot2 and slot3 in that order.
                if(pSceneTouchEvent.isActionDown()){
                	armed = true;
                }else if(pSceneTouchEvent.isActionUp()){
                	float x = pSceneTouchEvent.getX();
                	float y = pSceneTouchEvent.getY();
                	if(armed){
                	    GameActivity.soundManager.stopSounds();
                        GameActivity.soundManager.playSound(11);
                		armed = false;
                		TroopCard card = null;
                		if(slot1!= null && slot1.contains(x, y)){
                			card = slot1;
                			slot1 = null;
                        }else if(slot2!=null && slot2.contains(x, y)){
                        	card = slot2;
                        	slot2 = null;
                        }else if(slot3!=null && slot3.contains(x, y)){
                        	card = slot3;
                        	slot3 = null;
                        }
                		if(card!=null){
                			// Finds the listed card equal to the removed slot copy and resets its
                			// attachments and layout before the redraw.
                			card = cards.get(cards.indexOf(card));
                			card.detachChildren();
                			card.rebuildLayout();
                			layoutSlots();
                			syncCards();
                		}
                	}
                }
                return true;
        	}
        };
        headSprite = new Sprite(Layout.SlotLayout.slotX[0], 362, headRegion);
        bodySprite = new Sprite(Layout.SlotLayout.slotX[1], 362, bodyRegion);
        footSprite = new Sprite(Layout.SlotLayout.slotX[2], 362, footRegion);
        
        
        // mergeButton uses the evolve button images and calls tryEvolve with true; evolveButton
        // uses the merge images and calls tryEvolve with false.
        mergeButton = new ComposedAnimatedButton(417, 404, evolveButtonRegion, new Runnable() {
            @Override
            public void run() {
                tryEvolve(true);
            }
        });
        evolveButton = new ComposedAnimatedButton(623, 404, mergeButtonRegion, new Runnable() {
            @Override
            public void run() {
                tryEvolve(false);
            }
        });
        tabButtons = new ComposedAnimatedButton[3];
        for (int i = 0; i < tabButtons.length; i++) {
            final int tabIndex = i;
            tabButtons[i] = new ComposedAnimatedButton(Layout.ButtonLayout.buttonX[i], Layout.ButtonLayout.buttonY[i],
                    GameTextures.tabFrames.deepCopy(), new Runnable() {
                        @Override
                        public void run() {
                            // The click sound plays only when the tab actually changes, but
                            // selectTab runs on every press and so always empties the slots.
                            if (selectedTab != tabIndex) {
                                GameActivity.soundManager.stopSounds();
                                GameActivity.soundManager.playSound(0);
                            }
                            selectedTab = tabIndex;
                            selectTab();
                        }
                    });
            tabButtons[i].setCurrentTileIndex(0);
            // Each tab is narrowed by 3 px; tierIcons below center on this reduced width.
            tabButtons[i].setWidth(tabButtons[i].getWidth()-3);
        }

        tierIcons = new ComposedAnimatedSprite[3];
        for (int i = 0; i < tierIcons.length; i++) {
            // Icon tile i is centered on tab i and raised 2 px.
            tierIcons[i] = new ComposedAnimatedSprite(
                    tabButtons[i].getX() + (tabButtons[i].getWidth() - GameTextures.unitIcons.getTileWidth()) / 2,
                    tabButtons[i].getY() + (tabButtons[i].getHeight() - GameTextures.unitIcons.getTileHeight()) / 2-2,
                    GameTextures.unitIcons.deepCopy());
            tierIcons[i].setCurrentTileIndex(i);
        }
        tabButtons[0].setCurrentTileIndex(1);
        tabButtons[0].setEnableAnimated(false);

        // The frame is pieced from four sprites placed from frameLeft at (77, 87), each
        // overlapping its neighbour by up to 1 px.
        frameLeft = new Sprite(77, 87, frameLeftRegion);
        frameTop = new Sprite(frameLeft.getX() + frameLeft.getWidth() - 0.5f, frameLeft.getY() - 1, frameTopRegion);
        frameBottom = new Sprite(frameTop.getX(), frameLeft.getY() + frameLeft.getHeight()
                - frameBottomRegion.getHeight(), frameBottomRegion);
        frameRight = new Sprite(frameTop.getX() + frameTop.getWidth() - 1, frameLeft.getY(),
                frameRightRegion);
        float frameThickness = frameTop.getHeight();
        
        // The dark panel fills the frame inside, inset by the top piece's height on each side;
        // columns use it as their touch bounds.
        panel = new Rectangle(frameLeft.getX() + frameThickness, frameLeft.getY() + frameThickness, frameRight.getX()
                + frameRight.getWidth() - frameLeft.getX() - 2 * frameThickness, frameBottom.getY()
                - frameTop.getY() - frameThickness);
        panel.setColor(17f/255,22f/255,28f/255);
        root.attachChild(panel);
        for (int i = 0; i < columns.length; i++) {
            root.attachChild(columns[i]);
            columns[i].setVisible(false);
        }
        columns[0].setVisible(true);
        // Only the first column is visible and registered here, matching selectedTab's start value
        // of 0.
        registerTouchArea(columns[0]);

        root.attachChild(new Sprite(0, 97, 90, 232, leftFrameRegion));
        root.attachChild(new Sprite(800-35, 97, 35, 232, rightFrameRegion));
        for (int i = 0; i < tabButtons.length; i++) {
            root.attachChild(tabButtons[i]);
        }
        for (int i = 0; i < tierIcons.length; i++) {
            root.attachChild(tierIcons[i]);
        }
        tipText = new Text(mergeButton.getX()-15, mergeButton.getY()-40, tipFont, GameContext.getString(R.string.evolve_select_tip));
        root.attachChild(frameLeft);
        root.attachChild(frameRight);
        root.attachChild(frameTop);
        root.attachChild(frameBottom);
        root.attachChild(removeZone);
        root.attachChild(headSprite);
        root.attachChild(bodySprite);
        root.attachChild(footSprite);
        root.attachChild(slotLayer);
        root.attachChild(mergeButton);
        root.attachChild(evolveButton);
        root.attachChild(tipText);
        resourceBar = new ResourceBar(this, 1);
        root.attachChild(resourceBar);
        // Shows the value from getCost on the mergeButton, the button whose charge is getCost.
        costDisplay = new NumberDisplay(mergeButton.getX()+10, mergeButton.getY()+9,
                texture, "n_evolve.png", 2, false);
        root.attachChild(costDisplay);
        
        // Slot targets at the three slotX positions and y 362, in slot order.
        slotMoveMods = new IEntityModifier[]{new ReuseMoveModifier(Layout.SlotLayout.slotX[0], 362, 1000),
                    new ReuseMoveModifier(Layout.SlotLayout.slotX[1], 362, 1000),
                    new ReuseMoveModifier(Layout.SlotLayout.slotX[2], 362, 1000)};
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        return true;
 
    }
    @Override
    public boolean canEnter(GameScene gameScene) {
        // Guide textures are loaded only when the guide can show on this scene, otherwise removed
        // from the list if loaded, before GameScene decides whether to enter.
        if(GuideOverlay.canShow(this)){
            textures.add(GameTextures.loadGuideTextures());
        }else if(GameTextures.loadGuideTextures()!=null){
            textures.remove(GameTextures.loadGuideTextures());
        }
        return super.canEnter(gameScene);
    }

    @Override
    public void onSceneLeave(GameScene nextScene) {
        // Leaving before guide step 12 reloads the stored step through GuideOverlay.loadStep;
        // tryEvolve saves it at step 11.
        if(GuideOverlay.getStep() < 12){
            GuideOverlay.loadStep();
        }
    }

    /**
     * Called after each slot or tab change, since getCost depends on the selected tab.
     */
    public void updateCost() {
        costDisplay.setNumber(getCost());
    }
}
