package com.xy.kom.unit;

import com.xy.infinitewar.GameActivity;
import com.xy.kom.game.GameTimer;
import com.xy.kom.scene.BattleScene;

import org.anddev.andengine.util.MathUtils;

import java.util.ArrayList;

public class UnitSpawner {
	protected int tickCount;
	protected int roundCount;
	protected int spawnedCount;
	protected boolean stopped = false;
	protected int waveSize;
	/**
	 * The number of boss in the second wave
	 */
	protected int bossCount;
	protected GameTimer timer;
	protected ArrayList<UnitSprite> normalQueue;
	protected ArrayList<UnitSprite> bossQueue;
	protected ArrayList<ArrayList<UnitSprite>> lanes;
	protected static CastleUnit castle;
	protected BattleScene scene;
	/**
	 * The lane of the last spawned unit.
	 */
	protected int lastLane;
	protected int lastSpawnCount;
	protected float laneBalance;
	
	public UnitSpawner(BattleScene scene, GameTimer timer) {
		this.timer = timer;
		this.scene = scene;
		this.tickCount = 0;
		this.roundCount = 0;
		this.spawnedCount = 0;
		this.laneBalance = 0f;
		
		castle = new CastleUnit(scene, (timer.difficulty - 1) / 5 + 1, false);
		lanes = new ArrayList<ArrayList<UnitSprite>>();
		for (int i = 0; i < 5; i++) {
			lanes.add(new ArrayList<UnitSprite>());
		}
		createInitialUnits(timer);
	}

	/**
	 * Spawns new units at random slot.
	 */
	public void updateSpawning() {
		// Spawn-size base grows with difficulty: 50 gives 50/25 + 1 = 3.0, and 150 gives 90/90 +
		// 3.3 = 4.3. Levels 161 to 200 are pinned to 4.4.
		float spawnBase = this.timer.difficulty / 25f + 1;
		if (this.timer.difficulty > 60) {
			spawnBase = (this.timer.difficulty - 60f) / 90f + 3.3f;
		}
		if (this.timer.difficulty > 160 && this.timer.difficulty <= 200) {
			spawnBase = 4.4f;
		}
		// The over-60 formula only reaches 8 past difficulty 483.
		if (spawnBase > 8) // At most 8 units
			spawnBase = 8f;
		int minCount = 0;
		int unitCount = 0;
		// The second wave of boss
		if (tickCount % 3 == 1 && this.bossQueue != null && this.bossQueue.size() > 0) {
			GameActivity.soundManager.playSoundLooped(19, 1);
			spawnUnits(this.bossCount, this.bossQueue);
			unitCount = MathUtils.random(Math.round(spawnBase), Math.round(spawnBase * 1.25f));
			// Each boss takes the place of 2.5 normal units, using integer math: 1 boss gives 2, 2
			// give 5, 3 give 7.
			unitCount -= this.bossCount * 5 / 2;
			// A result of 0 still calls spawnUnits, which then picks its own count from the normal
			// queue.
			if (unitCount >= 0 && GameActivity.currentStage % 10 == 0)
				spawnUnits(unitCount, this.normalQueue);
			// Dispose the boss units
			if (GameActivity.currentStage == 10)
				this.bossQueue = null;
		} else {
			minCount = Math.round(spawnBase);
			unitCount = MathUtils.random(minCount, Math.round(spawnBase * 1.25f));
			spawnUnits(unitCount, this.normalQueue);
			if (unitCount >= 2)
				GameActivity.soundManager.playSoundLooped(19, 1);
			// Adds how far this draw landed from the midpoint of its range. With spawnBase 3 the range
			// ends are 3 and 4, so the midpoint is 3.5. spawnUnits uses the running total to even
			// out later counts.
			laneBalance += unitCount - (Math.round(spawnBase) + Math.round(spawnBase * 1.25f)) / 2f;
		}
		tickCount++;
	}
	
	public void dispatchLanes() {
		// Dispatch the first queued unit of each lane
		for (int i = 0; i < 5; i++) {
			if (lanes.get(i).size() > 0) {
				UnitSprite unit = lanes.get(i).remove(0);
				scene.lanes[i].addUnit(unit, unit.lanePosition);
				// Unit types up to 7 are drawn on the front layer, and higher types on the back
				// layer.
				unit.attachSprites(unit.arms.unitType <= 7 ? scene.lanes[i].frontLayer : scene.lanes[i].backLayer);
				unit.updateEffectPosition();
				unit.showEffect();
				scene.showLaneHighlight(i);
			}
		}
	}
	
