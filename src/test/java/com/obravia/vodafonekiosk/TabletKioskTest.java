/*
 * Robolectric tests of the landscape tablet screen. Each test makes sure the stub servers run,
 * goes from InstructionsActivity through its instructions button into MainActivity, and waits
 * until the gallery holds four loaded, laid-out covers. The helpers item, frame and image reach a
 * gallery child, its first child and its cover image. The tests tell a contracted cover (frame a
 * sixth of VodafoneKiosk.DEVICE_WIDTH) from an expanded one (frame as wide as its image). Taps go
 * either straight to a cover image or, through tapOnScreen, to the window, so the app's own touch
 * dispatch picks the target.
 */
package com.obravia.vodafonekiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obravia.stubs.StubServers;
import com.obravia.vodafonekiosk.views.CoverHorizontal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tablet-landscape parts of K2 and K5: the gallery of CoverHorizontal items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletKioskTest {

	private MainActivity kiosk;
	/**
	 * Holds one CoverHorizontal per publication, in the order the tests read names from.
	 */
	private LinearLayout gallery;

	@Before
	public void setUp() {
		// A repeated call in later tests returns at once, because the servers are already up.
		StubServers.start();
		// A process-wide flag of the app; each test starts, as the app does, with the gallery contracted.
		VodafoneKiosk.IS_GALLERY_EXPANDED = false;
		InstructionsActivity launcher = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
		launcher.findViewById(R.id.instructions_button).performClick();
		// The kiosk is built from the intent that the click recorded, so it starts the way the app
		// asks it to.
		kiosk = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		gallery = kiosk.findViewById(R.id.linear_layout);
		// Sizes are checked only after the last cover has its image and a width; before layout,
		// every width would read zero.
		KioskCoversTest.waitFor(() -> gallery.getChildCount() == 4 && image(3).getDrawable() != null && image(3).getWidth() > 0);
	}

	@Test
	public void k2_galleryShowsTheCategoryCoversContracted() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < gallery.getChildCount(); i++) {
			names.add(item(i).getPublication().getName());
			assertNotNull(image(i).getDrawable());
			// Contracted covers take the scroll view's full height but only a sixth of the width:
			// with a DEVICE_WIDTH of 1280, each frame is 1280 / 6 = 213 px.
			assertEquals(kiosk.findViewById(R.id.scroll_view).getHeight(), image(i).getHeight());
			assertEquals(VodafoneKiosk.DEVICE_WIDTH / 6, frame(i).getWidth());
		}
		// The names are collected in gallery order, so this also checks the order of the covers.
		assertEquals(Arrays.asList("Diário da Manhã", "Jornal do Norte", "Correio da Tarde", "Folha do Tejo"), names);
		assertEquals("Jornais", ((TextView) kiosk.findViewById(R.id.tv_category_title)).getText().toString());
	}

	@Test
	public void k5_tapExpandsOneGalleryCoverAndClosesTheOther() {
		tap(0);
		// Expansion is read both from the item's flag and from the frame reaching the image's full
		// width.
		KioskCoversTest.waitFor(() -> item(0).getIsCoverExpanded() && frame(0).getWidth() == image(0).getWidth());
		assertTrue(frame(0).getWidth() > VodafoneKiosk.DEVICE_WIDTH / 6);

		tap(2);
		KioskCoversTest.waitFor(() -> item(2).getIsCoverExpanded() && frame(2).getWidth() == image(2).getWidth());
		// The test expects a tap on another cover to contract the first one while the gallery is
		// contracted.
		assertFalse(item(0).getIsCoverExpanded());
		assertEquals(VodafoneKiosk.DEVICE_WIDTH / 6, frame(0).getWidth());
	}

	@Test
	public void k5_galleryButtonExpandsAndContractsAllCovers() {
		assertEquals(View.VISIBLE, kiosk.findViewById(R.id.open_gallery_button).getVisibility());
		// Taps through the window rather than calling performClick, so the button must be the view
		// on top at that point.
		tapOnScreen(kiosk.findViewById(R.id.open_gallery_button));
		// Only the last cover's width is awaited; the loop below then expects every cover to be
		// expanded.
		KioskCoversTest.waitFor(() -> frame(3).getWidth() == image(3).getWidth());
		for (int i = 0; i < gallery.getChildCount(); i++)
			assertTrue(item(i).getIsCoverExpanded());
		assertEquals(View.VISIBLE, kiosk.findViewById(R.id.closed_gallery_button).getVisibility());

		tapOnScreen(kiosk.findViewById(R.id.closed_gallery_button));
		KioskCoversTest.waitFor(() -> frame(3).getWidth() == VodafoneKiosk.DEVICE_WIDTH / 6);
		for (int i = 0; i < gallery.getChildCount(); i++)
			assertFalse(item(i).getIsCoverExpanded());
		assertEquals(View.VISIBLE, kiosk.findViewById(R.id.open_gallery_button).getVisibility());
	}

	@Test
	public void doubleTapOnExpandedGalleryCoverShowsTheLargeImageZoomed() {
		tap(0);
		KioskCoversTest.waitFor(() -> item(0).getIsCoverExpanded() && frame(0).getWidth() == image(0).getWidth());
		KioskCoversTest.pause(400); // past the first tap's double-tap window
		tap(0);
		// Two quick taps on an expanded cover form a double tap, which is expected to swap in the
		// large image (360 px wide from the stub server).
		tap(0);
		KioskCoversTest.waitFor(() -> image(0).getDrawable().getIntrinsicWidth() == 360);
		float[] drawn = new float[9];
		image(0).getImageMatrix().getValues(drawn);
		// Three times the fit-to-width scale is expected: for a 600 px wide view, 3 × 600 / 360 =
		// 5.0 on the matrix's x scale.
		assertEquals(3f * image(0).getWidth() / 360, drawn[Matrix.MSCALE_X], 0.01f);
	}

	@Test
	public void largeImageThatFailsToLoadLeavesTheCoverReadyForTheNextDoubleTap() {
		tap(0);
		KioskCoversTest.waitFor(() -> item(0).getIsCoverExpanded() && frame(0).getWidth() == image(0).getWidth());
		KioskCoversTest.pause(400);
		ConnectivityManager connectivity = (ConnectivityManager) kiosk.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network reported, the large image is expected to fail, so the wait is for
		// the progress bar to hide rather than for a drawable.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tap(0);
		tap(0);
		KioskCoversTest.waitFor(() -> item(0).findViewById(R.id.cover_progress).getVisibility() == View.GONE);

		// Puts back the network saved above; a fresh double tap must then succeed, so the failure
		// must not have left the cover blocked.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		KioskCoversTest.pause(400);
		tap(0);
		tap(0);
		KioskCoversTest.waitFor(() -> image(0).getDrawable().getIntrinsicWidth() == 360);
	}

	@Test
	public void horizontalDragFromTheLastCoverOutPastItsEdgeScrollsTheGallery() {
		View screen = kiosk.getWindow().getDecorView();
		int[] at = new int[2];
		item(3).getLocationOnScreen(at);
		int y = at[1] + item(3).getHeight() / 2, x = at[0] + item(3).getWidth() / 2;
		// Starts at the last cover's centre and moves right by one cover width, ending past its
		// edge; no cover may expand, so the gesture counts as a scroll.
		KioskCoversTest.drag(screen, x, y, x + item(3).getWidth());
		for (int i = 0; i < gallery.getChildCount(); i++)
			assertFalse(item(i).getIsCoverExpanded());
	}

	@Test
	public void i2_laterStartOnATabletGoesToTheKiosk() {
		// Built after setUp has already gone through the instructions, this launch is expected to
		// forward to MainActivity on its own and finish.
		InstructionsActivity later = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void tapInExpandedGalleryKeepsTheOtherCoversWide() {
		// Clicks the gallery button's layout directly; with the gallery expanded, a tap on one
		// cover must leave the others wide.
		kiosk.findViewById(R.id.layout_gallery_button).performClick();
		tap(1);
		KioskCoversTest.waitFor(() -> frame(3).getWidth() == image(3).getWidth());
		for (int i = 0; i < gallery.getChildCount(); i++)
			assertTrue(item(i).getIsCoverExpanded());
	}

	/**
	 * Gallery children are CoverHorizontal views.
	 */
	private CoverHorizontal item(int i) {
		return (CoverHorizontal) gallery.getChildAt(i);
	}

	/**
	 * The first child is the frame whose width shows whether the cover is contracted or expanded.
	 */
	private View frame(int i) {
		return item(i).getChildAt(0);
	}

	private ImageView image(int i) {
		return (ImageView) item(i).findViewById(R.id.cover_view);
	}

	/** A user's tap on what shows at a view's centre: the window finds the view that takes it. */
	private void tapOnScreen(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Adds half the view's size to its top-left on screen to hit its centre: a 100 × 40 button
		// at (20, 700) is tapped at (70, 720).
		KioskCoversTest.tap(kiosk.getWindow().getDecorView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	private void tap(int i) {
		// The point is in the image's own coordinates, so the image must be wider than 50 px and
		// taller than 300 px for the tap to land inside it.
		KioskCoversTest.tap(image(i), 50, 300);
	}
}
