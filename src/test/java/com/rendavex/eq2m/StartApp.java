/*
 * Drives the app through Robolectric on the main looper. It starts LaunchActivity, lets its posted
 * work run, then starts whatever activity it launched as MainActivity. It waits until the status
 * list has an adapter, prints the action bar tabs and the page's texts, and renders the whole
 * window to a PNG.
 */
package com.rendavex.eq2m;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start, not part of the test run: LaunchActivity with the web API stand-in, past
 * the splash into MainActivity; prints the texts on screen and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		LaunchActivity launch = start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		// Runs tasks posted up to 3.5 s ahead on the looper clock; without this,
		// getNextStartedActivity below finds no Intent yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		MainActivity main = start(MainActivity.class, shadowOf(launch).getNextStartedActivity());
		View shown = page(main, 1);
		ListView status = (ListView) shown.findViewById(R.id.list);
		waitFor(() -> status.getAdapter() != null);
		// Lets work posted during the next 100 ms of looper time run, so the list is filled before
		// the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		View screen = main.getWindow().getDecorView();
		ActionBar bar = main.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("Tab: " + bar.getTabAt(i).getText() + (i == bar.getSelectedNavigationIndex() ? " (selected)" : ""));
		}
		System.out.println("Page: " + texts(shown));
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		// The target folder must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to target/screen.png");
	}
}
