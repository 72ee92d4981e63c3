/*
 * Exercises the player's progress as a real launch loads it: each test starts the app through
 * AppDriver up to the cover scene, then checks the stored preferences and the static and
 * per-instance values of PlayerState. The first test seeds progress from a passed stage, the
 * second changes progress, destroys the activity and launches again to read it back, and the third
 * presets stored values to probe the limits of coins, crystals, stamina and experience.
 * AppDriver.freshProcess runs before each test and again after teardown, so tests do not share
 * launches.
 */
package com.xy.kom.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xy.infinitewar.AppDriver;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.scene.CoverScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 58: the player's progress, seeded on the first start, saved, loaded on the next, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStateTest {
    private AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshPhone() throws Exception {
        AppDriver.freshProcess();
    }

    @After
    public void closeApp() throws Exception {
        // app stays null when a test fails before start(), and the guard skips teardown in that
        // case.
        if (app != null && app.controller != null) {
            app.controller.pause().stop().destroy();
        }
        AppDriver.freshProcess();
    }

    private void start() throws Exception {
        // A new driver on each call lets a test destroy one launch and start a second.
        app = new AppDriver(false);
        app.launch();
        app.answerPermissions();
        app.followActivities();
        app.runUntil(CoverScene.class, 60000);
    }

    /**
     * Reads the stored int directly, so assertions check what was saved and not only what
     * PlayerState holds in memory.
     */
    private int saved(String key) {
        return GamePrefs.getIntOrDefault(context, key);
    }

    private static List<String> kinds(List<TroopCard> cards) {
        List<String> kinds = new ArrayList<>();
        for (TroopCard card : cards) {
            // The first comma field of a card's text, so "11,11,11,0,210.0,10.0,1.0" gives "11".
            kinds.add(card.toString().split(",")[0]);
        }
        return kinds;
    }

    private static List<String> texts(Object[] cards) {
        List<String> texts = new ArrayList<>();
        for (Object card : cards) {
            // String.valueOf turns empty market slots into "null", which is what the slot
            // assertions compare against.
            texts.add(String.valueOf(card));
        }
        return texts;
    }

    @Test
    public void theFirstStartSeedsThePlayerFromTheStageAlreadyReached() throws Exception {
        // The stage is set before launch, so the first-start seeding sees it.
        GamePrefs.setLevelPassed(context, 0, 40); // stage 41
        start();
        assertEquals(200, saved("player_exp"));
        assertEquals(3, saved("player_level"));
        assertEquals(70, saved("player_stamina"));
        assertEquals(1000, saved("total_coin"));
        assertEquals(1, saved("Fort_LEVEL"));
        assertEquals("\u73A9\u5BB6", GamePrefs.getStringPref(context, "player_name"));
        assertTrue(GamePrefs.isArenaRecord(context) && GamePrefs.isRecord(context));
        assertEquals(70, PlayerState.getMaxStamina());
        assertEquals(PlayerState.getMaxStamina(), PlayerState.getStamina());

        PlayerState player = GameContext.getPlayerState();
        assertEquals(Arrays.asList("0", "2", "8", "9", "10"), kinds(player.getOwnedCards()));
        assertEquals(5, GamePrefs.getCardNum(context));
        assertEquals(player.getOwnedCards().get(4).toString(), GamePrefs.getCard(context, 4));
        // past stage 10 the market's third slot holds an elite, after a pack in the first
        assertTrue(PlayerState.slots[0] instanceof TroopsCard);
        assertNotNull(PlayerState.slots[3]);
        assertEquals(PlayerState.slots[3].toString(), GamePrefs.getGood(context, 3));
    }

    @Test
    public void progressIsSavedAndReadBackOnTheNextStart() throws Exception {
        start();
        PlayerState player = GameContext.getPlayerState();
        // up to stage 10 the market has a pack, three empty slots, then three plain cards
        assertEquals(Arrays.asList("__TroopsCard__", "null", "null", "null"), texts(Arrays.copyOf(PlayerState.slots, 4)));
        List<String> slots = texts(PlayerState.slots);
        PlayerState.addCoins(234);
        PlayerState.addCrystals(56);
        PlayerState.addExp(150);
        PlayerState.addArenaWin();
        PlayerState.setPlayerName("Ann");
        player.upgradeFort();
        player.upgradeMineral();
        player.getChosenCards().add(player.getOwnedCards().get(1));
        player.saveChosen();
        List<String> owned = texts(player.getOwnedCards().toArray());
        // Progress must come back from storage alone, because the activity is destroyed before the
        // second launch.
        app.controller.pause().stop().destroy();

        start();
        player = GameContext.getPlayerState();
        assertEquals(1234, PlayerState.getCoins());
        assertEquals(56, PlayerState.getCrystals());
        assertEquals(150, PlayerState.getExp());
        assertEquals(2, PlayerState.getLevel());
        assertEquals(1, PlayerState.getArenaWon());
        assertEquals("Ann", PlayerState.getPlayerName());
        assertEquals(2, player.getFortLevel());
        assertEquals(2, player.getMineralLevel());
        // After one mineral upgrade, level 2 reads back with a mineral total of 70.
        assertEquals(70, player.getMineralTotal());
        assertEquals(owned, texts(player.getOwnedCards().toArray()));
        assertEquals(Arrays.asList(owned.get(1)), texts(player.getChosenCards().toArray()));
        // The chosen card is restored with the owned card's id, so it stays linked to that card.
        assertEquals(player.getOwnedCards().get(1).id, player.getChosenCards().get(0).id);
        assertEquals(slots, texts(PlayerState.slots));
    }

    @Test
    public void currenciesRefuseToGoBelowZeroAndStopAtTheirCapsAndExpRaisesOneLevelAtATime() throws Exception {
        GamePrefs.setArenaRecord(context, true); // a returning player
        GamePrefs.setSignedInt(context, "player_level", 498);
        GamePrefs.setSignedInt(context, "player_exp", 0);
        GamePrefs.setSignedInt(context, "player_stamina", 5);
        GamePrefs.setSignedInt(context, "total_coin", 100);
        GamePrefs.setSignedInt(context, "TOTAL_CRYSTAL", 3);
        start();

        // A spend larger than the balance is refused and changes nothing: 100 - 101 is refused,
        // while 100 - 100 is allowed and leaves 0.
        assertFalse(PlayerState.addCoins(-101));
        assertEquals(100, PlayerState.getCoins());
        assertEquals(100, saved("total_coin"));
        assertTrue(PlayerState.addCoins(-100));
        assertEquals(0, saved("total_coin"));
        // Gains are clamped at the caps: coins at 9999999, crystals at 99999.
        assertTrue(PlayerState.addCoins(20000000));
        assertEquals(9999999, saved("total_coin"));
        assertFalse(PlayerState.addCrystals(-4));
        assertTrue(PlayerState.addCrystals(200000));
        assertEquals(99999, PlayerState.getCrystals());

        // refilling stamina to the base costs a crystal per 10 missing
        assertEquals(200, PlayerState.getBaseStamina());
        // With stamina at 5 and a base of 200, 195 points are missing, which costs 20 crystals.
        // That takes 99999 down to 99979, and stamina reads 205 afterwards.
        assertEquals(20, PlayerState.computeBonus());
        PlayerState.collectBonus();
        assertEquals(99979, saved("TOTAL_CRYSTAL"));
        assertEquals(205, saved("player_stamina"));
        // Stamina floors at 0 and caps at 400.
        PlayerState.addStamina(-1000);
        assertEquals(0, PlayerState.getStamina());
        PlayerState.addStamina(5000);
        assertEquals(400, saved("player_stamina"));

        // Starting from level 498, 60000 exp raises the level by one step only. The exp stays
        // stored, so the next calls can raise it further.
        PlayerState.addExp(60000);
        assertEquals(499, PlayerState.getLevel());
        assertEquals(60000, saved("player_exp"));
        // Even zero-exp calls let the stored exp keep raising the level, until it reaches 500.
        PlayerState.addExp(0);
        PlayerState.addExp(0);
        assertEquals(500, PlayerState.getLevel());
        assertEquals(500, saved("player_level"));
    }
}
