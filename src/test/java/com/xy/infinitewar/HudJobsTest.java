/*
 * Plays the real game through AppDriver from launch to the cover and HUD (status) scenes, after
 * seeding GamePrefs as a returning player's phone. It then checks what the scenes and PlayerState
 * show after taps, back presses and lifecycle calls. Static state is reset before each test, and
 * closeApp tears down the activity and restores the video fill switch. Tests that relaunch
 * mid-test destroy the controller, seed, then call AppDriver.freshProcess before launching again.
 * Scenes, buttons and labels are reached by their private field names through AppDriver.field, so
 * renaming such a field in the game breaks these tests.
 */
package com.xy.infinitewar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.xy.kom.acheckin.PushService;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.scene.ArenaScene;
import com.xy.kom.scene.CoinShopScene;
import com.xy.kom.scene.CoverScene;
import com.xy.kom.scene.EvolveScene;
import com.xy.kom.scene.GameStatusScene;
import com.xy.kom.scene.GiftBagPopup;
import com.xy.kom.scene.ShopScene;
import com.xy.kom.scene.UnitSelectScene;
import com.xy.kom.scene.UpgradeScene;
import com.xy.kom.server.Servers;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The cover and status (HUD) screens, the back key, reminders, remote switches and energy. */
@RunWith(RobolectricTestRunner.class)
public class HudJobsTest {
    /**
     * One minute in milliseconds, used to turn time_stamp differences into energy points.
     */
    private static final long MINUTE = 60000;
    /** The HUD's energy panel: arena record, energy and its bar and countdown, the arena button with its cost. */
    private static final String[] ENERGY_PANEL = {"wonCounter", "lostCounter", "arenaLightIcon", "wonLabel", "arenaButton",
            "arenaStartLabel", "staminaText", "maxStaminaText", "countdownText", "energyCostDisplay", "lostLabel", "energyIcon", "staminaBar", "countdownBackground"};
    private final AppDriver app = new AppDriver(false);

    @Before
    public void freshProcess() throws Exception {
        // a fresh process: the prefs wrapper, the ad SDK and the once-per-process intro start over
        AppDriver.freshProcess();
        // AppDriver.freshProcess does not reset introShown. The intro gift that the back-key and
        // arena tests expect only opens while it is false.
        UnitSelectScene.introShown = false;
        // long music clips: a 100 ms looping clip floods the media player stand-in's queue
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void closeApp() {
        // Resetting this first means a failing no-video test cannot leave later tests without a
        // video.
        Sdk.setVideoNoFill(false);
        if (app.controller != null) {
            // The controller is null only when a test never launched the app.
            app.controller.pause().stop().destroy();
        }
    }

    /** A returning player's phone: progress, energy, name, the tutorial done. */
    private Context seedPlayer(int stage, int level, int stamina) {
        Context c = RuntimeEnvironment.getApplication();
        // Marks stage - 1 as passed, so the arena tests, which pass 10, are past the arena lock,
        // while the HUD test uses 5 and 6 to sit on either side of it.
        GamePrefs.setLevelPassed(c, 0, stage - 1);
        GamePrefs.setArenaRecord(c, true);
        GamePrefs.setSignedInt(c, "player_level", level);
        // Puts the player 45 points into the level: at level 1 this is 45, which the HUD shows as
        // 45/100.
        GamePrefs.setSignedInt(c, "player_exp", (level - 1) * 100 + 45);
        GamePrefs.setSignedInt(c, "player_stamina", stamina);
        GamePrefs.setSignedInt(c, "TOTAL_CRYSTAL", 0);
        GamePrefs.setString(c, "player_name", "Tester");
        GamePrefs.setInt(c, "guide_step", 16);
        GamePrefs.setInt(c, "guide_input", 1);
        // A time stamp of now means no energy is earned for time away, so the HUD shows the seeded
        // energy.
        GamePrefs.setLong(c, "time_stamp", System.currentTimeMillis());
        return c;
    }

    /**
     * The wait is a minute long because the game loads on its own thread in real time.
     */
    private CoverScene toCover() throws Exception {
        app.launch();
        app.answerPermissions();
        app.followActivities();
        return (CoverScene) app.runUntil(CoverScene.class, 60000);
    }

    private GameStatusScene toHud() throws Exception {
        // This only works straight after launch: it taps the cover's start button and expects the
        // HUD within 5 s.
        app.tap(AppDriver.<ComposedAnimatedButton>field(toCover(), "startButton"));
        return (GameStatusScene) app.runUntil(GameStatusScene.class, 5000);
    }

    private void tap(Object owner, String button) throws Exception {
        app.tap(AppDriver.<org.anddev.andengine.entity.shape.RectangularShape>field(owner, button));
        // 200 ms of clock after each tap lets the engine act on it before the scene is checked.
        app.run(200);
    }

    private void back() {
        // Sends a full press, down then up, to the activity itself rather than to a view.
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.run(200);
    }

    private static String text(Object owner, String name) throws Exception {
        return AppDriver.<org.anddev.andengine.entity.text.Text>field(owner, name).getText();
    }

    private static boolean shown(Object owner, String name) throws Exception {
        return AppDriver.<org.anddev.andengine.entity.IEntity>field(owner, name).isVisible();
    }

    /** Runs the game until the condition holds; server answers come on other threads. */
    private void await(BooleanSupplier condition) throws Exception {
        // Unlike AppDriver.await, this advances the clock 100 ms per round. It fails through
        // assertTrue after 10 s of real time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            app.run(100);
        }
    }

