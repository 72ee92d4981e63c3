package com.xy.kom.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.xy.infinitewar.AppDriver;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.unit.PlaceholderCard;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;

import java.util.List;

import org.anddev.andengine.entity.text.ChangeableText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Troop select (the PVE lobby), reached as a player does: cover, start, the HUD's local button. */
@RunWith(RobolectricTestRunner.class)
public class TroopSelectJobsTest {
    private final AppDriver app = new AppDriver(false);
    private UnitSelectScene scene;

    @Before
    public void returningPlayer() {
        // Robolectric's media player doubles its pending events on every loop of a looping track;
        // a track longer than any test never loops.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        prefs().edit().putInt("guide_step", 16).commit(); // the tutorial is done
        UnitSelectScene.introShown = false;
    }

    @After
    public void close() {
        if (app.controller != null) {
            app.controller.pause().stop().destroy();
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private UnitSelectScene openTroopSelect() throws Exception {
        app.launch();
        app.answerPermissions();
        app.followActivities();
        CoverScene cover = (CoverScene) app.runUntil(CoverScene.class, 60000);
        app.tap(AppDriver.<ComposedAnimatedButton>field(cover, "startButton"));
        tapLocal((GameStatusScene) app.runUntil(GameStatusScene.class, 5000));
        return scene;
    }

    private void tapLocal(GameStatusScene hud) throws Exception {
        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "localButton"));
        scene = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 5000);
    }

    private <T> T get(Object owner, String name) throws Exception {
        return AppDriver.field(owner, name);
    }

    private ComposedAnimatedButton button(String name) throws Exception {
        return get(scene, name);
    }

    private List<TroopCard> units() throws Exception {
        return get(scene, "units");
    }

    private List<TroopCard> chosen() {
        return ((GameActivity) app.current).playerState.getChosenCards();
    }

    private ComposedAnimatedButton slot(int i) throws Exception {
        return AppDriver.<ComposedAnimatedButton[]>field(scene, "slotButtons")[i];
    }

    /** The list cards are scaled from their top-left corner inside the list area. */
    private void tapCard(TroopCard card) {
        app.tap(card.getParent().getX() + card.getX() + card.getWidthScaled() / 2,
                card.getParent().getY() + card.getY() + card.getHeightScaled() / 2);
    }

    private void swipe(float fromX, float toX, float y) {
        View view = app.current.getWindow().getDecorView().findViewById(android.R.id.content);
        float sx = view.getWidth() / 800f, sy = view.getHeight() / 480f;
        long now = SystemClock.uptimeMillis();
        float[] xs = {fromX, (fromX + toX) / 2, toX, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], xs[i] * sx, y * sy, 0));
            app.run(50);
        }
    }

    private void pressBack() {
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.run(200);
    }

    private String text(Object owner, String name) throws Exception {
        return AppDriver.<ChangeableText>field(owner, name).getText();
    }

    private int page() throws Exception {
        return AppDriver.<Integer>field(scene, "pageIndex");
    }

    /** Jobs 15 and 17: open troop select, choose and drop troops, and keep the choice on leaving. */
    @Test
    public void theLobbyShowsTheOwnedCardsAndKeepsTheTroopsChosenInItsSlots() throws Exception {
        openTroopSelect();
        // a new player owns the five starter cards; the page is filled up with empty cards
        assertEquals(8, units().size());
        assertTrue(units().get(5) instanceof PlaceholderCard);
        assertFalse(button("prevPageButton").isVisible());
        assertFalse(button("nextPageButton").isVisible());
        assertEquals("Mine output: 60", text(scene, "speedText"));
        assertEquals("1000", text(get(scene, "resourceBar"), "coinsLabel"));
        assertEquals(1, button("startButton").getCurrentTileIndex()); // nothing chosen yet

        TroopCard first = units().get(0);
        tapCard(first);
        assertEquals(1, chosen().size());
        assertEquals(first, chosen().get(0));
        assertNotSame(first, chosen().get(0));
        assertNotNull(first.getBottomOverlay()); // the list card is dimmed
        assertSame(scene, chosen().get(0).getParent().getParent().getParent());
        assertEquals(238, chosen().get(0).getX(), 0);
        assertEquals(0, button("startButton").getCurrentTileIndex());

        tapCard(first); // the same card again is no second troop
        assertEquals(1, chosen().size());
        for (int i = 1; i < 4; i++) {
            tapCard(units().get(i));
        }
        // three slots are open, so the fourth card stays out and undimmed
        assertEquals(3, chosen().size());
        assertNull(units().get(3).getBottomOverlay());

        Object dimmer = units().get(1).getBottomOverlay();
        app.tap(slot(1)); // an open slot with a troop gives it back to the list
        app.run(100);
        assertEquals(2, chosen().size());
        assertNull(units().get(1).getBottomOverlay());
        assertTrue(AppDriver.<List<?>>field(GameTextures.dimmerPool, "items").contains(dimmer));
        assertEquals(units().get(2), chosen().get(1));
        assertEquals(238 + 75, chosen().get(1).getX(), 0);

        pressBack();
        GameStatusScene hud = (GameStatusScene) app.scene();
        assertEquals(units().get(0).toString(), prefs().getString("CHOSEN_PREFIX0", null));
        assertEquals(units().get(2).toString(), prefs().getString("CHOSEN_PREFIX1", null));
        assertNull(prefs().getString("CHOSEN_PREFIX2", null));

        tapLocal(hud); // back in the lobby the choice is still there
        assertEquals(2, chosen().size());
        assertNotNull(units().get(2).getBottomOverlay());
    }

    /** Job 15 on round 11: the market's NEW mark until it is visited, and the gift popup once. */
    @Test
    public void fromRoundElevenTheLobbyMarksTheMarketNewAndOffersTheGiftBagOnce() throws Exception {
        prefs().edit().putInt("level_passed0", 10).commit();
        openTroopSelect();
        org.anddev.andengine.entity.sprite.Sprite newMark = get(scene, "pulseHint");
        assertTrue(newMark.isVisible());
        assertFalse(GiftBagPopup.showing);
        app.run(1200);
        assertTrue(GiftBagPopup.showing); // a second after entering
        pressBack(); // closes the popup, not the lobby
        assertFalse(GiftBagPopup.showing);
        assertSame(scene, app.scene());

        app.tap(button("bottomButton"));
        app.tap(AppDriver.<ComposedAnimatedButton>field(get(app.runUntil(ShopScene.class, 2000), "resourceBar"), "backButton"));
        app.runUntil(UnitSelectScene.class, 2000);
        assertTrue(GamePrefs.isNewChecked(app.current));
        assertFalse(newMark.isVisible());
        app.run(1200);
        assertFalse(GiftBagPopup.showing); // once a run of the game
    }

    /** Job 16: swipes and arrows turn one page at a time and stop at the ends. */
    @Test
    public void swipesAndArrowsTurnOnePageAtATimeWithinTheList() throws Exception {
        SharedPreferences.Editor seed = prefs().edit().putBoolean("record", true).putInt("card_num", 12);
        for (int i = 0; i < 12; i++) {
            seed.putString("card" + i, i + "," + i + "," + i + ",0," + (100 + 10 * i) + ".0,10.0,1.0");
        }
        // the troops chosen last time: an owned card, and one no longer owned
        seed.putString("CHOSEN_PREFIX0", "11,11,11,0,210.0,10.0,1.0").putString("CHOSEN_PREFIX1", "3,3,3,0,999.0,10.0,1.0");
        seed.commit();
        openTroopSelect();
        List<TroopCard> units = units();
        assertEquals(1, chosen().size());
        assertEquals("11,11,11,0,210.0,10.0,1.0", chosen().get(0).toString());
        assertNotNull(units.get(units.indexOf(chosen().get(0))).getBottomOverlay());
        assertEquals(16, units.size()); // 12 cards and 4 empty ones: two pages of 8
        for (int i = 1; i < 12; i++) {
            assertTrue(units.get(i - 1).getData().getPower() >= units.get(i).getData().getPower());
        }
        assertTrue(units.get(12) instanceof PlaceholderCard);
        assertTrue(units.get(7).hasParent() && !units.get(8).hasParent());

        swipe(400, 100, 200); // a long drag left turns one page, not two
        assertEquals(1, page());
        assertTrue(units.get(8).hasParent() && !units.get(7).hasParent());
        assertTrue(button("prevPageButton").isVisible());
        assertFalse(button("nextPageButton").isVisible());
        swipe(400, 100, 200); // past the last page it stays
        assertEquals(1, page());
        swipe(300, 260, 200); // a short drag is no swipe
        assertEquals(1, page());

        ComposedAnimatedButton prev = button("prevPageButton");
        app.tap(prev);
        assertEquals(0, page());
        assertFalse(prev.isVisible());
        app.tap(button("nextPageButton"));
        assertEquals(1, page());
        swipe(100, 400, 200);
        assertEquals(0, page());
        swipe(100, 400, 200); // before the first page it stays
        assertEquals(0, page());
    }

    /** Job 18: only the first locked slot unlocks, for its price, and never on credit. */
    @Test
    public void unlockingTheNextSlotChargesItsPriceOrSendsAShortPlayerToTheCoinShop() throws Exception {
        GamePrefs.setSignedInt(RuntimeEnvironment.getApplication(), "total_coin", 2500);
        openTroopSelect();
        UnitSelectDialog dialog = UnitSelectDialog.instance;
        app.tap(slot(4)); // not the first locked slot
        assertFalse(dialog.hasParent());

        app.tap(slot(3));
        assertSame(scene, dialog.getParent());
        pressBack(); // the back key closes the dialog only
        assertFalse(dialog.hasParent());
        assertSame(scene, app.scene());
        assertEquals(2500, PlayerState.getCoins());

        app.tap(slot(3));
        assertEquals("Unlock a slot: 3 → 4", text(dialog, "descriptionText"));
        assertEquals("2000", text(dialog, "costValueText"));
        app.tap(AppDriver.<org.anddev.andengine.entity.shape.RectangularShape>field(dialog, "okayButton"));
        assertFalse(dialog.hasParent());
        assertEquals(500, PlayerState.getCoins());
        assertEquals(4, GamePrefs.getVerifiedInt(app.current, "pack_number", 3));
        assertEquals(0, slot(3).getCurrentTileIndex());
        assertEquals(1, slot(4).getCurrentTileIndex());
        assertTrue(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(scene, "unlockOverlay").getParent() == slot(4));

        app.tap(slot(4));
        assertEquals("20000", text(dialog, "costValueText"));
        app.tap(AppDriver.<org.anddev.andengine.entity.shape.RectangularShape>field(dialog, "okayButton"));
        CoinShopScene shop = (CoinShopScene) app.runUntil(CoinShopScene.class, 2000);
        assertFalse(dialog.hasParent());
        assertEquals(500, PlayerState.getCoins());
        assertEquals(4, GamePrefs.getVerifiedInt(app.current, "pack_number", 3));
        // back in the lobby, the back key is no longer taken by the closed dialog
        app.tap(AppDriver.<ComposedAnimatedButton>field(get(shop, "tabBar"), "backButton"));
        app.runUntil(UnitSelectScene.class, 2000);
        pressBack();
        assertTrue(app.scene() instanceof GameStatusScene);
    }

    /** Job 19: start needs a troop; with one it opens the battle. */
    @Test
    public void startShowsTheTipsWithoutTroopsAndOpensTheBattleWithOne() throws Exception {
        openTroopSelect();
        org.anddev.andengine.entity.sprite.Sprite tips = get(scene, "tipsSprite");
        assertEquals(0, tips.getAlpha(), 0);
        app.tap(button("startButton"));
        app.run(500);
        assertEquals(1, tips.getAlpha(), 0); // "please choose" shows, and the lobby stays
        assertSame(scene, app.scene());

        tapCard(units().get(0));
        app.tap(button("startButton"));
        BattleScene battle = (BattleScene) app.runUntil(BattleScene.class, 3000);
        assertSame(battle, GameActivity.currentScene);
        assertNotNull(prefs().getString("CHOSEN_PREFIX0", null)); // saved on leaving the lobby
    }

    /** Jobs 20 and 22: the ring buttons, the bar's tabs, close, "+" and menu buttons. */
    @Test
    public void theRingTheBarAndItsTabsLeadToTheirScenesAndBack() throws Exception {
        openTroopSelect();
        String[] ring = {"topButton", "leftButton", "bottomButton"};
        Class<?>[] target = {UpgradeScene.class, EvolveScene.class, ShopScene.class};
        String[] bar = {"resourceBar", "resourceBar", "resourceBar"};
        for (int i = 0; i < ring.length; i++) {
            app.tap(button(ring[i]));
            Object shown = app.runUntil(target[i], 2000);
            app.tap(AppDriver.<ComposedAnimatedButton>field(get(shown, bar[i]), "backButton"));
            app.runUntil(UnitSelectScene.class, 2000);
        }
        // a tab of the upgrade screen's bar: the market
        app.tap(button("topButton"));
        ResourceBar upgradeBar = get(app.runUntil(UpgradeScene.class, 2000), "resourceBar");
        app.tap(AppDriver.<ComposedAnimatedButton>field(upgradeBar, "leftButton"));
        app.runUntil(ShopScene.class, 2000);
        app.tap(AppDriver.<ComposedAnimatedButton>field(get(app.scene(), "resourceBar"), "backButton"));
        app.runUntil(UnitSelectScene.class, 2000);

        ResourceBar lobbyBar = get(scene, "resourceBar");
        app.tap(AppDriver.<ComposedAnimatedButton>field(lobbyBar, "addButton"));
        CoinShopScene shop = (CoinShopScene) app.runUntil(CoinShopScene.class, 2000);
        app.tap(AppDriver.<ComposedAnimatedButton>field(get(shop, "tabBar"), "backButton"));
        app.runUntil(UnitSelectScene.class, 2000);
        app.tap(AppDriver.<ComposedAnimatedButton>field(lobbyBar, "actionButton"));
        app.runUntil(GameStatusScene.class, 2000);
    }
}
