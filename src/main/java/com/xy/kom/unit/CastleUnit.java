/*
 * Models a castle as a unit with level-scaled health, a health bar and number readouts placed on
 * the left or right of the screen by facingRight. Damage goes through takeDamage, which flashes
 * and shakes the gate, then updates the bar and text and marks the castle dead at zero health.
 * reset sets health from the level, refills the bar and restores the standing-attack state.
 */
package com.xy.kom.unit;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.xy.kom.guide.SmoothProgressBar;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.scene.BattleScene;
import com.xy.kom.scene.GameAssets;
import com.xy.kom.scene.SelfDetachingLayer;

import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class CastleUnit extends GameUnit {

	private SmoothProgressBar healthBar;
	protected Sprite barBackground;
	protected NumberDisplay healthText;
	protected NumberDisplay maxHealthText;
	protected ColorModifier flashModifier;
	protected MoveByModifier shiftLeft;
	protected MoveByModifier shiftRight;
	protected LoopEntityModifier pulseModifier;
	protected BattleScene scene;
	protected StringBuffer textBuffer;
	
	public CastleUnit() {
		super();
	}
	
	public CastleUnit(BattleScene scene, int difficulty, boolean facingRight) {
		super(100, 100, facingRight);
		this.scene = scene;
		healthBar = new SmoothProgressBar((TextureRegion) GameAssets.getRegion(100, 100, facingRight), 0, 0);
		healthBar.setPosition(facingRight ? 76 : 558, 19);
		barBackground = new Sprite(facingRight ? 150 : 640, 16, GameAssets.healthSlashRegion);
		healthText = new NumberDisplay(facingRight ? 88 : 578, 17, GameAssets.gameSceneUiTexture, "health_number.png", 6, false);
		maxHealthText = new NumberDisplay(facingRight ? 160 : 650, 17, GameAssets.gameSceneUiTexture, "health_number.png", 6, true);
		this.flashModifier = new ColorModifier(0.2f, 1f, 1f, 0.3f, 1.0f, 0.3f, 1.0f);
		initPulseModifier();
		this.mLevel = difficulty;
		// Avoiding the invalid values.
		if (this.mLevel < 1)
			this.mLevel = 1;
		
		textBuffer = new StringBuffer();
		// reset runs last because it writes to healthText, maxHealthText and healthBar, which must
		// already exist.
		reset();
	}
	
	@Override
	protected float takeDamage(float damage) {
		onInit();
		hitsTaken++;
		
		// After the base class subtracts damage, the bar gets health as a percentage of maxHealth,
		// e.g. 1500 of 3000 gives 50.
		float actualDamage = super.takeDamage(damage);
		// Update the status bar
		healthBar.setPercent(health * 100 / maxHealth);
		
		// Destroyed the castle
		if (health <= 0f) 
			state = UnitState.UNIT_DEAD;
		refreshHealthText();
		return actualDamage;
	}
	
	@Override
	protected void onInit() {
		// Flash the gate when hit by attacker
		if (scene.doorSprites == null || scene.doorSprites.length <= 0) return;
		// Door index 1 belongs to the right-facing castle and index 3 to the other.
		ComposedAnimatedSprite flashSprite = facingRight ? scene.doorSprites[1] : scene.doorSprites[3];
		// flashModifier raises green and blue from 0.3 to 1, so a blue below 0.5 means a flash has
		// just begun and is not restarted.
		if (flashSprite.getBlue() >= 0.5) {
			flashSprite.setColor(1.0f, 1.0f, 1.0f);
			flashModifier.reset();
			flashSprite.registerEntityModifier(flashModifier);
		}
		// The shake restarts only once finished or never started; unregistering first keeps it
		// from being registered twice on the sprite.
		if (pulseModifier.isFinished() || pulseModifier.getSecondsElapsed() == 0f) {
			pulseModifier.reset();
			flashSprite.unregisterEntityModifier(pulseModifier);
			flashSprite.registerEntityModifier(pulseModifier);
		}
		
	}

	protected void refreshHealthText() {
		healthText.setNumber(Math.round(getHealth()));
	}

	public void attachTo(SelfDetachingLayer layer) {
		layer.attachChild(healthBar);
		layer.attachChild(barBackground);
		healthText.attachTo(layer);
		maxHealthText.attachTo(layer);
	}
	
	@Override
	public float getX() {
		// Position is fixed per side, not taken from the sprite's coordinates.
		return facingRight ? 80 : 1120;
	}
	
	@Override
	public void reset() {
		// Health grows 500 per level from 3000, e.g. level 3 gives 4000, capped at 99999.
		health = (mLevel - 1) * 500 + 3000;  // Increasing health
		if (health > 99999f)
			health = 99999f;
		maxHealth = health;
		healthText.setNumber((int)health);
		maxHealthText.setNumber((int)maxHealth);
		healthBar.setPercentImmediately(100f);
		refreshHealthText();
		
		attackTarget = null;
		state = UnitState.UNIT_STAND_ATTACKING;
		// Castles on opposite sides get opposite lanePosition values: -1 or 100.
		lanePosition = facingRight ? -1 : 100;
	}
	
	protected void initPulseModifier() {
		this.shiftLeft = new MoveByModifier(0.05f, -1.0f, 0.0f);
		this.shiftRight = new MoveByModifier(0.05f, 1.0f, 0.0f);
		SequenceEntityModifier sequence = facingRight ? new SequenceEntityModifier(this.shiftLeft, this.shiftRight) : new SequenceEntityModifier(this.shiftRight, this.shiftLeft);
		// Each pass moves 1 pixel out and back over 0.1 seconds, twice; the overridden reset
		// clears mFinished so the finished loop can play again.
		this.pulseModifier = new LoopEntityModifier(sequence, 2) {
			@Override
			public void reset() {
				super.reset();
				mFinished = false;
			}
		};
	}
}