    @Test
    public void theBackKeyStepsBackThroughTheScenesAndIsSwallowedAfterAPause() throws Exception {
        seedPlayer(10, 3, 30);
        GameStatusScene hud = toHud();
        // Each sub-scene must return to the very same HUD object rather than a rebuilt one, hence
        // assertSame.
        tap(hud, "coinStoreButton");
        assertTrue(app.scene() instanceof CoinShopScene);
        back();
        assertSame(hud, app.scene());

        tap(hud, "localButton");
        UnitSelectScene troops = (UnitSelectScene) app.scene();
        // 1.2 s lets the intro gift popup open. The next back press closes only the popup and
        // stays on the troop select.
        app.run(1200);
        assertTrue(GiftBagPopup.showing); // the intro gift opens once a process, from stage 3
        back();
        assertFalse(GiftBagPopup.showing);
        assertSame(troops, app.scene());
        tap(troops, "topButton");
        assertTrue(app.scene() instanceof UpgradeScene);
        back();
        assertSame(troops, app.scene());
        tap(troops, "leftButton");
        assertTrue(app.scene() instanceof EvolveScene);
        back();
        assertSame(troops, app.scene());
        tap(troops, "bottomButton");
        assertTrue(app.scene() instanceof ShopScene);
        back();
        assertSame(troops, app.scene());
        // A second back from the troop select goes up to the HUD.
        back();
        assertSame(hud, app.scene());

        // While the activity is paused and unfocused, the back key is ignored: the scene stays and
        // the activity is not finishing.
        app.controller.windowFocusChanged(false).pause();
        back();
        assertSame(hud, app.scene());
        assertFalse(app.current.isFinishing());
        // After resume and focus, back from the HUD goes to the cover.
        app.controller.resume().windowFocusChanged(true);
        back();
        assertTrue(app.scene() instanceof CoverScene);
    }

    @Test
    public void backOnTheCoverAsksFirstAndASecondPressWithinThreeSecondsExits() throws Exception {
        toCover();
        back();
        // The first press only shows a toast and keeps the activity.
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(app.current.isFinishing());
        // Past 3 s, the next press counts as a first press again and shows a second toast.
        Thread.sleep(3100);
        back();
        assertFalse("a press after 3 s asks again", app.current.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // introShown is set before the exiting press to show that exiting clears it, along with
        // the daily gift item.
        UnitSelectScene.introShown = true;
        back();
        assertTrue(app.current.isFinishing());
        assertFalse(UnitSelectScene.introShown);
        assertNull(GiftBagPopup.dailyItem);
    }

    @Test
    public void remindersAreScheduledOnStartAndShowWhenTheirAlarmFires() throws Exception {
        long now = System.currentTimeMillis();
        toCover(); // the game has loaded: nothing left running when it closes
        // now is taken before launch, and slack adds the launch time plus 1 s, so an alarm
        // scheduled at any point during start-up still matches its expected delay.
        long slack = System.currentTimeMillis() - now + 1000;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.current.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());
        NotificationManager notifications = (NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            long delay = alarm.getTriggerAtMs() - now;
            // Notifications are cleared for each alarm, so get(0) is the one posted by this
            // alarm's service start.
            notifications.cancelAll();
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // The alarm's saved intent is replayed into PushService, as the system would do when
            // the alarm fires.
            Robolectric.buildService(PushService.class, fired).create().startCommand(0, 1);
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            String text = shown.extras.getString(Notification.EXTRA_TEXT);
            texts.add(text);
            if (text.equals("你听到动物躁动的吼声了吗？")) {
                // This reminder is due one day after start, within slack.
                assertEquals(24 * 60 * MINUTE, delay, slack);
            } else {
                // the next noon or evening, but never sooner than 10 minutes
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.getTriggerAtMs());
                // Example: starting at 11:55, noon is only 5 minutes away, so the alarm lands
                // about 10 minutes out and the first alternative of the check below holds;
                // otherwise it must fall at exactly 12:00 or 20:00.
                int hour = text.equals("中午快乐时光") ? 12 : 20;
                assertTrue(text + " in " + delay, delay >= 10 * MINUTE && delay <= 24 * 60 * MINUTE + slack);
                assertTrue(text + " at " + at.getTime(), Math.abs(delay - 10 * MINUTE) < slack
                        || at.get(Calendar.HOUR_OF_DAY) == hour && at.get(Calendar.MINUTE) == 0);
            }
        }
        assertTrue(texts.containsAll(List.of("你听到动物躁动的吼声了吗？", "中午快乐时光", "傍晚快乐时光")));

