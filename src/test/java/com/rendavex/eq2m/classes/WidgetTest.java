/*
 * Checks the widget's minute timer from creation to disabling, with WebApiStandIn serving the
 * signature image over loopback HTTP. Creating a widget should start TimerService and schedule
 * exactly one repeating alarm. The test then runs that service with the update flag set and waits
 * until the flag clears. It then fires the alarm and checks the widget image's size, and expects
 * no alarm once the widget is disabled.
 */
package com.rendavex.eq2m.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.rendavex.eq2m.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdatingAppWidgetManager.class)
public class WidgetTest {
	/**
	 * A new server for each test, stopped after it so its port is released.
	 */
	private WebApiStandIn api;

	/** Hands a provider's update to its widgets, as the home screen does. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdatingAppWidgetManager extends ShadowAppWidgetManager {
		/**
		 * Sends an update addressed to a provider through the per-id overload, to each widget id
		 * bound to that provider, so getViewFor returns the new views.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Before
	public void startStandIn() throws Exception {
		api = new WebApiStandIn();
	}

	@After
	public void stopStandIn() {
		api.stop();
	}

	@Test
	public void widgetUpdateSetsTheMinuteTimerWhoseStartsDrawSignatureAndTime() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(EQ2GOWidget.class, R.layout.widget_main);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm timer = alarms.getScheduledAlarms().get(0);
		// 60 * 1000 ms, one run per minute.
		assertEquals(60 * 1000, timer.getIntervalMs());

		SharedPref.setWidgetSignatureURL(api.base() + "/sig/bob.png");
		SharedPref.setWidgetUpdate(true);
		Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
		// Polls up to 400 × 25 ms, about 10 s, for the service to clear the flag; the assertion
		// below fails if it stays set.
		for (int i = 0; i < 400 && SharedPref.getWidgetUpdate(); i++) {
			Thread.sleep(25);
		}
		assertFalse(SharedPref.getWidgetUpdate());

		// Delivers the alarm's PendingIntent, which should start TimerService again; the Intent is
		// then read back and run by hand.
		alarms.fireAlarm(timer);
		Intent fired = shadowOf(app).getNextStartedService();
		assertEquals(TimerService.class.getName(), fired.getComponent().getClassName());
		Robolectric.buildService(TimerService.class, fired).create().startCommand(0, 2);
		ImageView image = (ImageView) widgets.getViewFor(widget).findViewById(R.id.image_info);
		assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// As wide as the 400 x 80 signature and 30 pixels taller than it.
		assertEquals(80 + 30, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

		// Sends the disabled broadcast straight to a new provider instance; it should cancel the
		// minute alarm.
		new EQ2GOWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
