package com.melverio.andplugin.modifier;

import org.anddev.andengine.d.a.j;
import org.anddev.andengine.g.a.c_2;
import org.anddev.andengine.g.a.h;

/**
 * Checks cond on each update and runs task the first time it holds.
 */
public class TriggerModifier extends c_2<org.anddev.andengine.d.b_2> implements j{     
    private final Runnable task;
    protected final TriggerCondition cond;

    public TriggerModifier(float duration, TriggerCondition cond, Runnable task) {
        super(duration);
        this.cond = cond;
        this.task = task;

        mFinished = false;
    }

    protected TriggerModifier(final TriggerModifier modifier) {
        super(modifier);
        this.cond = modifier.cond;
        this.task = modifier.task;

        mFinished = false;
    }

    @Override
    public j deepCopy() throws h.a_2 {
        return null;
    }

    @Override
    protected void onManagedInitialize(final org.anddev.andengine.d.b_2 pBaseEntity) {
        
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, org.anddev.andengine.d.b_2 pBaseEntity) {        
        // The mFinished check keeps task from running again while cond stays true.
        if(cond.satisfied() && !mFinished){
            task.run();
            mFinished = true;
        }
    }

    @Override
    public void reset() {
        super.reset();
    }
}