        // the next start cancels what was pending or shown before scheduling again
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        app.controller.pause().stop().destroy();
        // Resetting statics before relaunch makes the second start take the scheduling path that a
        // new process would.
        AppDriver.freshProcess();
        toCover();
        // Still three alarms, so scheduling again replaces the earlier alarms rather than adding
        // to them.
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void theRemoteConfigSwitchesTheExternalPaymentOnEveryResume() throws Exception {
        try {
            toCover();
            assertFalse("a missing key keeps it off", GameActivity.useExternalPayment);
            // With the value 73, external payment turns on after a pause and resume; with 72 it
            // turns off. The switch follows the value only on resume.
            Sdk.get().getConfig().put("mv_online_pay", 73);
            app.controller.pause().resume();
            assertTrue(GameActivity.useExternalPayment);
            Sdk.get().getConfig().put("mv_online_pay", 72);
            app.controller.pause().resume();
            assertFalse(GameActivity.useExternalPayment);
        } finally {
            // Removed in finally, so a failed assertion still leaves the config without the key.
            Sdk.get().getConfig().remove("mv_online_pay");
        }
    }

    @Test
    public void theHudShowsTheProgressAndKeepsTheArenaLockedThroughStageFive() throws Exception {
        // Stage 5, level 1, 34 energy. The HUD shows 34 as both the current and the maximum
        // energy, so no countdown runs.
        seedPlayer(5, 1, 34);
        GameStatusScene hud = toHud();
        assertTrue(text(hud, "levelLabel").endsWith(":1"));
        assertEquals("45/100", text(hud, "progressLabel"));
        assertEquals("34", text(hud, "staminaText"));
        assertEquals("/34", text(hud, "maxStaminaText"));
        assertFalse("full energy: no countdown", shown(hud, "countdownText"));
        assertEquals("Tester", text(hud, "playerNameText"));
        assertTrue(shown(hud, "arenaUnlockText"));
        // Below stage 6 every item of the energy panel is hidden, and the unlock text shows
        // instead.
        for (String item : ENERGY_PANEL) {
            assertFalse(item, shown(hud, item));
        }

        tap(hud, "arenaButton");
        assertSame("the locked arena does nothing", hud, app.scene());
        // The unit-select dialog is one shared instance; having no parent means it was never
        // attached to the HUD.
        assertNull(UnitSelectDialog.instance.getParent());
        tap(hud, "localButton");
        assertTrue(app.scene() instanceof UnitSelectScene);
        // The local button lays the troop select out in stage mode; the arena route uses arena
        // mode.
        assertEquals(GameContext.layoutModeStage, GameContext.getLayoutMode());

        // a stage on, the whole panel shows
        app.controller.pause().stop().destroy();
        seedPlayer(6, 1, 20); // below the maximum: the countdown runs
        // Resetting after seeding drops the cached prefs wrapper, so the relaunch reads the newly
        // written values.
        AppDriver.freshProcess();
        hud = toHud();
        for (String item : ENERGY_PANEL) {
            assertTrue(item, shown(hud, item));
        }
    }

