package com.xy.kom.unit;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.xy.infinitewar.GameActivity;
import com.xy.kom.game.GameBalance;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.scene.GameTextures;
import com.xy.kom.scene.SelfDetachingLayer;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.MathUtils;

/**
 * A unit card: a frame coloured by quality, the unit itself, its category icon and its attack and
 * health numbers. The full face is used in lists, the compact face (setCompact(true)) in the slots.
 * Cards compare equal when their units have the same parts and stats, so a copy equals its source.
 * Touch tests take scene coordinates.
 */
public class TroopCard extends SelfDetachingLayer implements Comparable {

    private static int nextId = 1;
    private static int sortMode;

    /** Tells apart cards of one session. It is not saved, so loading hands out new ids. */
    public int id = TroopCard.nextId++;
    protected UnitSprite data;
    protected AnimatedSprite topOverlay;
    protected Rectangle bottomOverlay;
    private boolean compact;
    private byte barMode;
    private TroopCard linkedCard;
    private Face fullFace;
    private Face compactFace;
    private SelfDetachingLayer portrait;
    private Sprite barBackground;
    private Sprite healthBar;
    private float progress = 100f;
    private float progressFrom;
    private float progressTo;
    private float progressTime;
    private float progressDuration;
    private Runnable progressDone;
    private boolean animating;

    /** One face: the frame, the category icon and the two numbers, in one layer. */
    private class Face extends SelfDetachingLayer {
        final ComposedAnimatedSprite frame;

        Face(boolean compact) {
            this.frame = new ComposedAnimatedSprite(0f, 0f, (compact ? GameTextures.smallCardFrames : GameTextures.cardFrames).deepCopy());
            this.frame.setCurrentTileIndex(TroopCard.this.data.getQuality());
            this.attachChild(this.frame);
            ComposedAnimatedSprite icon = new ComposedAnimatedSprite(4f, 4f, GameTextures.unitIcons.deepCopy());
            icon.setCurrentTileIndex(TroopCard.this.data.getCategory());
            if(compact) {
                icon.setScale(0.6f);
            }

            this.attachChild(icon);
            TiledTextureRegion digits = compact ? GameTextures.smallCardNumbers : GameTextures.cardNumbers;
            float y = this.frame.getHeight() - digits.getHeight() - 6f;
            // Attack on the left half, health on the right half.
            NumberDisplay attack = new NumberDisplay(8f, y, digits, 4, false);
            attack.setNumber(Math.round(TroopCard.this.data.getAttack()));
            this.attachChild(attack);
            NumberDisplay health = new NumberDisplay(this.frame.getWidth() / 2f + 4f, y, digits, 5, false);
            health.setNumber(Math.round(TroopCard.this.data.getMaxHealth()));
            this.attachChild(health);
        }
    }

    public TroopCard() {
        super();
    }

    public TroopCard(UnitSprite data) {
        super();
        this.data = data;
    }

    public UnitSprite getData() {
        return this.data;
    }

    /**
     * Draw order: top overlay (the price or sell plate behind the card), the face with the unit,
     * the health panel, then the bottom overlay (the dimmer). Children the caller attached stay.
     */
    public void rebuildLayout() {
        if(this.topOverlay != null) {
            this.attachChild(this.topOverlay);
        }

        Face face = this.getFace();
        Face other = face == this.fullFace ? this.compactFace : this.fullFace;
        if(other != null) {
            other.detachSelf();
        }

        this.attachChild(face);
        // The unit's parts hang on scene-wide layers while the game scene is current, so the
        // portrait is only built elsewhere; once built it stays with the card. The unit stands in
        // the middle of the full face and is scaled down with the compact one.
        if(this.portrait == null && GameActivity.currentScene != GameActivity.gameScene) {
            if(this.fullFace == null) {
                this.fullFace = new Face(false);
            }

            this.portrait = new SelfDetachingLayer(0f, 0f);
            this.portrait.setScaleCenter(0f, 0f);
            this.data.attachSprites(this.portrait);
            this.data.updatePosition(this.fullFace.frame.getWidth() / 2f, this.fullFace.frame.getHeight() / 2f);
        }

        if(this.portrait != null) {
            this.portrait.setScale(this.compact ? face.frame.getWidth() / this.fullFace.frame.getWidth() : 1f);
            face.attachChild(this.portrait, 1);
        }

        if(this.barMode != 0 && this.healthBar != null) {
            this.attachChild(this.barBackground);
            this.attachChild(this.healthBar);
        }

        if(this.bottomOverlay != null) {
            this.attachChild(this.bottomOverlay);
        }
    }

    private Face getFace() {
        if(this.compact) {
            if(this.compactFace == null) {
                this.compactFace = new Face(true);
            }

            return this.compactFace;
        }

        if(this.fullFace == null) {
            this.fullFace = new Face(false);
        }

        return this.fullFace;
    }

    /** True for the compact face of the slots, false for the full face of the lists. */
    public void setCompact(boolean compact) {
        this.compact = compact;
        this.rebuildLayout();
    }

