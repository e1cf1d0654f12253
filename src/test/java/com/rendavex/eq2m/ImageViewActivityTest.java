/*
 * Tests the zoomable image viewer that opens when the Overview paperdoll is tapped. tapPaperdoll
 * loads character "1001" and returns the intent the tap started, and each test starts that intent
 * itself. shownWidth reads the width of the bitmap held in the viewer's FastBitmapDrawable. The
 * tests cover a normal load, recreating the activity while the load is running, and a failed load.
 */
package com.rendavex.eq2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

public class ImageViewActivityTest extends AppTestBase {

	private Intent tapPaperdoll() throws Exception {
		CharacterDetailActivity detail = CharacterDetailActivityTest.openDetail("1001");
		page(detail, 0).findViewById(R.id.paperdoll).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	private static int shownWidth(ImageViewActivity viewer) {
		return ((FastBitmapDrawable) viewer.imageView.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void paperdollLoadsIntoTheZoomableView() throws Exception {
		ImageViewActivity viewer = start(ImageViewActivity.class, tapPaperdoll());
		// The drawable is checked for null first, because shownWidth would fail on an empty view;
		// 150 is the paperdoll width.
		waitFor(() -> viewer.imageView.getDrawable() != null && shownWidth(viewer) == 150);
	}

	@Test
	public void rotationDuringTheLoadStillShowsThePaperdoll() throws Exception {
		ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, tapPaperdoll()).setup();
		// recreate destroys and rebuilds the activity while the load may still be running, and the
		// new instance must still receive the image.
		controller.recreate();
		ImageViewActivity viewer = controller.get();
		waitFor(() -> shownWidth(viewer) == 150);
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void failedLoadShowsToastAndCloses() throws Exception {
		Intent intent = tapPaperdoll();
		api.stop();
		ImageViewActivity viewer = start(ImageViewActivity.class, intent);
		waitFor(viewer::isFinishing);
		// After the failure the viewer holds a bitmap 120 pixels wide rather than the 150-pixel
		// paperdoll, and shows the toast.
		assertEquals(120, shownWidth(viewer));
		assertEquals("Failed to load image. Check network connectivity.", ShadowToast.getTextOfLatestToast());
	}
}
