package com.rendavex.eq2m.classes;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Home-screen widget: each update starts TimerService, which draws the signature and the time.
 */
public class EQ2GOWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The widget may start the process without any activity, so the preferences are set here.
		SharedPref.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		context.startService(new Intent(context, TimerService.class));
	}
}
