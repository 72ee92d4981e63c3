/*
 * Builds one battle unit out of three parts (torso, arms, legs), merges their stats, and stacks
 * their sprites on four layers: body, front, back and rear. After construction, placeAt sets the
 * lane position, attachSprites fills the layers and initAnimation builds the walk, bounce and
 * kill-effect modifiers. The state-changing methods (startWalking, attack, takeDamage, die, reset)
 * then work on the state, posX/posY and the two-way attackTarget/pairedUnit link. onInit and die
 * use bounceModifiers and walkModifiers without null checks, so initAnimation, or the copying done
 * in spawnClone, must run first.
 */
package com.xy.kom.unit;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.game.GameBalance;
import com.xy.kom.game.GameTimer;
import com.xy.kom.scene.BattleScene;
import com.xy.kom.scene.ChildDetachingBatch;
import com.xy.kom.scene.GameAssets;
import com.xy.kom.scene.SelfDetachingLayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

public class UnitSprite extends GameUnit {
	/**
	 * Set through placeAt. updatePosition and attachSprites read it to decide whether the
	 * in-battle sprite is placed and whether part animations run or are frozen.
	 */
	private boolean alive;
	/**
	 * When true, startWalking ends with showEffect. spawnClone copies it to clones.
	 */
	protected boolean showOnStart;
	/**
	 * Set by attack from level table column 5. notifyOwner reads it to choose between strikeDamage
	 * and altStrikeDamage.
	 */
	protected int strikeIndex;
	/**
	 * Four walk steps built by initWalk, one each for the body, front, back and rear layers, so
	 * all layers move together.
	 */
	protected MoveByModifier[] walkModifiers;
	protected Sprite healthBar;
	protected Sprite healthBarBorder;
	public Sprite flashSprite;
	protected SequenceEntityModifier flashModifier;
	/**
	 * Indexes 0, 1 and 2 belong to the body, back and rear layers. onInit restarts them on each
	 * hit and die unregisters them.
	 */
	protected IEntityModifier[] bounceModifiers;
	/**
	 * Kill-effect sprites made in initSprites from regions 19, 20 and 21. Their modifiers come
	 * from buildAnimation with the same IDs.
	 */
	protected ComposedAnimatedSprite leftEffect;
	protected ComposedAnimatedSprite midEffect;
	protected ComposedAnimatedSprite rightEffect;
	protected IEntityModifier leftEffectModifier;
	protected IEntityModifier midEffectModifier;
	protected IEntityModifier rightEffectModifier;
	/**
	 * The lane passed to placeAt. For category 2, notifyOwner sends damage through it instead of
	 * hitting attackTarget directly.
	 */
	protected BattleLane handler;
	/**
	 * Pool of copies, created lazily by spawnClone. Dead entries are reused, and killClones calls
	 * die on each one.
	 */
	protected ArrayList<UnitSprite> clones;

	// The three parts this unit is assembled from
	public TowerUnit torso = null;
	public HeroUnit arms = null;
	public BuildingUnit legs = null;
	// Current position of this unit. All children are translated accordingly.
	protected float posX = 0;
	protected float posY = 0;

	/**
	 * The first placeAt records the in-battle sprite's x in savedX. Later calls restore that x, so
	 * the sprite keeps its first horizontal spot.
	 */
	protected boolean hasSavedX = false;
	protected float savedX = -200;

	/**
	 * The four containers that all part sprites hang on. setScale, updatePosition and reset act on
	 * all four together.
	 */
	protected Entity bodyLayer;
	protected Entity frontLayer;
	protected Entity backLayer;
	protected Entity rearLayer;

	/**
	 * Ignores category. For example, attack 20 and hp 500 give round(100 + 100) = 200.
	 */
	private static int calcScore(int category, float attack, float hp) {
		return Math.round(attack * 5 + hp * 0.2f);
	}

	protected int level = 0;

	// Animation stuff
	protected int[] heightOffsets = { 1, 0, 0, 2, 2, 0, 1, 0, -4, -4, -5, -7,
			-7, -10, -6, -5, -10, -10, -10, -6 };

	/**
	 * Posted by die. It removes the flash, health bar and three layers, but leaves frontLayer
	 * attached.
	 */
	protected Runnable detachAllTask = new Runnable() {
		public void run() {
			flashSprite.detachSelf();
			bodyLayer.detachSelf();
			backLayer.detachSelf();
			rearLayer.detachSelf();
			healthBarBorder.detachSelf();
			healthBar.detachSelf();
		}
	};

	/**
	 * Posted by scheduleDetach. frontLayer and flashSprite are only touched in the game scene,
	 * because only there are they attached by attachSprites.
	 */
	protected Runnable detachTask = new Runnable() {
		public void run() {
			bodyLayer.detachSelf();
			backLayer.detachSelf();
			rearLayer.detachSelf();
			if (GameActivity.currentScene == GameActivity.gameScene) {
				frontLayer.detachSelf();
				flashSprite.detachSelf();
			}
		}
	};

	protected int[] lineOffsets = { 9, 4, 4, 0, 7, 4, 8, 6, -3, 1, -3, -3, 1, 0,
			4, 4, -15, -15, -15, -15 };

	/**
	 * Posted by reset. It exits if any part or effect sprite is null, which is the case when
	 * initSprites was skipped outside the game scene.
	 */
	private final Runnable resetTask = new Runnable() {
		public void run() {
			if (torso == null || arms == null || legs == null
					|| leftEffect == null || midEffect == null
					|| rightEffect == null) {
				return;
			}

			torso.reset();
			arms.reset();
			legs.reset();
			leftEffect.unregisterEntityModifier(leftEffectModifier);
			midEffect.unregisterEntityModifier(midEffectModifier);
			rightEffect.unregisterEntityModifier(rightEffectModifier);
		}
	};

	/**
	 * Leaves parts, layers and sprites null. Most methods dereference them, so a subclass using
	 * this constructor must set them up itself.
	 */
	public UnitSprite() {

	}

	/**
	 * Builds the parts, replaces arms or legs with a part made from torsoID if its category
	 * differs from the torso's, then builds the layers. Sprites and the 0.6 scale are set up only
	 * in the game scene. combineParts runs with random variation, and the unit starts as
	 * UNIT_STAND_WALKING.
	 */
	public UnitSprite(int torsoID, int armsID, int legsID, boolean face) {

		// unitType takes torsoID, so the torso decides the art and the category used later.
		torso = new TowerUnit(torsoID, face);
		arms = new HeroUnit(armsID, face);
		legs = new BuildingUnit(legsID, face, this);

		// Make sure the units belong to the same category
		if (arms.getCategory() != torso.getCategory()) {
			arms = new HeroUnit(torsoID, face);
		}

		if (legs.getCategory() != torso.getCategory()) {
			legs = new BuildingUnit(torsoID, face);
		}

		facingRight = face;

		unitType = torsoID;

		// Now load the art asset
		bodyLayer = facingRight ? new ChildDetachingBatch(
				GameAssets.unitTextures[getCategory()], 26)
				: new ChildDetachingBatch(
						GameAssets.enemyTextures[getCategory()], 26);

		frontLayer = new SelfDetachingLayer();
		backLayer = new SelfDetachingLayer();
		rearLayer = new SelfDetachingLayer();
		if (GameActivity.currentScene == GameActivity.gameScene) {
			initSprites();
			// Apply scaling effect
			setScale(0.6f);
		}

		combineParts(torso, arms, legs, false, false);

		state = UnitState.UNIT_STAND_WALKING;

	}

