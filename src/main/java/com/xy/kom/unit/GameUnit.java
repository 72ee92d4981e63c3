/*
 * Models a battle unit as a tree of body parts, each of which can carry its own sprite and
 * animation modifiers. The constructor builds a label, loads a sprite and poses it from cached
 * motion data. initStats derives speed, health and attack power from balance tables and the stage
 * level, and buildAllMotions turns key frames into walk, attack, stand, celebrate and death
 * motions. Some parts run their own motions in parallel with copies of a sub unit's motions. State
 * changes such as walk, attack, celebrate, die and reset recurse through the children, and
 * modifier listeners bring the tree back to a standing state when a motion finishes.
 */
package com.xy.kom.unit;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.FlashMotionCache;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.xy.infinitewar.GameActivity;
import com.xy.kom.game.GameBalance;
import com.xy.kom.scene.GameAssets;
import com.xy.kom.scene.PivotSprite;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * A unit links up through owner and down through the first childCount entries of children. A unit
 * with children hands motion building and copying to them, while a leaf holds the sprite and the
 * motions.
 */
public class GameUnit {

	/**
	 * The two stand states are resting states. enterStandState maps UNIT_WALK to
	 * UNIT_STAND_WALKING, and UNIT_ATTACK or UNIT_CELE to UNIT_STAND_ATTACKING; each action method
	 * then picks its motion from the current stand state.
	 */
	public enum UnitState {
		UNIT_WALK,				// walking moving
		UNIT_STAND_WALKING,		// walking standing
		UNIT_STAND_ATTACKING,	// attacking standing
		UNIT_ATTACK,			// attacking
		UNIT_CELE,				// celebrating
		UNIT_DEAD				// dead
	}
	
	protected GameUnit owner;
	public int unitType;
	protected int unitAction;
	protected boolean facingRight;
	protected String label;
	
	protected BaseSprite sprite;
	/**
	 * Filled by buildAllMotions with 13 slots. Slot 0 holds walkMotion through linkMotions. In
	 * each even slot from 2 to 10, the unit's own key-frame motion sits in that slot and its
	 * combination with the sub unit's motion sits in the next odd slot.
	 */
	protected IEntityModifier[] motions;

	protected IEntityModifier walkMotion;
	protected IEntityModifier attackMotionA;
	protected IEntityModifier attackMotionB;
	protected IEntityModifier attackMotionC;
	protected IEntityModifier thrustMotion;
	protected IEntityModifier celeMotionA;
	protected IEntityModifier celeMotionB;
	protected IEntityModifier standMotionA;
	protected IEntityModifier standMotionB;
	protected IEntityModifier deadMotionA;
	protected IEntityModifier deadMotionB;

	/**
	 * Set in buildMotion only for actions 1, 3, 26 and type 3 with action 22. Every later use of
	 * subUnit is guarded by the same action tests, because it stays null for other actions.
	 */
	protected GameUnit subUnit;
	protected ArrayList<GameUnit> children;
	/**
	 * Every child loop reads children.get(k) for k below childCount, so childCount must never
	 * exceed the list size.
	 */
	protected int childCount;
	
	public UnitState state;
	protected GameUnit attackTarget;
	protected int targetDistance;
	protected GameUnit pairedUnit;

	/**
	 * Created by createListeners; celeListener and deadListener refer to the same object as
	 * standListener.
	 */
	IEntityModifier.IEntityModifierListener standListener;
	IEntityModifier.IEntityModifierListener attackListener;
	IEntityModifier.IEntityModifierListener celeListener;
	IEntityModifier.IEntityModifierListener deadListener;
	
	/**
	 * Rotation center computed in setupPose from the motion info, then mirrored by sprite width
	 * when facing left.
	 */
	private float pivotX;
	private float pivotY;
	
	protected float maxHealth;
	protected float health;
	protected float mSpeed;
	protected float attackPower;
	protected float strikeDamage;
	protected float altStrikeDamage;
	protected float attackRange;
	protected float frameDuration;
	protected int attackDelay;
	protected int hitsTaken;
	
	private int qualityLevel;
	public int lanePosition;
	protected int laneIndex;

	protected float offsetX;
	protected float offsetY;
	protected float baseRotation;
	protected float baseScaleX;
	protected float baseScaleY;
	protected float scaleFactor;
	protected int mLevel;
	/**
	 * Any value of zero or below makes initStats fall back to GameActivity.currentStage, so
	 * setLevelIndex must be called before initStats to take effect.
	 */
	private int levelIndex = -1;
	
	public GameUnit() {
		
	}
	
	public GameUnit(int unitType, int unitAction, boolean facingRight) {
		
		this(unitType, unitAction, facingRight, null);
	}
	
