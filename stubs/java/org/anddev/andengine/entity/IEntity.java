// Stand-in for AndEngine's IEntity (GLES1): what callers and the engine use on any node of the scene graph.
package org.anddev.andengine.entity;

import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	float getX();
	float getY();
	void setPosition(float pX, float pY);
	float getInitialY();
	float getRotation();
	void setRotation(float pRotation);
	void setScale(float pScaleX, float pScaleY);
	float getScaleCenterX();
	void setScaleCenter(float pScaleCenterX, float pScaleCenterY);
	void setColor(float pRed, float pGreen, float pBlue);
	void setAlpha(float pAlpha);
	boolean isVisible();
	void setVisible(boolean pVisible);
	IEntity getParent();
	void setParent(IEntity pParent);
	void attachChild(IEntity pEntity);
	boolean detachSelf();
	void onAttached();
	void onDetached();
	void onUpdate(float pSecondsElapsed);
	void registerEntityModifier(IEntityModifier pModifier);
}