	@Override
	protected void onInit() {
		if (state == UnitState.UNIT_DEAD) {
			return;
		}
		updateArmSway();
		if (pairedUnit != null && pairedUnit.state != UnitState.UNIT_DEAD) {
			healthBar.setVisible(true);
			healthBarBorder.setVisible(true);
		}
		if (bodyLayer != null) {
			bodyLayer.setColor(1f, 1f, 1f);
			bounceModifiers[0].reset();
			bodyLayer.registerEntityModifier(bounceModifiers[0]);
		}
		if (backLayer != null) {
			backLayer.setColor(1f, 1f, 1f);
			bounceModifiers[1].reset();
			backLayer.registerEntityModifier(bounceModifiers[1]);
		}
		if (rearLayer != null) {
			rearLayer.setColor(1f, 1f, 1f);
			bounceModifiers[2].reset();
			rearLayer.registerEntityModifier(bounceModifiers[2]);
		}
	}

	// Generate a rough estimate of the power of this unit
	public int getPowerLevel() {

		// Category 2 is divided by thresholdHigh and the others by thresholdLow before
		// tierForValue maps the result to a tier.
		return GameBalance.tierForValue(getPower()
				/ (getCategory() == 2 ? GameBalance.thresholdHigh
						: GameBalance.thresholdLow));
	}

	public int getCost() {
		// Returns attackDelay, which combineParts copies from the torso.
		return attackDelay;
	}

	public int getLegType() {
		return legs.unitType;
	}

	public int getArmType() {
		return arms.unitType;
	}

	public int getLevel() {
		return level;
	}

	public void updateEffectPosition() {
		if (getHealth() > 0) {
			// For example, getX() 400 and laneIndex 2 put the flash at (360, 26).
			flashSprite.setPosition(getX() / 5 + 280, (laneIndex * 10) + 6);
		}
	}

	public void showEffect() {
		// The flash pulse restarts only at scale 1. That is the value the 1 to 1.5 to 1 sequence
		// ends on and the value reset sets, so a pulse already in progress is not restarted.
		flashSprite.setVisible(true);

		if (flashSprite.getScaleX() == 1) {
			flashModifier.reset();
			flashSprite.registerEntityModifier(flashModifier);
		}
		sprite.setVisible(true);
	}

	/**
	 * Calls die on every pooled clone, whether alive or not.
	 */
	public void killClones() {
		if (clones != null) {
			int size = clones.size();
			for (int i = 0; i < size; i++) {
				clones.get(i).die();
			}
		}

	}

	/**
	 * Creates the health bar, border, flash, three kill-effect sprites and the main in-battle
	 * sprite, all parked at (-200, -200) until positioned. Then it derives offsetX/offsetY, which
	 * updatePosition adds to the arm's base position.
	 */
	protected void initSprites() {

		TextureRegion healthBarTexture = (TextureRegion) GameAssets
				.getRegion(unitType, 34, facingRight);
		healthBar = new Sprite(-200, -200, healthBarTexture);
		healthBar.setScale(1.6f);
		TextureRegion healthBarBorderTexture = (TextureRegion) GameAssets
				.getRegion(unitType, 35, facingRight);
		healthBarBorder = new Sprite(-200, -200, healthBarBorderTexture);
		healthBarBorder.setScale(1.6f);

		TextureRegion flashTexture = (TextureRegion) GameAssets
				.getRegion(unitType, 36, facingRight);
		flashSprite = new Sprite(-200, -200, flashTexture);

		ScaleModifier first = new ScaleModifier(0.5f, 1f, 1.5f);
		ScaleModifier second = new ScaleModifier(0.5f, 1.5f, 1f);

		flashModifier = new SequenceEntityModifier(first, second);

		PlistComposedTextureRegion leftEffectTexture = (PlistComposedTextureRegion) GameAssets
				.getRegion(unitType, 19, facingRight);
		leftEffect = new ComposedAnimatedSprite(-200, -200, leftEffectTexture);

		PlistComposedTextureRegion midEffectTexture = (PlistComposedTextureRegion) GameAssets
				.getRegion(unitType, 20, facingRight);
		midEffect = new ComposedAnimatedSprite(-200, -200, midEffectTexture);

		PlistComposedTextureRegion rightEffectTexture = (PlistComposedTextureRegion) GameAssets
				.getRegion(unitType, 21, facingRight);
		rightEffect = new ComposedAnimatedSprite(-200, -200, rightEffectTexture);

		// 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, the standard alpha blending, so
		// the effects fade through their alpha.
		leftEffect.setBlendFunction(770, 771);
		midEffect.setBlendFunction(770, 771);
		rightEffect.setBlendFunction(770, 771);

		PlistComposedTextureRegion spriteTexture = (PlistComposedTextureRegion) GameAssets
				.getRegion(unitType, 14, facingRight);
		sprite = new ComposedAnimatedSprite(-200, -200, spriteTexture);

		// Category 0 scales both axes to 0.7, while categories 1 and 2 widen only the x axis.
		if (getCategory() == 0) {
			sprite.setScale(0.7f);
		} else if (getCategory() == 1) {
			sprite.setScaleX(1.1f);
		} else if (getCategory() == 2) {
			sprite.setScaleX(1.3f);
		}

		// Calculate the offsets
		BaseSprite armSprite = arms.baseChild.sprite;
		BaseSprite legSprite = legs.wallChildA.sprite;
		// Centers the sprite horizontally over the arm sprite, nudged 1 px toward the facing side.
		offsetX = (armSprite.getWidthScaled() / 2) - (sprite.getWidth() / 2)
				+ (facingRight ? 1 : -1);
		// Measures from the arm's top to the bottom of the legs, then lifts by 80 and adjusts per
		// arm type.
		offsetY = legSprite.getY() + legSprite.getHeightScaled()
				- armSprite.getY() - 80 + heightOffsets[arms.unitType];

		// Adjust position for category 2
		if (getCategory() == 2) {
			offsetX += (facingRight ? -25 : 25);
			offsetY += 40;
		}

	}

	/**
	 * Walk and effects must be built before the parts' motions. All three parts share the same
	 * speed and the SHIFT value from the torso's row.
	 */
	protected void initAnimation() {
		initWalk();
		initEffects();
		initBounce();
		// Column 6 of the torso row is the same value added to the frame counts in strikeDamage and
		// altStrikeDamage.
		final float SHIFT = GameBalance.levelTable[torso.unitType][6];
		torso.buildAllMotions(mSpeed, false, SHIFT);
		arms.buildAllMotions(mSpeed, false, SHIFT);

		legs.buildAllMotions(mSpeed, false, SHIFT);

	}

	protected void initBounce() {
		// Each of the three modifiers runs two things in parallel. One is a 0.4 s tint from red
		// (green and blue at 0.3) back to white. The other is a 0.16 s shake: 3 px backward,
		// forward, backward, forward, with no net movement.
		bounceModifiers = new IEntityModifier[3];
		for (int i = 0; i < 3; i++) {

			// This ColorModifier is only a temporary value. It is wrapped into the
			// ParallelEntityModifier at the end of the loop.
			bounceModifiers[i] = new ColorModifier(0.4f, 1.0f, 1.0f, 0.3f, 1.0f,
					0.3f, 1.0f);

			MoveByModifier s0, s1, s2, s3;
			final float MAX_OFFSET = 3;
			s0 = new MoveByModifier(0.04f, facingRight ? -MAX_OFFSET : MAX_OFFSET, 0f);
			s1 = new MoveByModifier(0.04f, facingRight ? MAX_OFFSET : -MAX_OFFSET,
					0f);

			s2 = s0.deepCopy();
			s3 = s1.deepCopy();

			SequenceEntityModifier path = new SequenceEntityModifier(s0, s1, s2, s3);

			bounceModifiers[i] = new ParallelEntityModifier(bounceModifiers[i], path);
		}

	}

