package com.xy.kom.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.melverio.andplugin.FlashMotionCache;
import com.xy.infinitewar.AppDriver;
import com.xy.kom.scene.CoverScene;

import java.util.List;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The units' motions as the battle builds and plays them, from motion files of other shapes than the placeholders. */
@RunWith(RobolectricTestRunner.class)
public class UnitMotionTest {
    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
    private AppDriver app;

    @After
    public void close() throws Exception {
        if (app != null && app.controller != null) {
            app.controller.pause().stop().destroy();
        }
        AppDriver.freshProcess();
    }

    /** Parses a motion file afresh into the cache (undoing a test's edits) and returns its keyframes. */
    private List<FlashMotionCache.KeyFrameInfo> parsed(String unit, String file) {
        FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/" + unit + "/", file);
        return FlashMotionCache.INSTANCE.getMotionInfos(file).keyFrameCache;
    }

    @Test
    public void aMotionWithoutAFrameAtItsLoopEndOrWithFramesPast200KeepsAWholeEndSegment() {
        // the bear's body (loop end 96) keyed at 97 and 98 instead of 96 and 97, and once more at 250
        List<FlashMotionCache.KeyFrameInfo> frames = parsed("Brown bear", "Brown bear_body.xml");
        try {
            frames.get(frames.size() - 2).index = 97;
            frames.get(frames.size() - 1).index = 98;
            FlashMotionCache.KeyFrameInfo late = new FlashMotionCache.KeyFrameInfo();
            late.index = 250;
            frames.add(late);
            IEntityModifier[][] built = MotionLoader.buildKeyFrames(0, 0, 2, 1, false);
            // 97 is the reset step, 98 the whole end segment; 250 is not played
            assertNotNull(built[10][0]);
            assertEquals(1, built[6].length);
            assertNotNull(built[6][0]);
        } finally {
            parsed("Brown bear", "Brown bear_body.xml");
        }
    }

    @Test
    public void aDragonsPartsTakeEitherBlowWalkOnWithoutAReturnMotionAndStayDead() throws Exception {
        app = new AppDriver(false);
        app.launch();
        app.answerPermissions();
        app.followActivities();
        app.runUntil(CoverScene.class, 60000);
        // the fire dragon's body keyed only before its loop end (61), so neither it nor the tail
        // that follows it has its motion back to the pose from there
        List<FlashMotionCache.KeyFrameInfo> body = parsed("Fire Dragon", "Fire Dragon_body.xml");
        body.removeIf(frame -> frame.index >= 61);
        HeroUnit arms;
        try {
            arms = new HeroUnit(17, true);
            arms.buildAllMotions(2, false, 0);
        } finally {
            parsed("Fire Dragon", "Fire Dragon_body.xml");
        }
        assertNull(arms.baseChild.deadMotionA);
        assertNull(arms.secondChild.deadMotionB);

        // after a first blow the parts stand attacking; a dragon has no second attack motions, so
        // a second blow plays the first ones again
        arms.attack(0);
        arms.enterStandState();
        arms.attack(1);
        assertEquals(GameUnit.UnitState.UNIT_ATTACK, arms.baseChild.state);
        assertTrue(AppDriver.<List<IEntityModifier>>field(arms.baseChild.sprite, "mModifiers").contains(arms.baseChild.thrustMotion));
        assertTrue(AppDriver.<List<IEntityModifier>>field(arms.secondChild.sprite, "mModifiers").contains(arms.secondChild.attackMotionA));

        // standing again, the parts walk on, the body without that motion too
        arms.enterStandState();
        arms.startWalking();
        assertSame(GameUnit.UnitState.UNIT_WALK, arms.baseChild.state);

        // a dead part told to stand stays dead, and so does its dead owner
        arms.die();
        arms.baseChild.enterStandState();
        assertSame(GameUnit.UnitState.UNIT_DEAD, arms.baseChild.state);
        assertSame(GameUnit.UnitState.UNIT_DEAD, arms.state);
    }
}
