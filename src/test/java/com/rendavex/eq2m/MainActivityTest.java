/*
 * Tests MainActivity's three tabs and its signature menu. Tab selection and pager position must
 * follow each other both ways. About must show its HTML string as rendered text, and its button
 * must start an ACTION_VIEW intent. Server Status must list the servers sorted without regard to
 * case, each coloured by its status, and a failed load must show a toast. The signature dialog
 * must be prefilled with the saved URL, save the trimmed entry and turn widget updates on.
 */
package com.rendavex.eq2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.rendavex.eq2m.classes.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainActivityTest extends AppTestBase {

	@Test
	public void tabsAndPagerFollowEachOther() {
		MainActivity main = start(MainActivity.class, new Intent());
		ActionBar bar = main.getSupportActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, bar.getTabCount());
		assertEquals(Arrays.asList("Favorites", "Server Status", "About"),
				Arrays.asList(bar.getTabAt(0).getText(), bar.getTabAt(1).getText(), bar.getTabAt(2).getText()));

		bar.selectTab(bar.getTabAt(2));
		// Idling runs the tab and pager callbacks, which may be posted rather than called at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, bar.getSelectedNavigationIndex());
	}

	@Test
	public void aboutShowsHtmlTextAndOpensTheDeveloperAddress() {
		MainActivity main = start(MainActivity.class, new Intent());
		View about = page(main, 2);
		assertEquals("About EQ2GO!", ((TextView) about.findViewById(R.id.resourceTitle)).getText().toString());
		String text = ((TextView) about.findViewById(R.id.wvStats)).getText().toString();
		// Comparing with Html.fromHtml of the same string shows that the view holds rendered text;
		// the check below shows that no tag is printed literally.
		assertEquals(Html.fromHtml(main.getString(R.string.about_text)).toString(), text);
		assertTrue(!text.contains("<b>"));

		about.findViewById(R.id.llDone).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.developer.example", view.getDataString());
	}

	@Test
	public void serverStatusListsServersSortedAndColoured() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		ListView list = (ListView) page(main, 1).findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// The order ignores case: "antonica" comes first, where a case-sensitive sort would put it
		// after "Oakmoor".
		assertEquals(Arrays.asList("antonica (high)", "Barren Sky (medium)", "Crestfall (low)", "Dragonshield (locked)", "Oakmoor (low)"), rows(list));
		// Expected colours by status: high #cc0000, medium #cccc00, low #00cc00, locked white.
		int[] colours = {Color.parseColor("#cc0000"), Color.parseColor("#cccc00"), Color.parseColor("#00cc00"), Color.WHITE, Color.parseColor("#00cc00")};
		for (int i = 0; i < colours.length; i++) {
			// Each row is itself a TextView, so its text colour can be read directly.
			assertEquals(colours[i], ((TextView) list.getAdapter().getView(i, null, list)).getCurrentTextColor());
		}
	}

	@Test
	public void serverStatusFailureShowsToast() throws Exception {
		api.stop();
		start(MainActivity.class, new Intent());
		// The status load runs in the background, so the test first waits for any toast and then
		// checks its text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to load status. Check network connectivity.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signatureDialogIsPrefilledAndSavesTheTrimmedUrl() {
		MainActivity main = start(MainActivity.class, new Intent());
		SharedPref.setWidgetSignatureURL("http://old.example/sig.png");
		// An old URL and updates turned off are set first, so both the prefill and the change of
		// the flag can be seen.
		SharedPref.setWidgetUpdate(false);
		shadowOf(main).clickMenuItem(R.id.SigURL);
		shadowOf(Looper.getMainLooper()).idle();

		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.inputValue);
		assertEquals("http://old.example/sig.png", input.getText().toString());
		// Leading spaces and a trailing newline are entered; only the trimmed URL may be saved.
		input.setText("  http://new.example/sig.png \n");
		dialog.findViewById(R.id.btnDone).performClick();
		assertEquals("http://new.example/sig.png", SharedPref.getWidgetSignatureURL());
		// Saving must turn widget updates on, even though they were set off above.
		assertTrue(SharedPref.getWidgetUpdate());
	}
}
