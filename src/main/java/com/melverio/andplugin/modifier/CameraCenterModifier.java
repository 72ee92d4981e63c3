/*
 * Pans a camera's center in a straight line, at steady speed, from where it is when the modifier
 * starts to a target point over a fixed duration. The entity the modifier is attached to only
 * drives the updates; all movement goes to the stored camera.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class CameraCenterModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

	private final Camera camera;
	private float initX;
	private final float toX;
	private float initY;
	private final float toY;

	public CameraCenterModifier(float pDuration, Camera pCamera, float toX, float toY) {
		super(pDuration);
		this.camera = pCamera;
		// These values are read again in onManagedInitialize, so the pan starts from the camera's
		// position at start time, not at construction.
		this.initX = pCamera.getCenterX();
		this.initY = pCamera.getCenterY();

		this.toX = toX;
		this.toY = toY;

		mFinished = false;
	}

	protected CameraCenterModifier(final CameraCenterModifier pMoveModifier) {
		super(pMoveModifier);
		this.camera = pMoveModifier.camera;
		this.initX = pMoveModifier.initX;
		this.initY = pMoveModifier.initY;

		this.toX = pMoveModifier.toX;
		this.toY = pMoveModifier.toY;
		mFinished = false;
	}

	@Override
	public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
		return new CameraCenterModifier(this);
	}

	@Override
	protected void onManagedInitialize(final IEntity pBaseEntity) {
		this.initX = camera.getCenterX();		
		this.initY = camera.getCenterY();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pBaseEntity) {		
		// The fraction elapsed/duration places the center; from 0 to 100 over 2 s, at 0.5 s the
		// center is 25.
		this.camera.setCenter(this.initX +(this.toX - this.initX) * this.getSecondsElapsed() / this.mDuration,this.initY +(this.toY - this.initY) * this.getSecondsElapsed() / this.mDuration);
	}
	

	@Override
	public void onModifierFinished(IEntity pBaseEntity) {
		// Snaps to the exact target in case the last update fell short.
		this.camera.setCenter(this.toX, this.toY);
	}
}
