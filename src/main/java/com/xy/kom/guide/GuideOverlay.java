/*
 * Runs a numbered tutorial through one shared overlay. tryShow builds the single instance on first
 * use and accepts a step only when it is exactly one past the stored step, unless it is
 * STEP_INPUT_NAME or forced. It then calls buildForStep, which hides every child and lets one
 * per-step builder place the frame, arrow, pointer and text, register touch areas and pick the
 * parent scene. Progress is the static step, kept in the "guide_step" preference; loadResources
 * must run before the first instance exists, since the labels use its font.
 */
package com.xy.kom.guide;

import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.scene.ShopScene;
import com.xy.kom.scene.GameScene;
import com.xy.kom.scene.EvolveScene;
import com.xy.kom.scene.GameStatusScene;
import com.xy.kom.scene.GameTextures;
import com.xy.kom.scene.SelfDetachingLayer;
import com.xy.kom.scene.UnitSelectScene;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class GuideOverlay extends SelfDetachingLayer {
    /**
     * Sentinel outside 0..15 that tryShow shows whatever the stored step is, without advancing it;
     * buildForStep sends it to buildInputNameHint.
     */
    public static final int STEP_INPUT_NAME = -100;
    public static GuideOverlay instance;
    /**
     * The last step shown: -1 means none yet, and 16 or more means finished. Changes here persist
     * only through saveStep.
     */
    public static int step = -1;
    /**
     * Created only by loadResources and only while the guide is unfinished; clear unloads the
     * atlas and nulls it.
     */
    private static BitmapTextureAtlas atlas;
    private static Font font;
    public Sprite arrowSprite;
    private Sprite extraIcon;
    public Sprite hintSprite;
    private Sprite leftIcon;
    public Sprite pointerSprite;
    private Sprite rightIcon;
    private ChangeableText subTextLabel;
    private ChangeableText textLabel;
    private NinePatchSprite textBackground;
    /**
     * Repeats forever (count -1): 15 px left over 0.5 s, then back. Each cycle nets zero, so the
     * arrow keeps returning to where a builder put it. Builders clear the arrow's modifiers before
     * registering this shared instance, so loops don't stack.
     */
    private LoopEntityModifier shakeModifier = new LoopEntityModifier(new SequenceEntityModifier(new MoveByModifier(0.5f, -15.0f, 0.0f), new MoveByModifier(0.5f, 15.0f, 0.0f)), -1);
    /**
     * Vertical counterpart of shakeModifier, bobbing the pointer 15 px up and back each second.
     */
    private LoopEntityModifier pulseModifier = new LoopEntityModifier(new SequenceEntityModifier(new MoveByModifier(0.5f, 0.0f, -15.0f), new MoveByModifier(0.5f, 0.0f, 15.0f)), -1);
    /**
     * Builders register this box as a touch area on various scenes. The override reports a hit
     * only while the singleton exists, is visible and has a parent, so those registrations stop
     * taking touches once the guide is hidden, detached or cleared.
     */
    private FramePanel highlightBox = new FramePanel(0.0f, 0.0f, 800.0f, 240.0f, 0.0f, 0.0f, 5.0f, 30.0f) {
        @Override
        public boolean contains(float posX, float posY) {
            if (!super.contains(posX, posY) || GuideOverlay.instance == null || !GuideOverlay.instance.isVisible() || !GuideOverlay.instance.hasParent()) {
                return false;
            }
            return true;
        }
    };
    /**
     * Bottom-half twin of highlightBox. Only buildTwoBoxGuide shows it and registers it.
     */
    private FramePanel lowerHighlightBox = new FramePanel(0.0f, 240.0f, 800.0f, 240.0f, 0.0f, 0.0f, 5.0f, 30.0f) {
        @Override
        public boolean contains(float posX, float posY) {
            if (!super.contains(posX, posY) || GuideOverlay.instance == null || !GuideOverlay.instance.isVisible() || !GuideOverlay.instance.hasParent()) {
                return false;
            }
            return true;
        }
    };

    /**
     * Private, so tryShow is the only way in. The stop icon and fireball icon share a bottom edge
     * at y 385, and the fireball and drag icons keep their right edges at x 780.
     */
    private GuideOverlay() {
        this.pointerSprite = new Sprite(0.0f, 0.0f, GameTextures.arrowVertical);
        this.arrowSprite = new Sprite(0.0f, 0.0f, GameTextures.arrowHorizontal);
        this.hintSprite = new Sprite(0.0f, 0.0f, GameTextures.helpHand);
        this.leftIcon = new Sprite(80.0f, 385 - GameTextures.helpStop.getHeight(), GameTextures.helpStop);
        this.rightIcon = new Sprite(780 - GameTextures.helpFireball.getWidth(), 385 - GameTextures.helpFireball.getHeight(), GameTextures.helpFireball);
        this.extraIcon = new Sprite(780 - GameTextures.helpDrag.getWidth(), 360 - GameTextures.helpDrag.getHeight(), GameTextures.helpDrag);
        this.textLabel = new ChangeableText(0.0f, 0.0f, font, "", 100);
        this.subTextLabel = new ChangeableText(0.0f, 0.0f, font, "", 100);
        this.textBackground = new NinePatchSprite(GameTextures.loadGuideTextures(), "help_text_bg.png", 17);
        attachSprites();
    }

    /**
     * The scene argument is not consulted; the answer depends only on whether the guide is
     * finished.
     */
    public static boolean canShow(GameScene scene) {
        return !isFinished();
    }

    /**
     * After this, the next tryShow builds a fresh instance unless the guide is finished.
     */
    public static void clear() {
        if (instance != null) {
            instance.detachSelf();
        }
        instance = null;
        if (atlas != null) {
            GameContext.unloadTextures(atlas);
        }
        atlas = null;
    }

    public static boolean showStep(int stepNumber) {
        return tryShow(stepNumber, false);
    }

    /**
     * Only the in-memory value changes; call saveStep to persist it.
     */
    public static void setStep(int value) {
        step = value;
    }

    /**
     * The overlay stays attached, but because it is invisible, the touch boxes' contains overrides
     * stop reporting hits.
     */
    public static void hide() {
        if (instance != null) {
            instance.setVisible(false);
        }
    }

    /**
     * With step 2, tryShow(3, false) sets step to 3 and shows it, while tryShow(5, false) returns
     * false and changes nothing. A forced call shows its step but leaves step alone. A finished
     * guide blocks only the creation of an instance, not reuse of an existing one.
     */
    public static boolean tryShow(int stepNumber, boolean forced) {
        if (instance == null) {
            if (isFinished()) {
                return false;
            }
            synchronized (GuideOverlay.class) {
                instance = new GuideOverlay();
            }
        }
        if (step + 1 == stepNumber) {
            step = stepNumber;
        } else if (stepNumber == STEP_INPUT_NAME || forced) {
        } else {
            return false;
        }
        // Detaching first lets the same instance move between scenes, since builders may return a
        // different parent each time.
        instance.detachSelf();
        Scene parent = instance.buildForStep(stepNumber);
        // Null comes only from buildForStep's default case. The overlay is then left detached with
        // every child hidden.
        if (parent != null) {
            parent.attachChild(instance);
            return true;
        }
        return false;
    }

    /**
     * Step 3: only the two bottom icons appear, on the camera HUD, and no touch area is
     * registered.
     */
    private Scene showArenaIcons() {
        HUD parent = GameContext.getActivity().getCamera().getHUD();
        this.leftIcon.setVisible(true);
        this.rightIcon.setVisible(true);
        return parent;
    }

    /**
     * Step 2. Builders position arrows and pointers as if offset were the highlighted window's
     * top-left and border its width and height. Here that window starts at (700, 395), and the
     * pointer sits 10 px in from its left and overlaps its top by 10 px.
     */
    private Scene buildHighlightPanel() {
        Scene parent = GameActivity.unitSelectScene;
        parent.registerTouchArea(this.highlightBox);
        this.highlightBox.setVisible(true);
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setBorder(95.0f, 80.0f);
        this.highlightBox.setOffset(700.0f, 395.0f);
        this.pointerSprite.setVisible(true);
        this.pointerSprite.clearEntityModifiers();
        this.pointerSprite.setPosition(this.highlightBox.getOffsetX() + 10.0f, (this.highlightBox.getOffsetY() - this.pointerSprite.getHeight()) + 10.0f);
        this.pointerSprite.registerEntityModifier(this.pulseModifier);
        return parent;
    }

    /**
     * Re-attaching first drops any extra child a builder added, such as the light icon from
     * buildEnergyHint. The frame is re-enabled because several builders switch it off.
     */
    private void resetVisibility() {
        attachSprites();
        setVisible(true);
        this.highlightBox.setVisible(false);
        this.lowerHighlightBox.setVisible(false);
        this.pointerSprite.setVisible(false);
        this.arrowSprite.setVisible(false);
        this.hintSprite.setVisible(false);
        this.textBackground.setVisible(false);
        this.leftIcon.setVisible(false);
        this.rightIcon.setVisible(false);
        this.extraIcon.setVisible(false);
        this.textLabel.setVisible(false);
        this.subTextLabel.setVisible(false);
        this.highlightBox.setFrameVisible(true);
    }

    /**
     * Step 1: the top box frames a window at (53, 80), and the bottom box frames one placed
     * relative to the box's own position. With the box at (0, 240), its offset is (238 - 0 - 4,
     * 399 - 240 - 2) = (234, 157), which lands at screen point (234, 397).
     */
    private Scene buildTwoBoxGuide() {
        Scene parent = GameActivity.unitSelectScene;
        parent.registerTouchArea(this.highlightBox);
        parent.registerTouchArea(this.lowerHighlightBox);
        this.highlightBox.setSize(800.0f, 240.0f);
        this.lowerHighlightBox.setSize(800.0f, 240.0f);
        this.highlightBox.setPosition(0.0f, 0.0f);
        this.lowerHighlightBox.setPosition(0.0f, 240.0f);
        this.highlightBox.setBorder(305.0f, 150.0f);
        this.highlightBox.setOffset(53.0f, 80.0f);
        this.lowerHighlightBox.setBorder(228.0f, 78.0f);
        this.lowerHighlightBox.setOffset((238.0f - this.lowerHighlightBox.getX()) - 4.0f, (399.0f - this.lowerHighlightBox.getY()) - 2.0f);
        this.pointerSprite.clearEntityModifiers();
        this.pointerSprite.setPosition(this.highlightBox.getOffsetX() + 20.0f, (this.highlightBox.getOffsetY() - this.pointerSprite.getHeight()) + 20.0f);
        this.pointerSprite.registerEntityModifier(this.pulseModifier);
        this.textLabel.setText(GameContext.getString(R.string.guide_select_tap));
        this.textLabel.setPosition(60.0f, 260.0f);
        this.highlightBox.setVisible(true);
        this.lowerHighlightBox.setVisible(true);
        this.pointerSprite.setVisible(true);
        this.textLabel.setVisible(true);
        return parent;
    }

    public static int getStep() {
        return step;
    }

    /**
     * Among the builders here, only buildEnergyHint and buildFinalHint persist progress by
     * themselves.
     */
    public static void saveStep() {
        GamePrefs.setInt(GameContext.getActivity(), "guide_step", step);
    }

    /**
     * No instance counts as hidden.
     */
    public static boolean isHidden() {
        if (instance != null) {
            return !instance.isVisible();
        }
        return true;
    }

    /**
     * Checks whether the next step (step + 1) belongs on the current scene. For example, step 5
     * gives 6, which is true on the unit-select scene and false on the game scene. Step 9 is
     * listed for both unit select and shop, matching buildDualPanel's choice of parent. On the
     * HUD, 0 matches a fresh guide (step -1).
     */
    public static boolean isStepForScene() {
        GameScene scene = GameActivity.currentScene;
        if (scene == null || isFinished()) {
            return false;
        }
        if (scene == GameActivity.unitSelectScene) {
            return step + 1 == 1 || step + 1 == 2 || step + 1 == 6 || step + 1 == 9;
        } else if (scene == GameActivity.gameScene) {
            return step + 1 == 3 || step + 1 == 4 || step + 1 == 5;
        } else if (scene == GameContext.getActivity().shopScene) {
            return step + 1 == 7 || step + 1 == 8 || step + 1 == 9;
        } else if (scene == GameContext.getActivity().evolveScene) {
            return step + 1 == 10 || step + 1 == 11;
        } else if (scene != GameActivity.hudScene) {
            return false;
        } else {
            return step + 1 == 14 || step + 1 == 0 || step + 1 == STEP_INPUT_NAME || step + 1 == 15;
        }
    }

    /**
     * Reads the flag that buildInputNameHint sets to 1.
     */
    public static boolean isInputGuided() {
        return GamePrefs.getInt(GameContext.getActivity(), "guide_input", 0) == 1;
    }

    /**
     * detachChildren first makes this safe to repeat without attaching twice. Attach order is draw
     * order, so both boxes sit under the sprites and the labels sit over the text background.
     */
    private void attachSprites() {
        detachChildren();
        attachChild(this.highlightBox);
        attachChild(this.lowerHighlightBox);
        attachChild(this.pointerSprite);
        attachChild(this.arrowSprite);
        attachChild(this.hintSprite);
        attachChild(this.leftIcon);
        attachChild(this.rightIcon);
        attachChild(this.extraIcon);
        attachChild(this.textBackground);
        attachChild(this.textLabel);
        attachChild(this.subTextLabel);
    }

    /**
     * Clears first, so a reload never keeps an old instance or atlas. The step is loaded before
     * checking isFinished, and a finished guide allocates no atlas or font. The font size is 26
     * when font mode is 0, otherwise 22.
     */
    public static void loadResources() {
        clear();
        loadStep();
        if (!isFinished()) {
            atlas = new BitmapTextureAtlas(512, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
            GameContext.loadTextures(atlas);
            font = new Font(atlas, GameContext.createTypeface(2, true), GameContext.getFontMode() == 0 ? 26.0f : 22.0f, true, -256);
            GameContext.loadFonts(font);
        }
    }

    /**
     * True while the guide's atlas and font are loaded.
     */
    public static boolean isLoaded() {
        return atlas != null;
    }

    /**
     * Defaults to -1 when nothing is stored, so step 0 is the first one tryShow accepts.
     */
    public static void loadStep() {
        step = GamePrefs.getInt(GameContext.getActivity(), "guide_step", -1);
    }

    /**
     * 16 is one past 15, the highest step buildForStep has a builder for.
     */
    public static boolean isFinished() {
        return step >= 16;
    }

    /**
     * Step 15, on the HUD scene. No touch area is registered. The light icon is attached directly
     * and is removed by the next resetVisibility.
     */
    private Scene buildEnergyHint() {
        GameStatusScene hud = GameActivity.hudScene;
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(418.0f, 162.0f);
        this.highlightBox.setBorder(320.0f, 270.0f);
        this.textBackground.setVisible(true);
        this.textBackground.setPosition(47.0f, 306.0f);
        this.textLabel.setText(GameContext.getString(R.string.guide_need_energy));
        this.textLabel.setVisible(true);
        this.textBackground.setSize(350.0f, 140.0f);
        this.highlightBox.setFrameVisible(false);
        this.highlightBox.frame.setVisible(true);
        // Centres the label in the background. With a 140 px background and a 40 px label: insetY = 50.
        int insetY = (int) ((this.textBackground.getHeight() - this.textLabel.getHeight()) / 2.0f);
        // The int cast truncates, so an odd difference loses half a pixel. A 350 px background
        // with a 201 px label gives insetX 74.
        int insetX = (int) ((this.textBackground.getWidth() - this.textLabel.getWidth()) / 2.0f);
        this.textLabel.setPosition(this.textBackground.getX() + insetX, this.textBackground.getY() + insetY);
        // Places the light icon 95 px in from the background's right edge and 15 px down: (47 +
        // 350 - 95, 306 + 15) = (302, 321).
        attachChild(new Sprite((this.textBackground.getX() + this.textBackground.getWidth()) - 95.0f, this.textBackground.getY() + 15.0f, GameActivity.hudScene.lightIcon));
        saveStep();
        return hud;
    }

    /**
     * Step 0: the highlighted window is at the left (60, 160), and the text box is on the right at
     * x 404 so it doesn't cover it.
     */
    private Scene buildLocalHint() {
        Scene hud = GameActivity.hudScene;
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(60.0f, 160.0f);
        this.highlightBox.setBorder(320.0f, 270.0f);
        this.textBackground.setVisible(true);
        this.textBackground.setPosition(404.0f, 306.0f);
        this.textLabel.setText(GameContext.getString(R.string.guide_to_local));
        this.textLabel.setVisible(true);
        this.textBackground.setSize(350.0f, 140.0f);
        int insetY = (int) ((this.textBackground.getHeight() - this.textLabel.getHeight()) / 2.0f);
        int insetX = (int) ((this.textBackground.getWidth() - this.textLabel.getWidth()) / 2.0f);
        this.textLabel.setPosition(this.textBackground.getX() + insetX, this.textBackground.getY() + insetY);
        hud.registerTouchArea(this.highlightBox);
        return hud;
    }

    /**
     * Step 14: same window as the energy hint, with a taller 170 px text box starting higher at y
     * 275.
     */
    private Scene buildArenaHint() {
        Scene hud = GameActivity.hudScene;
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(418.0f, 162.0f);
        this.highlightBox.setBorder(320.0f, 270.0f);
        this.textBackground.setVisible(true);
        this.textBackground.setPosition(47.0f, 275.0f);
        this.textLabel.setText(GameContext.getString(R.string.guide_to_arena));
        this.textLabel.setVisible(true);
        this.textBackground.setSize(350.0f, 170.0f);
        int insetY = (int) ((this.textBackground.getHeight() - this.textLabel.getHeight()) / 2.0f);
        int insetX = (int) ((this.textBackground.getWidth() - this.textLabel.getWidth()) / 2.0f);
        this.textLabel.setPosition(this.textBackground.getX() + insetX, this.textBackground.getY() + insetY);
        hud.registerTouchArea(this.highlightBox);
        return hud;
    }

    /**
     * Shown for STEP_INPUT_NAME. The stored "guide_input" = 1 is what isInputGuided reports.
     */
    private Scene buildInputNameHint() {
        Scene hud = GameActivity.hudScene;
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(54.0f, 80.0f);
        this.highlightBox.setBorder(280.0f, 72.0f);
        this.textBackground.setVisible(true);
        this.textBackground.setPosition(85.0f, 355.0f);
        this.textLabel.setText(GameContext.getString(R.string.guide_input_name));
        this.textLabel.setVisible(true);
        this.textBackground.setSize(630.0f, 120.0f);
        int insetY = (int) ((this.textBackground.getHeight() - this.textLabel.getHeight()) / 2.0f);
        int insetX = (int) ((this.textBackground.getWidth() - this.textLabel.getWidth()) / 2.0f);
        this.textLabel.setPosition(this.textBackground.getX() + insetX, this.textBackground.getY() + insetY);
        GamePrefs.setInt(GameContext.getActivity(), "guide_input", 1);
        hud.registerTouchArea(this.highlightBox);
        return hud;
    }

    /**
     * Step 13 shows no frame. The second line starts 0.4 px right of the first and 2.9 px below
     * its bottom edge. Progress is saved here.
     */
    private Scene buildFinalHint() {
        UnitSelectScene scene = GameActivity.unitSelectScene;
        this.textLabel.setText(GameContext.getString(R.string.guide_final_welltrained));
        this.textLabel.setPosition(36.4f, 296.5f);
        this.subTextLabel.setText(GameContext.getString(R.string.guide_final_fight));
        this.subTextLabel.setPosition(this.textLabel.getX() + 0.4f, this.textLabel.getY() + this.textLabel.getHeight() + 2.9f);
        this.textLabel.setVisible(true);
        this.subTextLabel.setVisible(true);
        this.pointerSprite.setVisible(true);
        this.pointerSprite.setPosition(73.0f, 90.0f - this.arrowSprite.getHeight());
        this.pointerSprite.clearEntityModifiers();
        this.pointerSprite.registerEntityModifier(this.pulseModifier);
        saveStep();
        return scene;
    }

    /**
     * Step 12: the unflipped arrow ends 2 px left of the window's x of 710 and points at it.
     */
    private Scene buildRightArrowPanel() {
        Scene scene = GameContext.getActivity().evolveScene;
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(710.0f, 16.0f);
        this.highlightBox.setBorder(84.0f, 44.0f);
        this.highlightBox.setFrameVisible(false);
        scene.registerTouchArea(this.highlightBox);
        this.arrowSprite.setPosition((710.0f - this.arrowSprite.getWidth()) - 2.0f, 6.0f);
        this.arrowSprite.setVisible(true);
        this.arrowSprite.clearEntityModifiers();
        this.arrowSprite.setFlippedHorizontal(false);
        this.arrowSprite.registerEntityModifier(this.shakeModifier);
        return scene;
    }

    /**
     * Step 11: pointer and frameless window only; no touch area is registered here.
     */
    private Scene buildBottomRightPanel() {
        EvolveScene scene = GameContext.getActivity().evolveScene;
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(623.0f, 401.0f);
        this.highlightBox.setBorder(156.0f, 57.0f);
        this.highlightBox.setFrameVisible(false);
        this.pointerSprite.setVisible(true);
        this.pointerSprite.setPosition(665.0f, (380.0f - this.arrowSprite.getHeight()) + 5.0f);
        this.pointerSprite.clearEntityModifiers();
        this.pointerSprite.registerEntityModifier(this.pulseModifier);
        return scene;
    }

    private Scene buildWidePanel() {
        Scene parent = GameContext.getActivity().evolveScene;
        parent.registerTouchArea(this.highlightBox);
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(92.0f, 93.0f);
        this.highlightBox.setBorder(670.0f, 242.0f);
        this.pointerSprite.setVisible(true);
        this.pointerSprite.setPosition(this.highlightBox.getOffsetX() + 170.0f, (this.highlightBox.getOffsetY() - this.arrowSprite.getHeight()) + 5.0f);
        this.pointerSprite.clearEntityModifiers();
        this.pointerSprite.registerEntityModifier(this.pulseModifier);
        return parent;
    }

    /**
     * Step 9 appears on two scenes. Off the shop, it targets the unit-select scene's window at
     * (502, 233). In the shop, the arrow goes 5 px right of the window, x = 104 + 80 + 5 = 189,
     * and is vertically centred on its 81 px height.
     */
    private Scene buildDualPanel() {
        Scene parent = GameContext.getActivity().shopScene;
        if (GameActivity.currentScene != parent) {
            parent = GameActivity.unitSelectScene;
            this.highlightBox.setOffset(502.0f, 233.0f);
            this.highlightBox.setBorder(108.0f, 125.0f);
        } else {
            this.highlightBox.setOffset(104.0f, 5.0f);
            this.highlightBox.setBorder(80.0f, 81.0f);
        }
        parent.registerTouchArea(this.highlightBox);
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.arrowSprite.setPosition(this.highlightBox.getOffsetX() + this.highlightBox.getBorderWidth() + 5.0f, this.highlightBox.getOffsetY() + ((this.highlightBox.getBorderHeight() - this.arrowSprite.getHeight()) / 2.0f));
        this.arrowSprite.setVisible(true);
        this.arrowSprite.clearEntityModifiers();
        this.arrowSprite.setFlippedHorizontal(true);
        this.arrowSprite.registerEntityModifier(this.shakeModifier);
        return parent;
    }

    /**
     * Step 8: just the flipped arrow at a fixed point, with no frame or touch area.
     */
    private Scene buildArrowOnly() {
        ShopScene parent = GameContext.getActivity().shopScene;
        this.arrowSprite.setVisible(true);
        this.arrowSprite.setFlippedHorizontal(true);
        this.arrowSprite.setPosition(575.0f, 296.0f);
        this.arrowSprite.clearEntityModifiers();
        this.arrowSprite.registerEntityModifier(this.shakeModifier);
        return parent;
    }

    private Scene buildCenterPanel() {
        Scene parent = GameContext.getActivity().shopScene;
        parent.registerTouchArea(this.highlightBox);
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(97.0f, 97.0f);
        this.highlightBox.setBorder(172.0f, 294.0f);
        this.pointerSprite.setVisible(true);
        this.pointerSprite.setPosition(this.highlightBox.getOffsetX() + 400.0f, (this.highlightBox.getOffsetY() - this.pointerSprite.getHeight()) + 25.0f);
        this.pointerSprite.clearEntityModifiers();
        this.pointerSprite.registerEntityModifier(this.pulseModifier);
        return parent;
    }

    /**
     * Step 6: the arrow's right edge meets the window's left edge at x 580, vertically centred on
     * its 125 px height.
     */
    private Scene buildLeftArrowPanel() {
        Scene parent = GameActivity.unitSelectScene;
        parent.registerTouchArea(this.highlightBox);
        this.arrowSprite.setFlippedHorizontal(false);
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(580.0f, 100.0f);
        this.highlightBox.setBorder(108.0f, 125.0f);
        this.arrowSprite.setPosition(this.highlightBox.getOffsetX() - this.arrowSprite.getWidth(), this.highlightBox.getOffsetY() + ((this.highlightBox.getBorderHeight() - this.arrowSprite.getHeight()) / 2.0f));
        this.arrowSprite.setVisible(true);
        this.arrowSprite.clearEntityModifiers();
        this.arrowSprite.registerEntityModifier(this.shakeModifier);
        return parent;
    }

    /**
     * Step 5 on the camera HUD. The flipped arrow sits to the right of the window, which spans x
     * 490 to 646.
     */
    private Scene buildBottomPanel() {
        Scene parent = GameContext.getActivity().getCamera().getHUD();
        this.highlightBox.setSize(800.0f, 480.0f);
        this.highlightBox.setVisible(true);
        this.highlightBox.setOffset(490.0f, 315.0f);
        this.highlightBox.setBorder(156.0f, 64.0f);
        this.highlightBox.setFrameVisible(false);
        parent.registerTouchArea(this.highlightBox);
        this.arrowSprite.setVisible(true);
        this.arrowSprite.setFlippedHorizontal(true);
        this.arrowSprite.setPosition(655.0f, 313.0f);
        this.arrowSprite.clearEntityModifiers();
        this.arrowSprite.registerEntityModifier(this.shakeModifier);
        return parent;
    }

    /**
     * Step 4: the drag icon plus the hand sprite, placed so its bottom edge is at y 510. The hand
     * gets no loop modifier.
     */
    private Scene buildBottomHint() {
        HUD parent = GameContext.getActivity().getCamera().getHUD();
        this.extraIcon.setVisible(true);
        this.hintSprite.clearEntityModifiers();
        this.hintSprite.setPosition(270.0f, 510.0f - this.hintSprite.getHeight());
        this.hintSprite.setVisible(true);
        return parent;
    }

    /**
     * Every call starts from the fully hidden state, so each builder turns on only its own pieces.
     * Numbers outside 0..15, other than STEP_INPUT_NAME, return null.
     */
    public Scene buildForStep(int stepNumber) {
        resetVisibility();
        if (stepNumber != STEP_INPUT_NAME) {
            switch (stepNumber) {
                case 0:
                    return buildLocalHint();
                case 1:
                    return buildTwoBoxGuide();
                case 2:
                    return buildHighlightPanel();
                case 3:
                    return showArenaIcons();
                case 4:
                    return buildBottomHint();
                case 5:
                    return buildBottomPanel();
                case 6:
                    return buildLeftArrowPanel();
                case 7:
                    return buildCenterPanel();
                case 8:
                    return buildArrowOnly();
                case 9:
                    return buildDualPanel();
                case 10:
                    return buildWidePanel();
                case 11:
                    return buildBottomRightPanel();
                case 12:
                    return buildRightArrowPanel();
                case 13:
                    return buildFinalHint();
                case 14:
                    return buildArenaHint();
                case 15:
                    return buildEnergyHint();
                default:
                    return null;
            }
        } else {
            return buildInputNameHint();
        }
    }
}
