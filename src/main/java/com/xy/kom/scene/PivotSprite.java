package com.xy.kom.scene;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Sprite that, before applying its own rotation, turns about a pivot point by another sprite's
 * current rotation, so it swings along with that sprite.
 */
public class PivotSprite extends Sprite {

	protected BaseSprite rotationTarget;
	public float pivotX;
	public float pivotY;
	
    public PivotSprite(float pX, float pY, TextureRegion pTextureRegion) {
            super(pX, pY, pTextureRegion);
    }

    @Override
    protected void applyRotation(final GL10 pGL) {
		// With no target, or a target at rotation 0, only the sprite's own rotation applies.
		// Otherwise, translating to the pivot, rotating about z and translating back turns the
		// sprite around (pivotX, pivotY).
		if(rotationTarget != null)
		{
			float rotation = rotationTarget.getRotation();
			if(rotation != 0)
            {
				pGL.glTranslatef(this.pivotX, this.pivotY , 0);
				pGL.glRotatef(rotation, 0, 0, 1);
				pGL.glTranslatef(-this.pivotX, -this.pivotY , 0);
            }
		}
		super.applyRotation(pGL);
    }
    
    public void setRotationTarget(BaseSprite target)
    {
    	this.rotationTarget = target;
    }
    
    public void setPivot(float pivotX, float pivotY)
    {
    	this.pivotX = pivotX;
    	this.pivotY = pivotY;
    }
}
