/*
 * Runs a 100 ms java.util.Timer task that counts ticks while the battle is running. Once per whole
 * second it fires two spawn events on the scene's battle controller at their scheduled seconds. On
 * every even second it also posts a lane dispatch onto the engine's update thread. start resets
 * the counters and reschedules the task, then restarts the music. Elapsed time and the first
 * event's schedule are static, so any other instance shares them.
 */
package com.xy.kom.game;

import com.xy.infinitewar.GameActivity;
import com.xy.kom.scene.BattleScene;

import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.util.MathUtils;

/**
 * 控制遊戲時間的類
 * 
 */
public class GameTimer {
	/**
	 * 由遊戲開始累計時間(秒)
	 */
	protected static int elapsedSeconds;
	/**
	 * 累計一秒為10單位
	 */
	public static int elapsedTicks;
	/**
	 * 第一個事件的下次觸發時間(秒)
	 */
	protected static int nextTriggerA;
	/**
	 * 第二個事件的觸發次數與下次觸發時間(秒)
	 */
	protected int secondEventCount, nextTriggerB;
	/**
	 * 取得遊戲現在難度 計時事件完成後的遊戲難度設置
	 */
	public int difficulty;
	protected Timer timer;
	protected TickTask tickTask;
	protected BattleScene game;
	/**
	 * 第一個事件已觸發的次數
	 */
	protected int countTriggers;

	/**
	 * 建立計時器
	 * 
	 * @param game
	 */
	public GameTimer(BattleScene game, int difficulty) {
		this.game = game;
		this.difficulty = difficulty;
		timer = new Timer();
		countTriggers = 0;
	}

	/**
	 * 請求現在累計的遊戲時間
	 * 
	 * @return
	 */
	public static int getElapsedSeconds() {
		return elapsedSeconds;
	}

	/**
	 * 開始計時
	 */
	public void start() {
		restartTimer();
		GameActivity.soundManager.restartMusic();
	}

	/**
	 * 重新啟動計時
	 * 
	 */
	protected void restartTimer() {
		countTriggers = 0;
		elapsedSeconds = 0;
		elapsedTicks = 0;
		nextTriggerA = 30;
		nextTriggerB = 4;
		if (tickTask != null) {
			tickTask.cancel();
		}
		tickTask = new TickTask();
		// The task runs on the Timer's own thread, first after 100 ms and then every 100 ms. A
		// fresh TickTask is needed because a cancelled TimerTask cannot be scheduled again.
		// Cancelling the old task first keeps two tasks from both advancing elapsedTicks.
		timer.scheduleAtFixedRate(tickTask, 100, 100);
	}

	/**
	 * 結束計時
	 */
	public void stop() {
		elapsedTicks = 0;
		elapsedSeconds = 0;
		if (tickTask != null) {
			tickTask.cancel();
		}
	}

	/**
	 * 透過累積遊戲時間觸發第一個內建的事件
	 * 
	 * @param seconds
	 */
	public void triggerFirstEvent(int seconds) {
		if (game.battleController != null && seconds == nextTriggerA) {
			game.battleController.updateSpawning();
			countTriggers++;
			// The gap is 20 seconds after each of the first three triggers and 25 from the fourth
			// on, so the event fires at 30, 50, 70, 90 and then 115.
			nextTriggerA += (countTriggers / 4) * 5
					+ 20;
		}
	}

	/**
	 * 透過累積遊戲時間觸發第二個內建的事件
	 * 
	 * @param seconds
	 */
	public void triggerSecondEvent(int seconds) {
		if (game.battleController != null && seconds == nextTriggerB) {
			game.battleController.spawnUnits(0, null);
			secondEventCount++;
			// Adds 14 to 16 seconds, plus 2 more for difficulty 36 to 60 or 1 more for difficulty
			// 61 to 100.
			nextTriggerB += MathUtils.random(14, 16);
			if (difficulty > 35 && difficulty <= 60) {
				nextTriggerB += 2;
			} else if (difficulty > 60 && difficulty <= 100) {
				nextTriggerB += 1;
			}
		}
	}

	/**
	 * 每0.1秒會啟動個，在這宣告實例
	 * 
	 */
	class TickTask extends TimerTask {
		@Override
		public void run() {
			// 遊戲不存在或已結束則停止計時
			if (game == null
					|| BattleScene.gameState == BattleScene.GameState.GAME_PASS
					|| BattleScene.gameState == BattleScene.GameState.GAME_FAIL) {
				// Only this task is cancelled, so the Timer stays alive for a later restartTimer.
				cancel();
				return;
			}
			// 遊戲進行中才計時
			if (BattleScene.gameState == BattleScene.GameState.GAME_RUNNING) {
				elapsedTicks += 1;
				// 更新滴答時間
				game.updateTimer(elapsedTicks);
				// 計算累積遊戲時間
				if (elapsedTicks % 10 == 0) {
					elapsedSeconds = elapsedTicks / 10;
					// At difficulty 1, once 90 seconds have passed, both events and the lane
					// refresh stop, although ticks keep counting.
					if(difficulty==1&&elapsedSeconds>90){
						return;
					}
					triggerFirstEvent(elapsedSeconds);
					triggerSecondEvent(elapsedSeconds);
					if(elapsedSeconds>0 && elapsedSeconds%2==0) {						
						// dispatchLanes runs on the engine's update thread rather than on this
						// timer thread.
						game.activity.runOnUpdateThread(refreshRunnable);
					}				
				}
			}
		}
	}

	final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (game != null && game.battleController != null){
				game.battleController.dispatchLanes();
				
			}
		}
	};

}