	protected void initEffects() {
		// The second argument is both the start delay in 24ths of a second and the fade mode. Here
		// 5, 1 and 13 give delays of about 0.21, 0.04 and 0.54 s.
		leftEffectModifier = buildAnimation(19, 5);
		midEffectModifier = buildAnimation(20, 1);
		rightEffectModifier = buildAnimation(21, 13);

	}

	protected void initWalk() {
		// One step moves 36 px in the facing direction, or 39.6 px for category 2. For example,
		// category 2 facing left gives -36 * 1.1 = -39.6.
		final float BASE_STEP = !facingRight ? -36 : 36;

		float STRETCH = (getCategory() == 2 ? 1.10f : 1.00f);
		final float STEP_X = BASE_STEP * STRETCH;

		frameDuration = computeFrameDuration();
		walkModifiers = new MoveByModifier[4];
		// Each step lasts 23/24 of a frame duration. This copy also moves the flash sprite each
		// time the modifier updates.
		walkModifiers[0] = new MoveByModifier(frameDuration * 0.9583333f,
				STEP_X, 0f) {
			@Override
			protected void onChangeValues(float secondsElapsed,
					IEntity entity, float valueA, float valueB) {
				super.onChangeValues(secondsElapsed, entity, valueA,
						valueB);
				updateEffectPosition();
			}
		};

		// Separate copies are needed because one modifier instance is registered on only one
		// layer.
		walkModifiers[1] = walkModifiers[0].deepCopy();
		walkModifiers[2] = walkModifiers[0].deepCopy();
		walkModifiers[3] = walkModifiers[0].deepCopy();

	}

	public UnitSprite spawnClone() {
		// Returns a dead clone for reuse, or a new clone of this unit sprite
		UnitSprite clone = null;
		if (clones == null) {
			clones = new ArrayList<UnitSprite>();
		} else {
			int size = clones.size();
			// Look for a clone that's dead
			for (int i = 0; i < size; i++) {
				UnitSprite child = clones.get(i);
				if (child.state == UnitState.UNIT_DEAD
						&& (rightEffectModifier.isFinished() || rightEffectModifier
								.getSecondsElapsed() <= 0f)) {
					// reset restores full health, clears the target links and puts the layers back
					// to the origin before the clone is reused.
					child.reset();
					clone = child;
					return clone;
				}
			}
		}
		// If none of the clones are dead, make a new one
		clone = new UnitSprite(torso.unitType, arms.unitType, legs.unitType,
				facingRight);
		clone.attackDelay = attackDelay;
		clone.mSpeed = mSpeed;
		clone.frameDuration = computeFrameDuration();
		clone.health = health;
		clone.maxHealth = maxHealth;
		clone.attackPower = attackPower;
		clone.strikeDamage = strikeDamage;
		clone.altStrikeDamage = altStrikeDamage;
		clone.attackRange = attackRange;
		clone.setQuality(getQuality());
		clone.showOnStart = showOnStart;

		// Speed goes to the parts before copyFrom, then the walk is rebuilt from the copied
		// frameDuration and speed.
		clone.torso.setSpeed(mSpeed);
		clone.arms.setSpeed(mSpeed);
		clone.legs.setSpeed(mSpeed);

		clone.torso.copyFrom(torso);
		clone.arms.copyFrom(arms);
		clone.legs.copyFrom(legs);
		// Rebuild the animations
		if (walkModifiers != null) {
			clone.initWalk();
		}

		if (bounceModifiers != null) {
			// Bounce modifiers are deep-copied one by one, because the clone's layers cannot share
			// this unit's instances.
			clone.bounceModifiers = new IEntityModifier[bounceModifiers.length];

			for (int i = 0; i < bounceModifiers.length; i++) {

				clone.bounceModifiers[i] = bounceModifiers[i].deepCopy();
			}
		}
		clone.initEffects();

		if (clones != null) {
			clones.add(clone);
		}

		return clone;

	}

	/**
	 * Centers the bar over the arm sprite, 15 px above it. Category 0 uses the torso top instead,
	 * arms type 19 sits 20 px below the arm top, and category 2 sits level with it. The border is
	 * always offset by one pixel up and left.
	 */
	protected void updateHealthBarPosition() {
		healthBar.setPosition(arms.baseChild.getSprite().getX()
				+ arms.baseChild.getSprite().getBaseWidth() / 2
				- healthBar.getBaseWidth() / 2, arms.baseChild.getSprite()
				.getY() - 15);

		if (getCategory() == 0) {
			healthBar.setPosition(healthBar.getX(), torso.firstChild
					.getSprite().getY() - 15);

		} else if (arms.unitType == 19) {
			healthBar.setPosition(healthBar.getX(), arms.baseChild
					.getSprite().getY() + 20);

		} else if (getCategory() == 2) {
			healthBar.setPosition(healthBar.getX(), arms.baseChild
					.getSprite().getY() + 0);
		}

		healthBarBorder.setPosition(healthBar.getX() - 1, healthBar.getY() - 1);
	}

	/**
	 * Re-centers only x over the arm and keeps the current y. startWalking uses it before hiding
	 * the bar.
	 */
	protected void placeHealthBar() {
		healthBar.setPosition(arms.baseChild.getSprite().getX()
				+ arms.baseChild.getSprite().getBaseWidth() / 2
				- healthBar.getBaseWidth() / 2, healthBar.getY());
		healthBarBorder.setPosition(healthBar.getX() - 1, healthBar.getY() - 1);
	}

	public float getScale() {
		return scaleFactor;
	}

	// Get the front weapon of this unit
	public BaseSprite getFrontWeapon() {
		// Category 2 and unitType 3 use the attack child. Otherwise the range child is used if
		// motion 16 exists for this torso, else the result is null.
		EffectUnit child = null;
		if (getCategory() == 2 || unitType == 3) {
			child = torso.attackChild;
		} else if (getCategory() == 2
				|| !MotionLoader.isValidMotion(getCategory(), torso.unitType,
						16)) {

			return null;
		} else {

			child = torso.rangeChild;
		}
		return child.sprite;
	}

	// Get the back weapon of this unit
	public BaseSprite getBackWeapon() {
		// Category 2 has no back weapon. unitType 3 returns the range child, and others return the
		// side child only when motion 17 exists.
		if (getCategory() == 2) {
			return null;
		}

		EffectUnit child = null;
		if (unitType == 3) {

			child = torso.rangeChild;
		} else if (!MotionLoader.isValidMotion(getCategory(), torso.unitType,
				17)) {
			return null;
		} else {
			child = torso.sideChild;
		}
		return child.sprite;
	}

	public void scheduleDetach() {
		// Posts detachTask to the engine's update thread, so the layers leave the scene between
		// updates instead of during one.
		GameContext.getActivity().runOnUpdateThread(detachTask);
	}

