package com.xy.kom.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import cn.cmgame.billing.api.GameInterface;

import com.df.recharge.PayPrefs;
import com.df.recharge.RechargeActivity;
import com.df.recharge.wxpay.WxPayApi;
import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.tencent.ysdk.api.YSDKApi;
import com.xy.infinitewar.AppDriver;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameApplication;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.server.Servers;
import com.xy.kom.unit.PlayerState;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The money part: coin shop, gift bags, rewarded videos, and purchases restored at start. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    private final AppDriver app = new AppDriver(false);
    private SharedPreferences prefs;
    private ShadowActivity.IntentForResult order;

    @Before
    public void freshPhone() throws Exception {
        // a new process: the game's preference handle and the ad SDK start empty
        AppDriver.freshProcess();
        GameApplication.lostOrderId = "";
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // a returning player: the tutorial and the name hint are behind them
        prefs.edit().putInt("guide_step", 16).putInt("guide_input", 1).commit();
    }

    @After
    public void closeApp() {
        Sdk.get().getConfig().remove("pc");
        Sdk.get().getConfig().remove("mv_online_pay");
        if (app.controller != null) {
            app.controller.pause().stop().destroy();
        }
    }

    private GameStatusScene startToStatus() throws Exception {
        app.launch();
        app.answerPermissions();
        app.followActivities();
        CoverScene cover = (CoverScene) app.runUntil(CoverScene.class, 60000);
        app.tap(AppDriver.<ComposedAnimatedButton>field(cover, "startButton"));
        return (GameStatusScene) app.runUntil(GameStatusScene.class, 5000);
    }

    /** Reads the reward dialog's amount and closes it with its OK button. */
    private String takeReward() throws Exception {
        UnitSelectDialog dialog = UnitSelectDialog.instance;
        assertTrue(dialog.hasParent());
        String amount = AppDriver.<org.anddev.andengine.entity.text.Text>field(dialog, "costValueText").getText();
        app.tap(AppDriver.<ComposedAnimatedSprite>field(dialog, "okayButton"));
        assertFalse(dialog.hasParent());
        return amount;
    }

    @Test
    public void coinShopSellsCoinsAndCrystalsOnlyWhenPaid() throws Exception {
        GameStatusScene hud = startToStatus();
        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "coinStoreButton"));
        CoinShopScene shop = (CoinShopScene) app.runUntil(CoinShopScene.class, 3000);
        ComposedAnimatedSprite[] items = AppDriver.field(shop, "buyButtons");
        int coins = PlayerState.getCoins();

        // unpaid: the carrier bill fails, the fallback pay fails too, nothing is given
        app.tap(items[1]);
        assertEquals(coins, PlayerState.getCoins());
        assertEquals(0, GamePrefs.getIntOrDefault(app.current, "bought_money"));

        GameInterface.setNextPayPaid();
        app.tap(items[1]);
        assertEquals(coins + 20000, PlayerState.getCoins());
        assertEquals(10, GamePrefs.getIntOrDefault(app.current, "bought_money"));

        // the beginner's crystals, paid through the fallback pay, sell once and then hide
        YSDKApi.setNextPayPaid();
        app.tap(items[2]);
        assertEquals(50, PlayerState.getCrystals());
        assertTrue(GamePrefs.isDiamondOnSaleBought(app.current));
        assertFalse(items[2].isVisible());
        GameInterface.setNextPayPaid();
        app.tap(items[2]);
        assertEquals(50, PlayerState.getCrystals());
        // the carrier's paid answer is still unused: the next item takes it
        app.tap(items[4]);
        assertEquals(250, PlayerState.getCrystals());
        assertEquals(10 + 1 + 10, GamePrefs.getIntOrDefault(app.current, "bought_money"));

        // the free-crystal video gives one crystal a time, five times a day
        ComposedAnimatedButton video = AppDriver.field(shop, "videoButton");
        for (int i = 1; i <= 5; i++) {
            assertTrue(video.isVisible());
            app.tap(video);
            assertEquals("x1", takeReward());
            assertEquals(250 + i, PlayerState.getCrystals());
        }
        assertFalse(video.isVisible());

        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.run(100);
        assertSame(hud, app.scene());
    }

    private UnitSelectScene startToTroopSelect() throws Exception {
        GameStatusScene hud = startToStatus();
        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "localButton"));
        return (UnitSelectScene) app.runUntil(UnitSelectScene.class, 3000);
    }

    private void tapPopup(Object popup, String button) throws Exception {
        app.tap(AppDriver.<ComposedAnimatedSprite>field(popup, button));
    }

    @Test
    public void giftBagsOfferTheDailyBagOncePerDayThenTheLuckyBag() throws Exception {
        UnitSelectScene troops = startToTroopSelect();
        GiftBagPopup popup = GiftBagPopup.instance;
        List<?> cards = ((GameActivity) app.current).playerState.getOwnedCards();
        int owned = cards.size(), coins = PlayerState.getCoins();

        // a new day: the gift button offers the daily bag, sold only when paid
        app.tap(AppDriver.<ComposedAnimatedButton>field(troops, "giftBagButton"));
        assertTrue(popup.hasParent());
        assertTrue(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(popup, "dailyTitle").isVisible());
        GameInterface.setNextPayPaid();
        tapPopup(popup, "buyButton");
        assertFalse(popup.hasParent());
        assertEquals(coins + 200, PlayerState.getCoins());
        assertEquals(10, PlayerState.getCrystals());
        assertEquals(owned + 1, cards.size());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), GamePrefs.getLastDay(app.current));
        assertEquals(20, GamePrefs.getIntOrDefault(app.current, "bought_money"));

        // bought today: the button now offers the lucky bag and its card
        app.tap(AppDriver.<ComposedAnimatedButton>field(troops, "giftBagButton"));
        assertTrue(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(popup, "luckyTitle").isVisible());
        Object offered = GiftBagPopup.luckyItem;
        tapPopup(popup, "buyButton");
        assertTrue(popup.hasParent());
        assertEquals(coins + 200, PlayerState.getCoins());
        assertEquals(owned + 1, cards.size());

        // the carrier bill fails, the fallback pay goes through: the shown card is given
        YSDKApi.setNextPayPaid();
        tapPopup(popup, "buyButton");
        assertFalse(popup.hasParent());
        assertEquals(coins + 2200, PlayerState.getCoins());
        assertEquals(210, PlayerState.getCrystals());
        assertEquals(owned + 2, cards.size());
        assertSame(offered, cards.get(cards.size() - 1));
        assertEquals(offered.toString(), GamePrefs.getLuckyCard(app.current));
        assertEquals(40, GamePrefs.getIntOrDefault(app.current, "bought_money"));
        assertEquals("购买成功！道具已发放", ShadowToast.getTextOfLatestToast());

        // the next offer shows another card; the close button only closes
        app.tap(AppDriver.<ComposedAnimatedButton>field(troops, "giftBagButton"));
        assertNotSame(offered, GiftBagPopup.luckyItem);
        tapPopup(popup, "closeButton");
        assertFalse(popup.hasParent());
        assertEquals(owned + 2, cards.size());
    }

    @Test
    public void theDailyBagBoughtLeavesThePopupAndItsLeftArrowThenKeepsTheLuckyBag() throws Exception {
        UnitSelectScene troops = startToTroopSelect();
        GiftBagPopup popup = GiftBagPopup.instance;
        List<?> cards = ((GameActivity) app.current).playerState.getOwnedCards();
        app.tap(AppDriver.<ComposedAnimatedButton>field(troops, "giftBagButton"));
        GameInterface.setNextPayPaid();
        tapPopup(popup, "buyButton");
        // the card given is the player's now, not a picture left on the popup
        com.xy.kom.unit.TroopCard daily = (com.xy.kom.unit.TroopCard) cards.get(cards.size() - 1);
        assertFalse(daily.hasParent());

        // no daily bag left today: the left arrow keeps the lucky bag, and a buy gives it
        int coins = PlayerState.getCoins();
        app.tap(AppDriver.<ComposedAnimatedButton>field(troops, "giftBagButton"));
        Object offered = GiftBagPopup.luckyItem;
        tapPopup(popup, "prevArrow");
        assertTrue(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(popup, "luckyTitle").isVisible());
        GameInterface.setNextPayPaid();
        tapPopup(popup, "buyButton");
        assertEquals(coins + 2000, PlayerState.getCoins());
        assertSame(offered, cards.get(cards.size() - 1));
    }

    @Test
    public void richGiftSellsThreeCardsForCrystalsAndSendsAShortPlayerToTheShop() throws Exception {
        UnitSelectScene troops = startToTroopSelect();
        GiftBagPopup bags = GiftBagPopup.instance;
        GiftBagPopup2 popup = GiftBagPopup2.instance;
        List<?> cards = ((GameActivity) app.current).playerState.getOwnedCards();
        int owned = cards.size();
        // a new day: the daily bag; its right arrow turns to the lucky bag, whose left arrow
        // turns back to the daily bag and on to the rich gift
        app.tap(AppDriver.<ComposedAnimatedButton>field(troops, "giftBagButton"));
        tapPopup(bags, "nextArrow");
        assertTrue(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(bags, "luckyTitle").isVisible());
        tapPopup(bags, "prevArrow");
        assertTrue(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(bags, "dailyTitle").isVisible());
        tapPopup(bags, "prevArrow");
        assertFalse(bags.hasParent());
        assertTrue(popup.hasParent());
        Object[] offer = {GiftBagPopup2.giftSlot1, GiftBagPopup2.giftSlot2, GiftBagPopup2.giftSlot3};
        // too few crystals: the buy button offers the 800 crystals, which sell only when paid
        tapPopup(popup, "buyButton");
        assertEquals(0, PlayerState.getCrystals());
        YSDKApi.setNextPayPaid();
        tapPopup(popup, "buyButton");
        assertEquals(800, PlayerState.getCrystals());
        assertEquals(30, GamePrefs.getIntOrDefault(app.current, "bought_money"));
        assertTrue(popup.hasParent());
        assertEquals(owned, cards.size());

        tapPopup(popup, "buyButton");
        assertFalse(popup.hasParent());
        assertEquals(500, PlayerState.getCrystals());
        assertEquals(Arrays.asList(offer), cards.subList(owned, cards.size()));

        // a new offer next time; the left arrow turns to the lucky bag, whose right arrow turns back
        app.tap(AppDriver.<ComposedAnimatedButton>field(troops, "giftBagButton"));
        tapPopup(bags, "prevArrow");
        assertNotSame(offer[0], GiftBagPopup2.giftSlot1);
        tapPopup(popup, "doubleArrowLeft");
        assertFalse(popup.hasParent());
        assertTrue(bags.hasParent());
        tapPopup(bags, "nextArrow");
        assertFalse(bags.hasParent());
        assertTrue(popup.hasParent());
        tapPopup(popup, "closeButton");
        assertFalse(popup.hasParent());
        assertEquals(owned + 3, cards.size());
    }

    @Test
    public void freeCoinVideoRewardsAHundredCoinsThreeTimesFromTheStatusScreenOrTroopSelect() throws Exception {
        GameStatusScene hud = startToStatus();
        ComposedAnimatedButton video = AppDriver.field(hud, "freeCoinButton");
        for (int i = 1; i <= 2; i++) {
            assertTrue(video.isVisible());
            app.tap(video);
            assertEquals("x100", takeReward());
            assertEquals(1000 + 100 * i, PlayerState.getCoins());
        }
        // the third, in troop select, hides its button; the coin bar rolls up to the total
        app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "localButton"));
        UnitSelectScene troops = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 3000);
        ComposedAnimatedButton lobbyVideo = AppDriver.field(troops, "videoButton");
        assertTrue(lobbyVideo.isVisible());
        app.tap(lobbyVideo);
        assertEquals("x100", takeReward());
        assertFalse(lobbyVideo.isVisible());
        assertFalse(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(troops, "videoIcon").isVisible());
        assertEquals(1300, GamePrefs.getIntOrDefault(app.current, "total_coin"));
        app.run(1000);
        assertEquals("1300", AppDriver.<org.anddev.andengine.entity.text.ChangeableText>field(AppDriver.field(troops, "resourceBar"), "coinsLabel").getText());
        // the ad listener tells the player to watch to the end
        assertTrue(ShadowToast.showedToast("视频播放完或者点击后您才能获得奖励哦！"));
    }

    /** Opens the pay screen that the game asked for; WeChat takes the order only when the player pays in it. */
    private ActivityController<RechargeActivity> openPayScreen(boolean paid) throws Exception {
        order = shadowOf(app.current).getNextStartedActivityForResult();
        assertEquals(999, order.requestCode);
        shadowOf(app.current).getNextStartedActivity(); // opened here: the driver's next launch must not follow it
        ShadowToast.reset();
        if (paid) {
            WxPayApi.setNextPayPaid();
        }
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class, order.intent).setup();
        AppDriver.await(() -> PayPrefs.contains("pay_sp_order_id") || ShadowToast.shownToastCount() > 0);
        return screen;
    }

    /** The pay screen's result goes to the game. */
    private void closePayScreen(ActivityController<RechargeActivity> screen) throws Exception {
        AppDriver.await(screen.get()::isFinishing);
        shadowOf(app.current).receiveResult(order.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        app.run(100);
    }

    @Test
    public void aLuckyBagPaidButNotGivenIsGivenAtTheNextStart() throws Exception {
        Sdk.get().getConfig().put("pc", new JSONObject().put("ew", 1));
        // the daily bag is bought today: the gift button offers the lucky bag
        prefs.edit().putLong("last_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
        try (Servers servers = Servers.start()) {
            // paid in WeChat, but the game is closed before the player comes back to it
            UnitSelectScene troops = startToTroopSelect();
            app.tap(AppDriver.<ComposedAnimatedButton>field(troops, "giftBagButton"));
            tapPopup(GiftBagPopup.instance, "buyButton");
            openPayScreen(true).pause().stop().destroy();
            app.controller.pause().stop().destroy();
            assertEquals(0, PlayerState.getCrystals());

            // the next start finds the order paid on the order server and gives the bag
            AppDriver.freshProcess();
            startToStatus();
        }
        String card = GamePrefs.getLuckyCard(app.current);
        List<?> cards = ((GameActivity) app.current).playerState.getOwnedCards();
        assertEquals(1000 + 2000, PlayerState.getCoins());
        assertEquals(200, PlayerState.getCrystals());
        assertEquals(card, cards.get(cards.size() - 1).toString());
        assertEquals(20, GamePrefs.getIntOrDefault(app.current, "bought_money"));
        // the order is spent: the next start restores nothing
        assertFalse(PayPrefs.contains("pay_sp_order_id"));
        assertEquals("", GameApplication.lostOrderId);
    }

    @Test
    public void coinShopPaysThroughWeChatWhenTheOrderServerConfirms() throws Exception {
        // the remote config turns on online pay, through WeChat
        Sdk.get().getConfig().put("mv_online_pay", 73).put("pc", new JSONObject().put("ew", 1));
        try (Servers servers = Servers.start()) {
            GameStatusScene hud = startToStatus();
            app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "coinStoreButton"));
            CoinShopScene shop = (CoinShopScene) app.runUntil(CoinShopScene.class, 3000);
            ComposedAnimatedSprite item = AppDriver.<ComposedAnimatedSprite[]>field(shop, "buyButtons")[3];

            // the order is made, but the player does not pay and backs out of the pay screen: nothing is given
            app.tap(item);
            ActivityController<RechargeActivity> unpaid = openPayScreen(false);
            assertEquals("支付发起失败，请稍候重试", ShadowToast.getTextOfLatestToast());
            unpaid.get().onBackPressed();
            closePayScreen(unpaid);
            assertEquals(0, PlayerState.getCrystals());

            // paid: back from WeChat, the order server confirms, the pay screen closes, the game gives
            app.tap(item);
            ActivityController<RechargeActivity> paid = openPayScreen(true);
            assertEquals(0, PlayerState.getCrystals());
            paid.pause().resume();
            closePayScreen(paid);
            assertEquals(50, PlayerState.getCrystals());
            assertFalse(PayPrefs.contains("pay_sp_order_id"));
        }
    }
}
