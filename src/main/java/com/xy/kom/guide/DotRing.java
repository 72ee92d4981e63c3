/*
 * Draws a ring of identical dots whose brightness chases around it. next shifts a shared offset
 * that sets every dot's alpha, and start arms a timer that onManagedUpdate counts down to call
 * next once per period.
 */
package com.xy.kom.guide;

import com.xy.kom.dialog.BaseDialog;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class DotRing extends BaseDialog {
    public final int count;
    protected final Sprite[] dots;
    private int offset;
    private float period;
    private float timeLeft;
    private boolean running = false;

    public DotRing(int centerX, int centerY, TextureRegion pointTex, int radius, int dotCount) {
        this.count = dotCount;
        this.dots = new Sprite[dotCount];
        // Dot i is placed at baseX + cos·radius, so the ring is centred on (centerX + radius,
        // centerY + radius); subtracting half the texture size centres each sprite on its point.
        int baseX = (centerX + radius) - (pointTex.getWidth() / 2);
        int baseY = (centerY + radius) - (pointTex.getHeight() / 2);
        this.offset = 0;
        for (int i = 0; i < this.dots.length; i++) {
            double rad = (-6.283185307179586d / dotCount) * i;
            float dx = (float) Math.cos(rad);
            float dy = (float) Math.sin(rad);
            this.dots[i] = new Sprite(baseX + (dx * radius), baseY + (radius * dy), pointTex);
            attachChild(this.dots[i]);
            this.dots[i].setBlendFunction(770, 772);
        }
        updateAlphas();
    }

    private void updateAlphas() {
        for (int i = 0; i < this.dots.length; i++) {
            // Alpha runs from 1 down to 1/count and never reaches 0. With count 8 and offset 0,
            // dot 0 gets 1.0 and dot 7 gets 0.125; after one next, dot 7 gets 1.0 and dot 0 gets
            // 0.875.
            this.dots[i].setAlpha(((this.count - ((this.offset + i) % this.count)) * 1.0f) / this.count);
            attachChild(this.dots[i]);
        }
    }

    public void start(float period) {
        this.period = period;
        this.timeLeft = period;
        this.running = true;
    }

    public void next() {
        this.offset++;
        updateAlphas();
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onDetached() {
    }

    @Override
    protected void onManagedUpdate(float dt) {
        if (this.running) {
            this.timeLeft -= dt;
            if (this.timeLeft <= 0.0f) {
                // Adding the period, rather than resetting to it, carries any overshoot into the
                // next interval. The ring still advances at most one dot per frame.
                this.timeLeft += this.period;
                next();
            }
        }
        super.onManagedUpdate(dt);
    }
}
