/*
 * Drives one timed attack effect (actions 15 to 18) that belongs to a parent unit. buildAllMotions
 * loads key frames from MotionLoader and passes them to setupAttack, which prepends a delay whose
 * length comes from ATTACK_FRAMES plus a balance value, wraps everything in thrustMotion, and
 * picks attackMotionB. attack later registers these modifiers, shows the effect sprites and hands
 * off to GameUnit.attack; when a sequence ends its listener hides the sprite and sets the state to
 * UNIT_STAND_ATTACKING. Type 3 range and side effects use two extra sprites with their own
 * staggered modifiers.
 */
package com.xy.kom.unit;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.game.GameBalance;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class EffectUnit extends GameUnit {
	/**
	 * Attack delay in frames, by category (row 3 for unit type 3) and action 15 to 17.
	 * */
	public static final int[][] ATTACK_FRAMES = new int[][]{
		{13,18,25},
		{14,11,15},
		{15,20,20},
		{13,16,16}
	};
	
	/**
	 * Built only for unit type 3 with action 16 or 17; for every other unit they stay null.
	 */
	protected BaseSprite effectSpriteA,effectSpriteB;
	IEntityModifier secondModifier;
	protected float targetX;
	/**
	 * Delay before the effect appears, in the same units as frameDuration, recomputed by each
	 * setup call.
	 */
	protected float attackDuration;
	
	public EffectUnit(int type, int action, boolean faceRight, GameUnit parent) {
		super(type, action, faceRight, parent);
		if (unitType == 3 && (unitAction == 16||unitAction == 17)) {
			BaseTextureRegion region=com.xy.kom.scene.GameAssets.getRegion(unitType,unitAction,facingRight);
			if(!facingRight){
				region.setFlippedHorizontal(true);
			}
			effectSpriteA = new ComposedAnimatedSprite(0,0,(PlistComposedTextureRegion)region);
			effectSpriteA.setVisible(false);
			effectSpriteB = new ComposedAnimatedSprite(0,0,(PlistComposedTextureRegion)region);
			effectSpriteB.setVisible(false);

		}
		// Column 4 of the level table is rounded to a whole number to give attackDelay.
		attackDelay = Math.round(GameBalance.levelTable[unitType][4]);
	}


	@Override
	protected void onInit() {
		// Only the action 18 effect restarts its motion on init; reset lets the same thrustMotion
		// be registered again.
		if(unitAction == 18){
			thrustMotion.reset();
			sprite.registerEntityModifier(thrustMotion);
		}
	}
	
	@Override
	protected void createListeners() {
	}

	@Override
	protected void startWalking() {
		// Walking only changes the state; effects get no walk motion of their own.
		state = UnitState.UNIT_WALK;
	}

	/**
	 * Builds a separate copy of the attack sequence for a type 3 effect sprite, with the delay set
	 * by speedFactor; for example, a speedFactor of 3 + 13 with a frameDuration of 1 gives a delay
	 * of 16/24.
	 */
	protected IEntityModifier createAttackModifier(
			IEntityModifier[] firstKeys,IEntityModifier[] secondKeys,final float speedFactor){
		attackDuration = frameDuration*speedFactor/24;

		IEntityModifier firstFrame = new DelayModifier(
			attackDuration, new IEntityModifier.IEntityModifierListener() {
				// The untyped callbacks cross over: onModifierFinished runs the typed onModifierStarted
				// body and onModifierStarted runs the typed onModifierFinished body.
				@Override
				public void onModifierFinished(IModifier modifier,Object item)
				{
					onModifierStarted(modifier,(IEntity)item);
				}

				public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
				{
					entity.setAlpha(1);
				}

				@Override
				public void onModifierStarted(IModifier modifier,Object item)
				{
					onModifierFinished(modifier,(IEntity)item);
				}

				public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
				{
					entity.setVisible(true);
					((AnimatedSprite) entity).animate((long) (41 * frameDuration));
				}
			});
		// Slot 0 holds the delay and the key frames follow, so the array is one longer than
		// firstKeys.
		IEntityModifier[] allFrames = new IEntityModifier[1 + firstKeys.length];
		allFrames[0] = firstFrame;

		for (int i = 0;i< firstKeys.length;i++) 
			if (facingRight) {
				// Each key frame is deep-copied, so this sequence can run at the same time as the
				// others built from the same keys.
				allFrames[i+1] = firstKeys[i].deepCopy();
				
			} else {
				allFrames[i+1] = secondKeys[i].deepCopy();
			
			}
			// When the whole sequence ends, the crossed listener hides the sprite, marks the unit
			// as standing to attack and rewinds the animation to frame 0.
			return new SequenceEntityModifier(
			new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierFinished(IModifier modifier,Object item)
				{
					onModifierStarted(modifier,(IEntity)item);
				}

				public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
				{
				}

				@Override
				public void onModifierStarted(IModifier modifier,Object item)
				{
					onModifierFinished(modifier,(IEntity)item);
				}

				public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
				{
					entity.setVisible(false);
					state = UnitState.UNIT_STAND_ATTACKING;
					if (entity instanceof AnimatedSprite) {
						AnimatedSprite thisSprite = (AnimatedSprite) entity;
						thisSprite.stopAnimation(0);
					}
				}
			}, allFrames);
	}
	
	/**
	 * newFrames and shift are ignored. The key frames and attack motions are rebuilt from the new
	 * speed.
	 */
	@Override
	public void buildAllMotions(float speed, boolean newFrames, float shift) {
		mSpeed = speed;
		frameDuration = computeFrameDuration();
		IEntityModifier[][] motions = MotionLoader
				.buildKeyFrames(getCategory(), unitType
						- BattleConfig.nameOffsets[getCategory()], unitAction,
						frameDuration, false);
		
		setupAttack(motions[0], motions[1]);
	}
	
	/**
	 * Rebuilds thrustMotion and attackMotionB from the key frames for both facings; firstKeys and
	 * secondKeys are expected to have the same length.
	 */
	protected void setupAttack(final IEntityModifier[] firstKeys, 
			final IEntityModifier[] secondKeys) {

		// With no key frames, thrustMotion and attackMotionB are left as they were.
		if (firstKeys == null || firstKeys.length == 0) {
			return;
		}
		float attackFactor;
		if (unitAction == 18) {
			// Action 18 gets an almost zero delay, so its animation starts at once.
			attackFactor = 0.01F;
		}else{
			if(unitType == 3){
				// Type 3 always reads row 3 and then adds level table column 6; for example,
				// action 17 gives 16 plus that value.
				attackFactor = ATTACK_FRAMES[3][unitAction - 15] + GameBalance.levelTable[unitType][6];
			}else{
				attackFactor = ATTACK_FRAMES[getCategory()][unitAction - 15] + GameBalance.levelTable[unitType][6];
			}
		}
		attackDuration = frameDuration*attackFactor/24;

		IEntityModifier firstFrame = new DelayModifier(
			attackDuration, new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierFinished(IModifier modifier,Object item)
				{
					onModifierStarted(modifier,(IEntity)item);
				}

				public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
				{entity.setAlpha(1);}

				@Override
				public void onModifierStarted(IModifier modifier,Object item)
				{
					onModifierFinished(modifier,(IEntity)item);
				}

				public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
				{
					// Plays the sound from level table column 7 only while BattleScene.comboCount
					// is below 2, and counts each play.
					if(com.xy.kom.scene.BattleScene.comboCount < 2){
						GameActivity.soundManager.playSound((int)GameBalance.levelTable[unitType][7]);
						com.xy.kom.scene.BattleScene.comboCount++;
					}
					// A side effect (action 17) is shown only while its target exists and is not
					// dead; the other actions are always shown.
					if(unitAction != 17 || (attackTarget!=null&&attackTarget.state!=UnitState.UNIT_DEAD)){
						entity.setVisible(true);
	
					}
					if(unitAction == 18){
						((AnimatedSprite) entity).animate(83);
					}else{
						// Category 2, and action 16 for types 2 and 10, animate at 83 times
						// frameDuration per frame, twice the usual 41.
						if (getCategory() == 2 ||(( unitType == 10 || unitType == 2 )&& unitAction == 16)) {
							((AnimatedSprite) entity).animate((long) (83 * frameDuration));
						}else if(entity instanceof AnimatedSprite){
							((AnimatedSprite) entity).animate((long) (41 * frameDuration));
						}
					}
				}
			});
		IEntityModifier[] allFrames = new IEntityModifier[1 + firstKeys.length];
		allFrames[0] = firstFrame;

		for (int i = 0;i< firstKeys.length;i++) 
			if (facingRight) {
				// Key frames are used directly here, without the deep copies made in
				// createAttackModifier.
				allFrames[i+1] = firstKeys[i];
				
			} else {
				allFrames[i+1] = secondKeys[i];
			
			}
			thrustMotion = new SequenceEntityModifier(
			new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierFinished(IModifier modifier,Object item)
				{
					onModifierStarted(modifier,(IEntity)item);
				}

				public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
				{
				}

				@Override
				public void onModifierStarted(IModifier modifier,Object item)
				{
					onModifierFinished(modifier,(IEntity)item);
				}

				public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
				{
					entity.setVisible(false);
					state = UnitState.UNIT_STAND_ATTACKING;
					if (entity instanceof AnimatedSprite) {
						AnimatedSprite thisSprite = (AnimatedSprite) entity;
						thisSprite.stopAnimation(0);
					}
				}
			}, allFrames){
				@Override
				public float onUpdate(float dt, IEntity entity){
					// Each update checks whether the projectile has reached targetX; when it has,
					// the sprite is hidden and the target's onInit runs.
					if (unitAction == 16 
							&& unitType != 3) { // range effect.
						
						// For category 0 aimed at a castle, onInit fires from within 20 units of
						// targetX, earlier than the normal hit check below.
						if (attackTarget != null && attackTarget instanceof CastleUnit && getCategory() == 0) {
							// Castle targets are notified within 20 units of the landing point.
							if( facingRight && getX()+((AnimatedSprite)entity).getWidthScaled() * 0.6F > targetX - 20 
									&& entity.isVisible() 
								|| ( !facingRight && getX() < targetX + 20 
										&& entity.isVisible()) ){
								attackTarget.onInit();
							}
						}
						AnimatedSprite thisSprite = (AnimatedSprite) entity;
						// Facing right, the hit point is 60% of the scaled width past the sprite's
						// x; for example, x 100 and width 50 hit when targetX is below 130.
						if ((thisSprite.getCurrentTileIndex() != 0 || thisSprite.isAnimationRunning()) 
								&& facingRight 
								&& getX()+thisSprite.getWidthScaled() * 0.6F > targetX 
								&& entity.isVisible()) {
							entity.setVisible(false);
							if (attackTarget != null)
								attackTarget.onInit();
						}else if( (thisSprite.getCurrentTileIndex() != 0 || thisSprite.isAnimationRunning()) 
								&& !facingRight 
								&& getX() < targetX - 5 
								&& entity.isVisible()){
							entity.setVisible(false);
							if (attackTarget != null)
								attackTarget.onInit();
						}
					} else if (unitAction == 17) {// Side effect.
											
						// A side effect whose target is gone or dead is detached through the
						// update thread, so the scene is not changed from inside this update.
						if (sprite.hasParent()&&
							(attackTarget == null || (attackTarget!=null&&attackTarget.state == UnitState.UNIT_DEAD)))
							GameContext.getActivity().runOnUpdateThread(hideRunnable);
					}
					return super.onUpdate(dt, entity);
				}};
		// Type 3 range and side effects give each extra sprite its own sequence, delayed by 3 and
		// 6 more factor units, so they appear one after another.
		if(unitType == 3 && (unitAction == 16||unitAction == 17 )){
				attackMotionB = createAttackModifier(firstKeys, secondKeys, 3 + attackFactor);
				secondModifier = createAttackModifier(firstKeys, secondKeys, 6 + attackFactor);
		}else {
			// For every other effect, attackMotionB is the same object as thrustMotion.
			attackMotionB = thrustMotion;
		}
		
	
	}
	Runnable hideRunnable = new Runnable(){

		@Override
		public void run() {
			sprite.detachSelf();
		}
		
	};
	
	@Override
	public void copyFrom(GameUnit source){
		buildAllMotions(mSpeed, false, 0);
	}

	
	@Override
	protected void attack(int variant) {
		// An action 18 effect ignores attack; it is started through onInit instead.
		if (unitAction == 18) {return;}
		
		else if((unitAction == 15 && variant == 1) || (unitAction == 16 && variant == 0 && unitType != 3) || (unitAction == 17&& variant == 0 && unitType != 3)){
			state = UnitState.UNIT_STAND_ATTACKING;
			return ;
		}else if(state == UnitState.UNIT_STAND_ATTACKING 
					&& unitType == 3
					&& (unitAction == 16||unitAction == 17 )){
			// The first extra sprite starts 50 units ahead in the facing direction and 0.1 larger;
			// the second starts 100 units ahead and 0.2 larger.
			effectSpriteA.setVisible(false);
			attackMotionB.reset();
			effectSpriteA.setPosition(sprite.getX() + (facingRight?50:-50),sprite.getY());
			effectSpriteA.setScale(sprite.getScaleX() + 0.1F);
			effectSpriteA.registerEntityModifier(attackMotionB);
			effectSpriteB.setVisible(false);
			secondModifier.reset();
			effectSpriteB.setPosition(sprite.getX() + (facingRight?100:-100),sprite.getY());
			effectSpriteB.setScale(sprite.getScaleX() + 0.2F);
			effectSpriteB.registerEntityModifier(secondModifier);
		}
		
		// The main sprite is hidden before GameUnit.attack runs; the delay listener shows it again
		// when it appears.
		sprite.setVisible(false);
		super.attack(variant);
	}
	@Override
	public void updatePosition(float x ,float y){
		// Position updates are dropped while the arena scene is current.
		if(GameActivity.currentScene == GameActivity.arenaScene){
			return;
		}
		super.updatePosition(x,y);
	}
}
