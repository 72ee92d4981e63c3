/*
 * These tests start the game from a fresh process under Robolectric and play a returning player
 * into the card market, the upgrade screen and the evolve screen. They tap buttons and cards at
 * screen positions, then check the player state, the saved preferences and the scenes' own fields.
 * The set-up method writes the preferences first, and a test may write more (saved cards, wall and
 * stope levels) before it calls open, because the launched game reads them. Each test's driver and
 * controller are torn down afterwards and the process state is reset, so no test leaves state for
 * the next one.
 */
package com.xy.kom.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.AppDriver;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card market, the wall and stope upgrades and the evolve screen (jobs 33 to 38), reached as a
 * returning player reaches them: cover, start, status screen, troop select, then a ring button.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own driver and
	 * controller.
	 */
	private final AppDriver app = new AppDriver(false);
	private final Context context = RuntimeEnvironment.getApplication();

	/** A returning player past the tutorial, on stage 1, with 1000 coins and 100 crystals. */
	@Before
	public void returningPlayer() throws Exception {
		// The reset comes before the preferences are written, so the values below are the last
		// ones set before launch.
		AppDriver.freshProcess();
		GamePrefs.setInt(context, "guide_step", 16);
		GamePrefs.setInt(context, "guide_input", 1);
		// Tests count from these 1000 coins: a buy must leave 1000 - price, and the wall test
		// spends exactly 1000.
		GamePrefs.setSignedInt(context, "total_coin", 1000);
		GamePrefs.setSignedInt(context, "TOTAL_CRYSTAL", 100);
		// the looping title music floods the test looper's clock when played for seconds
		GamePrefs.setMusicEnabled(context, false);
	}

	@After
	public void close() throws Exception {
		// The controller is null when a test never got as far as launching, so there is nothing to
		// stop.
		if (app.controller != null) {
			app.controller.pause().stop().destroy();
		}
		// Resetting again keeps static state, such as the shared dialog instance and the player's
		// coins, out of the next test.
		AppDriver.freshProcess();
	}

	private void ownedCards(String... cards) {
		// The count is written and then each card at index 0 to n-1, so the saved count always
		// matches the cards written; call this before open.
		GamePrefs.setRecord(context, true);
		GamePrefs.setCardNum(context, cards.length);
		for (int i = 0; i < cards.length; i++) {
			GamePrefs.setCard(context, i, cards[i]);
		}
	}

	/** Plays from the cover to troop select and taps one of its ring buttons. */
	private <T> T open(Class<T> scene, String ringButton) throws Exception {
		app.launch();
		app.answerPermissions();
		app.followActivities();
		// Only the cover gets a 60 s budget, because it comes after launch and permissions; each
		// later scene gets 5 s.
		CoverScene cover = (CoverScene) app.runUntil(CoverScene.class, 60000);
		app.tap(AppDriver.<ComposedAnimatedButton>field(cover, "startButton"));
		GameStatusScene hud = (GameStatusScene) app.runUntil(GameStatusScene.class, 5000);
		app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "localButton"));
		UnitSelectScene select = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 5000);
		app.tap(AppDriver.<ComposedAnimatedButton>field(select, ringButton));
		// cast throws if the scene reached is not the one asked for; the extra 500 ms of clock
		// lets the new scene run before the test acts.
		T shown = scene.cast(app.runUntil(scene, 5000));
		app.run(500);
		return shown;
	}

	private List<TroopCard> owned() {
		return GameContext.getPlayerState().getOwnedCards();
	}

	/** Taps the middle of a card, wherever its panel has scrolled it. */
	private void tap(TroopCard card) {
		// This starts from the card's centre in its own coordinates and adds each ancestor's
		// position up to the root; with width 100 at x 177 in a panel at x 50, x = 50 + 50 + 177 =
		// 277. Scaling or rotation on an ancestor is not taken into account.
		float x = card.getWidth() / 2, y = card.getHeight() / 2;
		for (org.anddev.andengine.entity.IEntity e = card; e != null; e = e.getParent()) {
			x += e.getX();
			y += e.getY();
		}
		app.tap(x, y);
	}

	private void okay() throws Exception {
		// The dialog is a single shared instance, so okay works for whichever scene currently has
		// it attached.
		app.tap(AppDriver.<ComposedAnimatedButton>field(UnitSelectDialog.instance, "okayButton"));
	}

	private void back() {
		// A down and an up are sent, as a real key press would, then 100 ms of clock lets the
		// scene handle them.
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.run(100);
	}

	private String dialogText() throws Exception {
		return AppDriver.<org.anddev.andengine.entity.text.Text>field(UnitSelectDialog.instance, "descriptionText").getText();
	}

	@Test
	public void buyingACardPaysItsPriceAndTheTroopsPackGivesEightCards() throws Exception {
		// In troop select the bottom ring button opens the market.
		ShopScene shop = open(ShopScene.class, "bottomButton");
		TroopCard[] stock = shop.shopItems;
		// The card next to the bought one is kept to check that it moves into the freed column.
		TroopCard card = stock[4], next = stock[5];
		int price = card.getValue();
		tap(card);
		assertSame(shop, UnitSelectDialog.instance.getParent());
		assertEquals(context.getString(R.string.comfirm_remark_buy), dialogText());
		okay();
		assertNull(UnitSelectDialog.instance.getParent());
		assertEquals(1000 - price, PlayerState.getCoins());
		// The default deck has five cards, so one buy makes six, and the new card is saved at the
		// last index, 5.
		assertEquals(6, owned().size());
		assertTrue(owned().contains(card));
		assertEquals(6, GamePrefs.getCardNum(context));
		assertEquals(card.toString(), GamePrefs.getCard(context, 5));
		assertEquals(1000 - price, GamePrefs.getIntOrDefault(context, "total_coin"));
		// the slot is emptied for good, and the next card closes up into its column
		assertNull(stock[4]);
		assertNull(GamePrefs.getGood(context, 4));
		// 177 is the x the test expects for the column the bought card left.
		assertEquals(177, next.getX(), 0);

		// the troops pack in slot 0 is paid in crystals and gives eight cards
		int packPrice = stock[0].getValue();
		tap(stock[0]);
		okay();
		assertEquals(100 - packPrice, PlayerState.getCrystals());
		// 6 cards + the pack's 8 = 14, both in memory and in the saved count.
		assertEquals(14, owned().size());
		assertEquals(14, GamePrefs.getCardNum(context));
		assertNull(GamePrefs.getGood(context, 0));
	}

	@Test
	public void aPurchaseShortOfCoinsOrBeyondFortyTroopsIsRefused() throws Exception {
		// Forty owned cards is the cap, so the shop must refuse any buy.
		String[] forty = new String[40];
		for (int i = 0; i < 40; i++) {
			// i % 16 cycles the first three values, and the fifth value, 400 + i, differs for each
			// card, so no two of the forty strings are equal.
			forty[i] = (i % 16) + "," + (i % 16) + "," + (i % 16) + ",0," + (400 + i) + ".0,25.0,25.0";
		}
		ownedCards(forty);
		// With 10 coins the chosen card cannot be afforded once room is made.
		GamePrefs.setSignedInt(context, "total_coin", 10);
		ShopScene shop = open(ShopScene.class, "bottomButton");
		TroopCard card = shop.shopItems[4];

		// forty troops: the dialog says so, and okay buys nothing
		tap(card);
		assertEquals(context.getString(R.string.comfirm_remark_buy_max), dialogText());
		okay();
		assertEquals(40, owned().size());
		assertEquals(10, PlayerState.getCoins());
		// A refused buy leaves the slot holding the same card object.
		assertSame(card, shop.shopItems[4]);

		// a sale makes room; short of coins, okay then leads to the coin shop and charges nothing
		app.tap(AppDriver.<ComposedAnimatedButton[]>field(shop, "tabButtons")[1]);
		TroopCard sold = AppDriver.<List<TroopCard>>field(shop, "inventoryItems").get(0);
		tap(sold);
		okay();
		// The sale adds the card's sell price; this total is checked again after the coin shop
		// opens, to show nothing was charged.
		int coins = 10 + sold.getSellPrice();
		assertEquals(coins, PlayerState.getCoins());
		app.tap(AppDriver.<ComposedAnimatedButton[]>field(shop, "tabButtons")[0]);

		// 39 troops leave no room for a pack's eight
		tap(shop.shopItems[0]);
		assertEquals(context.getString(R.string.comfirm_remark_buy_max), dialogText());
		okay();
		assertEquals(39, owned().size());
		assertEquals(100, PlayerState.getCrystals());

		// the back key closes an open dialog, and the market stays
		tap(card);
		back();
		assertNull(UnitSelectDialog.instance.getParent());
		assertSame(shop, app.scene());

		// With 39 cards there is room, and the only thing blocking the buy is coins, so okay moves
		// on to the coin shop.
		tap(card);
		okay();
		app.run(500);
		assertTrue(app.scene() instanceof CoinShopScene);
		assertEquals(39, owned().size());
		assertEquals(coins, PlayerState.getCoins());
		assertSame(card, shop.shopItems[4]);
	}

	@Test
	public void sellingACardPaysItsSellPriceButTheLastCardStays() throws Exception {
		// Two cards, so one sale is allowed and the second tap reaches the last-card case.
		ownedCards("8,8,8,0,500.0,25.0,25.0", "9,9,9,0,480.0,30.0,25.0");
		ShopScene shop = open(ShopScene.class, "bottomButton");
		app.tap(AppDriver.<ComposedAnimatedButton[]>field(shop, "tabButtons")[1]);
		List<TroopCard> shown = AppDriver.field(shop, "inventoryItems");
		TroopCard sold = shown.get(0);
		int price = sold.getSellPrice();
		tap(sold);
		assertEquals(context.getString(R.string.comfirm_remark_sell), dialogText());
		okay();
		assertEquals(1000 + price, PlayerState.getCoins());
		assertEquals(1, owned().size());
		assertFalse(owned().contains(sold));
		assertEquals(1, GamePrefs.getCardNum(context));
		// Index 0 now holds the card that was kept.
		assertNotEquals(sold.toString(), GamePrefs.getCard(context, 0));
		assertFalse(shown.contains(sold));

		// the last card: the dialog says it cannot go, and okay closes it without a sale
		tap(shown.get(0));
		assertEquals(context.getString(R.string.comfirm_remark_sell_last), dialogText());
		okay();
		assertNull(UnitSelectDialog.instance.getParent());
		assertEquals(1, owned().size());
		assertEquals(1000 + price, PlayerState.getCoins());
	}

	@Test
	public void aVideoRestocksTheMarketThreeTimesAVisitThenCrystalsDo() throws Exception {
		ShopScene shop = open(ShopScene.class, "bottomButton");
		ComposedAnimatedButton video = AppDriver.field(shop, "videoRefreshButton");
		ComposedAnimatedButton paid = AppDriver.field(shop, "refreshButton");
		// Each of the three video restocks must change the stock's string form and must cost no
		// crystals.
		for (int i = 0; i < 3; i++) {
			assertTrue(video.isVisible());
			assertFalse(paid.isVisible());
			String before = Arrays.toString(shop.shopItems);
			app.tap(video);
			app.run(500);
			assertNotEquals(before, Arrays.toString(shop.shopItems));
		}
		assertEquals(100, PlayerState.getCrystals());

		// after three videos the paid button stands there: 4 crystals a restock on stage 1
		assertFalse(video.isVisible());
		assertTrue(paid.isVisible());
		String before = Arrays.toString(shop.shopItems);
		app.tap(paid);
		// On stage 1 a paid restock costs 4 crystals: 100 - 4 = 96.
		assertEquals(96, PlayerState.getCrystals());
		assertNotEquals(before, Arrays.toString(shop.shopItems));
		// Every slot is saved after a restock; an empty slot saves as null.
		for (int i = 0; i < shop.shopItems.length; i++) {
			assertEquals(shop.shopItems[i] == null ? null : shop.shopItems[i].toString(), GamePrefs.getGood(context, i));
		}
	}

	@Test
	public void theWallIsUpgradedWithCoinsUntilTheyRunShort() throws Exception {
		// The top ring button opens the upgrade screen.
		UpgradeScene upgrade = open(UpgradeScene.class, "topButton");
		org.anddev.andengine.entity.text.Text[] labels = AppDriver.field(upgrade, "labels");
		// The first wall upgrade costs 1000, so it leaves exactly 0 coins.
		assertEquals("1000", labels[4].getText());
		app.tap(AppDriver.<ComposedAnimatedButton>field(upgrade, "hpButton"));
		assertEquals(0, PlayerState.getCoins());
		assertEquals(2, GameContext.getPlayerState().getFortLevel());
		assertEquals(2, GamePrefs.getIntOrDefault(context, "Fort_LEVEL"));
		assertEquals(context.getString(R.string.upgrade_cur_level, 2), labels[0].getText());
		assertEquals(context.getString(R.string.upgrade_cur_hp, 3500), labels[1].getText());
		assertEquals(context.getString(R.string.upgrade_next_hp, 4000), labels[2].getText());
		// The next level costs 1200, more than the 0 coins left, which sets up the coin-shop case
		// below.
		assertEquals("1200", labels[4].getText());

		// too few coins: the coin shop opens and the wall stays
		app.tap(AppDriver.<ComposedAnimatedButton>field(upgrade, "hpButton"));
		app.run(500);
		assertTrue(app.scene() instanceof CoinShopScene);
		assertEquals(2, GameContext.getPlayerState().getFortLevel());
		assertEquals(0, PlayerState.getCoins());
	}

	@Test
	public void theStopeIsUpgradedWithCrystalsAndRaisesTheMineOutput() throws Exception {
		UpgradeScene upgrade = open(UpgradeScene.class, "topButton");
		org.anddev.andengine.entity.text.Text[] labels = AppDriver.field(upgrade, "labels");
		app.tap(AppDriver.<ComposedAnimatedButton>field(upgrade, "stopeButton"));
		// The stope is paid in crystals: 100 - 10 = 90, and coins stay at 1000.
		assertEquals(90, PlayerState.getCrystals());
		assertEquals(1000, PlayerState.getCoins());
		assertEquals(2, GameContext.getPlayerState().getMineralLevel());
		assertEquals(70, GameContext.getPlayerState().getMineralTotal());
		assertEquals(2, GamePrefs.getIntOrDefault(context, "MINERAL_LEVEL"));
		assertEquals(context.getString(R.string.upgrade_cur_stope, 70), labels[6].getText());
		assertEquals(context.getString(R.string.upgrade_next_stope, 80), labels[7].getText());
		// After the upgrade, output reads 70 now and 80 next, and the next upgrade's cost label
		// reads 14.
		assertEquals("14", labels[9].getText());
	}

	@Test
	public void upgradesBeyondTheStageReachedAreLocked() throws Exception {
		// wall 12 needs stage 15 and stope 5 needs stage 10; this player is on stage 1
		GamePrefs.setSignedInt(context, "Fort_LEVEL", 12);
		GamePrefs.setSignedInt(context, "MINERAL_LEVEL", 5);
		UpgradeScene upgrade = open(UpgradeScene.class, "topButton");
		org.anddev.andengine.entity.text.Text[] labels = AppDriver.field(upgrade, "labels");
		ComposedAnimatedButton wall = AppDriver.field(upgrade, "hpButton");
		ComposedAnimatedButton stope = AppDriver.field(upgrade, "stopeButton");
		// Both buttons show tile 2, and the wall's cost label is hidden, while the required stage
		// is above the one reached.
		assertEquals(2, wall.getCurrentTileIndex());
		assertEquals(2, stope.getCurrentTileIndex());
		assertEquals(context.getString(R.string.upgrade_require, 15), labels[2].getText());
		assertEquals(context.getString(R.string.upgrade_require, 10), labels[7].getText());
		assertFalse(labels[4].isVisible());
		assertEquals(context.getString(R.string.upgrade_cur_stope, 100), labels[6].getText());
		// Taps on locked buttons change no level, coins or crystals.
		app.tap(wall);
		app.tap(stope);
		assertEquals(12, GameContext.getPlayerState().getFortLevel());
		assertEquals(5, GameContext.getPlayerState().getMineralLevel());
		assertEquals(1000, PlayerState.getCoins());
		assertEquals(100, PlayerState.getCrystals());
	}

	/**
	 * Four saved cards; the merge takes the first three of the category-1 column, so 4 - 3 + 1 = 2
	 * cards remain.
	 */
	private static final String[] SECOND_TIER = {"8,8,8,0,500.0,25.0,25.0", "9,9,9,0,510.0,26.0,25.0",
			"10,10,10,0,520.0,27.0,25.0", "0,0,0,0,500.0,25.0,25.0"};

	/** The evolve screen's second-tier column, in the order it lists them. */
	private List<TroopCard> secondTier(EvolveScene evolve) throws Exception {
		// Tab 1 is opened first; filtering on category 1 keeps the order of the scene's own list.
		app.tap(AppDriver.<ComposedAnimatedButton[]>field(evolve, "tabButtons")[1]);
		List<TroopCard> column = new ArrayList<>();
		for (TroopCard card : AppDriver.<List<TroopCard>>field(evolve, "cards")) {
			if (card.getData().getCategory() == 1) {
				column.add(card);
			}
		}
		return column;
	}

	@Test
	public void threeSlottedCardsMergeIntoOneForCrystals() throws Exception {
		ownedCards(SECOND_TIER);
		EvolveScene evolve = open(EvolveScene.class, "leftButton");
		List<TroopCard> column = secondTier(evolve);
		TroopCard first = column.get(0), second = column.get(1), third = column.get(2);
		tap(first);
		tap(second);
		// Taps fill the slots in order: the first tap fills slot1 and the second fills slot2.
		assertEquals(first, AppDriver.field(evolve, "slot1"));
		assertEquals(second, AppDriver.field(evolve, "slot2"));

		// two slots: the merge button does nothing
		ComposedAnimatedButton merge = AppDriver.field(evolve, "mergeButton");
		// With only two slots filled, a merge changes neither crystals nor cards.
		app.tap(merge);
		assertEquals(100, PlayerState.getCrystals());
		assertEquals(4, owned().size());

		tap(third);
		assertEquals(third, AppDriver.field(evolve, "slot3"));

		app.tap(merge);
		// the cost follows the stage, capped at 100 and halved outside the dragon tab
		int cost = Math.min((TroopCard.getStageHp() + 10) / 2, 100) / 2;
		assertEquals(100 - cost, PlayerState.getCrystals());
		assertEquals(2, owned().size());
		// The one card not merged stays at index 0, and the merged card is appended at index 1.
		TroopCard merged = owned().get(1);
		// The merged card takes its torso from the first slot, its arms from the second and its
		// legs from the third.
		assertEquals(first.getData().torso.unitType, merged.getData().torso.unitType);
		assertEquals(second.getData().arms.unitType, merged.getData().arms.unitType);
		assertEquals(third.getData().legs.unitType, merged.getData().legs.unitType);
		assertFalse(owned().contains(first) || owned().contains(second) || owned().contains(third));
		assertEquals(2, GamePrefs.getCardNum(context));
		assertEquals(merged.toString(), GamePrefs.getCard(context, 1));
		assertNull(AppDriver.field(evolve, "slot1"));

		// the result is shown until a tap; then the lists hold the merged card
		TroopCard shown = AppDriver.field(evolve, "focusCard");
		assertSame(evolve, shown.getParent());
		// A tap at 400,240 closes the result view.
		app.tap(400, 240);
		assertNull(shown.getParent());
		assertTrue(AppDriver.<List<TroopCard>>field(evolve, "cards").contains(merged));
	}

	@Test
	public void theRemoveZoneTakesACardBackAndShortCrystalsLeadToTheCoinShop() throws Exception {
		// With no crystals, a full three-slot merge cannot be paid for.
		GamePrefs.setSignedInt(context, "TOTAL_CRYSTAL", 0);
		ownedCards(SECOND_TIER);
		EvolveScene evolve = open(EvolveScene.class, "leftButton");
		List<TroopCard> column = secondTier(evolve);
		tap(column.get(0));
		TroopCard slotted = AppDriver.field(evolve, "slot1");
		app.run(1000);
		// Tapping a slotted card takes it back: slot1 empties and the card is detached from its
		// slot.
		tap(slotted);
		assertNull(AppDriver.field(evolve, "slot1"));
		assertNull(slotted.getParent());

		// The removed card is in the column again, so these taps fill all three slots.
		for (TroopCard card : column) {
			tap(card);
		}
		app.tap(AppDriver.<ComposedAnimatedButton>field(evolve, "mergeButton"));
		app.run(500);
		assertTrue(app.scene() instanceof CoinShopScene);
		assertEquals(4, owned().size());
		assertEquals(0, PlayerState.getCrystals());
	}

	@Test
	public void aSecondVisitToTheEvolveScreenRunsItsTriggerAtClockSpeed() throws Exception {
		// the evolve screen's trigger runs its full 10 s; the first visit ends before that
		EvolveScene evolve = open(EvolveScene.class, "leftButton");
		// Back returns to troop select, and the same ring button opens the evolve screen again;
		// the trigger is read from the scene object of the first visit.
		back();
		UnitSelectScene select = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 5000);
		app.tap(AppDriver.<ComposedAnimatedButton>field(select, "leftButton"));
		app.runUntil(EvolveScene.class, 5000);
		float start = evolve.autoAdvanceTrigger.getSecondsElapsed();
		app.run(1000);
		// 1000 ms of driven clock must add 1 s, within 0.1 s, to the trigger's elapsed time.
		assertEquals(1f, evolve.autoAdvanceTrigger.getSecondsElapsed() - start, 0.1f);
	}
}