    /** Mode 0 shows no bar; any other mode shows the health panel. */
    public void setBarMode(byte mode) {
        this.barMode = mode;
        if(mode != 0) {
            this.buildPanel();
        }

        this.rebuildLayout();
    }

    /** The health panel under the face, as the arena shows it; the bar follows setProgress. */
    public void buildPanel() {
        if(this.healthBar == null) {
            float y = this.getHeight() + 2f;
            this.barBackground = new Sprite(0f, y, GameTextures.bloodBackground);
            this.healthBar = new Sprite(1f, y + 1f, GameTextures.unitHealthIcon);
            this.healthBar.setScaleCenter(0f, 0f);
        }

        if(this.barMode == 0) {
            this.barMode = 1;
        }

        this.attachChild(this.barBackground);
        this.attachChild(this.healthBar);
        this.setProgress(this.progress);
    }

    /** Percent of the bar that is full, 0 to 100. Stops a running animateProgress. */
    public void setProgress(float percent) {
        this.animating = false;
        this.progressDone = null;
        this.showProgress(percent);
    }

    private void showProgress(float percent) {
        this.progress = Math.max(0f, Math.min(100f, percent));
        if(this.healthBar != null) {
            this.healthBar.setScaleX(this.progress / 100f);
        }
    }

    /** Moves the bar to percent over the given milliseconds, then runs onDone (may be null). */
    public void animateProgress(float percent, Runnable onDone, long millis) {
        this.progressFrom = this.progress;
        this.progressTo = percent;
        this.progressTime = 0f;
        this.progressDuration = millis / 1000f;
        this.progressDone = onDone;
        this.animating = true;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if(this.animating) {
            this.progressTime += pSecondsElapsed;
            if(this.progressTime < this.progressDuration) {
                this.showProgress(this.progressFrom + (this.progressTo - this.progressFrom) * this.progressTime / this.progressDuration);
            }
            else {
                Runnable done = this.progressDone;
                this.setProgress(this.progressTo);
                if(done != null) {
                    done.run();
                }
            }
        }
    }

    /** The card's frame, which takes the hit tint. Null before the first layout. */
    public ComposedAnimatedSprite getFrontFace() {
        Face face = this.compact ? this.compactFace : this.fullFace;
        return face == null ? null : face.frame;
    }

    /**
     * Makes the card ready to show again after a fight: modifiers gone, upright, unit at full
     * health, no health panel. Position and scale stay.
     */
    public void reset() {
        this.clearEntityModifiers();
        this.setRotation(0f);
        this.data.setHealth(this.data.getMaxHealth());
        this.barMode = 0;
        this.setProgress(100f);
        if(this.healthBar != null) {
            this.barBackground.detachSelf();
            this.healthBar.detachSelf();
        }
    }

    public AnimatedSprite getTopOverlay() {
        return this.topOverlay;
    }

    public void setTopOverlay(AnimatedSprite overlay) {
        this.topOverlay = overlay;
    }

    public Rectangle getBottomOverlay() {
        return this.bottomOverlay;
    }

    public void setBottomOverlay(Rectangle overlay) {
        this.bottomOverlay = overlay;
    }

    public void setLinkedCard(TroopCard card) {
        this.linkedCard = card;
    }

    /** A separate card with a unit of the same parts, stats and quality, and the same id. */
    public TroopCard copy() {
        UnitSprite unit = new UnitSprite(this.data.torso.unitType, this.data.arms.unitType, this.data.legs.unitType, this.data.facingRight);
        unit.setStats(this.data.getMaxHealth(), this.data.getAttack(), this.data.getSpeed());
        unit.setQuality(this.data.getQuality());
        TroopCard card = new TroopCard(unit);
        card.id = this.id;
        return card;
    }

    /** A copy that also takes this card's scale. */
    public TroopCard copyScaled() {
        TroopCard card = this.copy();
        card.setScale(this.getScaleX());
        return card;
    }

    /** Dragon cards (category 2) are paid with crystals, the others with coins. */
    public boolean isPaidWithCrystals() {
        return this.data.getCategory() == 2;
    }

    /** Buy price: crystals for dragons (twice the stage HP, at least 30: a value chosen here), else coins. */
    public int getValue() {
        if(this.isPaidWithCrystals()) {
            return Math.max(TroopCard.getStageHp() * 2, 30);
        }

        return this.data.getReward() * 2;
    }

    /** Coins paid for selling, a quarter of a coin card's price. */
    public int getSellPrice() {
        return this.data.getReward() / 2;
    }

    public float getWidth() {
        return this.getFace().frame.getWidth();
    }

    public float getHeight() {
        return this.getFace().frame.getHeight();
    }

    public float getWidthScaled() {
        return this.getWidth() * this.getScaleX();
    }

    public float getHeightScaled() {
        return this.getHeight() * this.getScaleY();
    }

    /** Hit test in scene coordinates against the face, through the parents' transforms. */
    @Override
    public boolean contains(float pX, float pY) {
        float[] local = this.convertSceneToLocalCoordinates(pX, pY);
        return local[0] >= 0f && local[1] >= 0f && local[0] < this.getWidth() && local[1] < this.getHeight();
    }

