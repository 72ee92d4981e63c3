/*
 * Checks a TriggerCondition on every update and runs a task once, the first time the condition
 * holds, then marks itself finished. The condition is only checked while the base class keeps
 * delivering updates, so the given duration limits how long it waits.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class TriggerModifier extends BaseDurationModifier<IEntity> implements IEntityModifier{     
    private final Runnable task;
    /**
     * Protected so subclasses can read the condition.
     */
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
    public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
        return null;
    }

    @Override
    protected void onManagedInitialize(final IEntity pBaseEntity) {
        
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, IEntity pBaseEntity) {        
        // The mFinished check keeps the task from running a second time.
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