    @Test
    public void theArenaAsksForEnergyFirstThenHandsOverToTroopSelect() throws Exception {
        seedPlayer(10, 3, 13); // the arena costs 14 at level 3
        GameStatusScene hud = toHud();
        assertTrue(shown(hud, "staminaText"));
        assertTrue(shown(hud, "countdownText"));
        // 13 energy is one short of the cost, and a video is available, so the tap plays the video
        // instead of opening the dialog.
        tap(hud, "arenaButton");
        // the loaded video plays and refills; no buy-energy dialog
        assertEquals(PlayerState.getMaxStamina(), PlayerState.getStamina());
        assertNull(UnitSelectDialog.instance.getParent());
        assertSame(hud, app.scene());

        tap(hud, "arenaButton");
        assertTrue(app.scene() instanceof UnitSelectScene);
        // Reaching the troop select through the arena lays it out in arena mode.
        assertEquals(GameContext.layoutModeArena, GameContext.getLayoutMode());

        // each match entered takes the cost of the full 39: two leave 11, and the gate shuts
        app.run(1200);
        back(); // the intro gift
        TroopCard card = AppDriver.<List<TroopCard>>field(app.scene(), "units").get(0);
        // Converting scene points (0, 0) and (1, 1) gives each axis's offset o and scale one - o.
        // The card's local centre, width / 2, is then mapped back to the scene as (width / 2 - o)
        // / (one - o). The unscaled sum in AppDriver.tap(shape) is not used here.
        float[] o = card.convertSceneToLocalCoordinates(0, 0), one = card.convertSceneToLocalCoordinates(1, 1);
        app.tap((card.getWidth() / 2 - o[0]) / (one[0] - o[0]), (card.getHeight() / 2 - o[1]) / (one[1] - o[1]));
        // arenaAndBack adds back any minutes that the time stamp advanced, so the cost comes out
        // as 14 even if energy was regained during the match.
        assertEquals(14, arenaAndBack(hud));
        tap(hud, "arenaButton");
        assertEquals(14, arenaAndBack(hud));
        // Checked as below 14 rather than equal to 11, because minutes may have returned some
        // energy.
        assertTrue(PlayerState.getStamina() < 14);
        tap(hud, "arenaButton");
        assertSame("below the cost: no way in", hud, app.scene());
    }

    @Test
    public void withNoVideoTheArenaOffersEnergyForCrystalsOrTheCoinShop() throws Exception {
        Sdk.setVideoNoFill(true);
        seedPlayer(10, 3, 13);
        GameStatusScene hud = toHud();
        // With no video to offer, the tap leaves energy at 13 and attaches the buy-energy dialog
        // to the HUD.
        tap(hud, "arenaButton");
        assertEquals(13, PlayerState.getStamina());
        assertSame(hud, UnitSelectDialog.instance.getParent());
        // The dialog prices the refill at one crystal.
        assertEquals("1", text(UnitSelectDialog.instance, "costValueText"));
        tap(UnitSelectDialog.instance, "okayButton");
        // With the seeded crystal count of 0, Okay leads to the coin shop instead.
        assertTrue("no crystals: to the coin shop", app.scene() instanceof CoinShopScene);
        back();
        assertSame(hud, app.scene());

        // with a crystal, Okay spends it for ten energy and goes on to the troop select
        app.controller.pause().stop().destroy();
        // The crystal count is overwritten with 1 after seeding and before the reset, so the
        // relaunch reads it.
        GamePrefs.setSignedInt(seedPlayer(10, 3, 13), "TOTAL_CRYSTAL", 1);
        AppDriver.freshProcess();
        hud = toHud();
        tap(hud, "arenaButton");
        tap(UnitSelectDialog.instance, "okayButton");
        assertEquals(0, PlayerState.getCrystals());
        // 13 + 10 = 23 energy and 1 - 1 = 0 crystals, then straight on to the troop select.
        assertEquals(23, PlayerState.getStamina());
        assertTrue(app.scene() instanceof UnitSelectScene);
    }

    /** From the troop select into the arena and back out; returns the energy it took, less what the minutes gave back. */
    private int arenaAndBack(GameStatusScene hud) throws Exception {
        int energy = PlayerState.getStamina();
        // The stamp is read before the match so regained minutes can be added back. For example,
        // 39 before, 26 after and one minute regained give 39 - 26 + 1 = 14.
        long stamp = GamePrefs.getLong(app.current, "time_stamp", 0);
        tap(app.scene(), "startButton");
        app.runUntil(ArenaScene.class, 5000);
        back();
        assertSame(hud, app.runUntil(GameStatusScene.class, 5000));
        // The same HUD object's label must already show the energy left after the match.
        assertEquals(String.valueOf(PlayerState.getStamina()), text(hud, "staminaText"));
        return energy - PlayerState.getStamina() + (int) ((GamePrefs.getLong(app.current, "time_stamp", 0) - stamp) / MINUTE);
    }

