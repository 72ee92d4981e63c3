package com.xy.kom.unit;

import android.app.Application;

import com.umeng.analytics.game.UMGameAgent;

/**
 * Starts the analytics agent with the application.
 */
public class UmengInitializer {
	public static void init(Application application) {
		UMGameAgent.init(application);
	}
}
