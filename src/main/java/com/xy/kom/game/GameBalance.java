/*
 * Holds static tuning values and a piecewise linear level curve. A static initializer precomputes
 * the curve's value at each breakpoint into tierValues, using tierBreakpoints and tierMultipliers.
 * computeLevelValue, lookupRate and tierForValue all read these three arrays, so the arrays must
 * keep equal lengths and ascending breakpoints.
 */
package com.xy.kom.game;

public class GameBalance {
	public static float waveIntervalA = 20f;
	public static float waveIntervalB = 20f;
	public static int startCoins = 50;
	public static int startLives = 10;
	public static int bonusThreshold = 500;

	/**
	 * Twenty rows of eight numbers each; the trailing comment on each row counts from 1.
	 */
	public static final float levelTable[][] = { { 480f, 25, 18, 21, 6, 1, 4, 5f }, // 1
			{ 460f, 26, 18, 29, 7, 1, 2, 4f }, // 2
			{ 420f, 29, 18, 24, 8, 1, 3, 6f }, // 3
			{ 435f, 26, 18, 24, 6, 0, 5, 5f }, // 4
			{ 480f, 26, 18, 20, 9, 1, 5, 4f }, // 5
			{ 468f, 27, 18, 23, 8, 1, 3, 4f }, // 6
			{ 400f, 30, 18, 27, 10, 1, 3, 7f }, // 7
			{ 450f, 28, 18, 30, 9, 1, 2, 5f }, // 8
			{ 530f, 22, 18, 22, 6, 1, 6, 5f }, // 9
			{ 495f, 25, 18, 31, 8, 1, 4, 5f }, // 10
			{ 510f, 24, 18, 20, 7, 1, 7, 5f }, // 11
			{ 500f, 27, 18, 33, 7, 1, 4, 5f }, // 12
			{ 480f, 25, 18, 26, 9, 1, 3, 6f }, // 13
			{ 520f, 25, 18, 23, 10, 1, 6, 7f }, // 14
			{ 470f, 27, 18, 25, 7, 1, 6, 5f }, // 15
			{ 550f, 24, 18, 20, 6, 1, 8, 8f }, // 16
			{ 800f, 44, 18, 30, 8, 0, 4, 4f }, // 17
			{ 750f, 47, 18, 30, 8, 0, 4, 5f }, // 18
			{ 825f, 44, 18, 30, 8, 0, 4, 7f }, // 19
			{ 800f, 47, 18, 30, 8, 0, 4, 9f }, // 20
	};
	public static float pointsA[] = { 449.125f, 27.125f };
	public static float pointsB[] = { 506.875f, 24.875f };
	public static float pointsC[] = { 793.75f, 45.5f };

	public static float thresholdLow = 225.6f;
	public static float thresholdHigh = 386.3f;

	public static float computeScale(int level) {
		// The scale grows by 1/30 per level: level 0 gives 1.0 and level 30 gives 2.0.
		return (1f + (level / 30f));
	}

	/**
	 * Piecewise linear curve: level breakpoints and the rate used within each
	 * segment.
	 */
	public static final int tierBreakpoints[] = { 0, 60, 160, 320, 560 };
	public static final float tierMultipliers[] = { 1 / 30f,
			0.04f,
			0.05f,
			0.06666667f,
			1 / 10f };
	/* Computed breakpoint values at each tier transition */
	private static final float tierValues[] = new float[tierBreakpoints.length];
	static {
		// These are cumulative sums: 1, then 1+60/30=3, then 3+100*0.04=7, then 7+160*0.05=15,
		// then 15+240*0.0667≈31.
		tierValues[0] = 1f;
		for (int i = 1; i < tierBreakpoints.length; i++) {
			tierValues[i] = tierValues[i - 1]
					+ (tierBreakpoints[i] - tierBreakpoints[i - 1])
					* tierMultipliers[i - 1];
		}
	}

	public static float lookupRate(int level) {
		for (int i = 1; i < tierBreakpoints.length; i++) {
			// A level equal to a breakpoint takes the higher tier's rate, so level 60 returns
			// 0.04. Levels at or above 560 fall through to 0.1.
			if (level < tierBreakpoints[i])
				return tierMultipliers[i - 1];
		}
		return tierMultipliers[tierMultipliers.length - 1];
	}

	/**
	 * Computes the value at a given level by interpolating from the tier
	 * breakpoint below it with that tier's rate.
	 */
	public static float computeLevelValue(int level) {
		for (int i = 0; i < tierBreakpoints.length; i++) {
			// Level 100 lies in tier 1 (60 to 160), giving 3 + 40*0.04 = 4.6. Levels below 0
			// extrapolate from tier 0, and levels past 560 continue at a rate of 0.1.
			if (i == tierBreakpoints.length - 1 || level < tierBreakpoints[i + 1]) {
				return tierValues[i] + (level - tierBreakpoints[i])
						* tierMultipliers[i];
			}
		}
		throw new RuntimeException();
	}

	/**
	 * Inverse of computeLevelValue(): given a value, returns the matching
	 * level, truncated to an integer. Values below 1 give level 1.
	 */
	public static int tierForValue(float value) {
		if (value < 1f)
			return 1;
		for (int i = 0; i < tierBreakpoints.length; i++) {
			if (i == tierBreakpoints.length - 1 || value < tierValues[i + 1]) {
				// This walks tierValues rather than the breakpoints: a value of 3 falls in tier 1
				// and returns 60 + 0 = 60. The cast truncates toward zero.
				return tierBreakpoints[i]
						+ (int) ((value - tierValues[i]) / tierMultipliers[i]);
			}
		}
		throw new RuntimeException();
	}
}
