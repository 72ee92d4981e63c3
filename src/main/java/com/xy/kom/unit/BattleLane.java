/*
 * Runs one horizontal battle lane: the units walking it, a four-slot sweep that kills left-facing
 * units it passes, and the projectiles those deaths release, which fly to a fixed point and add
 * energy. Per-tick update() moves projectiles from pending to ready and recycles them on arrival,
 * then updates unit positions, states and deaths and picks the enemy castle's target. restart()
 * sets slot to 0 and calls showSlot(); each slot's delay modifier then plays the back sprite, runs
 * processHits for that slot and advances to the next, stopping after slot 3. Methods touching the
 * units list are synchronized on the lane, so animation callbacks and update() never run over it
 * at the same time.
 */
package com.xy.kom.unit;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.xy.infinitewar.GameActivity;
import com.xy.kom.scene.BattleScene;
import com.xy.kom.scene.GameAssets;
import com.xy.kom.scene.SelfDetachingLayer;
import com.xy.infinitewar.GameContext;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class BattleLane {

    /**
     * Holds both sides; right-facing units target battleController's castle, left-facing ones the
     * playerState castle.
     */
    ArrayList<UnitSprite> units = new ArrayList<UnitSprite>();
    
    /**
     * Projectiles wait here until isReady() (over 400 ms after obtain); launchPending() then moves
     * them to readyProjectiles.
     */
    List<Projectile> pendingProjectiles = new ArrayList<Projectile>();
    
    /**
     * Launched projectiles; recycleArrived() releases each once it sits exactly at the move target
     * (130, 368).
     */
    List<Projectile> readyProjectiles = new ArrayList<Projectile>();

    protected BattleScene context;
    protected int laneIndex;
    
    public SelfDetachingLayer frontLayer, backLayer, effectLayer, spriteLayer;

    public Sprite[] markers;

    public ComposedAnimatedSprite[] frontSprites, backSprites;

    protected DelayModifier[] moveModifiers;

    /**
     * Index 0..3 of the sweep slot now playing; the listeners read it when they fire, not when
     * they were created.
     */
    protected int slot = 0;
    
    public boolean needsRefresh = true;
    
    /**
     * Builds four slots, each with a marker, front sprite, back sprite and 0.375 s delay modifier,
     * spaced 100 px apart in x, with y set by laneIndex * 58. For lane 2, slot 1, the marker lands
     * at (149, 213).
     */
    public BattleLane(BattleScene context, int index) {
        this.laneIndex = index;
        this.context = context;
        frontLayer = new SelfDetachingLayer(0, 0);
        backLayer = new SelfDetachingLayer(0, 0);
        effectLayer = new SelfDetachingLayer(0, 0);
        spriteLayer = new SelfDetachingLayer(0, 0);

        markers = new Sprite[4];
        frontSprites = new ComposedAnimatedSprite[4];
        backSprites = new ComposedAnimatedSprite[4];
        moveModifiers = new DelayModifier[4];
        
        for (int i = 0; i < 4; i++) {
            markers[i] = new Sprite(100 + i * 100 - 51, 100 + (this.laneIndex) * 58 - 3,
                    (TextureRegion) GameAssets.getRegion(0, 43, true));
            frontSprites[i] = new ComposedAnimatedSprite(i * 100 - 50.0f, (this.laneIndex) * 58 - 70,
                    (PlistComposedTextureRegion) GameAssets.getRegion(0, 40, true));
            backSprites[i] = new ComposedAnimatedSprite(i * 100 + 40.0f, (this.laneIndex) * 58 + 30,
                    (PlistComposedTextureRegion) GameAssets.getRegion(0, 41, true));
            frontSprites[i].setScale(1.5f);
            moveModifiers[i] = new DelayModifier(0.375f, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pEntity) {
                    // The front sprite is hidden and the back sprite of the same slot plays once,
                    // running the hit check for that slot when it ends.
                    pEntity.setVisible(false);
                    // 音效
                    GameActivity.soundManager.playSound(15);
                    // Captured because slot is advanced below before the back animation ends, and
                    // processHits must check the slot that actually played.
                    final int hitSlot = slot;
                    backSprites[slot].setVisible(true);

                    backSprites[slot].animate(42, false, new AnimatedSprite.IAnimationListener() {
                        @Override
                        public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
                            processHits(hitSlot); // 走完之后
                            pAnimatedSprite.setVisible(false);
                        }
                    });

                    // After slot 3 the sweep stops there; only restart() sets slot back to 0.
                    if (slot < 3) {
                        (slot) += 1;
                        showSlot();
                    }
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    // The scene's shake sequence is restarted only when it isn't mid-run, so a
                    // slot starting during a shake leaves it playing; unregistering first keeps it
                    // from being registered twice on the sprite.
                    if (context.shakeSequence.getSecondsElapsed() <= 0f || context.shakeSequence.getSecondsElapsed() >= context.shakeSequence.getDuration() || context.shakeSequence.isFinished()) {
                        context.shakeSequence.reset();
                        frontSprites[slot].unregisterEntityModifier(context.shakeSequence);
                        frontSprites[slot].registerEntityModifier(context.shakeSequence);
                    }
                }
            });
        }
        
    }
    
    /**
     * Walks backward so remove(i) doesn't skip the next element. Arrival is tested by exact
     * equality with the move modifier's end point, and the projectile's damage is credited as
     * energy.
     */
    private void recycleArrived() {
        if (readyProjectiles.isEmpty()) return;
        for (int i = readyProjectiles.size() - 1; i >= 0; --i) {
            Projectile p = readyProjectiles.get(i);
            if (p.getX() == 130 && p.getY() == 368) {
                // has arrived
                GameContext.getPlayerState().addEnergy(p.getDamage());
                readyProjectiles.get(i).release();
                readyProjectiles.remove(i);
            }
        }
    }
    
    /**
     * Moves each ready projectile from topLayer to the scene root and shifts x by 400 minus the
     * camera's center x (with the camera centered at 400, x is unchanged), then starts its move,
     * scale and fade modifiers.
     */
    private void launchPending() {
        for (int i = pendingProjectiles.size() - 1; i >= 0; --i) {
            Projectile p = pendingProjectiles.get(i);
            if (p.isReady()) {
                Sprite projectileSprite = p.getSprite();
                projectileSprite.detachSelf();
                BattleScene.sceneRoot.attachChild(projectileSprite);
                p.setPosition(p.getX() + 400 - context.activity.getEngine().getCamera().getCenterX(), p.getY());
                p.attachModifiers();
                readyProjectiles.add(p);
                pendingProjectiles.remove(i);
            }
        }
    }

    /**
     * Only left-facing units drop a projectile. Its y puts the sprite's bottom 39 px below the
     * lane top; for lane 0 and a 30 px sprite, y = 100 + 29 - 30 + 10 = 109.
     */
    private void spawnProjectile(GameUnit unit) {
        // spawn the projectile
        if (!unit.isFacingRight()) {
            Projectile p = Projectile.obtain(unit.getCategory());
            pendingProjectiles.add(p);
            p.setPosition(unit.getX(), 100 + laneIndex * 58 + 29 - p.getHeight() + 10);
            p.attachTo(context.topLayer);
        }
    }

    /**
     * Runs from the back-sprite animation listener of hitSlot, which may end after slot has moved
     * on, so it takes the same lock as update() on the shared units list.
     */
    public synchronized void processHits(int hitSlot) {
        if (units == null || units.size() <= 0) return;
        for (int i = units.size() - 1; i >= 0; --i) {
            UnitSprite u = units.get(i);
            if (!u.facingRight) {
                // Maps lanePosition back to x (lanePosition 25 gives 350). Units left of the slot's
                // right edge are removed.
                if ((frontSprites[hitSlot].getX() + frontSprites[hitSlot].getWidth() > u.lanePosition * 10.0f + 100.0f)) { // hit event
                    // spawn the projectile
                    spawnProjectile(u);
                    // Removal by object inside a backward index loop keeps the remaining indexes
                    // valid.
                    units.remove(u);
                    u.die();
                }
            }
        }
    }

    public synchronized void clearUnits() {
        units.clear();
    }

    /**
     * Projectiles are handled first, then units from last to first, because units can be removed
     * during the loop.
     */
    public synchronized void update() {
        launchPending();
        recycleArrived();
        for (int i = units.size() - 1; i >= 0; --i) {
            UnitSprite u = units.get(i);

            u.update();

            // Turns x into a lane position 0..99: x 350 gives 25, x below 100 gives 0, x 1100 or
            // more gives 99.
            int count = (int) ((u.getX() - 100.0f) / 10.0f);
            if (count < 0) count = 0;
            if (count >= 100) count = 99;

            u.lanePosition = count;

            // When the enemy castle is destroyed every living left-facing unit dies; when the
            // player castle is dead every living right-facing unit dies.
            if (context.battleController.isCastleDestroyed() && !u.facingRight && u.state != GameUnit.UnitState.UNIT_DEAD) {
                units.remove(u);
                u.die();
            } else if (context.activity.playerState.isCastleDead() && u.facingRight && u.state != GameUnit.UnitState.UNIT_DEAD) {
                units.remove(u);
                u.die();
            }

            // A standing unit attacks if findTarget finds anything in range while the game runs,
            // otherwise walks on; after a pass right-facing units celebrate, after a fail
            // left-facing ones do.
            if ((u.state == GameUnit.UnitState.UNIT_STAND_WALKING || u.state == GameUnit.UnitState.UNIT_STAND_ATTACKING) && BattleScene.gameState == BattleScene.GameState.GAME_RUNNING && findTarget(u) >= 0) {
                u.attack(0); // start next attack
            } else if ((u.state == GameUnit.UnitState.UNIT_STAND_WALKING || u.state == GameUnit.UnitState.UNIT_STAND_ATTACKING) && BattleScene.gameState == BattleScene.GameState.GAME_RUNNING) {
                u.startWalking();
            } else if ((u.state == GameUnit.UnitState.UNIT_STAND_WALKING || u.state == GameUnit.UnitState.UNIT_STAND_ATTACKING) && BattleScene.gameState == BattleScene.GameState.GAME_PASS && u.facingRight) {
                u.celebrate();
            } else if ((u.state == GameUnit.UnitState.UNIT_STAND_WALKING || u.state == GameUnit.UnitState.UNIT_STAND_ATTACKING) && BattleScene.gameState == BattleScene.GameState.GAME_FAIL && !u.facingRight) {
                u.celebrate();
            }

            // Deaths from health are handled only while the game runs; a dying right-facing
            // GameUnit frees one slotUsage count for its level, never going below zero.
            if (u.health <= 0 && BattleScene.gameState == BattleScene.GameState.GAME_RUNNING) {
                units.remove(u);
                u.die();

                spawnProjectile(u);

                if (u instanceof GameUnit && u.facingRight) {
                    if (context.slotUsage[u.getLevel()] > 0) {
                        context.slotUsage[u.getLevel()] -= 1;
                        context.updateSlotCosts();
                    }
                }
            }

            // 更新敌方单位列表的领头的单位
            GameUnit enemy = context.battleController.getCastle().attackTarget;
            // A right-facing unit past lanePosition 70 becomes the enemy base's target if that
            // target is null, dead or behind it.
            if (u.facingRight) {
                if (u.lanePosition > 70 && (enemy == null || enemy.state == GameUnit.UnitState.UNIT_DEAD || u.lanePosition > enemy.lanePosition)) {
                    context.battleController.getCastle().attackTarget = u;
                }
            }
        }
    }

    /**
     * Restarts the sweep from slot 0.
     */
    public void restart() {
        slot = 0;
        showSlot();
    }

    /**
     * Rewinds and shows the current front sprite, playing its frames once at 125 ms each, and
     * restarts its delay modifier, whose end shows the back sprite. Both sprites are attached to
     * spriteLayer again on each call; cleanupTask detaches them.
     */
    public void showSlot() {
        GameActivity.soundManager.playSound(14); // slot start sound.
        frontSprites[slot].setCurrentTileIndex(0);
        frontSprites[slot].setVisible(true);
        frontSprites[slot].animate(125, false);
        moveModifiers[slot].reset();
        frontSprites[slot].registerEntityModifier(moveModifiers[slot]);

        backSprites[slot].setCurrentTileIndex(0);
        backSprites[slot].setVisible(false);

        spriteLayer.attachChild(frontSprites[slot]);
        spriteLayer.attachChild(backSprites[slot]);
        needsRefresh = true;
    }

    /**
     * Returns the furthest right-facing unit past lanePosition 60, or null.
     */
    public synchronized UnitSprite findLeader() {
        int size = units.size();
        UnitSprite leader = null;

        for (int i = size - 1; i >= 0; --i) {
            UnitSprite enemy = units.get(i);
            if (enemy.facingRight && enemy.lanePosition > 60) {
                // The strict > keeps the first unit found in the backward scan when lane positions
                // tie.
                if (leader == null || enemy.lanePosition > leader.lanePosition) {
                    leader = enemy;
                }
            }
        }

        return leader;
    }

    public synchronized boolean hasUnits() {
        return (units != null && units.size() > 0);
    }
    
    /**
     * If the sender is aimed at a castle, only that castle is damaged and it turns to target the
     * sender. Otherwise the hit splashes over living opposing units within sender.attackDelay lane
     * positions, in list order, up to numTargets. With the sender at 40, attackDelay 5, and foes
     * at 43 and 47, only the one at 43 is hit.
     */
    public synchronized void attackTarget(UnitSprite sender, float damage) {
        // Splash target count grows by one every 70 stages, capped at 6. Stage 1 gives 3,
        // stage 71 gives 4, stage 211 gives 6.
        int numTargets = 3 + (GameActivity.currentStage - 1) / 70;

        if (numTargets > 6) numTargets = 6;

        if (sender.facingRight && sender.attackTarget == context.battleController.getCastle()) {
            context.battleController.getCastle().takeDamage(damage);
            context.battleController.getCastle().attackTarget = sender;
            return;
        }

        if (!sender.facingRight && sender.attackTarget == context.activity.playerState.getCastle()) {
            context.activity.playerState.getCastle().takeDamage(damage);
            context.activity.playerState.getCastle().attackTarget = sender;
            return;
        }

        int size = units.size();
        int count = 0;
        for (int j = 0; j < size; j++) {
            GameUnit unit = units.get(j);

            int distance = Math.abs(sender.lanePosition - unit.lanePosition);

            if (unit.facingRight != sender.facingRight && unit.state != GameUnit.UnitState.UNIT_DEAD) {
                if (sender.attackDelay >= distance) {
                    // Records the sender on each unit it damages.
                    unit.pairedUnit = sender;
                    unit.takeDamage(damage);
                    count += 1;
                    if (count >= numTargets) break;
                }
            }
        }
    }

    /**
     * position must be 0..99, the same range update() clamps lanePosition to.
     */
    public synchronized boolean addUnit(UnitSprite unit, int position) {
        // Out-of-range positions are rejected without adding the unit or touching its fields.
        if (position >= 100 || position < 0) return false;
        unit.lanePosition = position;
        unit.laneIndex = laneIndex;
        units.add(unit);
        return true;
    }

    /**
     * Picks the closest living opposing unit within attackDelay and returns the attacker's
     * targetDistance, or -1 if none.
     */
    public synchronized int findTarget(GameUnit attacker) {
        int distance = 0;
        GameUnit target = null;

        // Starting cap on the nearest distance; the target == null test below can still accept a
        // first hit beyond it.
        int leastDistance = 30;

        int size = units.size();
        // Loops one past the end so that, after all units, the opposing castle is also tried as a
        // candidate.
        for (int j = 0; j <= size; j++) {
            GameUnit unit;
            if (j == size) {
                if (attacker.facingRight) {
                    unit = context.battleController.getCastle();
                } else {
                    unit = context.activity.playerState.getCastle();
                }
            } else {
                unit = units.get(j);
            }
            distance = Math.abs(attacker.lanePosition - unit.lanePosition);

            if (unit.facingRight != attacker.facingRight && unit.state != GameUnit.UnitState.UNIT_DEAD) {

                // The target == null test lets the first in-range unit win even beyond the
                // starting 30. Ties keep the earlier one.
                if (attacker.attackDelay >= distance && (leastDistance > distance || target == null)) {
                    leastDistance = distance;
                    target = unit;
                }
            }
        }

        // Returns attacker.targetDistance as left by setTarget, not leastDistance directly.
        if (target != null && target.state != GameUnit.UnitState.UNIT_DEAD) {
            ((UnitSprite) attacker).setTarget(target, leastDistance);
            return attacker.targetDistance;
        }

        return -1;
    }

    /**
     * Shows or hides all four slot markers.
     */
    public void setMarkersVisible(boolean visible) {
        for (int i = 0; i < markers.length; ++i) {
            markers[i].setVisible(visible);
        }
    }
    
    /**
     * Clears units and layer children, then hands every projectile back to the pool; release()
     * also detaches each sprite. slot is left as it is.
     */
    public void reset() {
        clearUnits();
        effectLayer.detachChildren();
        spriteLayer.detachChildren();
        frontLayer.detachChildren();
        backLayer.detachChildren();
        needsRefresh = true;
        for (Projectile p : pendingProjectiles) p.release();
        pendingProjectiles.clear();
        for (Projectile p : readyProjectiles) p.release();
        readyProjectiles.clear();
    }

    /**
     * Detaches all eight slot sprites from wherever they are attached; the null check guards
     * against an unset frontSprites array.
     */
    protected Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {

            if (frontSprites == null) return;

            for (int i = 0; i < 4; i++) {
                frontSprites[i].detachSelf();
                backSprites[i].detachSelf();
            }
        }
    };
}
