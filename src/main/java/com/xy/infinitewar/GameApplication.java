/*
 * Application entry point that sets up analytics, network requests, payment and the ad SDK, but
 * only in the app's main process; other processes stop after the base setup. The payment setup
 * attaches a listener that stores the id of any order reported as lost in lostOrderId.
 */
package com.xy.infinitewar;

import android.app.ActivityManager;
import android.content.Context;
import android.deamon.sdk.Sdk;

import com.df.recharge.OnCheckOrderListener;
import com.df.recharge.Recharge;
import com.df.recharge.GameBilling;
import com.umeng.sdk.impl.AdApp;
import com.xy.kom.net.JsonRequests;
import com.xy.kom.unit.UmengInitializer;

import java.util.List;
import java.util.Map;

public class GameApplication extends AdApp {
	public static String lostOrderId = "";
	
	/**
	 * Reuses the shared GameConfig map, adding the listener under "lostOrderListener" before
	 * passing the map to Recharge.init.
	 */
	private void initRecharge() {
		Map<String, Object> configMap = GameConfig.getConfig();
		
		OnCheckOrderListener lostOrderListener = new OnCheckOrderListener() {
			@Override
			public void onCheckOrderResult(boolean hasLostOrder, String orderId) {
				GameLog.logDebug("hasLostOrder " + hasLostOrder);
				
				if (hasLostOrder) {
					lostOrderId = orderId;
				}
			}
		};
		
		configMap.put("lostOrderListener", lostOrderListener);
		Recharge.get().init(this, configMap);
	}
	
	/**
	 * Finds this process by pid among the running processes and compares its name with the main
	 * process name; returns false when the list is null or the pid is not found.
	 */
	private boolean isMainProcess() {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		
		if (appProcessInfos != null) {
			for (ActivityManager.RunningAppProcessInfo info : appProcessInfos) {
				if (info.pid == pid) {
					return info.processName.equals("com.tencent.tmgp.sytkom");
				}
			}
		}
		
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// In secondary processes none of the setup below runs.
		if (!isMainProcess()) {
			return;
		}
		
		UmengInitializer.init(this);
		j(GameConfig.getConfig());
		JsonRequests.init(this);
		initRecharge();
		
		// As in GameActivity, every term compares two different literals, so GameBilling is always
		// initialized here.
		boolean externalPaymentFlag = "mz".equals("yyb") || "taptap".equals("yyb") || "haoyou".equals("yyb")
				|| "migutv".equals("yyb") || "qihoo2".equals("yyb") || "jinli".equals("yyb") || "mi".equals("yyb")
				|| "n4399".equals("yyb") || "aliyun".equals("yyb") || "uc".equals("yyb") || "wdj".equals("yyb")
				|| "jinli1".equals("yyb");

		if (!externalPaymentFlag) {
			GameBilling.getInstance().init();
		}

		Sdk.init(this);
	}
}