	@Override
	public void startWalking() {
		torso.startWalking();
		arms.startWalking();
		legs.startWalking();

		if (walkModifiers != null && state == UnitState.UNIT_STAND_WALKING) {
			walkModifiers[0].reset();
			bodyLayer.registerEntityModifier(walkModifiers[0]);

			walkModifiers[1].reset();
			frontLayer.registerEntityModifier(walkModifiers[1]);

			walkModifiers[2].reset();
			backLayer.registerEntityModifier(walkModifiers[2]);

			walkModifiers[3].reset();
			rearLayer.registerEntityModifier(walkModifiers[3]);

		}
		state = UnitState.UNIT_WALK;

		placeHealthBar();

		healthBar.setVisible(false);
		healthBarBorder.setVisible(false);

		/**
		 * Resume all animation
		 */

		if (getCategory() == 2) {

			((AnimatedSprite) arms.rangeChild.getSprite()).stopAnimation(0);
			((AnimatedSprite) arms.rangeChild.getSprite())
					.animate((long) (79.86 * arms.frameDuration));
			((AnimatedSprite) arms.sideChild.getSprite()).stopAnimation(0);
			((AnimatedSprite) arms.sideChild.getSprite()).animate((long) (79.86 * arms.frameDuration));

		}

		if (showOnStart) {
			showEffect();
		}
	}

	/**
	 * Positions the weapon children for the current strike. The motion 16 and motion 17 branches
	 * read attackTarget without a null check, so a target must be set when those motions exist.
	 */
	protected void updateAttackPose() {
		// Update the attack pose
		if (getCategory() == 2 || unitType == 3) {

			torso.attackChild.updatePosition(posX, posY);
		}

		if (getCategory() != 2
				&& MotionLoader.isValidMotion(getCategory(), torso.unitType, 16)) {

			torso.rangeChild.updatePosition(posX, posY);

			// Category 0 attacking a category 1 target aligns the range weapon vertically with the
			// target's center.
			if (attackTarget != null && attackTarget.getCategory() == 1
					&& getCategory() == 0 && torso.unitType != 3) {
				torso.rangeChild.getSprite().setPosition(
						torso.rangeChild.getSprite().getX(),
						attackTarget.getY()
								- torso.rangeChild.getSprite().getHeight() / 2);
			}

			torso.rangeChild.targetX = attackTarget.getX();
			torso.rangeChild.attackTarget = attackTarget;
		}

		if (getCategory() != 2
				&& MotionLoader.isValidMotion(getCategory(), torso.unitType, 17)) {
			frontLayer.attachChild(torso.sideChild.sprite);

			torso.sideChild.updatePosition(posX, posY);

			float sideWidth = torso.sideChild.getSprite().getWidth();
			float targetX = attackTarget.getX();
			float offset = 0;

			// Against a castle, the offset spans the gap to it plus one side-sprite width in the
			// facing direction.
			if (attackTarget instanceof CastleUnit) {
				offset = attackTarget.getX() - getX()
						+ (facingRight ? sideWidth : -sideWidth);

			} else if (facingRight) {

				// Against a unit, the offset grows with targetDistance (10 px per unit) and by 40
				// px for categories other than 0. For example, width 20 and distance 3 in category
				// 1 give 10 + 30 + 40 = 80.
				offset = sideWidth / 2 + torso.sideChild.targetDistance * 10
						+ (getCategory() != 0 ? 40 : 0);
				// A walking target is led by mSpeed * attackDuration against this unit's facing.
				// For example, speed 2 over 10 shifts both targetX and offset by 20.
				if (attackTarget.state == UnitState.UNIT_WALK) {

					targetX -= attackTarget.mSpeed
							* torso.sideChild.attackDuration;
					offset -= attackTarget.mSpeed * torso.sideChild.attackDuration;
				}

			} else {
				offset = -sideWidth / 2 - torso.sideChild.targetDistance * 10
						- (getCategory() != 0 ? 40 : 0);

				if (attackTarget.state == UnitState.UNIT_WALK) {
					targetX += attackTarget.mSpeed
							* torso.sideChild.attackDuration;
					offset += attackTarget.mSpeed * torso.sideChild.attackDuration;
				}
			}

			// Only 40 percent of the offset is applied to x. A category 0 unit hitting a category
			// 1 target (except unitType 1 or torso 3) is also centered on the target's y. Torso
			// type 3 keeps its side sprite where updatePosition put it.
			if (attackTarget.getCategory() == 1 && getCategory() == 0
					&& unitType != 1 && torso.unitType != 3) {
				torso.sideChild.getSprite().setPosition(

				targetX - sideWidth / 2 - bodyLayer.getX() + offset
						* 0.39999998f,
						attackTarget.getY()
						- torso.sideChild.getSprite().getHeight() / 2);

			} else if (torso.unitType != 3) {

				torso.sideChild.getSprite().setPosition(
						targetX - sideWidth / 2 - bodyLayer.getX() + offset
								* 0.39999998f,
						torso.sideChild.getSprite().getY());
			}

		}

	}

	protected void updateArmSway() {
		arms.effectChild.updatePosition(posX, posY);

	}

	@Override
	protected void notifyOwner() {
		float damage = strikeIndex == 0 ? strikeDamage : altStrikeDamage;
		if (getCategory() == 2) {

			handler.attackTarget(this, damage);
		} else if (attackTarget != null
				&& attackTarget.state != UnitState.UNIT_DEAD) {

			attackTarget.takeDamage(damage);

			if (attackTarget.health <= 0) {
				attackTarget.pairedUnit = null;
				attackTarget = null;
			}
		}

	}

	@Override
	public void enterStandState() {
		torso.enterStandState();
		arms.enterStandState();
		legs.enterStandState();

		if (state == UnitState.UNIT_WALK) {
			state = UnitState.UNIT_STAND_WALKING;
		} else if (state == UnitState.UNIT_ATTACK
				|| state == UnitState.UNIT_CELE) {
			state = UnitState.UNIT_STAND_ATTACKING;

		} else {
			return;
		}

	}

	@Override
	public void die() {

		torso.die();
		arms.die();
		legs.die();

		GameContext.getActivity().runOnUpdateThread(detachAllTask);
		state = UnitState.UNIT_DEAD;

		// Reset everything
		for (int i = 0; i < 4; i++) {
			walkModifiers[i].reset();
		}
		bodyLayer.unregisterEntityModifier(walkModifiers[0]);
		frontLayer.unregisterEntityModifier(walkModifiers[1]);
		backLayer.unregisterEntityModifier(walkModifiers[2]);
		rearLayer.unregisterEntityModifier(walkModifiers[3]);

		bodyLayer.unregisterEntityModifier(bounceModifiers[0]);
		backLayer.unregisterEntityModifier(bounceModifiers[1]);
		rearLayer.unregisterEntityModifier(bounceModifiers[2]);

		if (GameActivity.currentScene == GameActivity.gameScene
				&& GameTimer.elapsedTicks > 10) {

			playKillEffect();
		}
		// Enemy deaths (units not facing right) count as battles. The first 60 also add
		// getReward() / 100 as an integer bonus, so a reward of 250 adds 2.
		if (!facingRight) {
			PlayerState.incrementBattles();

			if (PlayerState.getBattleCount() <= 60) {
				PlayerState.setBonus(PlayerState.getBonus() + getReward() / 100);
			}
		}

		// Release the paired
		if (attackTarget != null && attackTarget instanceof UnitSprite) {
			((UnitSprite) attackTarget).healthBarBorder.setVisible(false);
			((UnitSprite) attackTarget).healthBar.setVisible(false);
		}

	}

