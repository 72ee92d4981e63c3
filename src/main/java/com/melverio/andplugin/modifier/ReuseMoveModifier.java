/*
 * Moves an entity at constant speed to a target. The duration is worked out from distance when the
 * modifier starts, instead of being fixed. The base class gets MAX_DURATION as its duration, and
 * onManagedUpdate ends the move itself by setting mFinished once elapsed time passes the computed
 * duration. reset(x, y) retargets the same instance so it can be used again.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class ReuseMoveModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	/**
	 * This is an upper bound: the base duration stops updates after this many seconds even if
	 * distance / speed is longer.
	 */
	public static final float MAX_DURATION = 15f;

	private float duration;
	private float fromY;
	private float fromX;
	private float toY;
	private float toX;
	private float speed;

	public ReuseMoveModifier(float toX, float toY, float speed) {
		super(ReuseMoveModifier.MAX_DURATION);

		this.toX = toX;
		this.toY = toY;
		this.speed = speed;
	}

	private ReuseMoveModifier(ReuseMoveModifier pReuseMoveModifier) {
		super(pReuseMoveModifier);
		this.toX = pReuseMoveModifier.toX;
		this.toY = pReuseMoveModifier.toY;
		this.speed = pReuseMoveModifier.speed;
	}

	@Override
	public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
		return null;
	}

	@Override
	protected void onManagedInitialize(IEntity pBaseEntity) {
		this.fromX = pBaseEntity.getX();
		this.fromY = pBaseEntity.getY();

		float distance = (float) Math.sqrt((float) (Math.pow(toX - fromX, 2) + Math.pow(toY - fromY, 2)));

		// Example: distance 300 at speed 150 gives 2 seconds.
		this.duration = distance / speed;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pBaseEntity) {
		// At elapsed exactly equal to duration the interpolation already gives the target, so the
		// strict comparison loses nothing.
		if (getSecondsElapsed() > this.duration) {
			pBaseEntity.setPosition(toX, toY);
			mFinished = true;
		} else {
			pBaseEntity.setPosition(fromX + (toX - fromX) * getSecondsElapsed() / duration, fromY + (toY - fromY) * getSecondsElapsed() / duration);
		}
	}

	/**
	 * super.reset clears elapsed time and the finished flag, so initialization runs again: it
	 * reads the new start point and recomputes the duration for the new target.
	 */
	public void reset(float x, float y) {
		this.toX = x;
		this.toY = y;
		
		super.reset();
	}
}
