package com.rendavex.eq2m.classes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Home-screen widget: each update starts TimerService, which draws the signature and the time,
 * and sets the one-minute alarm that starts it again; removing the last widget cancels the alarm.
 */
public class EQ2GOWidget extends AppWidgetProvider {
	private static final long MINUTE = 60 * 1000;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The widget may start the process without any activity, so the preferences are set here.
		SharedPref.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		context.startService(new Intent(context, TimerService.class));
		alarms(context).setRepeating(AlarmManager.RTC, System.currentTimeMillis() + MINUTE, MINUTE, timer(context));
	}

	@Override
	public void onDisabled(Context context) {
		alarms(context).cancel(timer(context));
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/** The same PendingIntent each time, so a later update replaces the alarm and cancel finds it. */
	private static PendingIntent timer(Context context) {
		return PendingIntent.getService(context, 0, new Intent(context, TimerService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