	public CastleUnit getCastle() {
		return castle;
	}
	
	public boolean isCastleDestroyed() {
		return castle.health <= 0;
	}
	
	protected void applyDifficulty(UnitSprite unit) {
		if (this.timer.difficulty <= 1)
			unit.setStats(unit.getHealth() * 0.5f, unit.getAttack() * 0.7f, unit.getSpeed());
		else if (this.timer.difficulty <= 3) {
			unit.setStats(unit.getHealth() * 0.6f, unit.getAttack() * 0.8f, unit.getSpeed());
		} else if (this.timer.difficulty <= 5) {
			unit.setStats(unit.getHealth() * 0.7f, unit.getAttack() * 0.9f, unit.getSpeed());
		} else if (this.timer.difficulty <= 10) {
			unit.setStats(unit.getHealth() * 0.8f, unit.getAttack() * 0.9f, unit.getSpeed());
		} else if (this.timer.difficulty <= 15) {
			unit.setStats(unit.getHealth() * 0.9f, unit.getAttack() * 0.9f, unit.getSpeed());
		}
	}
	
	public void spawnUnits(int count, ArrayList<UnitSprite> queue) {
		// Once stopped, spawning ends only after at least one unit has been spawned.
		if (stopped && spawnedCount >= 1)
			return;
			
		// A count of 0 means the size is chosen here, and the normal queue is always used.
		if (count == 0) {
			int maxCount = 2;
			if (this.timer.difficulty <= 35) {
				if (this.roundCount == 0 && this.timer.difficulty <= 10)
					maxCount = 1;
				else
					maxCount = 2;
			} else if (this.timer.difficulty > 100 || this.roundCount != 0) {
				maxCount = 3;
			} else {
				maxCount = 2;
			}
			if (lastSpawnCount >= 3)  // Cap the count after a large spawn
				maxCount = 2;
			count = MathUtils.random(1, maxCount);
			queue = this.normalQueue;
			// Adds the draw's distance from the midpoint of 1..maxCount. When the total reaches 2
			// in either direction, the count is nudged by one and the total is cleared.
			laneBalance += count - (maxCount + 1) / 2f;
			if (laneBalance >= 2f) {
				count--;
				laneBalance = 0f;
			} else if (laneBalance <= -2f) {
				count++;
				laneBalance = 0f;
			}
		}
		
		for (int i = 0; i < count; i++) {
			// New unit
			UnitSprite unit = queue.get(MathUtils.random(0, queue.size() - 1)).spawnClone();
			spawnedCount++;
			// The unit should not be placed at the same slot as last one.
			int lane = MathUtils.random(0, 4);
			// Steps to the next lane, wrapping 4 to 0, so two units in a row never share a lane.
			if (lane == lastLane) 
				lane = (lastLane + 1) % 5;
			
			// Prefer the lane of the castle's current target, unless that lane was just used
			// and still has a queued unit.
			GameUnit target = getCastle().attackTarget;
			if (target != null && target.state != GameUnit.UnitState.UNIT_DEAD && unit.getCategory() != 2) {
				// The target's laneIndex picks the lane, so it must stay within 0..4.
				lane = target.laneIndex;
				if (lane == lastLane && lanes.get(lane).size() > 0 && target.getCategory() != 2) {
					// Ask the scene for another slot, else pick a random other lane
					int spawnLane = scene.findBestLane(lastLane);
					if (spawnLane >= 0 && spawnLane < 5)
						lane = spawnLane;
					else
						lane = (lane + MathUtils.random(1, 4)) % 5;
				}
			}
			unit.placeAt(99, lane, scene.lanes[lane]);
			lastLane = lane;
			lanes.get(lane).add(unit);
		}
		this.lastSpawnCount = count;
		roundCount++;
	}
	
