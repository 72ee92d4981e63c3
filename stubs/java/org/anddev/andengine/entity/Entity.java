// Stand-in for AndEngine's Entity (GLES1): position, rotation, scale, colour, children, modifiers and update handlers; nothing is drawn.
package org.anddev.andengine.entity;

import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	private final float mInitialX, mInitialY;
	protected float mX, mY;
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private boolean mVisible = true, mIgnoreUpdate;
	private IEntity mParent;
	private final CopyOnWriteArrayList<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final CopyOnWriteArrayList<IEntityModifier> mModifiers = new CopyOnWriteArrayList<IEntityModifier>();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();

	public Entity() {
		this(0, 0);
	}

	public Entity(float pX, float pY) {
		mInitialX = mX = pX;
		mInitialY = mY = pY;
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public float getInitialX() { return mInitialX; }
	public float getInitialY() { return mInitialY; }

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public void setPosition(IEntity pOtherEntity) {
		setPosition(pOtherEntity.getX(), pOtherEntity.getY());
	}

	public boolean isVisible() { return mVisible; }
	public void setVisible(boolean pVisible) { mVisible = pVisible; }
	public void setIgnoreUpdate(boolean pIgnoreUpdate) { mIgnoreUpdate = pIgnoreUpdate; }

	public float getRotation() { return mRotation; }
	public void setRotation(float pRotation) { mRotation = pRotation; }
	public float getRotationCenterX() { return mRotationCenterX; }
	public float getRotationCenterY() { return mRotationCenterY; }

	public void setRotationCenter(float pRotationCenterX, float pRotationCenterY) {
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	public float getScaleX() { return mScaleX; }
	public float getScaleY() { return mScaleY; }
	public void setScaleX(float pScaleX) { mScaleX = pScaleX; }
	public void setScaleY(float pScaleY) { mScaleY = pScaleY; }
	public void setScale(float pScale) { mScaleX = mScaleY = pScale; }

	public void setScale(float pScaleX, float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	public float getScaleCenterX() { return mScaleCenterX; }
	public float getScaleCenterY() { return mScaleCenterY; }

	public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	public float getBlue() { return mBlue; }
	public float getAlpha() { return mAlpha; }
	public void setAlpha(float pAlpha) { mAlpha = pAlpha; }

	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) {
		setColor(pRed, pGreen, pBlue);
		mAlpha = pAlpha;
	}

	public IEntity getParent() { return mParent; }
	public void setParent(IEntity pParent) { mParent = pParent; }
	public boolean hasParent() { return mParent != null; }
	public int getChildCount() { return mChildren.size(); }
	public IEntity getChild(int pIndex) { return mChildren.get(pIndex); }

	public void attachChild(IEntity pEntity) {
		// a child attached again here is first detached by the self-detaching overrides: it goes last
		attachChild(pEntity, mChildren.size() - (pEntity.getParent() == this ? 1 : 0));
	}

	public boolean attachChild(IEntity pEntity, int pIndex) {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		mChildren.add(pIndex, pEntity);
		pEntity.setParent(this);
		pEntity.onAttached();
		return true;
	}

	public boolean detachChild(IEntity pEntity) {
		if (!mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		pEntity.onDetached();
		return true;
	}

	public void detachChildren() {
		for (IEntity child : mChildren) {
			detachChild(child);
		}
	}

	public boolean detachSelf() {
		return mParent instanceof Entity && ((Entity) mParent).detachChild(this);
	}

	public void setChildIndex(IEntity pChild, int pIndex) {
		if (mChildren.remove(pChild)) {
			mChildren.add(Math.min(pIndex, mChildren.size()), pChild);
		}
	}

	public void onAttached() {
	}

	public void onDetached() {
	}

	public void registerEntityModifier(IEntityModifier pModifier) {
		mModifiers.add(pModifier);
	}

	public boolean unregisterEntityModifier(IEntityModifier pModifier) {
		return mModifiers.remove(pModifier);
	}

	public void clearEntityModifiers() {
		mModifiers.clear();
	}

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		mUpdateHandlers.clear();
	}

	public void onUpdate(float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		// Update handlers run before the modifiers here, whereas AndEngine's Entity updates its
		// modifiers first, then its handlers, then its children.
		for (IUpdateHandler handler : mUpdateHandlers) {
			handler.onUpdate(pSecondsElapsed);
		}
		for (IEntityModifier modifier : mModifiers) {
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished() && modifier.isRemoveWhenFinished()) {
				mModifiers.remove(modifier);
			}
		}
		for (IEntity child : mChildren) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/** Scene coordinates to this entity's own, through the translation, rotation and scale of every parent. */
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		// Each call returns a new array here, whereas AndEngine's returns one shared array that
		// the next conversion overwrites, so a caller here may keep the result.
		float[] p = mParent instanceof Entity ? ((Entity) mParent).convertSceneToLocalCoordinates(pX, pY) : new float[] { pX, pY };
		float x = p[0] - mX - mRotationCenterX, y = p[1] - mY - mRotationCenterY;
		double angle = Math.toRadians(-mRotation);
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		p[0] = mRotationCenterX + x * cos - y * sin - mScaleCenterX;
		p[1] = mRotationCenterY + x * sin + y * cos - mScaleCenterY;
		p[0] = mScaleCenterX + (mScaleX == 0 ? 0 : p[0] / mScaleX);
		p[1] = mScaleCenterY + (mScaleY == 0 ? 0 : p[1] / mScaleY);
		return p;
	}
}
