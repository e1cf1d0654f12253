/*
 * Shared setup for the Robolectric screen tests. Before each test a new WebApiStandIn is started
 * and every EQ2API URL is pointed at its base; after each test it is stopped. Subclasses drive
 * screens through start, page and waitFor, and read what a user would see through rows and texts.
 * texts walks a view tree depth first and skips hidden branches. The EQ2API URLs are static
 * fields, so a rewrite stays in effect for every later use in the same process.
 */
package com.rendavex.eq2m;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavex.eq2m.classes.EQ2API;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.WebApiStandIn;

/** Starts the web API stand-in for each test and points EQ2API at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected WebApiStandIn api;

	@Before
	public void startStandIn() throws Exception {
		api = new WebApiStandIn();
		pointApiAt(api.base());
	}

	@After
	public void stopStandIn() {
		api.stop();
	}

	static void pointApiAt(String base) {
		EQ2API.url_charactersearch = EQ2API.url_charactersearch.replaceFirst("^http://[^/]+", base);
		EQ2API.url_characterinfo = EQ2API.url_characterinfo.replaceFirst("^http://[^/]+", base);
		EQ2API.url_serverstatus = EQ2API.url_serverstatus.replaceFirst("^http://[^/]+", base);
		EQ2API.url_itemicon = EQ2API.url_itemicon.replaceFirst("^http://[^/]+", base);
		EQ2API.url_aatree = EQ2API.url_aatree.replaceFirst("^http://[^/]+", base);
	}

	/** The view of the pager's page at that position, once the pager shows it. */
	static View page(FragmentActivity activity, int position) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		// Idling runs the pager's pending fragment transaction, so the page's fragment exists
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// The lookup uses the tag FragmentPagerAdapter gives its pages: "android:switcher:" +
		// pager id + ":" + position.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** Runs the main looper until the condition holds; AsyncTasks work on real threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The wait lasts at most 400 rounds of 25 ms, about 10 seconds, before the assert fails.
		// Sleeping lets the background threads move on, and idling runs the results they post to
		// the main looper.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup takes the activity through create, start, resume and visible, so the returned
		// screen has its views in place.
		return controller.setup().get();
	}

	/** The texts of a list's rows, as its adapter draws them. */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		// The adapter is checked in every round, so a list with no adapter yields an empty list
		// instead of failing. Passing a null convertView builds each row afresh.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** Every text under a view, joined with " | ". */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, which matches what the screen shows.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add neither text nor separator; a row with "health" and "max: 25000" gives
		// "health | max: 25000".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
