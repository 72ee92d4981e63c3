package com.xy.kom.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.xy.infinitewar.AppDriver;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.game.GameTimer;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.unit.CastleUnit;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;
import com.xy.kom.unit.UnitSprite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Jobs of the PVE battle, played from the cover through troop select. The battle clock
 * (GameTimer) ticks on a java.util.Timer in real time while the engine ticks on Robolectric's
 * clock, so the tests advance both together: play(ms) runs the engine and sleeps as long.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {
	/** A returning player's upgraded troop: torso, arms, legs, quality, health, attack, speed. */
	private static final String HERO = "0,0,0,2,99999.0,99999.0,45.0";

	private final AppDriver app = new AppDriver(false);
	private final Context context = RuntimeEnvironment.getApplication();
	private GameActivity game;

	@Before
	public void freshPhone() throws Exception {
		// The shadow player restarts a looping track twice on each completion, so a short clip
		// doubles its queued events every loop; battles run long, so the tracks here last an hour.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		AppDriver.freshProcess();
		GamePrefs.setInt(context, "guide_step", 16);
	}

	@After
	public void close() throws Exception {
		if (game != null && game.gameTimer != null) {
			// destroying the activity does not stop the battle timer, whose thread would tick
			// into the next test's battle
			game.gameTimer.stop();
		}
		if (app.controller != null) {
			app.controller.pause().stop().destroy();
		}
		AppDriver.freshProcess();
	}

	/** Cover → start → HUD → troop select (choosing the first cards listed if none is) → battle. */
	private BattleScene toBattle(int cards) throws Exception {
		app.launch();
		app.answerPermissions();
		app.followActivities();
		CoverScene cover = (CoverScene) app.runUntil(CoverScene.class, 60000);
		game = (GameActivity) app.current;
		app.tap(AppDriver.<ComposedAnimatedButton>field(cover, "startButton"));
		GameStatusScene hud = (GameStatusScene) app.runUntil(GameStatusScene.class, 10000);
		app.tap(AppDriver.<ComposedAnimatedButton>field(hud, "localButton"));
		UnitSelectScene select = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 10000);
		List<TroopCard> listed = AppDriver.field(select, "units");
		for (int i = game.playerState.getChosenCards().isEmpty() ? 0 : cards; i < cards; i++) {
			app.tap(35 + listed.get(i).getX() + 30, 80 + listed.get(i).getY() + 40);
		}
		app.tap(AppDriver.<ComposedAnimatedButton>field(select, "startButton"));
		BattleScene battle = (BattleScene) app.runUntil(BattleScene.class, 10000);
		// the intro ends with the field zooming in and the card bar filled
		waitFor(15000, () -> BattleScene.gameState == BattleScene.GameState.GAME_RUNNING
				&& AppDriver.field(battle, "slotTimers") != null && !AppDriver.<Boolean>field(battle, "isShaking"));
		return battle;
	}

	/** Runs the engine's clock and the battle timer's real-time clock together. */
	private void play(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			app.run(100);
			Thread.sleep(100);
		}
	}

	private void waitFor(long millis, Callable<Boolean> condition) throws Exception {
		for (long t = 0; !condition.call(); t += 100) {
			assertTrue("timed out", t < millis);
			play(100);
		}
	}

	/** One finger down, moved through the given camera points and lifted at the last. */
	private void drag(float... xy) {
		View view = app.current.getWindow().getDecorView().findViewById(android.R.id.content);
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
					xy[i] * view.getWidth() / 800f, xy[i + 1] * view.getHeight() / 480f, 0));
			app.run(50);
		}
	}

	/** Taps an item of the camera's HUD, which stays put when the camera moves. */
	private void tapHud(org.anddev.andengine.entity.shape.RectangularShape shape) {
		float x = shape.getWidth() / 2, y = shape.getHeight() / 2;
		for (org.anddev.andengine.entity.IEntity e = shape; e != null; e = e.getParent()) {
			x += e.getX();
			y += e.getY();
		}
		app.tap(x, y);
	}

	private void key(int code) {
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		app.run(100);
	}

	private List<UnitSprite> units(BattleScene battle, int lane) throws Exception {
		return new ArrayList<>(AppDriver.<List<UnitSprite>>field(battle.lanes[lane], "units"));
	}

	/** The number a counter shows, read from its visible digit tiles. */
	private static int shown(NumberDisplay display) throws Exception {
		int value = 0;
		for (org.anddev.andengine.entity.sprite.AnimatedSprite digit : AppDriver.<org.anddev.andengine.entity.sprite.AnimatedSprite[]>field(display, "digitSprites")) {
			if (digit.isVisible()) {
				value = value * 10 + digit.getCurrentTileIndex();
			}
		}
		return value;
	}

	private float mines() {
		return game.playerState.getEnergy();
	}

	@Test
	public void theBattleOpensOnItsStageAndTroopsAreDraggedIntoLanes() throws Exception {
		BattleScene battle = toBattle(3);
		// job 23: stage 1 is set up, the intro has panned the camera back to the own castle
		assertSame(battle, app.scene());
		assertEquals(1, shown(AppDriver.field(battle, "stageNumberLabel")));
		assertEquals(1, shown(AppDriver.field(battle, "stageStartLabel")));
		assertEquals(8 + GameTimer.elapsedTicks * 0.1f, mines(), 0.25f);
		assertEquals(400, battle.camera.getCenterX(), 0.01);
		assertEquals(3000, game.playerState.getCastle().getHealth(), 0);
		assertEquals(3000, battle.battleController.getCastle().getHealth(), 0);
		List<TroopCard> cards = game.playerState.getChosenCards();
		assertEquals(3, cards.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(237 + 75 * i, cards.get(i).getX(), 0.01);
			assertSame(BattleScene.gameLayer, cards.get(i).getParent());
		}

		// job 24: with 8 mines the first card (cost 10) is not picked up
		int cost = battle.getSlotCost(0);
		assertEquals(10, cost);
		assertTrue(mines() < cost);
		drag(270, 430, 200, 250, 200, 245);
		for (int lane = 0; lane < 5; lane++) {
			assertTrue(units(battle, lane).isEmpty());
		}

		// job 29: the mine earns 60 a minute, a tenth of a mine a tick
		float before = mines();
		int ticks = GameTimer.elapsedTicks;
		play(2000);
		assertEquals(before + (GameTimer.elapsedTicks - ticks) * 0.1f, mines(), 0.25f);
		assertEquals((int) mines(), shown(AppDriver.field(battle, "mineCountLabel")));

		// job 24: once the mines cover it, the card dropped in lane 2 sends a troop there
		waitFor(10000, () -> mines() >= cost + 1);
		before = mines();
		drag(270, 430, 200, 300, 200, 245);
		List<UnitSprite> lane2 = units(battle, 2);
		assertEquals(1, lane2.size());
		assertTrue(lane2.get(0).isFacingRight());
		assertEquals(before - cost, mines(), 0.25f);
		assertEquals(1, battle.slotUsage[0]);
		assertEquals(11, battle.getSlotCost(0));
		// a card dropped outside the lanes is discarded without charge
		waitFor(15000, () -> mines() >= battle.getSlotCost(1) + 1);
		before = mines();
		drag(345, 430, 300, 200, 300, 40);
		assertEquals(before, mines(), 0.25f);
		assertEquals(0, battle.slotUsage[1]);
		for (int lane = 0; lane < 5; lane++) {
			assertEquals(lane == 2 ? 1 : 0, units(battle, lane).stream().filter(UnitSprite::isFacingRight).count());
		}

		// job 25: with no crystals the fireball is not picked up
		assertEquals(0, PlayerState.getCrystals());
		drag(740, 430, 200, 300, 200, 245);
		assertNull(AppDriver.field(battle, "dragGhost"));

		// job 26: a drag over the field pans the (smooth) camera 1.2 px a pixel, within 400-800
		drag(600, 200, 580, 200, 400, 200, 400, 200);
		app.run(1000);
		assertEquals(640, battle.camera.getCenterX(), 0.01);
		drag(600, 200, 610, 200, 620, 200);
		app.run(1000);
		assertEquals(640, battle.camera.getCenterX(), 0.01);
		drag(700, 200, 600, 200, 100, 200);
		app.run(1000);
		assertEquals(800, battle.camera.getCenterX(), 0.01);
		drag(100, 200, 300, 200, 700, 200);
		app.run(1000);
		assertEquals(400, battle.camera.getCenterX(), 0.01);
	}

	/** Seeds a returning player whose only troop is HERO, chosen, with the mine at level 60. */
	private void seedHero() {
		GamePrefs.setRecord(context, true);
		GamePrefs.setCardNum(context, 1);
		GamePrefs.setCard(context, 0, HERO);
		GamePrefs.setString(context, "CHOSEN_PREFIX0", HERO);
		GamePrefs.setSignedInt(context, "MINERAL_LEVEL", 60);
	}

	private ResultScene waitForResult(BattleScene battle) throws Exception {
		waitFor(10000, () -> battle.resultPanel.hasParent() && battle.resultPanel.isVisible());
		return battle.resultPanel;
	}

	@Test
	public void aDestroyedEnemyCastleWinsTheStageAndPays() throws Exception {
		seedHero();
		GamePrefs.setLevelPassed(context, 0, 9);
		BattleScene battle = toBattle(0);
		assertEquals(10, shown(AppDriver.field(battle, "stageNumberLabel")));
		waitFor(10000, () -> mines() >= battle.getSlotCost(0));
		drag(270, 430, 200, 130, 200, 125);
		assertEquals(1, units(battle, 0).size());

		// job 28: the troop walks the lane, beats what it meets and breaks the enemy castle
		waitFor(40000, () -> BattleScene.gameState == BattleScene.GameState.GAME_PASS);
		assertTrue(battle.battleController.isCastleDestroyed());
		assertEquals(3000, game.playerState.getCastle().getHealth(), 0);
		assertTrue(GameTimer.getElapsedSeconds() > 10);
		// below half its health the castle's doors crack and its torches burn
		assertEquals(1, battle.doorSprites[2].getCurrentTileIndex());
		assertSame(BattleScene.effectLayer, AppDriver.<org.anddev.andengine.entity.IEntity[]>field(battle, "torchSprites")[4].getParent());
		// job 31: stage 10 pays 106 coins and as much again for a whole castle, 1 + 1 crystals;
		// the stage moves on and, at a tenth stage, the market is restocked and marked new
		assertEquals(106, PlayerState.counters[2]);
		assertEquals(106, PlayerState.counters[1]);
		assertEquals(1000 + 212, GamePrefs.getIntOrDefault(context, "total_coin"));
		assertEquals(2, GamePrefs.getIntOrDefault(context, "TOTAL_CRYSTAL"));
		assertEquals(11, GameActivity.currentStage);
		assertEquals(10, GamePrefs.getLevelPassed(context, 0));
		assertEquals(45 + 5, GamePrefs.getIntOrDefault(context, "player_exp"));
		assertFalse(GamePrefs.isNewChecked(context));
		assertEquals(1, GamePrefs.getVerifiedInt(context, "good_recoed", 0));

		// job 32: the doors open and the panel says stage complete, with the new totals
		ResultScene result = waitForResult(battle);
		assertEquals(2, battle.doorSprites[3].getCurrentTileIndex());
		assertEquals(0, AppDriver.<com.melverio.andplugin.ComposedAnimatedSprite>field(result, "titleSprite").getCurrentTileIndex());
		NumberDisplay[] numbers = AppDriver.field(result, "numberSprites");
		assertEquals(1212, shown(numbers[7]));
		assertEquals(2, shown(numbers[8]));
		assertEquals(212, shown(numbers[5]));
		assertEquals(100, shown(numbers[6]));
		assertTrue(AppDriver.<org.anddev.andengine.entity.IEntity>field(result, "evolveSprite").isVisible());
		com.melverio.andplugin.ComposedAnimatedSprite next = AppDriver.field(result, "rightButton");
		assertSame(AppDriver.field(result, "nextSprite"), next.getChild(0));
		// the info button opens the crystal table, its close button shuts it
		tapHud(AppDriver.<ComposedAnimatedButton>field(result, "infoButton"));
		assertTrue(AppDriver.<org.anddev.andengine.entity.IEntity>field(result, "panelGroup").isVisible());
		tapHud(AppDriver.<ComposedAnimatedButton>field(result, "infoCloseButton"));
		assertFalse(AppDriver.<org.anddev.andengine.entity.IEntity>field(result, "panelGroup").isVisible());
		// next, after the tenth stage, first gives the dragon; its okay leads to troop select
		tapHud(next);
		ComposedAnimatedButton okay = AppDriver.field(result, "welldoneButton");
		assertNotNull(okay);
		assertEquals(2, game.playerState.getOwnedCards().size());
		assertEquals(2, GamePrefs.getCardNum(context));
		tapHud(okay);
		app.runUntil(UnitSelectScene.class, 5000);
	}

	@Test
	public void aFallenOwnCastleLosesTheStage() throws Exception {
		// at stage 2000 the enemies break a new castle with their first blows
		GamePrefs.setLevelPassed(context, 0, 1999);
		BattleScene battle = toBattle(1);
		waitFor(60000, () -> BattleScene.gameState != BattleScene.GameState.GAME_RUNNING);
		assertTrue(game.playerState.isCastleDead());
		// job 31: no kill and an unhurt enemy castle pay nothing; the stage stays at 2000
		assertEquals(BattleScene.GameState.GAME_FAIL, BattleScene.gameState);
		assertEquals(1000, GamePrefs.getIntOrDefault(context, "total_coin"));
		assertEquals(0, GamePrefs.getIntOrDefault(context, "TOTAL_CRYSTAL"));
		assertEquals(2000, GameActivity.currentStage);
		assertEquals(1999, GamePrefs.getLevelPassed(context, 0));
		// job 32: game over with retry, and from stage 5 a gift offer opens over it
		ResultScene result = waitForResult(battle);
		assertEquals(1, AppDriver.<com.melverio.andplugin.ComposedAnimatedSprite>field(result, "titleSprite").getCurrentTileIndex());
		com.melverio.andplugin.ComposedAnimatedSprite retry = AppDriver.field(result, "rightButton");
		assertSame(AppDriver.field(result, "retrySprite"), retry.getChild(0));
		assertEquals(1000, shown(AppDriver.<NumberDisplay[]>field(result, "numberSprites")[7]));
		assertTrue(GiftBagPopup.showing);
		// BACK closes the offer; with a video at hand the middle button offers it for 100 coins
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(GiftBagPopup.showing);
		assertSame(battle, app.scene());
		com.melverio.andplugin.ComposedAnimatedSprite watch = AppDriver.field(result, "centerButton");
		assertTrue(AppDriver.<org.anddev.andengine.entity.IEntity>field(result, "alternateSprite").isVisible());
		tapHud(watch);
		app.run(200);
		assertEquals(1100, GamePrefs.getIntOrDefault(context, "total_coin"));
		assertFalse(watch.isVisible());
		// BACK then leaves for troop select
		key(KeyEvent.KEYCODE_BACK);
		app.runUntil(UnitSelectScene.class, 5000);
	}

	@Test
	public void aDefeatAfterALevelUpWinShowsNoLevelUp() throws Exception {
		// a new player at stage 20 starts with 95 experience, so the win's 5 make a level
		seedHero();
		GamePrefs.setLevelPassed(context, 0, 19);
		BattleScene battle = toBattle(0);
		waitFor(10000, () -> mines() >= battle.getSlotCost(0));
		drag(270, 430, 200, 130, 200, 125);
		waitFor(40000, () -> BattleScene.gameState == BattleScene.GameState.GAME_PASS);
		ResultScene result = waitForResult(battle);
		assertTrue(AppDriver.<org.anddev.andengine.entity.IEntity>field(result, "levelUpSprite").isVisible());
		// BACK closes a gift offer if one opened, then leaves for troop select
		for (int i = 0; i < 3 && !(app.scene() instanceof UnitSelectScene); i++) {
			key(KeyEvent.KEYCODE_BACK);
		}
		app.runUntil(UnitSelectScene.class, 5000);
		// the next battle, at stage 2000, is lost on the same result screen
		GameActivity.currentStage = 2000;
		app.tap(AppDriver.<ComposedAnimatedButton>field(app.scene(), "startButton"));
		app.runUntil(BattleScene.class, 10000);
		waitFor(60000, () -> BattleScene.gameState == BattleScene.GameState.GAME_FAIL);
		assertSame(result, waitForResult(battle));
		assertFalse(AppDriver.<org.anddev.andengine.entity.IEntity>field(result, "levelUpSprite").isVisible());
		assertFalse(AppDriver.<org.anddev.andengine.entity.IEntity>field(result, "mineIcon").isVisible());
	}

	@Test
	public void theHiddenGiftButtonOpensNothingAndAResultWithoutVideoPutsTheButtonsBack() throws Exception {
		GamePrefs.setLevelPassed(context, 0, 1999);
		BattleScene battle = toBattle(1);
		waitFor(60000, () -> BattleScene.gameState != BattleScene.GameState.GAME_RUNNING);
		ResultScene result = waitForResult(battle);
		key(KeyEvent.KEYCODE_BACK);
		// the gift button is hidden: a tap where it lies opens no offer
		com.melverio.andplugin.ComposedAnimatedSprite gift = AppDriver.field(result, "giftButton");
		assertFalse(gift.isVisible());
		tapHud(gift);
		assertFalse(GiftBagPopup.showing);
		// the video is watched and no other is filled; the next loss offers the evolve button
		com.melverio.andplugin.ComposedAnimatedSprite middle = AppDriver.field(result, "centerButton");
		com.melverio.andplugin.ComposedAnimatedSprite right = AppDriver.field(result, "rightButton");
		com.droidfun.sdk.Sdk.setVideoNoFill(true);
		try {
			tapHud(middle);
			app.run(200);
			key(KeyEvent.KEYCODE_BACK);
			UnitSelectScene select = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 5000);
			app.tap(AppDriver.<ComposedAnimatedButton>field(select, "startButton"));
			waitFor(15000, () -> BattleScene.gameState == BattleScene.GameState.GAME_RUNNING);
			waitFor(60000, () -> BattleScene.gameState != BattleScene.GameState.GAME_RUNNING);
			waitForResult(battle);
		} finally {
			com.droidfun.sdk.Sdk.setVideoNoFill(false);
		}
		assertTrue(AppDriver.<org.anddev.andengine.entity.IEntity>field(result, "evolveSprite").isVisible());
		assertTrue(middle.isVisible());
		assertEquals(middle.getInitialX(), middle.getX(), 0.01);
		assertEquals(right.getInitialX(), right.getX(), 0.01);
	}

	@Test
	public void theFirstBattleGuidesTheFirstTroopToTheLaneShown() throws Exception {
		// a player who has named themselves and chosen troops in the tutorial
		GamePrefs.setInt(context, "guide_input", 1);
		GamePrefs.setInt(context, "guide_step", 2);
		BattleScene battle = toBattle(3);
		assertEquals(3, com.xy.kom.guide.GuideOverlay.getStep());
		// job 24: before guide step 4 no card is picked up, whatever the mines
		waitFor(10000, () -> mines() >= battle.getSlotCost(0) + 1);
		float before = mines();
		drag(270, 430, 200, 300, 200, 245);
		assertEquals(before, mines(), 0.25f);
		// the first enemy on the field opens step 4, which shows its lane
		waitFor(10000, () -> com.xy.kom.guide.GuideOverlay.getStep() == 4);
		int lane = enemyLane(battle);
		assertEquals(100 + 58 * lane, battle.highlightSprite.getY(), 0.01);
		assertTrue(battle.highlightSprite.isVisible());
		// a drop on another lane is discarded, one on the lane shown places the troop
		int other = (lane + 2) % 5;
		before = mines();
		drag(270, 430, 200, 300, 200, 100 + 58 * other + 29);
		assertEquals(before, mines(), 0.25f);
		assertEquals(0, battle.slotUsage[0]);
		drag(270, 430, 200, 300, 200, 100 + 58 * lane + 29);
		assertEquals(1, battle.slotUsage[0]);
		assertTrue(units(battle, lane).stream().anyMatch(UnitSprite::isFacingRight));
		assertTrue(com.xy.kom.guide.GuideOverlay.isHidden());
	}

	@Test
	public void thePauseMenuStopsTheBattleAndResumesOrQuitsIt() throws Exception {
		BattleScene battle = toBattle(1);
		PauseMenuScene menu = AppDriver.field(battle, "pauseMenu");
		play(300);
		assertTrue(GameTimer.elapsedTicks > 0);
		// job 30: the pause button stops the clock and shows the menu over the field
		tapHud(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(battle, "pauseButton"));
		assertEquals(BattleScene.GameState.GAME_PAUSE, BattleScene.gameState);
		assertSame(BattleScene.sceneRoot, menu.getParent());
		assertFalse(com.xy.kom.audio.SoundManager.currentMusic.isPlaying());
		int ticks = GameTimer.elapsedTicks;
		play(500);
		assertEquals(ticks, GameTimer.elapsedTicks);
		// resume: the clock and the music run again
		tapHud(AppDriver.<com.melverio.andplugin.ComposedAnimatedSprite>field(menu, "resumeButton"));
		assertEquals(BattleScene.GameState.GAME_RUNNING, BattleScene.gameState);
		assertFalse(menu.hasParent());
		assertTrue(com.xy.kom.audio.SoundManager.currentMusic.isPlaying());
		play(500);
		assertTrue(GameTimer.elapsedTicks > ticks);

		// BACK pauses too; leaving the app and coming back keeps the menu up
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(BattleScene.GameState.GAME_PAUSE, BattleScene.gameState);
		assertSame(BattleScene.sceneRoot, menu.getParent());
		app.controller.windowFocusChanged(false).pause();
		app.controller.resume().windowFocusChanged(true);
		app.run(100);
		assertEquals(BattleScene.GameState.GAME_PAUSE, BattleScene.gameState);
		assertSame(BattleScene.sceneRoot, menu.getParent());
		// quit gives the stage up and goes back to troop select
		tapHud(AppDriver.<com.melverio.andplugin.ComposedAnimatedSprite>field(menu, "quitButton"));
		assertEquals(BattleScene.GameState.GAME_FAIL, BattleScene.gameState);
		app.runUntil(UnitSelectScene.class, 5000);
		assertEquals(1, GameActivity.currentStage);
	}

	@Test
	public void enemyWavesMarchOnTheCastleAndAFireballBurnsThem() throws Exception {
		GamePrefs.setSignedInt(context, "TOTAL_CRYSTAL", 10);
		BattleScene battle = toBattle(1);
		// job 27: the timer's waves put enemies on the right end of a lane, walking left
		waitFor(10000, () -> enemyLane(battle) >= 0);
		UnitSprite first = units(battle, enemyLane(battle)).get(0);
		assertFalse(first.isFacingRight());
		assertTrue(first.getX() > 1000);
		assertEquals(0, (int) AppDriver.<Integer>field(battle.battleController, "tickCount"));
		// job 28: the first to cross the field (at its walking pace) hits the castle
		CastleUnit castle = game.playerState.getCastle();
		waitFor(45000, () -> castle.getHealth() < 3000);
		assertTrue(GameTimer.getElapsedSeconds() > 15);
		UnitSprite enemy = AppDriver.field(castle, "attackTarget");
		assertTrue(enemy.getX() < 300);
		int lane = AppDriver.field(enemy, "laneIndex");

		// job 25: a fireball released off the lanes is put back free; dropped on the lane of the
		// enemy it costs 4 crystals and burns it
		drag(740, 430, 200, 300, 200, 40);
		assertNull(AppDriver.field(battle, "dragGhost"));
		assertEquals(10, PlayerState.getCrystals());
		float before = mines();
		int ticks = GameTimer.elapsedTicks;
		drag(740, 430, 200, 300, 200, 100 + 58 * lane + 29);
		assertEquals(6, PlayerState.getCrystals());
		assertEquals(6, GamePrefs.getIntOrDefault(context, "TOTAL_CRYSTAL"));
		assertEquals(6, shown(AppDriver.field(battle, "crystalCountLabel")));
		waitFor(5000, () -> !units(battle, lane).contains(enemy));
		// job 28: the dead drop a coin that flies to the mine counter and adds 4 mines
		play(2000);
		int kills = PlayerState.getBattleCount();
		assertTrue(kills >= 1);
		assertEquals(before + (GameTimer.elapsedTicks - ticks) * 0.1f + 4 * kills, mines(), 0.35f);

		// job 27: from 30 s on, the spawner's own waves come too
		waitFor(10000, () -> GameTimer.getElapsedSeconds() >= 31);
		assertEquals(1, (int) AppDriver.<Integer>field(battle.battleController, "tickCount"));
	}

	@Test
	public void theFireballBurnsEachStretchOfTheLaneAsItPassesAndTheBurntShowTheirDeath() throws Exception {
		GamePrefs.setSignedInt(context, "TOTAL_CRYSTAL", 10);
		BattleScene battle = toBattle(1);
		CastleUnit castle = game.playerState.getCastle();
		waitFor(45000, () -> castle.getHealth() < 3000);
		UnitSprite enemy = AppDriver.field(castle, "attackTarget");
		int lane = AppDriver.field(enemy, "laneIndex");
		com.xy.kom.unit.BattleLane fire = battle.lanes[lane];
		// job 25: the fireball burns its lane in four stretches; the enemy at the castle stands in
		// the reach of stretch k, not of the one before
		int k = 0;
		while (enemy.lanePosition * 10 + 100 >= fire.frontSprites[k].getX() + fire.frontSprites[k].getWidth()) {
			k++;
		}
		assertTrue(k > 0);
		drag(740, 430, 200, 300, 200, 100 + 58 * lane + 29);
		for (int burst = 0; burst < 2; burst++) { // stretch k - 1 bursts into flame and burns out
			for (long t = 0; fire.backSprites[k - 1].isAnimationRunning() == (burst == 1); t += 10) {
				assertTrue("timed out", t < 5000);
				app.run(10);
			}
		}
		assertTrue(units(battle, lane).contains(enemy));
		// stretch k burns it, and its death shows all three of its kill effects
		waitFor(5000, () -> !units(battle, lane).contains(enemy));
		for (String effect : new String[]{"leftEffect", "midEffect", "rightEffect"}) {
			List<?> playing = AppDriver.field(AppDriver.field(enemy, effect), "mModifiers");
			assertTrue(effect, playing.contains(AppDriver.field(enemy, effect + "Modifier")));
		}
	}

	private int enemyLane(BattleScene battle) throws Exception {
		for (int lane = 0; lane < 5; lane++) {
			if (units(battle, lane).stream().anyMatch(u -> !u.isFacingRight())) {
				return lane;
			}
		}
		return -1;
	}

	@Test
	public void aCardTappedWhileTheNextBattleZoomsInIsNotPickedUp() throws Exception {
		BattleScene battle = toBattle(1);
		play(300);
		tapHud(AppDriver.<org.anddev.andengine.entity.sprite.Sprite>field(battle, "pauseButton"));
		tapHud(AppDriver.<com.melverio.andplugin.ComposedAnimatedSprite>field(AppDriver.field(battle, "pauseMenu"), "quitButton"));
		// troop select again: two more cards chosen, then start
		UnitSelectScene select = (UnitSelectScene) app.runUntil(UnitSelectScene.class, 5000);
		List<TroopCard> listed = AppDriver.field(select, "units");
		for (int i = 1; i < 3; i++) {
			app.tap(35 + listed.get(i).getX() + 30, 80 + listed.get(i).getY() + 40);
		}
		app.tap(AppDriver.<ComposedAnimatedButton>field(select, "startButton"));
		app.runUntil(BattleScene.class, 10000);
		for (long end = System.currentTimeMillis() + 15000; BattleScene.gameState != BattleScene.GameState.GAME_RUNNING; app.run(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		// the third card's column, while the field still zooms in and the bar holds last battle's one card
		assertTrue(AppDriver.<Boolean>field(battle, "isShaking"));
		drag(424, 430, 424, 430);
		assertNull(AppDriver.field(battle, "draggedUnit"));
		// once laid out, the bar holds all three cards
		waitFor(5000, () -> !AppDriver.<Boolean>field(battle, "isShaking"));
		play(200);
		assertEquals(3, AppDriver.<Object[]>field(battle, "slotTimers").length);
	}

	@Test
	public void theLionsSideAttackIsLoadedFromItsOwnFrames() throws Exception {
		app.launch();
		app.answerPermissions();
		app.followActivities();
		app.runUntil(CoverScene.class, 60000);
		// unit 11, the lion, and unit 9, the tiger, both take nine frames of the attack-2 sheet
		com.melverio.andplugin.PlistCache.PlistItemInfo[] frames = AppDriver.field(GameAssets.getRegion(11, 17, true), "_items");
		assertEquals(9, frames.length);
		assertEquals("Lion_attack_2_3_1.png", frames[0].itemName);
	}
}
