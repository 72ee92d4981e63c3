/*
 * Builds AndEngine modifiers for camera pans, waits and delayed callbacks, and either registers
 * each one on its entity at once or queues it into a sequence. Between beginSequence and
 * endSequence on the same thread, each helper wraps its modifier in a BoundModifier and appends it
 * to a thread-local list. endSequence wraps that list in a SequenceModifier, registers it on the
 * entity given to beginSequence and clears the thread-local state. resetSequence drops a sequence
 * without registering it; calls made outside a sequence register directly.
 */
package com.xy.infinitewar;

import com.melverio.andplugin.modifier.CameraCenterModifier;
import com.melverio.andplugin.modifier.DelayCallModifier;
import com.melverio.andplugin.modifier.TriggerCondition;
import com.melverio.andplugin.modifier.TriggerModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class ModifierHelper {

    public static Timer timer = new Timer();

    /**
     * Shared singletons used by waitMillis and waitUntil: a condition that always answers false
     * and an action that does nothing.
     */
    interface Defaults {
        public interface DefaultConditions {
            public static TriggerCondition neverSatisfied = new TriggerCondition() {
                @Override
                public boolean satisfied() {
                    return false;
                }
            };
        }

        public interface DefaultRunnables {
            public static Runnable noOpAction = new Runnable() {
                @Override
                public void run() {
                }
            };
        }
    }

    /**
     * Pins a modifier to one entity: onUpdate ignores the entity it is driven by and passes its
     * own, so a sequence registered on one entity can still drive steps meant for another.
     */
    public static class BoundModifier implements IEntityModifier {

        private final IEntity entity;
        private final IEntityModifier modifier;

        /**
         * Deep copy: the inner modifier is copied, while the bound entity is shared.
         */
        protected BoundModifier(BoundModifier other) {
            this.entity = other.entity;
            this.modifier = other.modifier.deepCopy();
        }

        public BoundModifier(IEntity entity, IEntityModifier modifier) {
            this.entity = entity;
            this.modifier = modifier;
        }

        @Override
        public void addModifierListener(IModifier.IModifierListener<IEntity> listener) {
            modifier.addModifierListener(listener);
        }

        @Override
        public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
            return new BoundModifier(this);
        }

        @Override
        public float getDuration() {
            return modifier.getDuration();
        }

        @Override
        public float getSecondsElapsed() {
            return modifier.getSecondsElapsed();
        }

        @Override
        public boolean isFinished() {
            return modifier.isFinished();
        }

        @Override
        public boolean isRemoveWhenFinished() {
            return modifier.isRemoveWhenFinished();
        }

        @Override
        public float onUpdate(float pSecondsElapsed, IEntity pEntity) {
            return modifier.onUpdate(pSecondsElapsed, entity);
        }

        @Override
        public boolean removeModifierListener(IModifier.IModifierListener<IEntity> listener) {
            return modifier.removeModifierListener(listener);
        }

        @Override
        public void reset() {
            modifier.reset();
        }

        @Override
        public void setRemoveWhenFinished(boolean value) {
            modifier.setRemoveWhenFinished(value);
        }
    }

    /**
     * Runs its sub-modifiers one at a time, in list order, on whatever entity updates it; listener
     * calls are ignored.
     */
    public static class SequenceModifier implements IEntityModifier {

        private List<IEntityModifier> subModifiers;
        private float secondsElapsed = 0;
        private int currentIndex = 0;

        public SequenceModifier(List<IEntityModifier> subModifiers) {
            this.subModifiers = subModifiers;
        }

        @Override
        public void addModifierListener(IModifier.IModifierListener<IEntity> listener) {
        }

        @Override
        public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
            return null;
        }

        @Override
        public float getDuration() {
            return 0;
        }

        @Override
        public float getSecondsElapsed() {
            return secondsElapsed;
        }

        @Override
        public boolean isFinished() {
            // An empty list counts as finished from the start.
            return currentIndex >= subModifiers.size();
        }

        @Override
        public boolean isRemoveWhenFinished() {
            return true;
        }

        @Override
        public float onUpdate(float pSecondsElapsed, IEntity pEntity) {
            if (isFinished()) return 0;
            // Each frame feeds the full elapsed time to the current step only. When that step
            // reports finished, the index advances and the next step starts on the following
            // frame, so time left over from the finishing frame is not carried forward.
            float result = subModifiers.get(currentIndex).onUpdate(pSecondsElapsed, pEntity);
            if (subModifiers.get(currentIndex).isFinished()) currentIndex++;
            secondsElapsed += pSecondsElapsed;

            return result;
        }

        @Override
        public boolean removeModifierListener(IModifier.IModifierListener<IEntity> listener) {
            return true;
        }

        @Override
        public void reset() {
            // Rewinds to the first step and resets every step so the sequence can run again.
            currentIndex = 0;
            secondsElapsed = 0;
            for (IEntityModifier modifier : subModifiers) {
                modifier.reset();
            }
        }

        @Override
        public void setRemoveWhenFinished(boolean value) { /* ignored */ }

    }

    /**
     * Per-thread sequence state, so sequences built on different threads do not mix; a non-null
     * currentEntity marks an open sequence.
     */
    private static ThreadLocal<List<IEntityModifier>> pendingModifiers = new ThreadLocal<>();
    private static ThreadLocal<IEntity> currentEntity = new ThreadLocal<>();

    private static boolean isSequencing() {
        return currentEntity.get() != null;
    }

    public static void beginSequence(IEntity entity) {
        // Starts a fresh list, discarding any unfinished sequence on this thread.
        pendingModifiers.set(new ArrayList<IEntityModifier>());
        currentEntity.set(entity);
    }

    private static void addToSequence(IEntity entity, IEntityModifier modifier) {
        BoundModifier bound = new BoundModifier(entity, modifier);
        bound.setRemoveWhenFinished(true);
        pendingModifiers.get().add(bound);
    }

    /**
     * Needs a prior beginSequence on this thread; otherwise the current entity is null and
     * registering fails.
     */
    public static IEntityModifier endSequence() {
        SequenceModifier result = new SequenceModifier(pendingModifiers.get());
        currentEntity.get().registerEntityModifier(result);
        resetSequence();
        return result;
    }

    public static void resetSequence() {
        pendingModifiers.set(null);
        currentEntity.set(null);
    }

    public static IEntityModifier centerCamera(IEntity entity, float x, float y, float velocity) {
        Camera camera = GameContext.getActivity().getCamera();
        // Starts from the camera's current centre, so the duration depends on where the camera is
        // when this runs.
        float fromX = camera.getCenterX();
        float fromY = camera.getCenterY();
        return moveCamera(entity, fromX, fromY, x, y, velocity);
    }

    public static IEntityModifier moveCamera(IEntity entity, float fromX, float fromY, float x, float y, float velocity) {
        // Duration is distance divided by velocity: from (0,0) to (300,400) at 250 per second, the
        // distance is 500 and the pan takes 2 seconds. A velocity of 0 gives an infinite or NaN
        // duration.
        float distanceTraveled = (float) Math.sqrt((float) (Math.pow(x - fromX, 2) + Math.pow(y - fromY, 2)));
        IEntityModifier modifier = new CameraCenterModifier(distanceTraveled / velocity, GameContext.getActivity().getCamera(), x, y);

        if (isSequencing()) {
            addToSequence(entity, modifier);
        } else {
            entity.registerEntityModifier(modifier);
        }

        return modifier;
    }

    public static IEntityModifier waitMillis(IEntity entity, int millis) {
        return waitUntil(entity, millis, Defaults.DefaultConditions.neverSatisfied);
    }

    public static IEntityModifier waitUntil(IEntity entity, int millis, TriggerCondition condition) {
        // Milliseconds become seconds by float division, so 1500 gives 1.5 and 500 gives 0.5
        // rather than 0.
        IEntityModifier modifier = new TriggerModifier(millis / 1000.0f, condition, Defaults.DefaultRunnables.noOpAction);

        if (isSequencing()) {
            addToSequence(entity, modifier);
        } else {
            entity.registerEntityModifier(modifier);
        }

        return modifier;
    }

    public static IEntityModifier runAfterDelay(IEntity entity, Runnable runnable, int millis) {
        IEntityModifier modifier = new DelayCallModifier(millis / 1000.0f, runnable);

        if (isSequencing()) {
            addToSequence(entity, modifier);
        } else {
            entity.registerEntityModifier(modifier);
        }

        return modifier;
    }
}
