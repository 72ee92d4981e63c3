/*
 * Drives the whole app start through AppDriver, from StartActivity through GameOpenActivity to
 * GameActivity, then runs the game's scenes until the cover appears. The tests check the order of
 * screens logged on the way, the title music and its on-screen toggle, that the back key is held
 * on the logo scene, that pausing and resuming the activity stops and restarts the music, and that
 * destroying it clears the static fields that GameActivity and the scenes share.
 */
package com.xy.infinitewar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.xy.kom.audio.SoundManager;
import com.xy.kom.scene.CoverScene;
import com.xy.kom.scene.GameScene;
import com.xy.kom.scene.LogoScene;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A new driver per test, since JUnit makes a fresh instance for each test method, so its
     * screens list and controller belong to one test alone.
     */
    private final AppDriver app = new AppDriver(false);

    /**
     * Each step needs the activity the previous one started, so the launch, the permission answer
     * and the activity hops must come in this order before the scenes are run with 60000 as
     * runUntil's limit.
     */
    private CoverScene startToCover() throws Exception {
        app.launch();
        app.answerPermissions();
        app.followActivities();
        return (CoverScene) app.runUntil(CoverScene.class, 60000);
    }

    @Test
    public void startReachesTheCoverWithItsButtonsAndTheTitleMusic() throws Exception {
        startToCover();
        // The driver logs each activity and scene it meets, so this list also proves the logo
        // scene comes before the cover.
        assertEquals(Arrays.asList("activity: StartActivity", "activity: GameOpenActivity", "activity: GameActivity",
                "scene: LogoScene", "scene: CoverScene"), app.screens);
        assertSame(GameActivity.soundManager.titleMusic, SoundManager.currentMusic);
        assertTrue(SoundManager.currentMusic.isPlaying());

        // the music toggle takes touches: each tap flips its setting
        app.tap(700, 36);
        // The first tap turns music off, so both the stored setting and the playing track must
        // follow; a second tap at the same point turns both back on.
        assertFalse(GamePrefs.isMusicEnabled(app.current));
        assertFalse(SoundManager.currentMusic.isPlaying());
        app.tap(700, 36);
        assertTrue(GamePrefs.isMusicEnabled(app.current));
        assertTrue(SoundManager.currentMusic.isPlaying());
    }

    @Test
    public void theBackKeyOnTheLogoIsSwallowed() throws Exception {
        app.launch();
        app.answerPermissions();
        app.followActivities();
        assertTrue(app.scene() instanceof LogoScene);
        // Both halves of a back press are sent, so the key is held whether the activity acts on
        // the down or the up event.
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(app.current.isFinishing());
    }

    @Test
    public void pausingAndResumingPausesAndResumesTheMusic() throws Exception {
        startToCover();
        // Focus is lost before pause and regained after resume, the order the platform uses, so
        // the music must follow the full pair of callbacks each way.
        app.controller.windowFocusChanged(false).pause();
        assertFalse(SoundManager.currentMusic.isPlaying());
        app.controller.resume().windowFocusChanged(true);
        assertTrue(SoundManager.currentMusic.isPlaying());
    }

    @Test
    public void destroyingTheActivityClearsTheStatics() throws Exception {
        startToCover();
        // After destroy no activity, scene, sound manager, texture table or context may remain in
        // statics, so a later launch in the same JVM starts from nulls.
        app.controller.pause().stop().destroy();
        assertNull(GameActivity.instance);
        assertNull(GameActivity.hudScene);
        assertNull(GameActivity.soundManager);
        assertNull(GameScene.loadedTextures);
        assertNull(GameContext.getActivity());
    }
}