    @Override
    public void onAttached() {
        this.rebuildLayout();
        super.onAttached();
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof TroopCard) || this.data == null || ((TroopCard)other).data == null) {
            return false;
        }

        return this.data.isSameUnit(((TroopCard)other).data);
    }

    @Override
    public int hashCode() {
        if(this.data == null) {
            return System.identityHashCode(this);
        }

        int result = 31 * this.data.unitType + this.data.getArmType();
        result = 31 * result + this.data.getLegType();
        result = 31 * result + Float.floatToIntBits(this.data.getMaxHealth());
        return 31 * result + Float.floatToIntBits(this.data.getAttack());
    }

    @Override
    public int compareTo(Object other) {
        return this.compareWith((TroopCard)other);
    }

    /**
     * Cards without a unit (packs, placeholders) go last. Sort mode 3 (the shop's sell list)
     * puts the weakest first; other modes put the strongest first.
     */
    public int compareWith(TroopCard other) {
        if(other.data == null) {
            return -1;
        }

        int order = other.data.getPower() - this.data.getPower();
        return TroopCard.sortMode == 3 ? -order : order;
    }

    public static void setSortMode(int mode) {
        TroopCard.sortMode = mode;
    }

    /** The saved form read back by fromString: torso,arms,legs,quality,health,attack,speed. */
    @Override
    public String toString() {
        return this.data.torso.unitType + "," + this.data.arms.unitType + "," + this.data.legs.unitType + "," + this.data.getQuality() + "," + this.data.getMaxHealth() + "," + this.data.getAttack() + "," + this.data.getSpeed();
    }

    /** Null for text it cannot read. */
    public static TroopCard fromString(String text) {
        if(text == null) {
            return null;
        }

        if(text.equals("__TroopsCard__")) {
            return new TroopsCard();
        }

        int[] types = new int[4];
        float[] stats = new float[3];
        try {
            String[] parts = text.split(",");
            for(int i = 0; i < 4; ++i) {
                types[i] = Integer.parseInt(parts[i]);
            }

            for(int i = 0; i < 3; ++i) {
                stats[i] = Float.parseFloat(parts[i + 4]);
            }
        }
        catch(RuntimeException e) {
            return null;
        }

        UnitSprite unit = new UnitSprite(types[0], types[1], types[2], true);
        unit.setStats(stats[0], stats[1], stats[2]);
        unit.setQuality(types[3]);
        return new TroopCard(unit);
    }

    /** A plain card of one unit type for all three parts. */
    public static TroopCard createBasic(int unitType) {
        return new TroopCard(new UnitSprite(unitType, unitType, unitType, true));
    }

    /** A plain card of a random biped or quadruped type (0 to 15). */
    public static TroopCard createRandomSimple() {
        return TroopCard.createBasic(MathUtils.random(0, 15));
    }

    /** A biped or quadruped whose three parts are picked at random within its category. */
    public static TroopCard createRandom() {
        int first = BattleConfig.nameOffsets[MathUtils.random(0, 1)];
        return new TroopCard(new UnitSprite(MathUtils.random(first, first + 7), MathUtils.random(first, first + 7), MathUtils.random(first, first + 7), true));
    }

    /**
     * Kind 0 and 1: a biped or quadruped fusion from BattleConfig.unitTriples (whose rows
     * alternate the two categories); kind 2: a dragon of random parts. Like the spawner's fusions
     * and bosses, the stats get the level bonus and the quality follows from them.
     */
    public static TroopCard createElite(int kind) {
        UnitSprite unit;
        if(kind == 2) {
            unit = new UnitSprite(MathUtils.random(16, 19), MathUtils.random(16, 19), MathUtils.random(16, 19), true);
        }
        else {
            int[] triple = BattleConfig.unitTriples[MathUtils.random(0, BattleConfig.unitTriples.length / 2 - 1) * 2 + kind];
            unit = new UnitSprite(triple[0], triple[1], triple[2], true);
        }

        unit.combineParts(unit, unit, unit, true, kind != 2);
        return new TroopCard(unit);
    }

    /** A random card of the given quality (0 to 2); better qualities get the level bonus. */
    public static TroopCard randomOfQuality(int quality) {
        TroopCard card = TroopCard.createRandom();
        if(quality > 0) {
            card.data.combineParts(card.data, card.data, card.data, true, quality == 2);
        }

        card.data.setQuality(quality);
        return card;
    }

    /** The stage's level on the power scale, as UnitSprite.getPowerLevel measures a unit. */
    public static int getStageBase() {
        return GameActivity.currentStage;
    }

    /**
     * Quality from how far a unit's power level lies above the stage: 0 green, 1 blue, 2 purple.
     * The steps at 3 and 10 levels are values chosen here.
     */
    public static int getLevelTier(int levelsAboveStage) {
        if(levelsAboveStage <= 3) {
            return 0;
        }

        return levelsAboveStage <= 10 ? 1 : 2;
    }

    /** Ten times the stage's level value, a value chosen here: 10 at stage 1, 46 at stage 100. */
    public static int getStageHp() {
        return Math.round(GameBalance.computeLevelValue(GameActivity.currentStage) * 10f);
    }
}
