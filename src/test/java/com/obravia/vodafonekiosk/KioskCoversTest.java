/*
 * Robolectric tests of the phone kiosk. They cover tapping, double-tapping, pinching and dragging
 * cover rows, the favorite, articles, notification and share actions on each cover, the favorites
 * order screen, and the tab to news. Each test starts with startKiosk, which registers the device,
 * clears the favorites and opens MainActivity until four covers show. Later steps find covers by
 * name with cover() and read the listed names with shown(). touch() builds real MotionEvents, and
 * waitFor both moves the looper clock and sleeps, because the touch listener's timers run in real
 * time.
 */
package com.obravia.vodafonekiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.obravia.stubs.StubServers;
import com.obravia.vodafonekiosk.custom.MyListViewDragSort;
import com.obravia.vodafonekiosk.models.Publication;
import com.obravia.vodafonekiosk.views.CoverControl;
import com.obravia.vodafonekiosk.views.CoverImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Kiosk jobs K5-K10 and K14 on a phone, through MainActivity as the launcher opens it, against StubServers. */
@RunWith(RobolectricTestRunner.class)
// A phone's usual size and density, as the start command uses (Robolectric's default is a small mdpi screen).
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class KioskCoversTest {

	/**
	 * Kept so tests can pause, stop, restart, recreate and resume the kiosk. kiosk must be
	 * reassigned whenever recreate replaces the activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity kiosk;

	@Before
	public void setUp() {
		StubServers.start();
		// Process-wide sizes the app reads once from its resources: each test is a new process at its own density.
		VodafoneKiosk.PUBLICATION_ACTIONS_WIDTH = VodafoneKiosk.PUBLICATION_ACTIONS_MAX_WIDTH = -1;
	}

	@Test
	public void k5_tapExpandsCoverToListHeightAndTapAgainShrinksIt() {
		startKiosk();
		// The first load may beat the window's first layout here, so the rows are read once the list was measured.
		choose(1);
		// Waits until the list is shown and holds four rows before any height is read.
		waitFor(() -> list().getVisibility() == View.VISIBLE && list().getChildCount() == 4);
		ListView list = list();
		int rowHeight = list.getChildAt(0).getHeight();
		// The row must start shorter than the list so the tap has room to grow it.
		assertTrue(rowHeight < list.getHeight());

		// (300, 100) falls in the first row, the one that must grow to the list's full height.
		tap(list, 300, 100);
		waitFor(() -> list.getChildAt(0).getHeight() == list.getHeight());
		assertTrue(((CoverControl) list.getChildAt(0)).isFullscreen());

		pause(600); // a user's second tap comes after the first tap's click window (500 ms)
		tap(list, 300, 100);
		// The second tap must bring the row back to the height recorded before.
		waitFor(() -> list.getChildAt(0).getHeight() == rowHeight);
		assertFalse(((CoverControl) list.getChildAt(0)).isFullscreen());
	}

	@Test
	public void k6_favoriteActionAddsListsAndRemovesFavorites() {
		startKiosk();
		ImageButton star = cover("Diário da Manhã").findViewById(R.id.favorite_action_button);
		star.performClick();
		assertEquals("Adicionada aos favoritos", ShadowToast.getTextOfLatestToast());
		// After adding, the star shows the active drawable.
		assertEquals(R.drawable.fav_action_active_button, shadowOf(star.getDrawable()).getCreatedFromResId());
		cover("Correio da Tarde").findViewById(R.id.favorite_action_button).performClick();
		// Favorites are stored in the favs preferences as comma-separated publication ids in the
		// order they were added, here 101 then 103.
		assertEquals("101,103", kiosk.getSharedPreferences("favs", 0).getString("FAVORITES_PUBLICATIONS", null));

		// Position 0 of the category drawer is the favorites list, titled Favoritos.
		choose(0);
		waitFor(() -> shown().equals(Arrays.asList("Diário da Manhã", "Correio da Tarde")));
		assertEquals("Favoritos", ((TextView) kiosk.findViewById(R.id.tv_category_title)).getText().toString());

		// Removing one favorite redraws the list without it. Removing the last one empties the
		// stored value and shows the background message instead.
		cover("Diário da Manhã").findViewById(R.id.favorite_action_button).performClick();
		assertEquals("Removida dos favoritos", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shown().equals(Arrays.asList("Correio da Tarde")));
		cover("Correio da Tarde").findViewById(R.id.favorite_action_button).performClick();
		assertEquals(View.VISIBLE, kiosk.findViewById(R.id.main_background).getVisibility());
		assertEquals("Ainda não tem favoritos.", ((TextView) kiosk.findViewById(R.id.background_info_text)).getText().toString());
		assertEquals("", kiosk.getSharedPreferences("favs", 0).getString("FAVORITES_PUBLICATIONS", null));
	}

	@Test
	public void k7_orderScreenDragReordersFavoritesAndKioskShowsNewOrder() {
		startKiosk();
		cover("Diário da Manhã").findViewById(R.id.favorite_action_button).performClick();
		cover("Correio da Tarde").findViewById(R.id.favorite_action_button).performClick();
		choose(0);
		waitFor(() -> shown().equals(Arrays.asList("Diário da Manhã", "Correio da Tarde")));

		kiosk.findViewById(R.id.order_favorite_button).performClick();
		// The order screen is started for a result. Its intent is taken, and the kiosk is paused
		// and stopped as it would be behind that screen.
		Intent order = shadowOf(kiosk).getNextStartedActivityForResult().intent;
		controller.pause().stop();
		MyListViewDragSort orderScreen = Robolectric.buildActivity(MyListViewDragSort.class, order).setup().get();
		DragSortListView dslv = (DragSortListView) orderScreen.getListView();
		assertEquals("Diário da Manhã", dslv.getAdapter().getItem(0));
		dslv.moveItem(0, 1); // what a drag that drops row 0 on row 1 ends in (DragSortListView.DropListener)
		assertEquals("Correio da Tarde", dslv.getAdapter().getItem(0));
		// The move rewrites the stored order at once, reversing it to 103,101.
		assertEquals("103,101", orderScreen.getSharedPreferences("favs", 0).getString("FAVORITES_PUBLICATIONS", null));
		orderScreen.findViewById(R.id.order_favorite_button).performClick();
		assertTrue(orderScreen.isFinishing());

		// Restarting, receiving a CANCELED result and then resuming plays out the return from the
		// order screen. The list must then show the new order.
		controller.restart();
		shadowOf(kiosk).receiveResult(order, Activity.RESULT_CANCELED, null);
		pause(500); // the Favoritos load that the result starts may run before onResume, as here
		controller.resume();
		waitFor(() -> shown().equals(Arrays.asList("Correio da Tarde", "Diário da Manhã")));
	}

	@Test
	public void orderScreenRemovalIsSavedAndLaterDragsMoveTheRemainingFavorites() {
		startKiosk();
		for (String name : Arrays.asList("Diário da Manhã", "Jornal do Norte", "Correio da Tarde"))
			cover(name).findViewById(R.id.favorite_action_button).performClick();
		choose(0);
		waitFor(() -> shown().size() == 3);
		kiosk.findViewById(R.id.order_favorite_button).performClick();
		Intent order = shadowOf(kiosk).getNextStartedActivityForResult().intent;
		MyListViewDragSort orderScreen = Robolectric.buildActivity(MyListViewDragSort.class, order).setup().get();
		DragSortListView dslv = (DragSortListView) orderScreen.getListView();
		dslv.removeItem(0); // what removing row 0 ends in (DragSortListView.RemoveListener)
		// Waits until the adapter holds two rows before reading the saved order.
		waitFor(() -> dslv.getAdapter().getCount() == 2);
		// Removing row 0 (101) leaves 102,103. The move that follows then swaps the two remaining
		// ids.
		assertEquals("102,103", orderScreen.getSharedPreferences("favs", 0).getString("FAVORITES_PUBLICATIONS", null));
		dslv.moveItem(0, 1);
		assertEquals("Correio da Tarde", dslv.getAdapter().getItem(0));
		assertEquals("103,102", orderScreen.getSharedPreferences("favs", 0).getString("FAVORITES_PUBLICATIONS", null));
	}

	@Test
	public void k8_articlesActionOpensArticlesPageAndItsLinkOpensTheWebsite() {
		startKiosk();
		CoverControl diario = cover("Diário da Manhã");
		diario.findViewById(R.id.articles_action_button).performClick();
		View page = diario.findViewById(R.id.cover_articles);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The page shows the title in upper case and the issue date written out in words.
		assertEquals("DIÁRIO DA MANHÃ", text(page, R.id.publication_title));
		assertEquals("1 de dezembro de 2026", text(page, R.id.publication_issue_date));
		ListView articles = page.findViewById(R.id.article_list);
		assertEquals(3, articles.getAdapter().getCount());
		// getView with no recycled view builds row 0 so its title and subtitle can be read.
		View row = articles.getAdapter().getView(0, null, articles);
		assertEquals("Nova ponte sobre o Tejo aprovada", text(row, R.id.article_title));
		assertEquals("Obra arranca no próximo ano", text(row, R.id.article_subtitle));

		page.findViewById(R.id.publication_link).performClick();
		// The link asks for confirmation before opening the browser.
		confirmAndExpectBrowser("http://www.diariodamanha.example/");

		// For this cover the articles action leads straight to the confirmation dialog, not to an
		// articles page.
		cover("Jornal do Norte").findViewById(R.id.articles_action_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		confirmAndExpectBrowser("http://www.jornaldonorte.example/");

		// The dialog is rebuilt with its activity, as after a rotation, and keeps its link.
		cover("Jornal do Norte").findViewById(R.id.articles_action_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() gives a new activity, so kiosk is replaced before the next started activity
		// is read from it.
		kiosk = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		confirmAndExpectBrowser("http://www.jornaldonorte.example/");
	}

	@Test
	public void k9_notificationActionSubscribesAndUnsubscribesNonDailyPublications() {
		startKiosk();
		VodafoneKiosk app = (VodafoneKiosk) kiosk.getApplication();
		// The bell is hidden on one cover and visible on the other.
		assertEquals(View.GONE, cover("Diário da Manhã").findViewById(R.id.notification_action_button).getVisibility());
		ImageButton bell = cover("Folha do Tejo").findViewById(R.id.notification_action_button);
		assertEquals(View.VISIBLE, bell.getVisibility());

		bell.performClick();
		// Subscribing finishes in the background. The wait ends once the app reports 104 as
		// active.
		waitFor(() -> app.isSubscribedActive(104));
		assertEquals("Notificações ativadas para esta publicação", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.notification_action_active_button, shadowOf(bell.getDrawable()).getCreatedFromResId());
		// Exactly one table row for 104 must exist under this device's token, with the id the app
		// saved for it.
		assertEquals(Arrays.asList(app.idForSubscribedPublication(104)), subscriptionRowsOf(104));

		bell.performClick();
		waitFor(() -> !app.isSubscribedActive(104));
		assertEquals("Notificações desativadas para esta publicação", ShadowToast.getTextOfLatestToast());
		// Unsubscribing must delete that row.
		assertEquals(new ArrayList<Integer>(), subscriptionRowsOf(104));
	}

	@Test
	public void k10_shareActionsOpenTheShareUrlInTheBrowser() {
		startKiosk();
		CoverControl diario = cover("Diário da Manhã");
		diario.findViewById(R.id.facebook_action_button).performClick();
		// Share URLs carry pubId and a sharetype for each button.
		assertBrowser("http://share.example/coverViewer.aspx?pubId=101&sharetype=fb");
		diario.findViewById(R.id.twitter_action_button).performClick();
		assertBrowser("http://share.example/coverViewer.aspx?pubId=101&sharetype=twitter");
	}

	@Test
	public void k14_tabBarSwitchesBetweenKioskAndNews() {
		startKiosk();
		// Each tab starts the other screen and finishes the current one.
		kiosk.findViewById(R.id.lay_news).performClick();
		Intent news = shadowOf(kiosk).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		assertTrue(kiosk.isFinishing());

		NewsActivity newsScreen = Robolectric.buildActivity(NewsActivity.class, news).setup().get();
		newsScreen.findViewById(R.id.lay_kiosk).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(newsScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(newsScreen.isFinishing());
	}

	@Test
	public void horizontalDragOpensActionsOnlyPastHalfTheirWidth() {
		startKiosk();
		ListView list = list();
		CoverControl first = (CoverControl) list.getChildAt(0);
		// half is half the actions panel's width in pixels.
		int half = kiosk.getResources().getDimensionPixelSize(R.dimen.publication_actions_width) / 2;

		// A drag of a quarter of the width (half / 2) leaves the drawer shut. A drag of one and a
		// half widths (half * 3) opens it.
		drag(list, 900, 100, 900 - half / 2);
		assertFalse(first.isDrawerOpen());

		drag(list, 900, 100, 900 - half * 3);
		waitFor(first::isDrawerOpen);
		assertEquals(View.VISIBLE, first.findViewById(R.id.cover_actions).getVisibility());
	}

	@Test
	public void doubleTapOnExpandedCoverLoadsTheLargeImage() {
		startKiosk();
		ListView list = list();
		tap(list, 300, 100);
		waitFor(() -> list.getChildAt(0).getHeight() == list.getHeight());
		CoverControl first = (CoverControl) list.getChildAt(0);
		CoverImageView image = first.findViewById(R.id.cover_image);
		// The cover starts with its small image, 120 px wide. The double tap must load the 360 px
		// large one and store it in the disk cache.
		assertEquals(120, image.getDrawable().getIntrinsicWidth());

		// Two press-release pairs in quick succession form the double tap that starts zooming.
		touch(list, MotionEvent.ACTION_DOWN, 300, 100);
		touch(list, MotionEvent.ACTION_UP, 300, 100);
		touch(list, MotionEvent.ACTION_DOWN, 300, 100);
		touch(list, MotionEvent.ACTION_UP, 300, 100);
		assertTrue(first.isZooming());
		waitFor(() -> image.getDrawable().getIntrinsicWidth() == 360);
		assertTrue(kiosk.getImageFetcher().processBitmapToDisk("http://covers.example/101_large.png") != null);

		// A pan past the left edge stops there, and the next pan moves on from where the cover shows.
		pause(300); // past the double-tap window
		touch(list, MotionEvent.ACTION_DOWN, 100, 300);
		touch(list, MotionEvent.ACTION_MOVE, 1000, 300);
		touch(list, MotionEvent.ACTION_UP, 1000, 300);
		// A 900 px move to the right would push the image past its left edge, so the translation
		// stops at 0.
		assertEquals(0f, translationX(image), 0.5f);
		pause(300);
		touch(list, MotionEvent.ACTION_DOWN, 300, 300);
		touch(list, MotionEvent.ACTION_MOVE, 200, 300);
		// A 100 px move to the left from there gives a translation of -100.
		assertEquals(-100f, translationX(image), 0.5f);
	}

	private static float translationX(ImageView image) {
		// The image matrix holds nine values, of which MTRANS_X is the horizontal translation.
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void pinchResizesRowsBetweenTheMinimumAndTheListHeight() {
		startKiosk();
		ListView list = list();
		int start = list.getChildAt(0).getHeight();
		CoverControl touched = (CoverControl) list.getChildAt(0);

		touch(list, MotionEvent.ACTION_DOWN, 500, 200);
		// The second pointer (index 1) goes down 100 px below the first, which sets the starting
		// finger span.
		touch(list, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 200, 500, 300);
		// The span grows from 100 to 200 px, which doubles the row height.
		touch(list, MotionEvent.ACTION_MOVE, 500, 200, 500, 400);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(start * 2, list.getChildAt(0).getHeight());
		// A span of 1800 px would overshoot, so the row stops at the list height.
		touch(list, MotionEvent.ACTION_MOVE, 500, 200, 500, 2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getHeight(), list.getChildAt(0).getHeight());
		// A 10 px span would go under the minimum height, so that move is ignored.
		touch(list, MotionEvent.ACTION_MOVE, 500, 200, 500, 210);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getHeight(), list.getChildAt(0).getHeight()); // below the minimum: ignored

		// One finger lifts; the other one's moves leave the full-height cover as it is. The expand
		// animation's timer rebinds the rows, so the touched cover need not stay child 0.
		touch(list, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 200, 500, 210);
		touch(list, MotionEvent.ACTION_MOVE, 500, 260);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(touched.isFullscreen());
		assertEquals(list.getHeight(), list.getChildAt(0).getHeight());
	}

	// --- helpers ---

	/** First start as a user makes it: the launcher (push registration delivered), its button, then the kiosk. */
	private void startKiosk() {
		InstructionsActivity launcher = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
		Intent registration = shadowOf(launcher.getApplication()).getNextStartedService();
		// Delivers the registration the launcher started, when there is one, then waits for the
		// id.
		if (registration != null)
			Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		waitFor(() -> !InstructionsActivity.mRegistationId.isEmpty());
		VodafoneKiosk app = (VodafoneKiosk) launcher.getApplication();
		// Clears any stored favorites so each test starts without any.
		for (Integer id : app.getFavorites())
			app.removeFavorite(id);
		launcher.findViewById(R.id.instructions_button).performClick();
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		kiosk = controller.get();
		// Waits until four rows are bound and the fourth row's cover container is visible.
		waitFor(() -> list().getChildCount() == 4
				&& ((CoverControl) list().getChildAt(3)).findViewById(R.id.cover_container).getVisibility() == View.VISIBLE);
	}

	static void waitFor(BooleanSupplier condition) {
		// Up to 200 rounds, each moving the looper clock 50 ms and sleeping 50 ms of real time.
		// This lets both posted delays and Timer threads move on.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pause(50);
		}
		// A final idle, then the assertion, which fails if the condition never held.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	/** Real time: the touch listener's click windows run on java.util.Timer threads. */
	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private ListView list() {
		return kiosk.findViewById(R.id.publications_list);
	}

	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		ListView list = list();
		// An empty list comes back while the list is hidden or has no adapter.
		if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				names.add(((Publication) list.getAdapter().getItem(i)).getName());
		return names;
	}

	private CoverControl cover(String name) {
		ListView list = list();
		// Only the child views on screen are searched, so a row that is not laid out is reported
		// as not shown.
		for (int i = 0; i < list.getChildCount(); i++)
			if (((CoverControl) list.getChildAt(i)).getPublication().getName().equals(name))
				return (CoverControl) list.getChildAt(i);
		throw new AssertionError(name + " not shown");
	}

	private void choose(int position) {
		// Opens the category drawer by its handle and idles so the drawer lays out its rows. Then
		// it clicks the row at that position.
		kiosk.findViewById(R.id.handle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView drawer = kiosk.findViewById(R.id.category_list);
		drawer.performItemClick(drawer.getChildAt(position), position, position);
	}

	private List<Integer> subscriptionRowsOf(int publicationId) {
		List<Integer> ids = new ArrayList<Integer>();
		// done tells waitFor that the query's callback has run.
		boolean[] done = new boolean[1];
		InstructionsActivity.mSubscribersTable.where().field("deviceToken").eq(InstructionsActivity.mRegistationId)
				.execute((rows, count, exception, response) -> {
					for (Subscribers row : rows)
						if (row.getPubID() == publicationId)
							ids.add(row.getId());
					done[0] = true;
				});
		waitFor(() -> done[0]);
		return ids;
	}

	private void confirmAndExpectBrowser(String url) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation message must end with a space and the URL.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(" " + url));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertBrowser(url);
	}

	private void assertBrowser(String url) {
		// The next started activity must be a view intent for exactly that URL.
		Intent intent = shadowOf(kiosk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static void drag(View view, float x, float y, float toX) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// The move and the release land 2 px below the press, so the drag is not perfectly
		// horizontal.
		touch(view, MotionEvent.ACTION_MOVE, toX, y + 2);
		touch(view, MotionEvent.ACTION_UP, toX, y + 2);
	}

	/** Sends one touch event with a pointer at each (x, y) pair. */
	static void touch(View view, int action, float... xy) {
		// Pointers come as x, y pairs, so (500, 200, 500, 300) makes two pointers.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Each pointer's id equals its index.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		int[] origin = new int[2];
		// The coordinates are first moved into screen space for the raw values. offsetLocation
		// then shifts getX and getY back to the view's own space.
		view.getLocationOnScreen(origin);
		for (MotionEvent.PointerCoords c : coords) {
			c.x += origin[0];
			c.y += origin[1];
		}
		// Raw coordinates are the screen's, as on a device; getX/getY are the view's own.
		MotionEvent event = MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		event.offsetLocation(-origin[0], -origin[1]);
		view.dispatchTouchEvent(event);
		// The event is recycled once dispatch returns.
		event.recycle();
	}
}
