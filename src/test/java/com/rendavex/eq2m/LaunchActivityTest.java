/*
 * Tests the launch screen's timing. Left alone, it opens MainActivity 3500 ms after it starts and
 * finishes; the Accept button opens MainActivity at once. The timer belongs to each screen
 * instance, so a recreated screen still goes on to MainActivity, and a screen left with Back never
 * opens it later. Time is moved forward with the main looper's idleFor instead of real waiting.
 */
package com.rendavex.eq2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

public class LaunchActivityTest extends AppTestBase {

	@Test
	public void splashOpensMainAfterThreeAndAHalfSeconds() {
		LaunchActivity launch = start(LaunchActivity.class, new Intent());
		// The splash shows no action bar.
		assertFalse(launch.getSupportActionBar().isShowing());
		assertTrue(texts(launch.findViewById(R.id.launch_fragments)).contains("Accept"));

		// At 3400 ms nothing has started yet; the next 100 ms reach 3500, so the delay falls
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
		assertNull(shadowOf(launch).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void acceptButtonOpensMainAtOnce() {
		LaunchActivity launch = start(LaunchActivity.class, new Intent());
		ArrayList<View> accept = new ArrayList<View>();
		// The button is found by its visible text "Accept".
		launch.getWindow().getDecorView().findViewsWithText(accept, "Accept", View.FIND_VIEWS_WITH_TEXT);
		accept.get(0).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launch.isFinishing());

		// getNextStartedActivity removed the first start from the record, so null here means the
		// timer started nothing more after the button was used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertNull(shadowOf(launch).getNextStartedActivity());
	}

	@Test
	public void splashTimerEndsWithTheScreen() {
		// recreated during the splash, as after a rotation: the new screen goes on to main
		ActivityController<LaunchActivity> rotated = Robolectric.buildActivity(LaunchActivity.class, new Intent()).setup();
		rotated.recreate();
		// The recreated instance starts MainActivity and finishes.
		assertEquals(MainActivity.class.getName(), shadowOf(rotated.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(rotated.get().isFinishing());

		// left with Back during the splash: neither screen's timer opens main later
		ActivityController<LaunchActivity> left = Robolectric.buildActivity(LaunchActivity.class, new Intent()).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// After the screen is destroyed, moving the clock past 3500 ms must start nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}
}