	protected void playKillEffect() {

		// The effects are anchored to posX/posY. Category 2 puts the right effect 35 px lower.
		leftEffect.setPosition(posX - 187, posY - 185);
		midEffect.setPosition(posX - 170, posY - 185);
		if (getCategory() == 2) {
			rightEffect.setPosition(posX - 187, posY - 130);
		} else {
			rightEffect.setPosition(posX - 187, posY - 165);
		}

		leftEffectModifier.reset();
		leftEffect.registerEntityModifier(leftEffectModifier);

		midEffectModifier.reset();
		midEffect.registerEntityModifier(midEffectModifier);

		rightEffectModifier.reset();
		rightEffect.registerEntityModifier(rightEffectModifier);

		// The sound plays only while fewer than two have been counted for this category in
		// BattleScene.tierCounts. Each play adds one, so at most two play until that count is
		// cleared.
		if (BattleScene.tierCounts[getCategory()] < 2
				&& GameActivity.currentScene == GameActivity.gameScene
				&& BattleScene.gameState == BattleScene.GameState.GAME_RUNNING) {
			GameActivity.soundManager.playSound(16 + getCategory());
			BattleScene.tierCounts[getCategory()]++;

		}

	}

	@Override
	public void celebrate() {
		torso.celebrate();
		arms.celebrate();
		legs.celebrate();
		state = UnitState.UNIT_CELE;

	}

	@Override
	public int getCategory() {

		return torso.firstChild.getCategory();

	}

	public float getRange() {
		return attackRange;
	}

	public float getAttack() {
		return attackPower;
	}

	public int getAttackInterval() {

		// power is an int, so power /= 1.7f truncates. Below 250 the interval is 10, and above it
		// grows by 1 per 180 points, capped at 30. For example, power 610 gives 10 + 360/180 = 12.
		// Category 2 then multiplies by 1.8 (up to 54), and by a further 1.05 past stage 60.
		int power = getPower();
		if (getCategory() == 2) {
			power /= 1.7f;
		}

		float interval = 10.f;
		if (power >= 250) {
			interval += (power - 250) / 180.f;
		}

		if (interval > 30f) {
			interval = 30f;
		}

		if (getCategory() == 2) {
			interval *= (1.8f);
			if (GameActivity.currentStage > 60) {
				interval *= 1.05f;

			}
		}

		return (int) (interval);
	}

	public int getPower() {
		return calcScore(getCategory(), getAttack(), getMaxHealth());
	}

	public int getReward() {
		// The tier from getPowerLevel goes through computeScale and is multiplied by 250, then
		// truncated to int.
		return (int) (GameBalance.computeScale(getPowerLevel()) * 250);
	}

	/**
	 * Compares attack, max health, speed, range and the three part types. Position is ignored,
	 * unlike hashCode.
	 */
	public boolean isSameUnit(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UnitSprite other = (UnitSprite) obj;
		if (Float.floatToIntBits(attackPower) != Float
				.floatToIntBits(other.attackPower))
			return false;
		if (Float.floatToIntBits(maxHealth) != Float
				.floatToIntBits(other.maxHealth))
			return false;
		if (Float.floatToIntBits(mSpeed) != Float.floatToIntBits(other.mSpeed))
			return false;
		if (Float.floatToIntBits(attackRange) != Float
				.floatToIntBits(other.attackRange))
			return false;
		if (Float.floatToIntBits(attackRange) != Float
				.floatToIntBits(other.attackRange))
			return false;
		if (Float.floatToIntBits(attackRange) != Float
				.floatToIntBits(other.attackRange))
			return false;
		if (arms.unitType != other.arms.unitType)
			return false;
		if (torso.unitType != other.torso.unitType)
			return false;
		if (legs.unitType != other.legs.unitType)
			return false;
		return true;
	}

	/**
	 * Picks the highest of three part stats and, unless consistentRange is
	 * false, adds bonuses from the level table
	 */

	protected float blendStat(float first, float second, float third,
			int firstID, int secondID, int thirdID, boolean consistentRange,
			boolean fullBonus, int row) {

		// The bonus IDs start as first and third and are switched to whichever two parts were not
		// picked. combineParts passes row 0 for health and row 1 for attack.
		float best = 0;
		int bonusTypeA = firstID;
		int bonusTypeB = thirdID;
		// The highest stat wins. On a tie between first and second above third, second is
		// taken.
		if (first > second && first > third) {
			best = first;
			bonusTypeA = secondID;
		} else if (second > third) {
			best = second;
		} else {
			best = third;
			bonusTypeB = secondID;
		}

		if (consistentRange == false) {
			return best;
		}
		float rateA = 0, rateB = 0;

		float stageRate = GameBalance.lookupRate(GameActivity.currentStage);
		if (fullBonus == true) {
			rateA = 4 * stageRate;
			rateB = rateA;
		} else {
			// Each rate comes from its own MathUtils.random(1f, 4f) call, so the two can
			// differ.
			rateA = MathUtils.random(1f, 4f) * stageRate;
			rateB = stageRate * MathUtils.random(1f, 4f);
		}

		// The bonus rows always come from the two parts whose value was not picked. For example,
		// with stageRate 1 and fullBonus true, best 100 plus rows 5 and 3 gives 100 + 5*4 + 3*4 =
		// 132.
		return best + GameBalance.levelTable[bonusTypeA][row] * rateA
				+ GameBalance.levelTable[bonusTypeB][row] * rateB;
	}

	/**
	 * Sets both health values, caps speed at 45, and derives both strike damages from the new
	 * frameDuration. For example, duration 0.1, attack 30 and frames 6 plus shift 2 give 0.1 * 30
	 * * 8 / 24 = 1.0.
	 */
	public void setStats(float maxHp, float attack, float speed) {
		health = maxHp;
		maxHealth = maxHp;
		mSpeed = speed;

		mSpeed = (mSpeed > 45 ? 45 : mSpeed);

		frameDuration = computeFrameDuration();
		attackPower = attack;
		strikeDamage = frameDuration
				* attackPower
				* (MotionLoader.phaseFrames[getCategory()] + GameBalance.levelTable[torso.unitType][6])
				/ 24f;

		altStrikeDamage = frameDuration
				* attackPower
				* (MotionLoader.phaseFramesAlt[getCategory()] + GameBalance.levelTable[torso.unitType][6])
				/ 24f;

	}

	/**
	 * Marks the unit alive and standing, records lane data, and moves it so that each lane is 58
	 * px lower. The x offset from BASE_X depends on category and facing.
	 */
	public void placeAt(int position, int lane, BattleLane handler) {
		state = UnitState.UNIT_STAND_WALKING;

		lanePosition = position;
		laneIndex = lane;
		this.handler = handler;

		setAlive(true);

		// For example, laneIndex 0, wallChildB height 40, offsetY 0 and lineOffsets value 9 give
		// 58 + 100 - 40 + 9 = 127. Each row is 58 higher. legs.unitType must be 0..19, the size of
		// lineOffsets.
		final float HEIGHT_OFFSET = (laneIndex + 1) * 58 + 100
				- legs.wallChildB.sprite.getHeight() - legs.wallChildB.offsetY
				+ lineOffsets[legs.unitType];

		final float BASE_X = 100;

		// For example, lanePosition 3, category 1 facing right gives 30 + 100 - 40 = 90.
		if (getCategory() == 0 && facingRight == true) {

			updatePosition(lanePosition * 10f + BASE_X - 20, HEIGHT_OFFSET);
		} else if (getCategory() == 0 && facingRight == false) {

			updatePosition(lanePosition * 10f + BASE_X + 40, HEIGHT_OFFSET);
		} else if (getCategory() == 1 && facingRight == true) {

			updatePosition(lanePosition * 10f + BASE_X - 40, HEIGHT_OFFSET);
		} else if (getCategory() == 1 && facingRight == false) {

			updatePosition(lanePosition * 10f + BASE_X + 80, HEIGHT_OFFSET);
		} else if (getCategory() == 2 && facingRight == true) {

			updatePosition(lanePosition * 10f + BASE_X - 80, HEIGHT_OFFSET);
		} else if (getCategory() == 2 && facingRight == false) {

			updatePosition(lanePosition * 10f + BASE_X + 80, HEIGHT_OFFSET);
		}

		// Only the first call records sprite x. Later calls move the sprite back to that x,
		// whatever updatePosition just set.
		if (hasSavedX == true) {
			sprite.setPosition(savedX, sprite.getY());
		} else {
			savedX = sprite.getX();
			hasSavedX = true;
		}
	}

