/*
 * Local reminders built on AlarmManager: the static methods run in the game activity's context and
 * build one matching PendingIntent per id. When an alarm fires, onStartCommand turns the intent's
 * extras into a notification and then stops itself.
 */
package com.xy.kom.acheckin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.GameContext;

/**
 * Local reminders. scheduleNotification sets an alarm that starts this service after the delay,
 * and the service then posts the notification; cancelNotifications drops the pending alarms and
 * the notifications already shown.
 */
public class PushService extends Service {
	/** GameActivity schedules the ids 0, 1 and 2. */
	private static final int ID_COUNT = 3;
	/**
	 * The single channel every reminder posts to on API 26 and above, named after the title being
	 * posted.
	 */
	private static final String CHANNEL_ID = "push";
	/**
	 * The id is both the PendingIntent request code and the notification id, so
	 * cancelNotifications reaches alarm and notification by the same number.
	 */
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_TEXT = "text";
	private static final String EXTRA_TITLE = "title";

	/**
	 * Scheduling an id again replaces its pending alarm, because the matching PendingIntent is
	 * reused with the new extras; for example, delayMs 3600000 fires an hour from now.
	 */
	public static void scheduleNotification(int id, int delayMs, String text, String title) {
		final Context context = GameContext.getActivity();
		final Intent intent = new Intent(context, PushService.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TEXT, text);
		intent.putExtra(EXTRA_TITLE, title);
		final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts wall-clock time and wakes the device; set() delivery may be inexact.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent(context, id, intent));
	}

	public static void cancelNotifications() {
		final Context context = GameContext.getActivity();
		final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final NotificationManager notifications = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Extras do not count when PendingIntents are matched, so a bare intent with the same
		// request code finds each alarm; only ids below ID_COUNT are cleared.
		for (int id = 0; id < ID_COUNT; id++) {
			alarms.cancel(pendingIntent(context, id, new Intent(context, PushService.class)));
			notifications.cancel(id);
		}
	}

	private static PendingIntent pendingIntent(Context context, int id, Intent intent) {
		return PendingIntent.getService(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with a null intent or no id posts nothing and only stops.
		if (intent != null && intent.hasExtra(EXTRA_ID)) {
			final NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			final Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						intent.getStringExtra(EXTRA_TITLE), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
			}
			// Tapping opens the app's launcher activity, when the package has one.
			final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null) {
				builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
			}
			builder.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
					.setContentText(intent.getStringExtra(EXTRA_TEXT))
					.setAutoCancel(true);
			// Posting under an id already shown replaces that notification.
			notifications.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
		}
		// Stops only if no later start arrived; START_NOT_STICKY avoids a restart with a null
		// intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
