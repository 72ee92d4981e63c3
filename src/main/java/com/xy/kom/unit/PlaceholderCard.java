package com.xy.kom.unit;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.xy.kom.match.Factory;
import com.xy.kom.match.ObjectPool;
import com.xy.kom.match.Pool;
import com.xy.kom.scene.GameTextures;

/**
 * An empty card that pads lists to full pages and columns. Type 0 is the blank card of the grids,
 * type 1 the long blank of the shop columns. It takes no touches and sorts after every real card.
 */
public class PlaceholderCard extends TroopCard {

    /** Placeholders that callers put back themselves (obtainRecycled takes from here). */
    public static Pool plainPool;
    private static Pool<PlaceholderCard> pool;

    private final ComposedAnimatedSprite blank;
    private boolean returnOnDetach;

    private PlaceholderCard() {
        super();
        this.blank = new ComposedAnimatedSprite(0f, 0f, GameTextures.blankCardFrames.deepCopy());
    }

    /**
     * Builds both pools; they register with Pool.allPools, so this runs after that list is
     * cleared.
     */
    public static void initPool() {
        Factory<PlaceholderCard> factory = new Factory<PlaceholderCard>() {
            @Override
            public PlaceholderCard create() {
                return new PlaceholderCard();
            }
        };
        PlaceholderCard.plainPool = new ObjectPool<PlaceholderCard>(factory, 0);
        PlaceholderCard.pool = new ObjectPool<PlaceholderCard>(factory, 0);
    }

    /**
     * With returnOnDetach the card goes back into its pool when it is detached, so a detached
     * card must not be kept and reused by the caller.
     */
    public static PlaceholderCard obtainPooled(boolean returnOnDetach) {
        PlaceholderCard card = PlaceholderCard.pool.get();
        card.returnOnDetach = returnOnDetach;
        return card;
    }

    public static PlaceholderCard obtainRecycled() {
        PlaceholderCard card = (PlaceholderCard)PlaceholderCard.plainPool.get();
        card.returnOnDetach = false;
        return card;
    }

    public void setType(int type) {
        this.blank.setCurrentTileIndex(type);
    }

    @Override
    public void rebuildLayout() {
        this.attachChild(this.blank);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // The activity's destroy clears the pool before it tears the scenes down.
        if(this.returnOnDetach && PlaceholderCard.pool != null) {
            this.returnOnDetach = false;
            PlaceholderCard.pool.put(this);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public int compareWith(TroopCard other) {
        return 1;
    }

    @Override
    public float getWidth() {
        return this.blank.getWidth();
    }

    @Override
    public float getHeight() {
        return this.blank.getHeight();
    }
}
