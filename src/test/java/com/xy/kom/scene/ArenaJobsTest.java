package com.xy.kom.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.ApiConfig;
import com.xy.infinitewar.AppDriver;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.net.JsonRequests;
import com.xy.kom.server.Servers;
import com.xy.kom.unit.TroopCard;
import com.xy.kom.unit.UnitSprite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The arena (jobs 39-42) as a returning player at stage 19 (90 exp, level 1) reaches it: the HUD's arena button, the
 * troop select with one card chosen, its start button; the player store is the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaJobsTest {
    private static final String STORE = "https://avoscloud.com/1.1/classes/Player2";
    private final AppDriver app = new AppDriver(false);
    private Servers servers;
    /** Rivals uploaded so far; each later one goes nearer the player's gear score, so a search finds it first. */
    private int rivals;

    @Before
    public void returningPlayer() {
        // an hour-long track: the looping arena music then posts no playback events on each tick
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        GamePrefs.setLevelPassed(RuntimeEnvironment.getApplication(), 0, 18);
        GamePrefs.setInt(RuntimeEnvironment.getApplication(), "guide_step", 16);
    }

    @After
    public void close() {
        if (servers != null) {
            servers.close();
        }
        app.controller.pause().stop().destroy();
    }

    /**
     * Another player's army, uploaded to the store as their game uploads it: twice, far below and far
     * above any gear score, so a search either way finds it. Each card is {hp, atk}.
     */
    private void addRival(int... stats) throws Exception {
        JSONObject data = new JSONObject().put("function", "matchBattlePlayer").put("deviceid", "1")
                .put("time", "1700000000").put("userLevel", "7").put("userName", "[B@1234567890abcdef")
                .put("levelScore", "600").put("curStage", "30").put("cardNum", "" + stats.length / 2).put("actualLevel", "7");
        for (int i = 1; i <= stats.length / 2; i++) {
            data.put("hp" + i, "" + stats[2 * i - 2]).put("atk" + i, "" + stats[2 * i - 1])
                    .put("h" + i, "2").put("c" + i, "2").put("l" + i, "2").put("q" + i, "0");
        }
        List<Object> uploaded = new CopyOnWriteArrayList<>();
        for (int gear : new int[]{rivals, 1000000000 - rivals}) {
            Map<String, Object> record = new HashMap<>();
            record.put("GearScore", gear);
            record.put("JsonData", data.toString());
            JsonRequests.postJson(STORE, record, ApiConfig.getHeaders(), uploaded::add, null);
        }
        rivals++;
        await(() -> uploaded.size() == 2);
    }

    /** The store's records between the rivals' gear scores: the player's own. */
    private JSONArray ownRecords() {
        String where = "?where=%7b%22GearScore%22:%7b%22$gte%22:" + rivals + ",%22$lte%22:" + (1000000000 - rivals) + "%7d%7d";
        try {
            return JsonRequests.fetchJson(STORE + where, ApiConfig.getHeaders(), 5000).getJSONArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the game's clock until the condition holds; the store and the search run on other threads. */
    private void await(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in " + app.scene());
            }
            app.run(100);
        }
    }

    private GameStatusScene startToHud() throws Exception {
        app.launch();
        app.answerPermissions();
        app.followActivities();
        CoverScene cover = (CoverScene) app.runUntil(CoverScene.class, 60000);
        app.tap(AppDriver.<ComposedAnimatedButton>field(cover, "startButton"));
        return (GameStatusScene) app.runUntil(GameStatusScene.class, 5000);
    }

    /** The HUD's arena button, then the troop select's start; the first time, a tap on the first card chooses it. */
    private ArenaScene hudToArena(GameStatusScene hud, boolean chooseCard) throws Exception {
        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "arenaButton"));
        UnitSelectScene select = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 5000);
        if (chooseCard) {
            TroopCard card = AppDriver.<List<TroopCard>>field(select, "units").get(0);
            float[] o = card.convertSceneToLocalCoordinates(0, 0), one = card.convertSceneToLocalCoordinates(1, 1);
            app.tap((card.getWidth() / 2 - o[0]) / (one[0] - o[0]), (card.getHeight() / 2 - o[1]) / (one[1] - o[1]));
        }
        // the search goes lower or higher by chance; a fixed seed keeps it from finding the player's own record
        org.anddev.andengine.util.MathUtils.RANDOM.setSeed(7);
        app.tap(AppDriver.<ComposedAnimatedButton>field(select, "startButton"));
        return (ArenaScene) app.runUntil(ArenaScene.class, 5000);
    }

    private void pressBack() {
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.run(100);
    }

    private int pref(String key) {
        return GamePrefs.getIntOrDefault(app.current, key);
    }

    @Test
    public void matchmakingUploadsThePlayerThenLaysOutARivalFromTheStore() throws Exception {
        servers = Servers.start();
        addRival(10, 10, 5, 100);
        ArenaScene arena = hudToArena(startToHud(), true);
        await(() -> arena.state == 1);

        // the player's record went to the store: GearScore is the chosen cards' power, its id is kept
        List<TroopCard> mine = ((GameActivity) app.current).playerState.getChosenCards();
        await(() -> GamePrefs.getStringPref(app.current, "lean_id") != null);
        JSONObject record = ownRecords().getJSONObject(0), data = new JSONObject(record.getString("JsonData"));
        assertEquals(GamePrefs.getStringPref(app.current, "lean_id"), record.getString("objectId"));
        assertEquals(mine.get(0).getData().getPower(), record.getInt("GearScore"));
        assertEquals("1", data.getString("cardNum"));
        assertEquals("" + Math.round(mine.get(0).getData().getHealth()), data.getString("hp1"));

        // the rival's card under hp 10 is dropped; the other stands on the right, with the attack button
        assertEquals(1, arena.rivalCards.size());
        assertEquals(10f, arena.rivalCards.get(0).getData().getMaxHealth(), 0);
        assertTrue(arena.rivalCards.get(0).getX() > 400 && arena.playerCards.get(0).getX() < 400);
        assertSame(arena, arena.attackButton.getParent());
        assertTrue(arena.attackButton.isVisible());

        // back leaves before the fight; the next match updates the same record in place
        pressBack();
        GameStatusScene hud = (GameStatusScene) app.runUntil(GameStatusScene.class, 5000);
        ArenaScene again = hudToArena(hud, false);
        String updated = record.getString("updatedAt");
        await(() -> again.state == 1 && !updated.equals(ownRecords().optJSONObject(0).optString("updatedAt")));
        assertEquals(1, ownRecords().length());
    }

    @Test
    public void theFightIsWonOrLostAndTheResultPaysAndCounts() throws Exception {
        servers = Servers.start();
        addRival(10, 10, 10, 10);
        GameStatusScene hud = startToHud();
        ArenaScene arena = hudToArena(hud, true);
        await(() -> arena.state == 1);
        int crystals = pref("TOTAL_CRYSTAL");
        app.tap(arena.attackButton);
        assertEquals(2, arena.state);
        pressBack();
        assertSame(arena, app.scene());
        await(() -> arena.resultLayer.hasParent());

        // each weak rival card falls in one clash: the front player card takes atk x turns, turns = hp / atk
        UnitSprite me = arena.playerCards.get(0).getData();
        float attack = me.getAttack() * (me.getCategory() == 2 ? 1.5f : 1f);
        assertEquals(me.getMaxHealth() - 2 * 10 * (10 / attack), me.getHealth(), 0.01f);
        assertEquals(3, arena.state);
        assertEquals("Lv.7  玩家1234567890", arena.rivalLabelText.getText());
        // a win: 15 exp, which passes 100 and makes level 2; a win; 2 x 10 + 90 coins; 5 + 2 / 2 crystals
        assertEquals(105, pref("player_exp"));
        assertEquals(2, pref("player_level"));
        assertEquals(1, pref("arena_won"));
        assertEquals(1110, pref("total_coin"));
        assertEquals(crystals + 6, pref("TOTAL_CRYSTAL"));

        // the video button pays (110 - 100) / 2 + 100 coins, then it hides
        assertTrue(arena.resultLayer.leftButton.isVisible());
        app.tap(arena.resultLayer.leftButton);
        await(() -> pref("total_coin") == 1215);
        assertFalse(arena.resultLayer.leftButton.isVisible());

        // next goes back to the HUD; a strong rival then wins: 1 exp, a loss, half the win's coins
        app.tap(arena.resultLayer.rightButton);
        app.runUntil(GameStatusScene.class, 5000);
        addRival(99999, 99999);
        PvpResultLayer result = lose(hud);
        assertEquals(106, pref("player_exp"));
        assertEquals(1, pref("arena_lost"));
        assertEquals(1270, pref("total_coin"));
        // the third loss in a row shows the tip
        assertFalse(AppDriver.<org.anddev.andengine.entity.text.Text>field(result, "loseTipText").hasParent());
        lose(hud);
        assertTrue(AppDriver.<org.anddev.andengine.entity.text.Text>field(lose(hud), "loseTipText").hasParent());
        assertEquals(3, pref("arena_lost"));
    }

    /** From the HUD into a fight that the player loses, to its result; back out with the back key. */
    private PvpResultLayer lose(GameStatusScene hud) throws Exception {
        if (!(app.scene() instanceof GameStatusScene)) {
            pressBack();
            app.runUntil(GameStatusScene.class, 5000);
        }
        ArenaScene arena = hudToArena(hud, false);
        await(() -> arena.state == 1);
        app.tap(arena.attackButton);
        await(() -> arena.resultLayer.hasParent());
        assertEquals(4, arena.state);
        return arena.resultLayer;
    }

    @Test
    public void withoutAStoreTheErrorOffersCancelAndRetry() throws Exception {
        GameStatusScene hud = startToHud();
        ArenaScene arena = hudToArena(hud, true);
        await(() -> arena.netErrorText.hasParent());
        assertEquals(arena.getString(R.string.arena_no_rival), arena.netErrorText.getText());
        assertFalse(arena.attackButton.isVisible());

        app.tap(arena.cancelButton);
        app.runUntil(GameStatusScene.class, 5000);

        // a store without rivals answers no results: the same error
        servers = Servers.start();
        ArenaScene again = hudToArena(hud, false);
        await(() -> again.retryButton.hasParent());
        addRival(10, 10);
        app.tap(again.retryButton);
        await(() -> again.state == 1);
        assertFalse(again.errorSprite.hasParent());
        assertEquals(1, again.rivalCards.size());
    }
}
