/*
 * Moves an entity in a straight line to a target over a fixed duration. It starts at a given speed
 * and accelerates or slows down evenly, so that it lands on the target when time is up.
 * onManagedInitialize reads the start position and splits speed and acceleration along the
 * direction to the target. onManagedUpdate places the entity by the constant-acceleration formula,
 * and onModifierFinished snaps it to the target.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class AcceleratedMoveModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private float accelerationY;
	private float accelerationX;
	private float VX;
	private float VY;
	private float V;
	private float fromY;
	private float fromX;
	private float toY;
	private float toX;

	/**
	 * The start point is read at initialization rather than here, so the move begins from wherever
	 * the entity is when the modifier starts.
	 */
	public AcceleratedMoveModifier(float toX, float toY, float pDuration, float speed) {
		super(pDuration);

		this.toX = toX;
		this.toY = toY;

		mFinished = false;
		
		this.V = speed;
	}

	private AcceleratedMoveModifier(AcceleratedMoveModifier pAcceleratedMoveModifier) {
		super(pAcceleratedMoveModifier);

		this.toX = pAcceleratedMoveModifier.toX;
		this.toY = pAcceleratedMoveModifier.toY;
		this.V = pAcceleratedMoveModifier.V;

		mFinished = false;
	}

	@Override
	public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
		return new AcceleratedMoveModifier(this);
	}

	@Override
	protected void onManagedInitialize(IEntity pBaseEntity) {
		this.fromX = pBaseEntity.getX();
		this.fromY = pBaseEntity.getY();
		
		float distance = (float)Math.sqrt((float)(Math.pow(toX - fromX, 2) + Math.pow(toY - fromY, 2)));
		if (distance == 0) {
			// Already at the target: there is no direction to move in, so the entity stays put.
			accelerationX = accelerationY = VX = VY = 0;
			return;
		}
		// acceleration that covers the distance in mDuration starting at speed V
		float acceleration = (distance - V * mDuration) * 2 / mDuration / mDuration;
		// Example: distance 100, V 20 and duration 2 give (100 - 40)·2/4 = 30, and 20·2 + 30·4/2 =
		// 100. A speed above distance/duration makes the acceleration negative, so the entity
		// slows down. Each component is scaled by the unit direction.
		accelerationX = acceleration * (toX - fromX)/distance;
		accelerationY = acceleration * (toY - fromY)/distance;
		
		VX = V * (toX - fromX)/distance;
		VY = V * (toY - fromY)/distance;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pBaseEntity) {
		// The position uses total elapsed time, not the per-frame delta, so it is worked out fresh
		// each frame and no error builds up.
		pBaseEntity.setPosition(fromX + VX * getSecondsElapsed() + accelerationX * getSecondsElapsed() * getSecondsElapsed() / 2, fromY + VY * getSecondsElapsed() + accelerationY * getSecondsElapsed() * getSecondsElapsed() / 2);
	}
	
	@Override
	protected void onModifierFinished(IEntity pEntity){
		// The last frame may stop short of the target; this sets the exact end point.
		pEntity.setPosition(this.toX, this.toY);
	}
}
