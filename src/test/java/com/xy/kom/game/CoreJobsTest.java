/*
 * Runs the game under Robolectric through AppDriver and checks shared pieces: the confirm dialog's
 * layouts and touch handling, the first-play guide and its saved step, hashed integer preferences,
 * the balance curves, the rectangle pools, sound effects with the analytics calls, and the motion
 * cache file. Each test starts from a wiped process and is torn down and wiped again afterwards,
 * because these pieces live in statics that outlast one activity. Analytics lifecycle calls go to
 * a shadow that only records their names, and most tests first reach the cover or the HUD through
 * the same launch, permission and activity steps.
 */
package com.xy.kom.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.FlashMotionCache;
import com.tencent.tmgp.sytkom.R;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.infinitewar.AppDriver;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameMath;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.audio.SoundManager;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.guide.FramePanel;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.match.Pool;
import com.xy.kom.match.XorCounter;
import com.xy.kom.scene.CoinShopScene;
import com.xy.kom.scene.CoverScene;
import com.xy.kom.scene.GameStatusScene;
import com.xy.kom.scene.GameTextures;
import com.xy.kom.scene.UnitSelectScene;
import com.xy.kom.scene.UpgradeScene;
import com.xy.kom.unit.PlayerState;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Jobs 55-64: the shared dialog, the guide, preferences, balance, pools, sound, assets, analytics (the battle clock: BattleJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng.analytics", shadows = CoreJobsTest.Agent.class)
public class CoreJobsTest {
    @Implements(UMGameAgent.class)
    public static class Agent {
        /**
         * Static, so it outlives each test instance; freshPhone clears it before every test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void init(Context context) { calls.add("init"); }

        @Implementation
        protected static void onPause(Context context) { calls.add("pause"); }

        @Implementation
        protected static void onResume(Context context) { calls.add("resume"); }
    }

    private final AppDriver app = new AppDriver(false);
    /**
     * Used to seed preferences before the app launches and to read them afterwards.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshPhone() throws Exception {
        AppDriver.freshProcess();
        Agent.calls.clear();
    }

    @After
    public void closeApp() throws Exception {
        // A test that destroys the app itself sets controller to null, so it is not torn down
        // twice.
        if (app.controller != null) {
            app.controller.pause().stop().destroy();
        }
        AppDriver.freshProcess();
    }

    private CoverScene toCover() throws Exception {
        app.launch();
        app.answerPermissions();
        app.followActivities();
        return (CoverScene) app.runUntil(CoverScene.class, 60000);
    }

    private GameStatusScene toHud() throws Exception {
        // The cover's private start button is fetched by reflection and tapped; the extra 500 ms
        // of game time let what the HUD shows on entry settle before the checks.
        app.tap(AppDriver.<ComposedAnimatedButton>field(toCover(), "startButton"));
        GameStatusScene hud = (GameStatusScene) app.runUntil(GameStatusScene.class, 5000);
        app.run(500);
        return hud;
    }

    /** Presses the screen at one point and lifts the finger at another. */
    private void drag(float x1, float y1, float x2, float y2) {
        // Events go to the content view in its own pixels while the inputs are on the 800-by-480
        // game screen, so they are scaled; on a 1600-by-960 view, x 400 becomes 800.
        View view = app.current.getWindow().getDecorView().findViewById(android.R.id.content);
        long now = SystemClock.uptimeMillis();
        float sx = view.getWidth() / 800f, sy = view.getHeight() / 480f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1 * sx, y1 * sy, 0));
        // The 50 ms between press and lift give the game loop a turn to handle the down event
        // before the up arrives.
        app.run(50);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2 * sx, y2 * sy, 0));
        app.run(50);
    }

    /**
     * Centre of a shape from its top-left corner and size; drag aims at these points.
     */
    private static float midX(org.anddev.andengine.entity.shape.RectangularShape s) { return s.getX() + s.getWidth() / 2; }

    private static float midY(org.anddev.andengine.entity.shape.RectangularShape s) { return s.getY() + s.getHeight() / 2; }

    private static String md5(String text) throws Exception {
        // MD5 of the UTF-8 text as 32 lower-case hex digits; %032x restores leading zeros that
        // BigInteger drops.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    @Test
    public void theConfirmDialogAnswersOnlyAButtonPressedAndReleasedOnItAndSwallowsOtherTouches() throws Exception {
        // Step 16 is the value saved when the guide ends (see the last-step test), so neither the
        // name hint nor a guide step takes the taps here.
        GamePrefs.setInt(context, "guide_input", 1);
        GamePrefs.setInt(context, "guide_step", 16);
        GameStatusScene hud = toHud();
        UnitSelectDialog dialog = UnitSelectDialog.instance;
        ComposedAnimatedSprite okay = AppDriver.field(dialog, "okayButton");
        ComposedAnimatedSprite cancel = AppDriver.field(dialog, "cancelButton");
        ComposedAnimatedSprite close = AppDriver.field(dialog, "closeButton");
        Text cost = AppDriver.field(dialog, "costValueText");

        // the coin shop's free-crystal video: a reward (type 6) shows only okay, centred, and the
        // diamond art for a single diamond
        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "coinStoreButton"));
        CoinShopScene shop = (CoinShopScene) app.runUntil(CoinShopScene.class, 3000);
        app.tap(AppDriver.<ComposedAnimatedButton>field(shop, "videoButton"));
        // The single dialog instance is attached to whichever scene opens it, here the shop.
        assertSame(shop, dialog.getParent());
        assertFalse(cancel.isVisible());
        // Centred on the 800-wide screen: for an okay button 120 wide, x is 400 - 60 = 340.
        assertEquals(400 - okay.getWidth() / 2, okay.getX(), 0.01f);
        assertEquals("x1", cost.getText());
        assertTrue(AppDriver.<org.anddev.andengine.entity.Entity>field(dialog, "bonusSprite").isVisible());
        // Reward type 6 selects slot 6 of itemSprites, which must be the single-diamond bonus art.
        assertSame(AppDriver.field(dialog, "rewardSpriteBonus"), AppDriver.<Object[]>field(dialog, "itemSprites")[6]);
        app.tap(okay);
        // Closing detaches the dialog, so a null parent means it is shut.
        assertNull(dialog.getParent());
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.run(100);
        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "localButton"));
        UnitSelectScene troops = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 3000);

        // the next troop slot's unlock (type 0) puts the layout back and shows the slot's price
        ComposedAnimatedButton slot = AppDriver.<ComposedAnimatedButton[]>field(troops, "slotButtons")[3];
        // The slot at index 3 opens the unlock dialog, whose 2000 price is above the 1000 starting
        // coins.
        app.tap(slot);
        assertSame(troops, dialog.getParent());
        assertTrue(cancel.isVisible());
        // Back at its initial x, so the centring done for the reward must be undone when another
        // type opens.
        assertEquals(okay.getInitialX(), okay.getX(), 0.01f);
        assertEquals(0, AppDriver.<ComposedAnimatedSprite>field(dialog, "titleSprite").getCurrentTileIndex());
        assertEquals("2000", cost.getText());
        // pressed on okay and released on cancel: nothing, and okay shows its normal tile again
        drag(midX(okay), midY(okay), midX(cancel), midY(cancel));
        // Tile 0 is the unpressed look; a press that ends off the button must restore it without
        // answering.
        assertEquals(0, okay.getCurrentTileIndex());
        assertSame(troops, dialog.getParent());
        // a tap on the lobby's upgrade button under the dim overlay does not reach it
        ComposedAnimatedButton upgrade = AppDriver.field(troops, "topButton");
        // Once the dialog is closed this button opens the upgrade scene (checked at the end);
        // under the dialog it must not.
        app.tap(upgrade);
        app.run(300);
        assertSame(troops, app.scene());
        // cancel closes it and charges nothing; the close button takes a tap just beside it too
        app.tap(cancel);
        assertNull(dialog.getParent());
        // Still the 1000 starting coins, since cancel never takes the price.
        assertEquals(1000, PlayerState.getCoins());
        app.tap(slot);
        // A point 3 units right of the close button's edge, at its mid-height, lies outside its
        // art yet still counts as a tap on it.
        app.tap(close.getX() + close.getWidth() + 3, close.getY() + close.getHeight() / 2);
        assertNull(dialog.getParent());
        // closed, it no longer takes the screen's touches
        app.tap(upgrade);
        // Passes only if the upgrade scene opens within 3000, which shows the closed dialog no
        // longer holds touches.
        app.runUntil(UpgradeScene.class, 3000);
    }

    private String guideText() throws Exception {
        // The guide overlay's private label, read by reflection.
        return AppDriver.<Text>field(GuideOverlay.instance, "textLabel").getText();
    }

    @Test
    public void aNewPlayerFirstSeesTheNameHintWhoseDimTakesTheOtherTouches() throws Exception {
        GameStatusScene hud = toHud();
        assertSame(hud, GuideOverlay.instance.getParent());
        // With no saved guide_input the HUD asks for a name first; showing the hint stores
        // guide_input as 1 while the step stays -1.
        assertEquals(context.getString(R.string.guide_input_name), guideText());
        assertEquals(1, GamePrefs.getInt(context, "guide_input", 0));
        assertEquals(-1, GuideOverlay.getStep());
        // The dim behind the hint blocks the local button, so the scene stays the HUD.
        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "localButton"));
        app.run(300);
        assertSame(hud, app.scene());
    }

    @Test
    public void aNamedPlayerIsGuidedFromTheLocalButtonToPickingCards() throws Exception {
        GamePrefs.setInt(context, "guide_input", 1);
        GameStatusScene hud = toHud();
        // With guide_input already 1 the name hint is skipped and the numbered steps begin at 0.
        assertEquals(0, GuideOverlay.getStep());
        assertEquals(context.getString(R.string.guide_to_local), guideText());

        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "localButton"));
        UnitSelectScene troops = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 3000);
        app.run(300);
        assertEquals(1, GuideOverlay.getStep());
        assertSame(troops, GuideOverlay.instance.getParent());
        assertEquals(context.getString(R.string.guide_select_tap), guideText());
        // only the next step shows; these steps are not saved
        assertFalse(GuideOverlay.showStep(3));
        assertEquals(-1, GamePrefs.getInt(context, "guide_step", -1));
    }

    @Test
    public void theLastGuideStepIsSavedAndATouchOnTheStatusScreenEndsTheGuide() throws Exception {
        // A passed level plus saved step 14 make the HUD resume at step 15, which is written back
        // to guide_step at once.
        GamePrefs.setLevelPassed(context, 0, 7);
        GamePrefs.setInt(context, "guide_input", 1);
        GamePrefs.setInt(context, "guide_step", 14);
        GameStatusScene hud = toHud();
        assertEquals(15, GuideOverlay.getStep());
        assertEquals(15, GamePrefs.getInt(context, "guide_step", -1));
        assertSame(hud, GuideOverlay.instance.getParent());
        assertEquals(context.getString(R.string.guide_need_energy), guideText());

        // A tap at (790, 470) on the status screen ends the guide: the step becomes 16, the
        // overlay instance is dropped and no step may show again.
        app.tap(790, 470);
        assertEquals(16, GamePrefs.getInt(context, "guide_step", -1));
        assertTrue(GuideOverlay.isFinished());
        assertNull(GuideOverlay.instance);
        assertFalse(GuideOverlay.showStep(0));
    }

    @Test
    public void theGuideFrameDimsTheWholeWidthItIsResizedTo() throws Exception {
        toCover(); // the guide's frame art is loaded with the game
        FramePanel panel = new FramePanel(0, 0, 800, 480, 100, 50, 200, 80);
        // Resized from 800 to 600 wide; cells 0 and 3 must both take the new width.
        panel.setSize(600, 480);
        Rectangle[] cells = AppDriver.field(panel, "cells");
        assertEquals(600, cells[0].getWidth(), 0);
        assertEquals(600, cells[3].getWidth(), 0);
    }

    @Test
    public void aMaskedCounterStartsAtZero() {
        // A fresh counter reads 0 and reads 5 after add(5), whatever form it stores the value in.
        XorCounter counter = new XorCounter();
        assertEquals(0, counter.get());
        counter.add(5);
        assertEquals(5, counter.get());
    }

    @Test
    public void signedIntsKeepTheirHashAndAnEditWithoutItResetsToTheDefault() throws Exception {
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the int and, under the key plus _md5, the MD5 of the game name followed by the
        // value, so 250 is signed as the name then "250".
        GamePrefs.setSignedInt(context, "total_coin", 250);
        assertEquals(250, stored.getInt("total_coin", 0));
        assertEquals(md5(GamePrefs.getGameName(context) + 250), stored.getString("total_coin_md5", null));
        assertEquals(250, GamePrefs.getIntOrDefault(context, "total_coin"));

        // edited by hand, without its hash: the coins go back to 1000, signed again
        stored.edit().putInt("total_coin", 99999).commit();
        assertEquals(1000, GamePrefs.getIntOrDefault(context, "total_coin"));
        assertEquals(md5(GamePrefs.getGameName(context) + 1000), stored.getString("total_coin_md5", null));
        assertEquals(1000, stored.getInt("total_coin", 0));

        // other keys default to 0, a given default stands, and a plain write is not trusted
        assertEquals(0, GamePrefs.getIntOrDefault(context, "TOTAL_CRYSTAL"));
        assertEquals(3, GamePrefs.getVerifiedInt(context, "pack_number", 3));
        GamePrefs.setInt(context, "arena_won", 9);
        assertEquals(0, GamePrefs.getIntOrDefault(context, "arena_won"));
    }

    @Test
    public void theLevelCurveAndItsInverseMeetAtTheBreakpoints() {
        // Level and value pairs at the breakpoints of the curve: each level maps to its value and
        // tierForValue maps the value back, so 160 gives 7 and 7 gives 160.
        int[] levels = {0, 60, 160, 320, 560, 600};
        float[] values = {1, 3, 7, 15, 31, 35};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(values[i], GameBalance.computeLevelValue(levels[i]), 0.001f);
            assertEquals(levels[i], GameBalance.tierForValue(values[i]));
        }
        // Below the first value the inverse still gives 1; lookupRate gives 1/30 for -5 and 0.1
        // for 900, and computeScale(15) is 1.5.
        assertEquals(1, GameBalance.tierForValue(0.5f));
        assertEquals(1 / 30f, GameBalance.lookupRate(-5), 1e-6f);
        assertEquals(0.1f, GameBalance.lookupRate(900), 1e-6f);
        assertEquals(1.5f, GameBalance.computeScale(15), 1e-6f);
        assertEquals(1800, GameMath.getCostForLevel(5));
        // The cap climbs from 158 at level 38 to 160 at level 39.
        assertEquals(158, GameMath.getCapForLevel(38));
        assertEquals(160, GameMath.getCapForLevel(39));
    }

    @Test
    public void pooledDimmersAreHandedBackOutAndAllPoolsEmptyOnResume() throws Exception {
        toCover();
        // A static pool that must appear in Pool.allPools; get hands out a rectangle at half
        // alpha.
        Pool<Rectangle> dimmers = GameTextures.dimmerPool;
        assertTrue(Pool.allPools.contains(dimmers));
        Rectangle before = dimmers.get();
        assertEquals(0.5f, before.getAlpha(), 0.001f);
        // Returned, so that without the resume the next get could hand the same rectangle back.
        dimmers.put(before);

        app.controller.pause();
        app.controller.resume();
        // The pause must come before the resume for the activity to take that transition.
        assertNotSame(before, dimmers.get()); // emptied on resume: a new one

        app.controller.pause().stop().destroy();
        // Cleared so closeApp does not destroy the app a second time; destroy must have emptied
        // the registry.
        app.controller = null;
        assertTrue(Pool.allPools.isEmpty());
    }

    @Test
    public void effectsPlayOnlyWhileSoundIsOnAndTheAppReportsItsLifeToAnalytics() throws Exception {
        toCover();
        // Start-up must report init, then resume; later calls may follow, so only the first two
        // are checked.
        assertEquals(Arrays.asList("init", "resume"), Agent.calls.subList(0, 2));
        // The platform SoundPool inside the engine's sound manager, reached by reflection, so its
        // shadow records each play call.
        ShadowSoundPool pool = shadowOf(AppDriver.<android.media.SoundPool>field(
                ((GameActivity) app.current).getEngine().getSoundManager(), "mSoundPool"));
        SoundManager sound = GameActivity.soundManager;
        pool.clearPlayed();
        sound.playSoundLooped(SoundManager.SFX_HORN, 1);
        sound.playSound(SoundManager.SFX_WIND);
        sound.playSound(SoundManager.SOUND_COUNT);
        List<ShadowSoundPool.Playback> played = AppDriver.field(pool, "playedSounds");
        // The call with SOUND_COUNT adds no playback, so only the horn and the wind are recorded.
        assertEquals(2, played.size());
        // The horn's loop count of 1 is passed through, and the wind plays at left volume 0.6.
        assertEquals(1, played.get(0).loop);
        assertEquals(0.6f, played.get(1).leftVolume, 0.001f);

        app.tap(760, 36); // the cover's sound switch
        assertFalse(GamePrefs.isSoundEnabled(context));
        pool.clearPlayed();
        sound.playSound(SoundManager.SFX_BUTTON);
        // The list read from the shadow is live, so it is empty again when the switched-off sound
        // makes no play call.
        assertTrue(played.isEmpty());

        Agent.calls.clear();
        app.controller.pause();
        app.controller.resume();
        // One pause and one resume of the activity report once each, in that order.
        assertEquals(Arrays.asList("pause", "resume"), Agent.calls);
    }

    @Test
    public void motionsParsedOnTheFirstStartAreCachedToAFileThatReadsBackTheSame() throws Exception {
        toCover();
        FlashMotionCache copy = new FlashMotionCache();
        // Reads the file written on the first start, from the app's files directory, into a fresh
        // cache.
        try (InputStream in = new FileInputStream(app.current.getFileStreamPath("AllMotions.oos"))) {
            copy.restoreMotionData(in);
        }
        // Three motions are compared by key-frame count, width and the index of the last key
        // frame.
        for (String name : new String[]{"Blood.xml", "Gorilla_attack_1.xml", "die_blood.xml"}) {
            FlashMotionCache.MotionInfo parsed = FlashMotionCache.INSTANCE.getMotionInfos(name);
            FlashMotionCache.MotionInfo read = copy.getMotionInfos(name);
            assertNotNull(name, parsed);
            assertEquals(parsed.keyFrameCache.size(), read.keyFrameCache.size());
            assertEquals(parsed.width, read.width, 0);
            assertEquals(parsed.keyFrameCache.get(parsed.keyFrameCache.size() - 1).index,
                    read.keyFrameCache.get(read.keyFrameCache.size() - 1).index);
        }
    }
}
