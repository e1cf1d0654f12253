/*
 * Tests the character search screen, opened from the Favorites tab's button. The search helper
 * types a name, taps search and waits until the list's adapter object changes, so every finished
 * search must install a new adapter. The tests cover result rows with headshots, opening the
 * detail screen for a tapped row, the result limit, a name with no matches, and the toast on
 * network failure.
 */
package com.rendavex.eq2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rendavex.eq2m.classes.EQ2API;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CharacterSearchActivityTest extends AppTestBase {

	/** The search screen as the Favorites tab's button opens it. */
	private CharacterSearchActivity openSearch() {
		MainActivity main = start(MainActivity.class, new Intent());
		page(main, 0).findViewById(R.id.llDone).performClick();
		// The search activity is started from the intent MainActivity recorded, so it gets exactly
		// the extras the button set.
		return start(CharacterSearchActivity.class, shadowOf(main).getNextStartedActivity());
	}

	private static ListView search(CharacterSearchActivity screen, String name) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.list);
		Object before = list.getAdapter();
		((EditText) screen.findViewById(R.id.searchString)).setText(name);
		screen.findViewById(R.id.btnSearch).performClick();
		// The check compares adapter identity, not contents, so a search that put back the same
		// adapter would time out.
		waitFor(() -> list.getAdapter() != before);
		return list;
	}

	@Test
	public void searchListsMatchesWithHeadshotsAndOpensTheTappedOne() throws Exception {
		CharacterSearchActivity screen = openSearch();
		ListView list = search(screen, "Bob");
		assertEquals(Arrays.asList("Bob Stoneforge", "Bob Quickfoot"), rows(list));
		ImageView headshot = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.headshot);
		// A width of 64 shows that the headshot was downloaded and decoded into the row.
		assertEquals(64, ((BitmapDrawable) headshot.getDrawable()).getBitmap().getWidth());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CharacterDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The second row, "Bob Quickfoot", must open the detail screen with id "1002" in the
		// "characterKey" extra.
		assertEquals("1002", detail.getStringExtra("characterKey"));

		screen.findViewById(R.id.llDone).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchHonoursTheLimitAndFindsNothingForAnUnknownName() throws Exception {
		CharacterSearchActivity screen = openSearch();
		String url = EQ2API.url_charactersearch;
		try {
			// The limit travels in the search URL as "c:limit=15"; with 1 the list must show only
			// the first match. The finally block puts the static URL back so later searches and
			// tests are unaffected.
			EQ2API.url_charactersearch = url.replace("c:limit=15", "c:limit=1");
			assertEquals(Collections.singletonList("Bob Stoneforge"), rows(search(screen, "Bob")));
		} finally {
			EQ2API.url_charactersearch = url;
		}
		ListView list = (ListView) screen.findViewById(R.id.list);
		Object shown = list.getAdapter();
		((EditText) screen.findViewById(R.id.searchString)).setText("Zed");
		screen.findViewById(R.id.btnSearch).performClick();
		// until the new results are posted, the rows on screen still draw the ones they show
		CountDownLatch searched = new CountDownLatch(1);
		// AsyncTask.execute queues work on SERIAL_EXECUTOR, which runs tasks one at a time in
		// order. This task therefore runs only after the search's background step, while its
		// result is still waiting on the main looper, which has not been idled.
		AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
		assertTrue(searched.await(10, TimeUnit.SECONDS));
		assertEquals(Collections.singletonList("Bob Stoneforge"), rows(list));
		waitFor(() -> list.getAdapter() != shown);
		// "Zed" matches nothing, so the new adapter has no rows.
		assertEquals(Collections.emptyList(), rows(list));
	}

	@Test
	public void searchFailureShowsToast() throws Exception {
		CharacterSearchActivity screen = openSearch();
		// Stopping the API before the tap makes the search request fail.
		api.stop();
		((EditText) screen.findViewById(R.id.searchString)).setText("Bob");
		screen.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> ShadowToast.showedToast("Search failed. Check network connectivity."));
	}
}