    @Test
    public void energyComesBackOneAMinuteWhileAwayAndNotWhenTheClockGoesBack() throws Exception {
        Context c = seedPlayer(10, 3, 10);
        // Five whole minutes before the current minute boundary: at 10:07:30, since is 10:02:00.
        long since = System.currentTimeMillis() / MINUTE * MINUTE - 5 * MINUTE;
        GamePrefs.setLong(c, "time_stamp", since);
        GameStatusScene hud = toHud();
        long stamp = GamePrefs.getLong(c, "time_stamp", 0);
        // The game moves the stamp forward by whole minutes only, so it stays on a minute
        // boundary.
        assertEquals(0, stamp % MINUTE);
        assertTrue(stamp - since >= 5 * MINUTE);
        // One point per whole minute, so after at least five minutes energy is at least 15.
        int stamina = 10 + (int) ((stamp - since) / MINUTE);
        assertEquals(stamina, PlayerState.getStamina());
        assertEquals(String.valueOf(stamina), text(hud, "staminaText"));
        // Below the maximum, a countdown in the form (00:ss) shows.
        assertTrue(text(hud, "countdownText").matches("\\(00:\\d\\d\\)"));

        // A stamp an hour in the future stands for the clock going back. Losing focus runs the
        // energy update, which must add nothing and pull the stamp back to no later than now.
        GamePrefs.setLong(c, "time_stamp", System.currentTimeMillis() + 60 * MINUTE);
        app.controller.windowFocusChanged(false);
        assertEquals(stamina, PlayerState.getStamina());
        assertTrue(GamePrefs.getLong(c, "time_stamp", 0) <= System.currentTimeMillis());
    }

    @Test
    public void theNameDialogKeepsANameOnlyWhenTheServerAcceptsItOrCannotBeReached() throws Exception {
        seedPlayer(10, 3, 30);
        GameStatusScene hud;
        // The servers close at the end of this block, so the later names are handled with no name
        // server.
        try (Servers servers = Servers.start()) {
            hud = toHud();
            // The dialog first shows the current name. The stored name is the input without its
            // 21st character, the '!'.
            assertEquals("Tester", enterName(hud, "A21CharacterLongName!"));
            await(() -> "A21CharacterLongName".equals(PlayerState.getPlayerName()));
            assertEquals("A21CharacterLongName", text(hud, "playerNameText"));

            // an empty name is not sent; a word on the name server's list is refused and the name stays
            enterName(hud, "");
            enterName(hud, "官方Tester");
            // The refusal comes back on a server thread, so the loop waits for the toast before
            // reading it.
            await(() -> ShadowToast.shownToastCount() > 0);
            app.run(200);
            assertEquals("您输入的名称含有敏感词汇，请重新输入！", ShadowToast.getTextOfLatestToast());
            assertEquals("A21CharacterLongName", PlayerState.getPlayerName());
        }
        // no name server: the game's own list still refuses, and any other name is kept
        ShadowToast.reset();
        // Refused by the game's own list, with no server round trip, so the toast is already there
        // without waiting.
        enterName(hud, "傻逼");
        assertEquals("您输入的名称含有敏感词汇，请重新输入！", ShadowToast.getTextOfLatestToast());
        enterName(hud, "Offline");
        await(() -> "Offline".equals(PlayerState.getPlayerName()));
        // The accepted name is also written to the prefs under player_name.
        assertEquals("Offline", GamePrefs.getStringPref(app.current, "player_name"));
    }

    /** Opens the name dialog from the name button, types a name and presses Ok; returns the name it showed first. */
    private String enterName(GameStatusScene hud, String name) throws Exception {
        // The previous latest dialog is kept to prove that the tap opened a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(hud, "nameButton");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(before, dialog);
        // The dialog's view is the text field itself.
        EditText field = (EditText) shadowOf(dialog).getView();
        String shown = field.getText().toString();
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 100 ms of clock lets the game handle the Ok press before the caller checks.
        app.run(100);
        return shown;
    }
}