	@Override
	protected void setTarget(GameUnit target, int distance) {
		if (attackTarget != null && attackTarget != target
				&& attackTarget instanceof UnitSprite) {
			((UnitSprite) attackTarget).healthBarBorder.setVisible(false);
			((UnitSprite) attackTarget).healthBar.setVisible(false);
			((UnitSprite) attackTarget).pairedUnit = null;

		}

		/**
		 * Open up a bi-directional channel
		 */
		attackTarget = target;
		targetDistance = distance;

		if (target instanceof CastleUnit) {
			// Also notify the other party
			target.attackTarget = this;
		}

		attackTarget.pairedUnit = this;
		torso.setTarget(target, distance);

		arms.setTarget(target, distance);

		legs.setTarget(target, distance);

	}

	/**
	 * Combines the three parts. The torso supplies attackDelay, and health and attack come from
	 * blendStat with random offsets. frameDuration is computed after the 45 speed cap, and strike
	 * damages use it. Category 2 gets range 15 instead of 9, and past stage 60 it gets 5 percent
	 * more attack and health. Quality is set only when consistentLevel is true.
	 */
	protected void combineParts(GameUnit first, GameUnit second, GameUnit third,
			boolean consistentLevel, boolean fullBonus) {

		attackDelay = first.attackDelay;

		// For example, part speeds 10, 10 and 5 give 10/5 + 5 + 10/5 = 9. third.mSpeed is a divisor,
		// so it must be nonzero.
		mSpeed = first.mSpeed / third.mSpeed + third.mSpeed + second.mSpeed / third.mSpeed;

		// Without consistentLevel, speed gets a random integer offset before the cap, and
		// blendStat returns the best stat with no level-table bonus.
		if (consistentLevel == false) {
			mSpeed += MathUtils.random(-1, 1);
		}

		mSpeed = (mSpeed > 45 ? 45 : mSpeed);

		frameDuration = computeFrameDuration();

		health = blendStat(first.health, second.health, third.health, first.unitType,
				second.unitType, third.unitType, consistentLevel, fullBonus, 0);

		// The random health offset is applied after blendStat, so maxHealth below copies the
		// varied value.
		health += MathUtils.random(-20, 20);

		maxHealth = health;

		attackPower = blendStat(first.attackPower, second.attackPower, third.attackPower,
				first.unitType, second.unitType, third.unitType, consistentLevel, fullBonus, 1);

		attackPower += MathUtils.random(-1, 2);

		strikeDamage = frameDuration
				* attackPower
				* (MotionLoader.phaseFrames[getCategory()] + GameBalance.levelTable[first.unitType][6])
				/ 24f;

		altStrikeDamage = frameDuration
				* attackPower
				* (MotionLoader.phaseFramesAlt[getCategory()] + GameBalance.levelTable[first.unitType][6])
				/ 24f;

		attackRange = 9;

		if (getCategory() == 2) {
			attackRange = 15;

			if (GameActivity.currentStage > 60) {
				attackPower *= 1.05f;
				health *= 1.05f;
				maxHealth = health;
			}

		}

		if (consistentLevel == true) {
			setQuality(TroopCard.getLevelTier(getPowerLevel()
					- TroopCard.getStageBase()));
		}

	}