	/**
	 * owner is assigned before loadSprite because setupPose reads owner's first child for actions
	 * 1, 3 and 26. For those actions the owner must already hold a child with a sprite.
	 */
	public GameUnit(int unitType, int unitAction, boolean facingRight, GameUnit owner) {
		
		this.owner = owner;
		this.unitType = unitType;
		this.unitAction = unitAction;
		this.facingRight = facingRight;
		
		// Types 0 to 7 index animalNames directly, and the action indexes humanoidBones.
		if (this.unitType <= 7) {
			label = new StringBuilder().append(BattleConfig.animalNames[this.unitType])
					.append("'s ").append(BattleConfig.humanoidBones[this.unitAction]).toString();
		} else if (this.unitType <= 15) {
			// Types 8 to 15 shift down by 8 to index beastNames.
			label = new StringBuilder().append(BattleConfig.beastNames[this.unitType-8])
					.append("'s ").append(BattleConfig.quadrupedBones[this.unitAction]).toString();
		} else if (this.unitType == 100) {
			// Building actions start at 100, so action 103 reads humanoidBones[3].
			label = new StringBuilder().append("building: ")
					.append(BattleConfig.humanoidBones[this.unitAction-100]).toString();
		}

		// Only categories 0 to 2 get a sprite here, and loadSprite itself may still leave it null.
		if (this.unitType <= 19) {
			loadSprite();
		}
		
		scaleFactor = 1;
		state = UnitState.UNIT_STAND_WALKING;
	}
	
	protected void onInit() {
		
	}
	
	/**
	 * Stats scale with the stage level. Up to level 5, powerLevel equals the level. Above level 5,
	 * the part over 4 + sqrt(level - 4) goes into honorLevel and is weighted by the category's
	 * points array instead of the unit's table row.
	 */
	protected void initStats() {

		if (levelIndex <= 0) {
			levelIndex = GameActivity.currentStage;
		}
		
		// unit speed
		mSpeed = GameBalance.levelTable[unitType][3];
		// Speed is capped at 45 before it feeds attackDelay's sibling values and
		// computeFrameDuration.
		if (mSpeed > 45) mSpeed = 45;
		
		// attack interval
		attackDelay = Math.round(GameBalance.levelTable[unitType][4]) * 2;

		float honor = 1;
		float[] points;
		switch (getCategory()) {
		case 0:
			points = GameBalance.pointsA;
			honor = 1;
			break;
		case 1:
			points = GameBalance.pointsB;
			honor = 1;
			break;
		case 2:
			points = GameBalance.pointsC;
			honor = 1;
			break;
		// Category 3 gets zero points and no honor split, so its stats use the table row times the
		// full level.
		default:
			honor = 0;
			points = new float[]{0,0};
		}
		
		// compute power level and honor level
		mLevel = 1;
		float level = GameBalance.computeLevelValue(levelIndex);
		float honorLevel = 0;
		float powerLevel = level;
		// Example: level 13 gives powerLevel 4 + 3 = 7 and honorLevel 6, so health = table[0]*7 +
		// points[0]*6.
		if (honor > 0 && level > 5) {
			powerLevel = 4 + (float)Math.sqrt(level-4);
			honorLevel = level - powerLevel;
		}

		// stats scaled by level
		health = GameBalance.levelTable[unitType][0]*powerLevel + points[0]*honorLevel;
		maxHealth = health;
		attackPower = GameBalance.levelTable[unitType][1]*powerLevel + points[1]*honorLevel;
		// Runs after mSpeed is set and capped, since the frame duration is derived from it.
		frameDuration = computeFrameDuration();

		attackRange = 9;
		if (getCategory() == 2) {
			attackRange = 15;
		}
		
		setQuality(0);
	}
	
	/**
	 * Example: speed 30 outside category 2 becomes 39, giving 30/39 ≈ 0.77; in category 2 it gives
	 * 1.0. A speed of 0 yields float Infinity rather than an exception.
	 */
	protected float computeFrameDuration() {
		
		float moveSpeed = mSpeed;
		if (getCategory() != 2) moveSpeed *= 1.3f;		// speed boost outside category 2
		return 30/moveSpeed;
	}
	
	public float getHealth() {

		if (health > 0) {
			return health;
		}
		return 0;
	}
	
	public float getMaxHealth() {
		
		if (maxHealth > 0) {
			return maxHealth;
		}
		return 0;
	}
	
	/**
	 * Runs last in buildAllMotions, so walkMotion is already final when it is stored in slot 0.
	 */
	protected void linkMotions() {
		
		motions[0] = walkMotion;
	}
	
	/**
	 * The Object-typed overrides forward to the typed overloads; only the typed onModifierStarted
	 * does any work.
	 */
	protected void createListeners() {

		// returns the unit to a standing state
		standListener = new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierFinished(IModifier pEntityModifier, Object pEntity) {
				// Overload resolution picks the typed onModifierStarted, so the stand transition
				// happens when a modifier finishes.
				onModifierStarted(pEntityModifier, (IEntity) pEntity);
			}
			
			public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) { }
			
			@Override
			public void onModifierStarted(IModifier pEntityModifier, Object pEntity) {
				// Forwards to the typed onModifierFinished, which is empty, so a modifier starting
				// changes nothing.
				onModifierFinished(pEntityModifier, (IEntity) pEntity);
			}
			
