/*
 * Tests adding and removing a favorite from the detail screen's Overview page, and opening a
 * favorite from the database cache with no web API. toggleFavorite taps the Overview button,
 * confirms the dialog and returns its question. favorites waits until the Favorites tab of a
 * MainActivity has its list adapter. The offline test stops the API and clears
 * CharacterDetailActivity's static CHARACTER, SPELLS and imgPaperdoll, so everything the reopened
 * screen shows must come from the cache.
 */
package com.rendavex.eq2m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class FavoritesTest extends AppTestBase {

	/** Taps the Overview's favorite button and answers Yes; returns the question it asked. */
	private static String toggleFavorite(View overview) {
		overview.findViewById(R.id.llDone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String question = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work the Yes handler posted, so the label and the stored favorite are
		// updated before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return question;
	}

	private static ListView favorites(MainActivity main) throws Exception {
		ListView list = (ListView) page(main, 0).findViewById(R.id.list);
		// The favorites list is filled in the background, so its adapter appears later.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void overviewButtonAddsAndRemovesTheFavorite() throws Exception {
		CharacterDetailActivity detail = CharacterDetailActivityTest.openDetail("1001");
		View overview = page(detail, 0);
		assertEquals("Add to Favorites", CharacterDetailActivityTest.text(overview, R.id.txtFavorite));

		assertEquals("Add Bob Stoneforge to favorites?", toggleFavorite(overview));
		assertEquals("Remove from Favorites", CharacterDetailActivityTest.text(overview, R.id.txtFavorite));
		// A new MainActivity reads the favorites again, so the rows show what was stored, not an
		// older adapter.
		ListView list = favorites(start(MainActivity.class, new Intent()));
		assertEquals(Collections.singletonList("Bob Stoneforge"), rows(list));
		ImageView headshot = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.headshot);
		// A width of 64 shows that the favorite's headshot is loaded and drawn.
		assertEquals(64, ((BitmapDrawable) headshot.getDrawable()).getBitmap().getWidth());

		// The same button now asks to remove, and answering Yes brings back the "Add to Favorites"
		// label.
		assertEquals("Remove Bob Stoneforge from favorites?", toggleFavorite(overview));
		assertEquals("Add to Favorites", CharacterDetailActivityTest.text(overview, R.id.txtFavorite));
		assertEquals(Collections.emptyList(), rows(favorites(start(MainActivity.class, new Intent()))));
	}

	@Test
	public void favoriteOpensFromTheCacheWithoutTheWebApi() throws Exception {
		CharacterDetailActivity first = CharacterDetailActivityTest.openDetail("1001");
		toggleFavorite(page(first, 0));
		api.stop();
		// a refresh that fails offline keeps the cached copy
		shadowOf(first).clickMenuItem(R.id.RefreshData);
		// Waiting for the screen to close ensures the failed refresh has ended before the statics
		// are cleared.
		waitFor(first::isFinishing);
		// Clearing these statics keeps the next screen from reusing data from the previous load.
		CharacterDetailActivity.CHARACTER = null;
		CharacterDetailActivity.SPELLS = new ArrayList<String[]>();
		CharacterDetailActivity.imgPaperdoll = null;

		MainActivity main = start(MainActivity.class, new Intent());
		ListView list = favorites(main);
		// Tapping the first favorite records the intent that the next line starts.
		list.performItemClick(null, 0, 0);
		CharacterDetailActivity detail = start(CharacterDetailActivity.class, shadowOf(main).getNextStartedActivity());
		// dataLoaded is asserted right after start, without waitFor, because the data is expected
		// from the cache.
		assertEquals(true, detail.dataLoaded);
		View overview = page(detail, 0);
		assertEquals("Sir Bob Stoneforge the Bold", CharacterDetailActivityTest.text(overview, R.id.charTitle));
		assertEquals("Remove from Favorites", CharacterDetailActivityTest.text(overview, R.id.txtFavorite));
		// The paperdoll width of 150 and the ring icon width of 32 can only come from images
		// cached while the API was running.
		assertEquals(150, CharacterDetailActivity.imgPaperdoll.getWidth());
		assertEquals(32, ((BitmapDrawable) ((ImageView) page(detail, 2).findViewById(R.id.left_ring)).getDrawable()).getBitmap().getWidth());
		assertEquals(Arrays.asList("Rally (Master)", "Shield Bash II (Adept)", "Shield Bash Strike (Expert)"), rows(CharacterDetailActivityTest.list(page(detail, 4))));
	}
}
