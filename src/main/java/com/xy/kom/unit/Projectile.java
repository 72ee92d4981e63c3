/*
 * Pooled sprite that flies to (130, 368) while shrinking and fading. initPool() must run before
 * obtain(), which takes an instance from the pool and sets its damage from the current stage and
 * card type. Callers attach it, wait until isReady(), call attachModifiers() to start the flight,
 * and call release() to detach it and put it back.
 */
package com.xy.kom.unit;

import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.xy.infinitewar.GameActivity;
import com.xy.kom.match.Factory;
import com.xy.kom.match.ObjectPool;
import com.xy.kom.match.Pool;
import com.xy.kom.scene.GameTextures;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public class Projectile {

    private final Sprite sprite;
    private IEntityModifier[] modifiers;
    private static Pool<Projectile> pool;
    private int damage;
    private long time;

    /**
     * The three modifiers are built once per instance and reused; init() resets them on each
     * obtain.
     */
    private Projectile() {
        sprite = new Sprite(0, 0, GameTextures.mineIcon.getWidth(), GameTextures.mineIcon.getHeight(), GameTextures.mineIcon);

        modifiers = new IEntityModifier[3];
        modifiers[0] = new ReuseMoveModifier(130, 368, 1000);
        // Scale goes from 1.0 to 0.4 and alpha from 1.0 to 0.2, each over 0.4 s.
        modifiers[1] = new ScaleModifier(0.4f, 1.0f, 0.4f, 1.0f, 0.4f);
        modifiers[2] = new AlphaModifier(0.4f, 1.0f, 0.2f);
    }

    public static void initPool() {
        pool = new ObjectPool<Projectile>(new Factory() {
            @Override
            public Object create() {
                return newProjectile();
            }

            public Projectile newProjectile() {
                return new Projectile();
            }
        }, 0);
    }

    public static Projectile obtain(int cardType) {
        return pool.get().init(cardType);
    }

    private Projectile init(int cardType) {
        // Stamped here so isReady() can time 400 ms from obtain.
        time = System.currentTimeMillis();

        // Damage base is stage / 100 + 4, capped at 8, and doubled for card type 2. Stage
        // 250 gives 6, or 12 for type 2.
        int baseDamage = GameActivity.currentStage / 100 + 4;
        // The cap of 8 is reached from stage 400 on.
        if (baseDamage > 8) baseDamage = 8;

        damage = cardType == 2 ? baseDamage * 2 : baseDamage;

        // Alpha and scale are restored because the previous flight left them at their end values.
        sprite.setAlpha(1.0f);
        sprite.setScale(1.0f);

        for (IEntityModifier mod : modifiers) {
            mod.reset();
        }
        return this;
    }

    public void attachModifiers() {
        for (IEntityModifier mod : modifiers) {
            sprite.registerEntityModifier(mod);
        }
    }

    protected boolean isReady() {
        // True more than 400 ms after the last init().
        return System.currentTimeMillis() - time > 400;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public int getDamage() {
        return damage;
    }

    public void attachTo(IEntity parent) {
        parent.attachChild(sprite);
    }

    public float getHeight() {
        return sprite.getHeight();
    }

    public float getX() {
        return sprite.getX();
    }

    public float getY() {
        return sprite.getY();
    }

    public void release() {
        sprite.detachSelf();
        // Clearing modifiers keeps the next attachModifiers() from registering them twice.
        sprite.clearEntityModifiers();
        pool.put(this);
    }

    public void setPosition(float x, float y) {
        sprite.setPosition(x, y);
    }
}