			public void onModifierStarted(IModifier<IEntity> pEntityModifier, IEntity pEntity) { 
				enterStandState();
			}
		};
		// Because these are one shared object, copyFrom's listener choices for walk, stand,
		// celebrate and death motions all lead to enterStandState.
		deadListener = standListener;
		celeListener = standListener;

		// like standListener, but action 7 also notifies the owner
		attackListener = new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierFinished(IModifier pEntityModifier, Object pEntity) {
				onModifierStarted(pEntityModifier, (IEntity) pEntity);
			}
			
			public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) { }
			
			@Override
			public void onModifierStarted(IModifier pEntityModifier, Object pEntity) {
				onModifierFinished(pEntityModifier, (IEntity) pEntity);
			}
			
			public void onModifierStarted(IModifier<IEntity> pEntityModifier, IEntity pEntity) { 
				
				// Only an action-7 part with an owner passes the event up the owner chain before
				// standing.
				if (unitAction == 7 && owner != null) owner.notifyOwner();
				enterStandState();
			}
		};
	}
	
	public BaseSprite getSprite() {
		return sprite;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	/**
	 * Buildings (type 100) return at once and keep their state.
	 */
	protected void startWalking() {
		
		if (unitType == 100) return;
		
		if (sprite != null) {
			sprite.setColor(1,1,1);
			// Modifiers are cleared first so that only the newly chosen motion runs on the sprite.
			sprite.clearEntityModifiers();

			if (state == UnitState.UNIT_STAND_WALKING) {
				// With no walk motion the method returns before the state changes, so neither this
				// unit nor its children enter UNIT_WALK.
				if (walkMotion == null) return;
				walkMotion.reset();
				sprite.registerEntityModifier(walkMotion);
			} else if (state == UnitState.UNIT_STAND_ATTACKING) {
				// From an attacking stance the combined death motion B is preferred, with A as the
				// fallback.
				if (deadMotionB != null) {
					deadMotionB.reset();
					sprite.registerEntityModifier(deadMotionB);
				} else if (deadMotionA != null) {
					deadMotionA.reset();
					sprite.registerEntityModifier(deadMotionA);					
				}
			}
		}
		
		// Set even when sprite is null, so parent nodes without a sprite still track state and
		// pass the call on.
		state = UnitState.UNIT_WALK;
		if (childCount > 0) {
			for (int k=0; k<childCount; k++) {
				children.get(k).startWalking();
			}
		}
	}
	
	/**
	 * The call climbs until a unit has no owner. No level in this class acts on it beyond passing
	 * it upward.
	 */
	protected void notifyOwner() {
		
		if (owner != null) {
			owner.notifyOwner();
		}
	}
	
	/**
	 * The state test is also what stops the recursion: the owner calls its children and each child
	 * calls its owner back, but by then the owner is already standing and does nothing. A dead
	 * unit keeps UNIT_DEAD and passes the call on to no one.
	 */
	protected void enterStandState() {
		
		if (state != UnitState.UNIT_STAND_WALKING && state != UnitState.UNIT_STAND_ATTACKING && state != UnitState.UNIT_DEAD) {
			if (state == UnitState.UNIT_WALK) {
				state = UnitState.UNIT_STAND_WALKING;
			} else if (state == UnitState.UNIT_ATTACK || state == UnitState.UNIT_CELE) {
				state = UnitState.UNIT_STAND_ATTACKING;
			}
			
			if (owner != null) {
				owner.enterStandState();
			}
			if (childCount > 0) {
				for (int k=0; k<childCount; k++) {
					children.get(k).enterStandState();
				}
			}
		}
	}
	
	protected void die() {
		
		if (sprite != null) {
			// Parts with actions 15 to 17 are hidden, and their running modifiers are left in
			// place.
			if (unitAction >= 15 && unitAction <= 17) {  // these parts are hidden
				sprite.setVisible(false);
			} else {
				// remove all motions
				sprite.clearEntityModifiers();
				sprite.setColor(1,1,1);
			}
		}

		// Once UNIT_DEAD is set, enterStandState ignores this unit.
		state = UnitState.UNIT_DEAD;
		if (childCount > 0) {
			for (int k=0; k<childCount; k++) {
				children.get(k).die();
			}
		}
	}
	
	/**
	 * Unlike startWalking and attack, this method does not clear running modifiers, so the new
	 * motion is added alongside any that are still active.
	 */
	protected void celebrate() {
		
		if (unitType == 100) return;
		
		if (sprite != null) {
			sprite.setColor(1,1,1);
			if (state == UnitState.UNIT_STAND_WALKING) {
				
				if (standMotionB != null) {
					standMotionB.reset();
					sprite.registerEntityModifier(standMotionB);
				} else if (standMotionA != null) {
					standMotionA.reset();
					sprite.registerEntityModifier(standMotionA);					
				}
				
			} else if (state == UnitState.UNIT_STAND_ATTACKING) {
				
				if (celeMotionB != null) {
					celeMotionB.reset();
					sprite.registerEntityModifier(celeMotionB);
				} else if (celeMotionA != null) {
					celeMotionA.reset();
					sprite.registerEntityModifier(celeMotionA);					
				}
			}
		}
		
		state = UnitState.UNIT_CELE;
		if (childCount > 0) {
			for (int k=0; k<childCount; k++) {
				children.get(k).celebrate();
			}
		}
	}
	
	/**
	 * Ranges: 0–7 gives 0, 8–15 gives 1, 16–19 gives 2, and anything else gives 3, including
	 * building type 100. Negative types also fall into category 0.
	 */
	public int getCategory() {
		
		if (unitType <= 7) {
			return 0;
		} else if (unitType <= 15) {
			return 1;
		} else if (unitType <= 19) {
			return 2;
		} else {
			return 3;
		}
	}
	
	/**
	 * When walkMotion is set, the given motion runs in parallel with the walkMotion instance
	 * itself, not a copy. When called from buildMotion, walkMotion has just been assigned, so the
	 * parallel branch is the one taken there.
	 */
	protected IEntityModifier wrapModifier(IEntityModifier motion) {
		
		if (walkMotion != null) return new ParallelEntityModifier(motion, walkMotion);
		return motion.deepCopy();
	}
	
	/**
	 * ownMotion is passed before subMotion. When ownMotion is null, subMotion is returned on its
	 * own.
	 */
	protected IEntityModifier chainModifiers(IEntityModifier subMotion, IEntityModifier ownMotion) {
		
		if (ownMotion != null) return new ParallelEntityModifier(ownMotion, subMotion);
		return subMotion;
	}
	
	/**
	 * Every child is rebuilt with newFrames set to false, whatever the caller passed. Only leaves
	 * read key frames.
	 */
	public void buildAllMotions(float speed, boolean newFrames, float shift) {
		
		if (childCount > 0) {
			
			for (int k=0; k<childCount; k++) {
				GameUnit child = children.get(k);
				child.buildAllMotions(speed, false, shift);
			}
		} else {
			
			mSpeed = speed;
			frameDuration = computeFrameDuration();

			int group = getCategory();
			// Index of the species within its category. For example, type 10 in category 1
			// subtracts that category's offset.
			int index = unitType - BattleConfig.nameOffsets[group];
			// frames holds pairs: each even entry is the right-facing key frames, and the next odd
			// entry is the mirrored set for the same motion.
			IEntityModifier[][] frames = MotionLoader.buildKeyFrames(group, index, unitAction, frameDuration, newFrames);
			
			// Listeners must exist before buildTimedMotion, which attaches attackListener for
			// action 6.
			createListeners();
			motions = new IEntityModifier[13];
			
			buildMotion(unitType, frames[0], frames[1], shift);
			// Slot 2 is the part's own thrust, and slot 3 is the combination with the sub unit.
			// Parts without a sub unit leave slot 3 null, so attack falls back to thrustMotion.
			buildTimedMotion(unitType, frames[2], frames[3], 2, shift);
			thrustMotion = motions[2];
			attackMotionA = motions[3];
			
			// Category 2 skips slots 4 and 5, so attackMotionB and attackMotionC keep their
			// earlier values, which are null on a fresh unit.
			if (getCategory() != 2) {  // category 2 has no attackMotionB/C
				buildTimedMotion(unitType, frames[4], frames[5], 4, shift);
				attackMotionB = motions[4];
				attackMotionC = motions[5];
			}
			
			buildLinkedMotion(unitType, frames[6], frames[7], 6);
			celeMotionA = motions[6];
			celeMotionB = motions[7];
			
			buildLinkedMotion(unitType, frames[8], frames[9], 8);
			standMotionA = motions[8];
			standMotionB = motions[9];
			
			buildLinkedMotion(unitType, frames[10], frames[11], 10);
			deadMotionA = motions[10];
			deadMotionB = motions[11];
			
			linkMotions();
		}
	}
	
	/**
	 * Places a pivot relative to the sprite's position. Example: pivot x 70 with spriteX 60 gives
	 * 10, and facing left with width 30 gives 30 - 10 = 20.
	 */
	protected void placeSprite(int index, int subType, Point2D[] pivots, String[] unitNames, String[] boneNames, Point2D[] basePivots, float spriteX, float spriteY) {
		
		float subpivotX = pivots[index].x - spriteX;
		if (!facingRight) subpivotX = sprite.getWidth() - subpivotX;

		// The PivotSprite cast relies on loadSprite having created a PivotSprite for exactly these
		// actions.
		if ((unitAction == 1 && unitType != 12) || (unitAction == 22 && unitType == 3)) {
			((PivotSprite)sprite).setPivot(subpivotX, pivots[index].y - spriteY);
			
		} else if (unitAction == 3 || unitAction == 26) {
			
			// Actions 3 and 26 copy the rotation of the owner's first child's sprite, so that
			// child must be posed first.
			sprite.setRotationCenter(subpivotX, pivots[index].y - spriteY);
			sprite.setRotation(owner.children.get(0).sprite.getRotation());
		}
	}
	
	/**
	 * index selects the species entry in the pivot and center tables, and all positions are
	 * computed in the unit's local layout space.
	 */
	protected void setupPose(int index, Point2D[] headPivots, Point2D[] headCenters, Point2D[] bodyPivots, Point2D[] bodyCenters) {

		int group = getCategory();
		String[] unitNames = BattleConfig.allNames[group];
		String[] boneNames = BattleConfig.allBones[group];
		
		FlashMotionCache.MotionInfo minfo = MotionLoader.getMotionInfo(group, unitType - BattleConfig.nameOffsets[group], unitAction);
		
		// Example: width 40, geomPointX 0.5 and left 10 give pivotX 30.
		pivotX = minfo.width * minfo.geomPointX + minfo.left;
		pivotY = minfo.height * minfo.geomPointY + minfo.top;
		
		float rotation = minfo.pRotation;
		
		// For action 1 and category-2 actions 4 to 26, the left and top insets are dropped from
		// the pivot.
		if (unitAction == 1 || (getCategory() == 2 && unitAction >= 4 && unitAction <= 26)) {
			pivotX = minfo.width * minfo.geomPointX;
			pivotY = minfo.height * minfo.geomPointY;
		}
		
		float spriteX = minfo.pX - pivotX;
		float spriteY = minfo.pY - pivotY;
		
		// Action 18 gets a fixed position shift that depends on its category.
		if (unitAction == 18) {
			if (getCategory() == 1) {
				spriteX -= 156;
				spriteY += 30;
			} else if (getCategory() == 2) {
				spriteX -= 50;
				spriteY += 40;
			} else {
				spriteX -= 10;
				spriteY += 20;
			}
		}

		// Head-type parts scale their offset by the first sibling's scale, then add the gap
		// between the head pivot and head center.
		if ((unitAction == 1 || unitAction == 26) && unitType != 12) {
			
			float scaledX = spriteX * owner.children.get(0).sprite.getScaleX();
			float scaledY = spriteY * owner.children.get(0).sprite.getScaleY();
			
			float pivotDX = headPivots[index].x - headCenters[index].x;
			float pivotDY = headPivots[index].y - headCenters[index].y;
			spriteX = scaledX + pivotDX;
			spriteY = scaledY + pivotDY;
			
			placeSprite(index, 0, headPivots, unitNames, boneNames, bodyPivots, spriteX, spriteY);

			if (unitAction == 1) {
				((PivotSprite)sprite).setRotationTarget(owner.children.get(0).sprite);
				sprite.setScale(owner.children.get(0).sprite.getScaleX() * minfo.pScaleX,
						owner.children.get(0).sprite.getScaleY() * minfo.pScaleY);
			}
			
		} else if (unitAction == 3) {
			
			// Body-type part 3 works like the head branch but uses the body tables and adds the
			// motion's left and top insets.
			float scaledX = spriteX * owner.children.get(0).sprite.getScaleX();
			float scaledY = spriteY * owner.children.get(0).sprite.getScaleY();
			
			float pivotDX = bodyPivots[index].x - bodyCenters[index].x + minfo.left;
			float pivotDY = bodyPivots[index].y - bodyCenters[index].y + minfo.top;
			spriteX = scaledX + pivotDX;
			spriteY = scaledY + pivotDY;
			
			placeSprite(index, 2, bodyPivots, unitNames, boneNames, bodyPivots, spriteX, spriteY);
			
			sprite.setScale(owner.children.get(0).sprite.getScaleX() * minfo.pScaleX,
					owner.children.get(0).sprite.getScaleY() * minfo.pScaleY);
			
		} else if (unitType == 3 && unitAction == 22) {
			
			// Type 3 with action 22 uses the humanoid hand tables and turns with the owner's
			// fourth child.
			float pivotDX = MotionLoader.humanoidHandPivots[index].x - MotionLoader.humanoidHandCenters[index].x;
			float pivotDY = MotionLoader.humanoidHandPivots[index].y - MotionLoader.humanoidHandCenters[index].y;
			spriteX += pivotDX + minfo.left;
			spriteY += pivotDY + minfo.top;
			placeSprite(index, 7, MotionLoader.humanoidHandPivots, unitNames, boneNames, bodyPivots, spriteX, spriteY);
			((PivotSprite)sprite).setRotationTarget(owner.children.get(3).sprite);
		}
		
		// Actions 3 and 26 already got their rotation center and rotation in placeSprite. For the
		// other actions, facing left mirrors the pivot by width and negates the rotation.
		if (unitAction != 3 && unitAction != 26) {
			if (!facingRight) {
				pivotX = sprite.getWidth() - pivotX;
				rotation = -rotation;   // horizontal flip: rotation reversed
			}
			sprite.setRotationCenter(pivotX, pivotY);
			sprite.setRotation(rotation);
		}
		
		// Scaling uses the same center as rotation, so both pivot around one point.
		sprite.setScaleCenter(sprite.getRotationCenterX(), sprite.getRotationCenterY());
		
		// Only a sprite still at scale 1 takes the motion's scale, so the sibling-based scale set
		// for actions 1 and 3 is kept.
		if (sprite.getScaleX() == 1 && sprite.getScaleY() == 1) {		
			sprite.setScale(minfo.pScaleX, minfo.pScaleY);
		}
		
		// This mirrors the position around bodyPivots[index].x and then shifts it by the width. For
		// example, bodyPivots.x 50, spriteX 60 and width 20 give 100 - 60 - 20 = 20.
		if (!facingRight) {
			spriteX = bodyPivots[index].x*2 - spriteX;
			spriteX -= sprite.getWidth();
		}
		sprite.setPosition(spriteX, spriteY);
		
		// Stored relative to the body pivot; updatePosition adds these offsets to the position it
		// is given.
		offsetX = spriteX - bodyPivots[index].x;
		offsetY = spriteY - bodyPivots[index].y;
		// The base pose is saved so that reset can restore rotation and scale.
		baseRotation = sprite.getRotation();
		baseScaleX = sprite.getScaleX();
		baseScaleY = sprite.getScaleY();
	}

	/**
	 * An empty or null frame set leaves walkMotion and subUnit unchanged.
	 */
	protected void buildMotion(int type, IEntityModifier[] frames, IEntityModifier[] horizFrames, float shift) {
				
		if (frames == null || frames.length == 0) return;
		if (!facingRight) frames = horizFrames;
		
		walkMotion = new SequenceEntityModifier(frames);
		
		if (unitType == 3 && unitAction == 22) {
			subUnit = new GameUnit(unitType, 7, facingRight);
			subUnit.buildAllMotions(mSpeed, true, shift);
			
		} else if (unitAction == 3) {
			// Action 3 shares the owner's first child rather than creating a new unit, so that
			// child's motions must be built before this part's.
			subUnit = owner.children.get(0);
			
		} else if (unitAction == 1 || unitAction == 26 || unitAction == 26) {
			// The new sub unit has no owner. Action 1 reads fresh key frames, and action 26 does
			// not.
			subUnit = new GameUnit(unitType, 0, facingRight);
			if (unitAction == 26) {
				subUnit.buildAllMotions(mSpeed, false, shift);
			} else {
				subUnit.buildAllMotions(mSpeed, true, shift);
			}
		} else {
			// Other actions keep their own walk sequence and get no sub unit.
			return;
		}
		
		// The sub unit's walk is deep-copied, then run in parallel with this part's own walk
		// sequence.
		walkMotion = wrapModifier(subUnit.walkMotion.deepCopy());
	}
	
	/**
	 * Used for the celebrate, stand and death slots. The own motion is built only when the first
	 * key frame is non-null, and the combined motion only when the sub unit has that slot.
	 */
	protected void buildLinkedMotion(int type, IEntityModifier[] frames, IEntityModifier[] horizFrames, int slot) {

		if (frames != null && frames.length != 0 && frames[0] != null) {
			if (!facingRight) frames = horizFrames;
			motions[slot] = new SequenceEntityModifier(frames);
		}
		
		// If this part has no own motion in the slot, chainModifiers returns the sub unit's copy
		// on its own.
		if (unitType == 3 && unitAction == 22 && subUnit.motions[slot] != null) {
			IEntityModifier subMotion = subUnit.motions[slot].deepCopy();
			motions[slot+1] = chainModifiers(subMotion, motions[slot]);

		}
		
		if (unitAction == 3 && subUnit.motions[slot] != null) {
			IEntityModifier subMotion = subUnit.motions[slot].deepCopy();
			motions[slot+1] = chainModifiers(subMotion, motions[slot]);

		}
		
		if ((unitAction == 1 || unitAction == 26 || unitAction == 26) && unitType != 12 && subUnit.motions[slot] != null) {
			IEntityModifier subMotion = subUnit.motions[slot].deepCopy();
			motions[slot+1] = chainModifiers(subMotion, motions[slot]);
		}
	}
	
	/**
	 * Used for the attack slots. Unlike buildLinkedMotion, these branches do not check the sub
	 * unit's slot, so the sub unit must have it built.
	 */
	protected void buildTimedMotion(int type, IEntityModifier[] frames, IEntityModifier[] horizFrames, int slot, float shift) {

		if (frames != null && frames.length != 0) {
			// Actions 15 to 17 play with no lead-in and only swap in the mirrored frames.
			if (unitAction >= 15 && unitAction <= 17) {  // 15, 16, 17
				if (!facingRight) frames = horizFrames;
			} else {
				// leading delay before the key frames
				IEntityModifier[] timeframes = new IEntityModifier[frames.length + 1];
				// Example: shift 12 with frameDuration 0.8 gives a delay of 12/24 × 0.8 = 0.4.
				timeframes[0] = new DelayModifier(shift/24.0f*frameDuration);			
				for (int k=0; k<frames.length; k++) {
					if (facingRight) {
						timeframes[k+1] = frames[k];
					} else {				
						// horizFrames must be at least as long as frames, since it is read by the
						// same index.
						timeframes[k+1] =horizFrames[k];
					}
				}
				frames = timeframes;
			}

			// Only action 6 attaches attackListener at build time; copyFrom adds it to attack
			// motions instead.
			if (unitAction == 6) {
				motions[slot] = new SequenceEntityModifier(attackListener, frames);
			} else {
				motions[slot] = new SequenceEntityModifier(frames);
			}
		}
		
		if (unitType == 3 && unitAction == 22) {
			IEntityModifier subMotion = subUnit.motions[slot].deepCopy();
			motions[slot+1] = chainModifiers(subMotion, motions[slot]);

		}
		
		if (unitAction == 3) {
			IEntityModifier subMotion = subUnit.motions[slot].deepCopy();
			motions[slot+1] = chainModifiers(subMotion, motions[slot]);

		}
		
		if ((unitAction == 1 || unitAction == 26 || unitAction == 26) && unitType != 12) {
			IEntityModifier subMotion = subUnit.motions[slot].deepCopy();
			motions[slot+1] = chainModifiers(subMotion, motions[slot]);
		}
	}

	/**
	 * Every child gets the same target and distance.
	 */
	protected void setTarget(GameUnit unit, int distance) {
		
		attackTarget = unit;
		targetDistance = distance;
		if (childCount > 0) {
			for (int k=0; k<childCount; k++) {
				children.get(k).setTarget(unit, distance);
			}
		}
	}
	
	/**
	 * source must have at least as many children as this unit, matched by index. Each motion is
	 * deep-copied, so this unit's listeners are added to its own copies and not to source's.
	 */
	public void copyFrom(GameUnit source) {
		
		if (childCount > 0) {
			
			for (int k=0; k<childCount; k++) {
				children.get(k).copyFrom(source.children.get(k));
			}
		} else {
			
			createListeners();
			if (source.walkMotion != null) {
				walkMotion = source.walkMotion.deepCopy();
				walkMotion.addModifierListener(standListener);
			}
			if (source.thrustMotion != null) {
				thrustMotion = source.thrustMotion.deepCopy();
				thrustMotion.addModifierListener(attackListener);
			}
			if (source.attackMotionA != null) {
				attackMotionA = source.attackMotionA.deepCopy();
				attackMotionA.addModifierListener(attackListener);
			}
			if (source.attackMotionB != null) {
				attackMotionB = source.attackMotionB.deepCopy();
				attackMotionB.addModifierListener(attackListener);
			}
			if (source.attackMotionC != null) {
				attackMotionC = source.attackMotionC.deepCopy();
				attackMotionC.addModifierListener(attackListener);
			}
			if (source.standMotionA != null) {
				standMotionA = source.standMotionA.deepCopy();
				standMotionA.addModifierListener(celeListener);
			}
			if (source.standMotionB != null) {
				standMotionB = source.standMotionB.deepCopy();
				standMotionB.addModifierListener(celeListener);
			}
			if (source.deadMotionA != null) {
				deadMotionA = source.deadMotionA.deepCopy();
				deadMotionA.addModifierListener(deadListener);
			}
			if (source.deadMotionB != null) {
				deadMotionB = source.deadMotionB.deepCopy();
				deadMotionB.addModifierListener(deadListener);
			}
			if (source.celeMotionA != null) {
				celeMotionA = source.celeMotionA.deepCopy();
				celeMotionA.addModifierListener(standListener);
			}
			if (source.celeMotionB != null) {
				celeMotionB = source.celeMotionB.deepCopy();
				celeMotionB.addModifierListener(standListener);
			}
		}
	}

	/**
	 * variant 1 picks the second attack in the same form as the default. Combined motion C
	 * replaces combined motion A, and own motion B replaces own thrust. If the second one is
	 * missing, the default is used.
	 */
	protected void attack(int variant) {
		
		if (sprite != null) {
			sprite.setColor(1,1,1);
			sprite.clearEntityModifiers();
			
			if (state == UnitState.UNIT_STAND_ATTACKING) {
				
				if (attackMotionA != null) {
					
					if (variant == 1 && attackMotionC != null) {
						attackMotionC.reset();
						sprite.registerEntityModifier(attackMotionC);
					} else {
						attackMotionA.reset();
						sprite.registerEntityModifier(attackMotionA);
					}
				} else if (thrustMotion != null) {
					
					if (variant == 1 && attackMotionB != null) {
						attackMotionB.reset();
						sprite.registerEntityModifier(attackMotionB);
					} else {
						thrustMotion.reset();
						sprite.registerEntityModifier(thrustMotion);					
					}
				}
				
			} else if (state == UnitState.UNIT_STAND_WALKING) {
				
				// A unit told to attack while walking plays its stand motion instead. In any other
				// state, modifiers are only cleared.
				if (standMotionB != null) {
					standMotionB.reset();
					sprite.registerEntityModifier(standMotionB);
				} else if (standMotionA != null) {
					standMotionA.reset();
					sprite.registerEntityModifier(standMotionA);					
				}
			}
		}
		
		state = UnitState.UNIT_ATTACK;
		if (childCount > 0) {
			for (int k=0; k<childCount; k++) {
				children.get(k).attack(variant);
			}
		}
	}

	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}

	public void setQuality(int quality) {
		this.qualityLevel = quality;
	}

	public int getQuality() {
		return qualityLevel;
	}
	
	public void update() {
		
	}

	/**
	 * sprite must be non-null here. With a parent, the result adds the parent's x plus 0.39999998
	 * of the gap to the parent's scale center. Example: sprite x 100, parent x 20 and center 200
	 * give about 160.
	 */
	public float getX() {
		if (sprite.hasParent()) {
			
			return sprite.getX() + sprite.getParent().getX() + (sprite.getParent().getScaleCenterX()-sprite.getX())*0.39999998f;
		} else {
			return sprite.getX();
		}
	}

	public float getY() {
		if (sprite.hasParent()) {
			
			return sprite.getY() + sprite.getParent().getY();
		} else {
			return sprite.getY();
		}
	}
	
	/**
	 * Each child receives the same x and y and applies its own stored offsets.
	 */
	public void updatePosition(float x, float y) {
		
		if (sprite != null) {
			if (getCategory() == 2 && (unitAction == 25 || unitAction == 24)) {
				// Example: width 50 and scaleFactor 2 place the sprite 60 left of x, ignoring
				// offsetX.
				if (scaleFactor != 1) {
					sprite.setPosition(x - sprite.getWidth() * scaleFactor * 0.6f, y - sprite.getHeight() * scaleFactor * 0.6f - 8);
				} else {
					sprite.setPosition(x + offsetX, y + offsetY);
				}
			} else {
				// Outside the game scene the offsets are multiplied by the sprite's scale.
				if (GameActivity.currentScene != GameActivity.gameScene) {
					sprite.setPosition(x + offsetX*sprite.getScaleX(), y + offsetY*sprite.getScaleY());
				} else {
					sprite.setPosition(x + offsetX, y + offsetY);
				}
			}
		}
		
		if (childCount > 0) {
			for (int k=0; k<childCount; k++) {
				children.get(k).updatePosition(x, y);
			}
		}
	}
	
	/**
	 * Health may drop below zero here; getHealth reports it as 0. This method and setHealth both
	 * lock on this unit.
	 */
	protected synchronized float takeDamage(float damage) {
		
		// Zero or negative damage still costs 1, and the returned value is the amount actually
		// applied.
		if (damage <= 0) damage = 1;
		health -= damage;
		return damage;
	}
	
	/**
	 * Restores only the state, the targets and the pose saved by setupPose. Color, position and
	 * visibility are left as they are.
	 */
	protected void reset() {
		
		this.state = UnitState.UNIT_STAND_WALKING;
		this.attackTarget = null;
		// The paired unit loses its target too, so neither side keeps pointing at the other.
		if (pairedUnit != null) pairedUnit.attackTarget = null;
		this.pairedUnit = null;
		
		if (sprite != null) {
			sprite.setRotation(baseRotation);
			sprite.setScaleX(baseScaleX);
			sprite.setScaleY(baseScaleY);
			sprite.clearEntityModifiers();
		}

		if (childCount > 0) {
			for (int k=0; k<childCount; k++) {
				children.get(k).reset();
			}
		}
	}
	
	/**
	 * Only mSpeed changes. frameDuration and the built motions keep their old timing until
	 * buildAllMotions runs again.
	 */
	protected void setSpeed(float speed) {
		
		this.mSpeed = speed;
		if (childCount > 0) {
			for (int k=0; k<childCount; k++) {
				children.get(k).setSpeed(speed);
			}
		}
	}
	
	/**
	 * Negative values are stored as 0.
	 */
	public synchronized void setHealth(float health) {
		
		this.health = health;
		if (this.health < 0) this.health = 0;	
	}
	
	/**
	 * Returns label, which the constructor sets only for types up to 15 and for 100, so other
	 * types give null.
	 */
	@Override
	public String toString() {
		
		return label;
	}
	
	public void loadSprite () {
		
		// binarySearch needs nameStarts sorted ascending. Early returns leave sprite null, so
		// callers must check for that.
		if (unitAction == 1 && Arrays.binarySearch(BattleConfig.nameStarts, unitType) >= 0) return;
		// A humanoid part with action 3 gets no sprite when its kind entry is 0.
		if (unitType < 8 && unitAction == 3) {
			int kind = BattleConfig.kinds[unitType];
			if (kind == 0) {
				return;
			}
		}
		
		// texture region for this unit part and facing
		BaseTextureRegion frames = GameAssets.getRegion(unitType, unitAction, facingRight);
		BaseSprite actor;
		
		// These parts need a PivotSprite because placeSprite and setupPose cast to it.
		if (unitAction == 1 || (unitAction == 22 && unitType == 3)) {
			actor = new PivotSprite(0.0f, 0.0f, (TextureRegion)frames);
			
		} else {
			
			// Only actions 15 to 17 mirror the texture itself. Other parts face left through the
			// mirrored pivots, positions and key frames.
			if (frames instanceof PlistComposedTextureRegion) {
				if (!facingRight && unitAction >= 15 && unitAction <= 17) {
					PlistComposedTextureRegion composedFrames = (PlistComposedTextureRegion)frames;
					composedFrames.setFlippedHorizontal(true);
				}
				actor = new ComposedAnimatedSprite(0.0f, 0.0f, (PlistComposedTextureRegion)frames);
				
			} else if (frames instanceof TiledTextureRegion) {
				if (!facingRight && unitAction >= 15 && unitAction <= 17) {
					frames.setFlippedHorizontal(true);
				}
				actor = new AnimatedSprite(0.0f, 0.0f, (TiledTextureRegion)frames);
				
			} else {
				actor = new Sprite(0.0f, 0.0f, (TextureRegion)frames);
			}
		}
		
		// sprite is assigned before setupPose, which reads and changes it.
		sprite = actor;
		
		// Each category subtracts its type offset (0, 8 or 16) to get the species index for the
		// pivot tables; category 3 gets no pose.
		if (getCategory() == 0) {
			setupPose(unitType, MotionLoader.humanoidHeadPivots, MotionLoader.humanoidHeadCenters, MotionLoader.humanoidBodyPivots, MotionLoader.humanoidBodyCenters);
		} else if (getCategory() == 1) {
			setupPose(unitType - 8, MotionLoader.quadrupedHeadPivots, MotionLoader.quadrupedHeadCenters, MotionLoader.quadrupedBodyPivots, MotionLoader.quadrupedBodyCenters);
		} else if (getCategory() == 2) {
			setupPose(unitType - 16, MotionLoader.dragonHeadPivots, MotionLoader.dragonHeadCenters, MotionLoader.dragonBodyPivots, MotionLoader.dragonBodyCenters);
		}
	}	
}
