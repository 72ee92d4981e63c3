/*
 * A special shop card with fixed behavior. It is paid with crystals, never matches a touch test,
 * compares as greater than any card, counts as equal to any other TroopsCard, and saves as a fixed
 * string. Its size comes from a frame sprite that is created on first layout.
 */
package com.xy.kom.unit;

import com.xy.infinitewar.GameContext;
import com.xy.kom.scene.GameTextures;

import org.anddev.andengine.entity.sprite.Sprite;

public class TroopsCard extends TroopCard {

    private Sprite frame;
    private Sprite dragon;

    public TroopsCard() {
        super();
    }

    @Override
    public boolean isPaidWithCrystals() {
        return true;
    }

    @Override
    public TroopCard copyScaled() {
        return new TroopsCard();
    }

    @Override
    public void rebuildLayout() {
        if(this.topOverlay != null) {
            this.attachChild(this.topOverlay);
        }

        // Both sprites are made once and reattached on later rebuilds, between the optional top
        // and bottom overlays.
        if(this.frame == null) {
            this.frame = new Sprite(0f, 0f, GameContext.getActivity().shopScene.troopsPackRegion);
            this.dragon = new Sprite(5f, 130f, GameTextures.dragonInside);
        }

        this.attachChild(this.frame);
        this.attachChild(this.dragon);
        if(this.bottomOverlay != null) {
            this.attachChild(this.bottomOverlay);
        }
    }

    @Override
    public int compareTo(Object other) {
        return this.compareWith(((TroopCard)other));
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    /**
     * Any two TroopsCard objects are equal, so list lookups such as contains and indexOf match
     * whichever one comes first.
     */
    @Override
    public boolean equals(Object other) {
        boolean same = false;
        if(other == null) {
        }
        else if((other instanceof TroopsCard)) {
            same = true;
        }

        return same;
    }

    @Override
    public int compareWith(TroopCard other) {
        return 1;
    }

    /**
     * frame stays null until rebuildLayout first runs, so the size queries need a layout first.
     */
    @Override
    public float getHeight() {
        return this.frame.getHeight();
    }

    @Override
    public float getHeightScaled() {
        return this.frame.getHeightScaled();
    }

    @Override
    public int getValue() {
        // Five times the stage hp, with a floor of 70: stage hp 10 gives 50, which is raised to
        // 70, while stage hp 20 gives 100.
        int value = TroopCard.getStageHp() * 5;
        if(value < 70) {
            value = 70;
        }

        return value;
    }

    @Override
    public float getWidth() {
        return this.frame.getWidth();
    }

    @Override
    public float getWidthScaled() {
        return this.frame.getWidthScaled();
    }

    @Override
    public void onAttached() {
        this.rebuildLayout();
        super.onDetached();
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public String toString() {
        return "__TroopsCard__";
    }
}