	protected void createInitialUnits(GameTimer timer) {
		// Compute the wave number
		
		baseblock:
		
		{
			// Wave size grows by one every 15 difficulty levels and caps at 10 from difficulty 91.
			// For example, 46 gives 45/15 + 4 = 7.
			this.waveSize = (timer.difficulty - 1) / 15 + 4;
			if (this.waveSize > 10)
				this.waveSize = 10;
			
			// Create the sprites
			this.normalQueue = new ArrayList<UnitSprite>();
			this.bossQueue = new ArrayList<UnitSprite>();
			// Create the normal wave
			int count = 1;
			if (timer.difficulty > 15)
				count = this.waveSize - 3;
			// At waveSize 7 the fusion count is min(4, 3) = 3.
			if (count > this.waveSize / 2)
				count = this.waveSize / 2;
			// The basic and advanced loops together add exactly waveSize units. The fusions come
			// on top of that.
			for (int i = 0; i < (this.waveSize + 1) / 2; i++) {  // Creates half waves with basic units
				int max = BattleConfig.nameOffsets[0] + 8 - 1;
				if (GameActivity.currentStage <= 100)
					max = BattleConfig.nameOffsets[0] + ((GameActivity.currentStage - 1) / 10 + 5) / 2;  // Expand the type slowly.
				int type = MathUtils.random(0, max);
				UnitSprite unit = new UnitSprite(type, type, type, false);
				applyDifficulty(unit);
				unit.initAnimation();
				this.normalQueue.add(unit);
			}
			for (int i = 0; i < this.waveSize / 2; i++) { // Creates half waves with advanced units
				int max = BattleConfig.nameOffsets[1] + 8 - 1;
				if (GameActivity.currentStage <= 100)
					max = BattleConfig.nameOffsets[1] + ((GameActivity.currentStage - 1) / 10 + 6) / 2 - 1;  // Expand the type slowly.
				int type = MathUtils.random(8, max);
				UnitSprite unit = new UnitSprite(type, type, type, false);
				applyDifficulty(unit);
				unit.initAnimation();
				this.normalQueue.add(unit);
			}
			for (int i = 0; i < count; i++) { // Creates the fusion
				int max = (timer.difficulty - 1) / 10 + 1;
				// Keeps the index inside unitTriples.
				if (max >= BattleConfig.unitTriples.length)
					max = BattleConfig.unitTriples.length - 1;
				int type = MathUtils.random(0, max);  // Randomly select one fusion
				UnitSprite unit = new UnitSprite(BattleConfig.unitTriples[type][0], 
						BattleConfig.unitTriples[type][1], BattleConfig.unitTriples[type][2], false);
				unit.combineParts(unit, unit, unit, true, true);
				unit.showOnStart = true;
				applyDifficulty(unit);
				unit.initAnimation();
				this.normalQueue.add(unit);
			}
		}

		// Compute the boss wave number
		computeBossCount(timer);
		
		// The second wave, only boss
		for (int i = 0; i < this.bossCount; i++) { 
			int torsoType = MathUtils.random(16, 19);
			int armsType = MathUtils.random(16, 19);
			int legsType = MathUtils.random(16, 19);
			// The first boss is a pure type
			if (i == 0 || (torsoType + armsType + legsType) % 3 == 0)
				torsoType = armsType = legsType = torsoType;
			UnitSprite unit = new UnitSprite(torsoType, armsType, legsType, false);
			unit.combineParts(unit, unit, unit, true, false);
			unit.showOnStart = true;
			applyDifficulty(unit);
			unit.initAnimation();
			this.bossQueue.add(unit);
		}
	}

	protected void computeBossCount(GameTimer timer) {
		boolean jumpwave = false;
		int boss = 0;
		
		jumpwave: {
			// Below 10 there is no boss. From 10 to 299 there is one boss, only on multiples of 5.
			// From 300 to 599 there are 2 bosses on multiples of 10 and 1 on other multiples of 5.
			// From 600 on there is always at least one boss.
			if (timer.difficulty < 10)
				jumpwave = false;
			else if (timer.difficulty < 300) {  // Generates boss only when times of 5
				boss = 1;
				jumpwave = timer.difficulty % 5 != 0;
			} else if (timer.difficulty < 600) {
				if (timer.difficulty % 10 == 0)
					boss = 2;
				else if (timer.difficulty % 5 == 0)
					boss = 1;
				else
					jumpwave = true;
			} else {  //The ultimate levels
				if (timer.difficulty % 10 == 0)
					boss = 3;
				else if (timer.difficulty % 5 == 0)
					boss = 2;
				else
					boss = 1;
			}
		}
	
		if (jumpwave)
			boss = 0;
	
		this.bossCount = boss;
	}
}
