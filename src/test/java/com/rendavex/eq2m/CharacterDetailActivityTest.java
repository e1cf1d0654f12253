/*
 * Checks the character detail screen end to end against the test API's data for character "1001",
 * with "4040" as an id that fails to load. openDetail starts MainActivity first, then the detail
 * activity with the id extra, and waits for dataLoaded; the other tests build on it. The tests
 * cover what each of the eleven tabs shows, the dialogs for tapped equipment, spells and AAs, and
 * reloading through the refresh menu after a pause. They also check that page receivers are
 * removed when their views go, and that a failed load shows a toast and closes the screen.
 */
package com.rendavex.eq2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

public class CharacterDetailActivityTest extends AppTestBase {

	/** The detail screen for a character, as a tapped search row opens it, once it has loaded. */
	static CharacterDetailActivity openDetail(String id) throws Exception {
		// MainActivity is started first because it sets Global.database, which the detail screen
		// uses for favorites and cached data.
		start(MainActivity.class, new Intent());
		CharacterDetailActivity detail = start(CharacterDetailActivity.class,
				new Intent().putExtra(CharacterDetailActivity.characterKey, id));
		// Loading runs on background threads, so the helper returns only after waitFor has seen
		// the flag set.
		waitFor(() -> detail.dataLoaded);
		return detail;
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static ListView list(View page) {
		return (ListView) page.findViewById(R.id.list);
	}

	@Test
	public void refreshFillsEveryTab() throws Exception {
		CharacterDetailActivity detail = openDetail("1001");
		// There are eleven tabs, and the last one, index 10, must be Languages.
		assertEquals(11, detail.getSupportActionBar().getTabCount());
		assertEquals("Languages", detail.getSupportActionBar().getTabAt(10).getText());

		View overview = page(detail, 0);
		assertEquals("Sir Bob Stoneforge the Bold", text(overview, R.id.charTitle));
		assertEquals("Level 90 Dwarf Guardian", text(overview, R.id.charDesc));
		assertEquals("Server: Oakmoor", text(overview, R.id.charServer));
		assertEquals("Zone: Harbor Town", text(overview, R.id.charZone));
		assertEquals("Exp: (250/1000)", text(overview, R.id.charExp));
		// The bar's progress of 250 is the same value shown in "Exp: (250/1000)".
		assertEquals(250, ((SeekBar) overview.findViewById(R.id.expDisplay)).getProgress());
		// A width of 150 shows that the paperdoll was downloaded, decoded and set on the view.
		assertEquals(150, ((BitmapDrawable) ((ImageView) overview.findViewById(R.id.paperdoll)).getDrawable()).getBitmap().getWidth());

		String info = rows(list(page(detail, 1))).toString();
		// The row texts are joined into a single string so that one message shows every row if any
		// check fails. The house row keeps its newline between name and street.
		assertTrue(info, info.contains("Account Age: 8 yrs") && info.contains("Total Kills: 1500") && info.contains("Cottage\n3 Elm Street"));

		View equipment = page(detail, 2);
		assertEquals(32, ((BitmapDrawable) ((ImageView) equipment.findViewById(R.id.right_ring)).getDrawable()).getBitmap().getWidth());
		assertTrue(((ImageView) equipment.findViewById(R.id.activate2)).getDrawable() != null);
		// An empty equipment slot is left with no drawable at all.
		assertNull(((ImageView) equipment.findViewById(R.id.ammo)).getDrawable());

		// a group stays only with a positive number; zeros are left out of the text
		assertEquals(Arrays.asList("health | max:\t25000\n", "defense | mitigation:\t1200\navoidance:\tn/a\n"), rows(list(page(detail, 3))));
		// the lower rank and the spell of another type are left out; a spell whose name lies inside
		// a higher one's stays
		assertEquals(Arrays.asList("Rally (Master)", "Shield Bash II (Adept)", "Shield Bash Strike (Expert)"), rows(list(page(detail, 4))));

		View aas = page(detail, 5);
		assertEquals("Points Avail:10", text(aas, R.id.pointsAvail));
		assertEquals(Arrays.asList("Battle Readiness", "Swift Strikes"), rows(list(aas)));
		assertEquals(Arrays.asList("heat | effective:\t5000\nbase:\t4000\n"), rows(list(page(detail, 6))));
		assertEquals(Arrays.asList("slashing | current value:\t450\nmax value:\t450\n"), rows(list(page(detail, 7))));
		assertEquals(Arrays.asList("weaponsmith | level:\t80\n"), rows(list(page(detail, 8))));
		// Each faction row shows the name and the value, and a negative value keeps its sign.
		assertEquals(Arrays.asList("City Guard | 40000", "Harbor Traders | -20000"), rows(list(page(detail, 9))));
		// The language rows show only names, because the row adapter sets only entry index 0.
		assertEquals(Arrays.asList("Common", "Dwarven"), rows(list(page(detail, 10))));
	}

	@Test
	public void tappedItemsShowTheirDialogs() throws Exception {
		CharacterDetailActivity detail = openDetail("1001");
		View equipment = page(detail, 2);
		equipment.findViewById(R.id.primary).performClick();
		ShadowAlertDialog weapon = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Runed Axe", weapon.getTitle().toString());
		// The message lists tier, slot, type and rating, then each stat as "name:value" with no
		// space, one per line.
		assertEquals("Tier: LEGENDARY\nSlot: Primary\nType: One-Handed Slashing\nRating: 85.5\nStrength:120\n", weapon.getMessage().toString());
		equipment.findViewById(R.id.head).performClick();
		// The head item has only a tier and one stat, so the lines for missing fields are left
		// out.
		assertEquals("Tier: TREASURED\nStamina:40\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ListView spells = list(page(detail, 4));
		// performItemClick with position 1 taps the second row, "Shield Bash II (Adept)".
		spells.performItemClick(null, 1, 1);
		assertEquals("Shield Bash II (Adept)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ListView aas = list(page(detail, 5));
		aas.performItemClick(null, 1, 1);
		assertEquals("Raises attack speed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void refreshMenuLoadsTheCharacterAgainAlsoAfterAPause() throws Exception {
		start(MainActivity.class, new Intent());
		ActivityController<CharacterDetailActivity> controller = Robolectric.buildActivity(CharacterDetailActivity.class,
				new Intent().putExtra(CharacterDetailActivity.characterKey, "1001")).setup();
		CharacterDetailActivity detail = controller.get();
		waitFor(() -> detail.dataLoaded);
		// Pausing and resuming first means the refresh below must still reach the pages after
		// onPause and onResume have run.
		controller.pause().resume();
		TextView title = (TextView) page(detail, 0).findViewById(R.id.charTitle);
		title.setText("");
		// The title and SPELLS are cleared first, so the waits below can pass only through a new
		// load.
		CharacterDetailActivity.SPELLS.clear();
		shadowOf(detail).clickMenuItem(R.id.RefreshData);
		waitFor(() -> CharacterDetailActivity.SPELLS.size() == 3);
		waitFor(() -> title.getText().toString().equals("Sir Bob Stoneforge the Bold"));
		// Waiting on the spells page's rows proves the reload reached that page's list adapter,
		// not just the static list.
		waitFor(() -> rows(list(page(detail, 4))).size() == 3);
	}

	@Test
	public void pagesStopListeningWhenTheirViewsGo() throws Exception {
		// LocalBroadcastManager keeps its registered receivers in the private mReceivers map; the
		// map's size counts them.
		Field field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		field.setAccessible(true);
		Map<?, ?> receivers = (Map<?, ?>) field.get(LocalBroadcastManager.getInstance(start(MainActivity.class, new Intent())));
		int before = receivers.size();
		ActivityController<CharacterDetailActivity> controller = Robolectric.buildActivity(CharacterDetailActivity.class,
				new Intent().putExtra(CharacterDetailActivity.characterKey, "1001")).setup();
		waitFor(() -> controller.get().dataLoaded);
		// Visiting all eleven pages makes every page fragment create its view and register its
		// receiver.
		for (int i = 0; i < 11; i++) {
			page(controller.get(), i);
		}
		// Destroying the activity destroys every page view, after which the count must equal the
		// value from before the detail screen opened.
		controller.pause().stop().destroy();
		assertEquals(before, receivers.size());
	}

	@Test
	public void unknownCharacterShowsToastAndCloses() throws Exception {
		start(MainActivity.class, new Intent());
		CharacterDetailActivity detail = start(CharacterDetailActivity.class,
				new Intent().putExtra(CharacterDetailActivity.characterKey, "4040"));
		// The screen decides when to close after the failed load, so the test waits on isFinishing
		// instead of a fixed delay.
		waitFor(detail::isFinishing);
		assertEquals("Unable to load details. Check network connectivity.", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.dataLoaded);
	}
}