	/**
	 * Attaches each weapon and effect child this torso has, hidden, so updateAttackPose and the
	 * attack animations can show them later. Which children exist follows the same category,
	 * unitType 3 and motion 16/17 tests as getFrontWeapon and getBackWeapon.
	 */
	public void attachParts(Entity layer) {

		if (getCategory() == 2 || unitType == 3) {

			layer.attachChild(torso.attackChild.sprite);

			torso.attackChild.sprite.setVisible(false);

		}

		if (getCategory() != 2
				&& MotionLoader.isValidMotion(getCategory(), torso.unitType, 16)) {

			layer.attachChild(torso.rangeChild.sprite);

			torso.rangeChild.sprite.setVisible(false);
		}

		if (getCategory() != 2
				&& MotionLoader.isValidMotion(getCategory(), torso.unitType, 17)) {

			// For unitType 3, the side sprite and side effects are inserted at index 0 of the
			// layer, ahead of the other children.
			if (unitType == 3) {
				layer.attachChild(torso.sideChild.sprite, 0);
			} else {
				layer.attachChild(torso.sideChild.sprite);
			}

			torso.sideChild.sprite.setVisible(false);
		}

		if (unitType == 3) {
			layer.attachChild(torso.rangeChild.effectSpriteA);
			torso.rangeChild.effectSpriteA.setVisible(false);

			layer.attachChild(torso.sideChild.effectSpriteA, 0);
			torso.sideChild.effectSpriteA.setVisible(false);

			layer.attachChild(torso.rangeChild.effectSpriteB);
			torso.rangeChild.effectSpriteB.setVisible(false);

			layer.attachChild(torso.sideChild.effectSpriteB, 0);
			torso.sideChild.effectSpriteB.setVisible(false);

		}

	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	/**
	 * Attaches the layers and then the part sprites in a fixed order, since later children draw
	 * over earlier ones. Legs type 18 reverses the order of both leg groups.
	 */
	public void attachSprites(SelfDetachingLayer layer) {
		layer.attachChild(backLayer);
		layer.attachChild(bodyLayer);

		layer.attachChild(rearLayer);

		if (legs.unitType == 18) {
			bodyLayer.attachChild(legs.towerChildA.sprite);

			bodyLayer.attachChild(legs.wingChildA.sprite);

			bodyLayer.attachChild(legs.bodyChildA.sprite);
		} else {
			bodyLayer.attachChild(legs.bodyChildA.sprite);

			bodyLayer.attachChild(legs.wingChildA.sprite);

			if (legs.unitType >= 8) {
				bodyLayer.attachChild(legs.towerChildA.sprite);
			}
		}
		if (legs.unitType == 18) {
			bodyLayer.attachChild(legs.wallChildA.sprite);

			bodyLayer.attachChild(legs.coreChildA.sprite);

			bodyLayer.attachChild(legs.gateChildA.sprite);
		} else {
			bodyLayer.attachChild(legs.gateChildA.sprite);

			bodyLayer.attachChild(legs.coreChildA.sprite);

			bodyLayer.attachChild(legs.wallChildA.sprite);
		}

		// Decides whether the arm's second child goes on the back layer. For category 0 it depends
		// on BattleConfig.kinds for the arm type, and for other categories arm type 15 is left
		// out.
		if (getCategory() != 0 && arms.unitType != 15
				|| getCategory() == 0
				&& BattleConfig.kinds[arms.unitType] != 0) {

			backLayer.attachChild(arms.secondChild.sprite);
		}

		if (arms.unitType <= 7 && BattleConfig.kinds[arms.unitType] == 2
				|| arms.unitType >= 8 && arms.unitType <= 14
				|| legs.unitType >= 16) {
			AnimatedSprite animatedSprite = (AnimatedSprite) arms.secondChild.sprite;

			// Living units animate at 80 times the arm frame duration in milliseconds. Otherwise
			// the sprite is frozen on frame 0, and category 1 tilts it by -30 degrees.
			if (isAlive() == true) {
				animatedSprite.animate((long) (80f * arms.frameDuration));
			} else {
				animatedSprite.stopAnimation(0);

				if (getCategory() == 1) {
					animatedSprite.setRotation(-30);
				}
			}
		}

		if (arms.unitType == 12 || legs.unitType >= 16) {

			backLayer.attachChild(arms.rangeChild.sprite);

			if (isAlive() == true) {

				((AnimatedSprite) arms.rangeChild.sprite)
						.animate((long) (80f * arms.frameDuration));
			} else if (arms.unitType == 12) {
				((AnimatedSprite) arms.rangeChild.sprite).stopAnimation(3);

			} else {

				((AnimatedSprite) arms.rangeChild.sprite).stopAnimation(0);
			}

		}

		bodyLayer.attachChild(arms.baseChild.sprite);

		if (legs.unitType >= 16) {
			bodyLayer.attachChild(torso.multiChildren[4].sprite);
			bodyLayer.attachChild(torso.multiChildren[3].sprite);
			bodyLayer.attachChild(torso.multiChildren[2].sprite);
			bodyLayer.attachChild(torso.multiChildren[1].sprite);
			bodyLayer.attachChild(torso.multiChildren[0].sprite);

		}

		// binarySearch needs nameStarts sorted. A negative result means torso.unitType is not a
		// group start.
		if (Arrays.binarySearch(BattleConfig.nameStarts, torso.unitType) < 0) {

			if (torso.unitType == 12) {

				bodyLayer.attachChild(torso.secondChild.sprite);
			} else {

				backLayer.attachChild(torso.secondChild.sprite);
			}
		}

		if (unitType == 15) {
			bodyLayer.attachChild(torso.thirdChild.sprite);
		}

		bodyLayer.attachChild(torso.firstChild.sprite);
		if (legs.unitType == 18) {
			bodyLayer.attachChild(legs.wallChildB.sprite);

			bodyLayer.attachChild(legs.coreChildB.sprite);

			bodyLayer.attachChild(legs.gateChildB.sprite);
		} else {
			bodyLayer.attachChild(legs.gateChildB.sprite);

			bodyLayer.attachChild(legs.coreChildB.sprite);

			bodyLayer.attachChild(legs.wallChildB.sprite);
		}

		if (legs.unitType == 18) {
			bodyLayer.attachChild(legs.towerChildB.sprite);

			bodyLayer.attachChild(legs.wingChildB.sprite);

			bodyLayer.attachChild(legs.bodyChildB.sprite);
		} else {

			bodyLayer.attachChild(legs.bodyChildB.sprite);

			if (legs.unitType == 3) {
				rearLayer.attachChild(legs.guardChild.sprite);

				rearLayer.attachChild(legs.wingChildB.sprite);
			} else {
				bodyLayer.attachChild(legs.wingChildB.sprite);
			}

			if (legs.unitType >= 8) {
				bodyLayer.attachChild(legs.towerChildB.sprite);
			}
		}

		if (arms.unitType == 12 || legs.unitType >= 16) {

			rearLayer.attachChild(arms.sideChild.sprite);

			if (isAlive() == true) {

				((AnimatedSprite) arms.sideChild.sprite)
						.animate((long) (80f * arms.frameDuration));
			} else if (arms.unitType == 12) {
				((AnimatedSprite) arms.sideChild.sprite).stopAnimation(3);
			} else {

				((AnimatedSprite) arms.sideChild.sprite).stopAnimation(0);
			}

		}

		// Battle-only sprites (front layer, flash, health bar, weapons, kill effects) are attached
		// only in the game scene and start hidden. The in-battle sprite, health bar and flash also
		// require the unit to be alive.
		if (GameActivity.currentScene == GameActivity.gameScene) {
			BattleScene.effectLayer.attachChild(frontLayer);

			if (isAlive()) {

				backLayer.attachChild(sprite);
				sprite.setVisible(false);

				frontLayer.attachChild(healthBarBorder);
				healthBarBorder.setVisible(false);

				frontLayer.attachChild(healthBar);
				healthBar.setVisible(false);

				BattleScene.spriteBatch.attachChild(flashSprite);
				flashSprite.setVisible(false);
			}

			attachParts(frontLayer);

			frontLayer.attachChild(arms.effectChild.sprite);
			arms.effectChild.sprite.setVisible(false);

			frontLayer.attachChild(leftEffect);
			leftEffect.setVisible(false);

			frontLayer.attachChild(midEffect);
			midEffect.setVisible(false);

			frontLayer.attachChild(rightEffect);
			rightEffect.setVisible(false);

		}
	}

	/**
	 * Undoes attachSprites for the three layers. The front layer and flash are removed only in the
	 * game scene, matching where they were attached.
	 */
	public void detachSprites(SelfDetachingLayer layer) {
		layer.detachChild(bodyLayer);
		layer.detachChild(backLayer);
		layer.detachChild(rearLayer);

		if (GameActivity.currentScene == GameActivity.gameScene) {
			BattleScene.effectLayer.detachChild(frontLayer);
			flashSprite.detachSelf();

		}

	}

	@Override
	public void attack(int variant) {

		// Column 5 is truncated to int. In notifyOwner, 0 selects strikeDamage and any other value
		// selects altStrikeDamage.
		strikeIndex = (int) (GameBalance.levelTable[torso.unitType][5]);
		torso.attack(strikeIndex);
		arms.attack(strikeIndex);
		legs.attack(strikeIndex);

		updateAttackPose();

		state = UnitState.UNIT_ATTACK;
		showEffect();

		if (pairedUnit == null || pairedUnit.state == UnitState.UNIT_DEAD) {

			healthBar.setVisible(false);
			healthBarBorder.setVisible(false);
		}

	}

	/**
	 * Given the level index, rebuilds the stats of all parts
	 */

	public void rebuildParts(int levelIndex) {
		torso.setLevelIndex(levelIndex);
		torso.initStats();

		arms.setLevelIndex(levelIndex);
		arms.initStats();

		legs.setLevelIndex(levelIndex);
		legs.initStats();
		combineParts(torso, arms, legs, false, false);
	}

	public void setLevel(int newLevel) {
		level = newLevel;
	}

	public float getSpeed() {
		return mSpeed;
	}

	@Override
	public float getX() {
		BaseSprite armSprite = arms.baseChild.getSprite();
		BaseSprite torsoSprite = torso.firstChild.getSprite();

		float bodyX = 0f;
		if (getCategory() == 0) {
			bodyX = armSprite.getX() + armSprite.getWidthScaled() / 2;
		} else if (getCategory() == 1) {
			if (facingRight)
				bodyX = armSprite.getX() + armSprite.getWidthScaled() - 20;
			else {
				bodyX = armSprite.getX() + 20;
			}
		} else if (getCategory() == 2) {
			bodyX = (facingRight ? torsoSprite.getX() : torsoSprite.getX()
					+ torsoSprite.getWidthScaled());

			if (torso.unitType == 17 || torso.unitType == 19) {
				bodyX += (!facingRight ? -20 : 20);
			}

		}

		return (bodyX + (posX - bodyX) * 0.39999998f)
				+ bodyLayer.getX();
	}

	@Override
	public float getY() {
		BaseSprite torsoSprite = torso.firstChild.getSprite();

		return torsoSprite.getY() + torsoSprite.getHeightScaled() / 2
				+ bodyLayer.getY();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + Float.floatToIntBits(posX);
		result = prime * result + Float.floatToIntBits(posY);
		return result;
	}

	public boolean isAlive() {
		return alive;
	}

	@Override
	public void updatePosition(float x, float y) {

		posX = x;
		posY = y;

		bodyLayer.setScaleCenter(posX, posY);
		frontLayer.setScaleCenter(posX, posY);

		backLayer.setScaleCenter(posX, posY);

		rearLayer.setScaleCenter(posX, posY);

		torso.updatePosition(posX, posY);
		arms.updatePosition(posX, posY);

		legs.updatePosition(posX, posY);

		if (GameActivity.currentScene == GameActivity.gameScene && alive) {

			sprite.setPosition(arms.baseChild.getX() + offsetX, arms.baseChild.getY() + offsetY);
			updateHealthBarPosition();

		}
	}

	@Override
	protected float takeDamage(float amount) {

		if (state == UnitState.UNIT_DEAD) {
			return 0f;
		}

		onInit();
		float finalDamage = amount;
		if (finalDamage <= 0) {
			finalDamage = 1;
		}
		health -= finalDamage;
		hitsTaken++;

		healthBar
				.setWidth(healthBar.getBaseWidth() * (health / maxHealth));

		showEffect();
		return finalDamage;
	}

	/**
	 * Only shrinking factors are reduced further. For example, 0.8 becomes 0.48 for category 2,
	 * and arm type 12 multiplies by another 0.85.
	 */
	public void applyScaleEffect(float factor) {

		if (factor < 1f && getCategory() == 2) {
			factor *= 0.6f;
		}
		if (factor < 1f && arms.unitType == 12) {
			factor *= 0.85f;
		}

		setScale(factor);
	}

	@Override
	public void reset() {
		health = maxHealth;
		healthBar.setWidth(healthBar.getBaseWidth());
		if (attackTarget != null) {
			attackTarget.pairedUnit = null;
			attackTarget = null;
		}

		if (pairedUnit != null) {
			pairedUnit.attackTarget = null;
			pairedUnit = null;
		}

		bodyLayer.setPosition(0, 0);
		frontLayer.setPosition(0, 0);
		backLayer.setPosition(0, 0);
		rearLayer.setPosition(0, 0);

		bodyLayer.setColor(1f, 1f, 1f);
		frontLayer.setColor(1f, 1f, 1f);
		backLayer.setColor(1f, 1f, 1f);
		rearLayer.setColor(1f, 1f, 1f);

		leftEffect.setVisible(false);
		leftEffectModifier.reset();
		GameActivity activity = GameContext.getActivity();
		if (activity != null) {
			activity.runOnUpdateThread(resetTask);
		}
		midEffect.setVisible(false);
		midEffectModifier.reset();

		rightEffect.setVisible(false);
		rightEffectModifier.reset();

		flashSprite.setScale(1);
		sprite.setVisible(false);
	}

	protected void setScale(float factor) {
		scaleFactor = factor;
		bodyLayer.setScale(factor);
		frontLayer.setScale(factor);
		rearLayer.setScale(factor);
		backLayer.setScale(factor);
	}

	@Override
	public void update() {
		// Pause or resume the weapon animation with the game state
		if (arms.secondChild != null
				&& arms.secondChild.getSprite() instanceof AnimatedSprite) {

			if ((BattleScene.gameState == BattleScene.GameState.GAME_PAUSE && ((AnimatedSprite) arms.secondChild
					.getSprite()).isAnimationRunning())) {
				((AnimatedSprite) arms.secondChild.getSprite()).stopAnimation();
			} else if (BattleScene.gameState == BattleScene.GameState.GAME_RUNNING
					&& !((AnimatedSprite) arms.secondChild.getSprite())
							.isAnimationRunning()) {
				((AnimatedSprite) arms.secondChild.getSprite()).animate((long) (80f * arms.frameDuration));
			}
		}
	}

	/**
	 * Builds a kill-effect sequence: a delay, then the key frames, with the first key frame faded
	 * in for mode 5 or more. It returns null when there are no key frames.
	 */
	protected IEntityModifier buildAnimation(int animID, int mode) {

		final IEntityModifier[][] modifiers = MotionLoader.buildKeyFrames(getCategory(),
				unitType - BattleConfig.nameOffsets[getCategory()], animID,
				1.0f, false);

		SequenceEntityModifier modifier = null;
		if (modifiers[0] != null && modifiers[0].length > 0) {

			// The start delay lasts mode / 24. For example, mode 13 gives about 0.54 s.
			IEntityModifier startDelay = new DelayModifier(mode / 24f,
					new IEntityModifier.IEntityModifierListener() {

						public void onModifierStarted(
								IModifier<IEntity> source,
								IEntity entity) {

							entity.setVisible(true);
							ComposedAnimatedSprite animated = (ComposedAnimatedSprite) entity;

							if (animated.getFrameCount() > 1)
								animated.animate(125);
						}

						public void onModifierFinished(
								IModifier<IEntity> source,
								IEntity entity) {
							entity.setAlpha(1f);
						}

						// The untyped overrides forward crosswise: onModifierFinished calls the typed
						// onModifierStarted, which shows and animates, and onModifierStarted calls the
						// typed onModifierFinished, which sets alpha.
						@Override
						public void onModifierFinished(IModifier source, Object entity) {

							onModifierStarted(source, (IEntity) entity);
						}

						@Override
						public void onModifierStarted(IModifier source, Object entity) {

							onModifierFinished(source, (IEntity) entity);
						}

					});

			float fadeTime;
			switch (mode) {
			case 5:
				fadeTime = 5.f / 24f;

				break;
			case 1:
				fadeTime = 1 / 24f;

				break;
			default:
				fadeTime = 2.f / 24f;

				break;
			}

			// Mode 5 fades from 0.15 to 0.60 over 5/24 s. The fade is only used when mode is at
			// least 5, so mode 13 takes the default 2/24 s from 0.30, and mode 1 never fades.
			AlphaModifier alphaFade = new AlphaModifier(fadeTime, mode == 5 ? 0.15f : 0.30f, 0.60f);
			IEntityModifier[] sequence = new IEntityModifier[1 + modifiers[0].length];
			sequence[0] = startDelay;
			for (int i = 0; i < modifiers[0].length; i++) {

				// Only the first key frame, and only for mode 5 or more, is wrapped with the
				// alpha fade.
				if (i == 0 && mode >= 5) {
					sequence[i + 1] = new ParallelEntityModifier(alphaFade, modifiers[0][i]);
				} else {
					sequence[i + 1] = modifiers[0][i];
				}

			}

			// Here too the untyped overrides forward crosswise. The sequence's start reaches the
			// empty typed onModifierFinished, and its finish reaches the typed onModifierStarted,
			// which hides the sprite and rewinds it to frame 0 when the whole sequence ends.
			modifier = new SequenceEntityModifier(
					new IEntityModifier.IEntityModifierListener() {

						public void onModifierFinished(
								IModifier<IEntity> source,
								IEntity entity) {

						}

						public void onModifierStarted(
								IModifier<IEntity> source,
								IEntity entity) {

							entity.setVisible(false);
							if (((ComposedAnimatedSprite) entity).getFrameCount() > 1) {
								((AnimatedSprite) entity).stopAnimation(0);

							}
						}

						@Override
						public void onModifierFinished(IModifier source, Object entity) {

							onModifierStarted(source, (IEntity) entity);
						}

						@Override
						public void onModifierStarted(IModifier source, Object entity) {

							onModifierFinished(source, (IEntity) entity);
						}

					}, sequence);
		}
		return modifier;
	}

}
