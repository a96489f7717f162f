/*
 * Tests the news list in NewsActivity by dispatching synthetic touch events to its rows and
 * polling item state with KioskCoversTest.waitFor. The covered behaviour is the feed drawer, tap
 * and pinch gestures that open, half open or close an item, long horizontal swipes that change
 * category, a failing feed, links and the tab buttons. open builds the activity and waits until
 * the given feed is showing; the other helpers read the list, items and rows from any activity.
 * touch and pinch both use the current uptime as the gesture's down time and space their events
 * over about a tenth or a fifth of a second.
 */
package com.obravia.vodafonekiosk;

import static com.obravia.vodafonekiosk.KioskCoversTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obravia.stubs.StubServers;
import com.obravia.vodafonenews.gson.News;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@Before
	public void setUp() {
		StubServers.start();
	}

	static NewsActivity open(Intent intent, String firstNewsId) {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		// Checking item 0's id as well as the child count makes sure the expected feed has
		// replaced whatever was shown before.
		waitFor(() -> list(news).getChildCount() > 0 && firstNewsId.equals(item(news, 0).getId()));
		return news;
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.news_list);
	}

	static News item(Activity a, int position) {
		return (News) list(a).getAdapter().getItem(position);
	}

	static View row(Activity a, int position) {
		// A row scrolled off the screen gives null.
		return list(a).getChildAt(position - list(a).getFirstVisiblePosition());
	}

	/** The item is taller than collapsed and its row shows that height, no animation running. */
	static boolean openAndLaidOut(Activity a, int position) {
		News news = item(a, position);
		// The row must be laid out at the item's current height with no animation left, which
		// shows that any height change has finished.
		return news.getCurrentHeight() > news.getCollapsedHeight() && row(a, position).getHeight() == news.getCurrentHeight()
				&& row(a, position).getAnimation() == null;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_category_title)).getText().toString();
	}

	/** One finger down at x1, moved to x2 (when different), lifted. */
	static void touch(View v, float x1, float x2, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// When x1 equals x2 no move is sent, so the gesture is a plain tap.
		if (x2 != x1)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/** Two fingers placed span1 apart around x=160 and moved to span2 apart (both at least the minimum scaling span). */
	static void pinch(View v, float span1, float span2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(twoFingers(t, t, MotionEvent.ACTION_DOWN, 1, span1));
		// The second finger goes down as pointer index 1, which is shifted into the action's
		// pointer-index bits.
		v.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, span1));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(twoFingers(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, span1 + (span2 - span1) * i / 5));
		// The second finger lifts first, then the last event carries the first finger alone.
		v.dispatchTouchEvent(twoFingers(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, span2));
		v.dispatchTouchEvent(twoFingers(t, t + 210, MotionEvent.ACTION_UP, 1, span2));
	}

	static MotionEvent twoFingers(long down, long time, int action, int count, float span) {
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			// Finger 0 sits at 160 - span/2 and finger 1 at 160 + span/2, so the two are span
			// apart; a span of 180 gives x = 70 and 250. With a count of 1, only finger 0 is
			// placed.
			coords[i].x = 160 + (i == 0 ? -span : span) / 2;
			coords[i].y = 50;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The trailing arguments are metaState, buttonState, x and y precision, deviceId,
		// edgeFlags, source and flags.
		return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void chooseInDrawer(Activity a, int position) {
		a.findViewById(R.id.handle).performClick();
		ListView categories = a.findViewById(R.id.category_list);
		// The click uses a laid-out child, so the drawer must first have more children than the
		// position.
		waitFor(() -> categories.getChildCount() > position);
		categories.performItemClick(categories.getChildAt(position), position, position);
	}

	@Test
	public void n1_drawerListsTheFeedsAndLoadsTheChosenOne() {
		NewsActivity news = open(new Intent(), "1001");
		assertEquals("Atualidade", title(news));
		// The start feed holds five items and the second feed holds four.
		assertEquals(5, list(news).getAdapter().getCount());
		assertEquals("Governo aprova novo plano para a ferrovia até 2030",
				((TextView) row(news, 0).findViewById(R.id.tv_news_collapsed_title)).getText().toString());

		chooseInDrawer(news, 1);
		ListView categories = news.findViewById(R.id.category_list);
		assertEquals("Desporto", ((TextView) categories.getChildAt(1).findViewById(R.id.category_name)).getText().toString());
		assertEquals("Desporto", title(news));
		waitFor(() -> "2001".equals(item(news, 0).getId()));
		assertEquals(4, list(news).getAdapter().getCount());
	}

	@Test
	public void n2_tapHalfOpensReadMoreOpensFullyTapCloses() {
		NewsActivity a = open(new Intent(), "1001");
		News news = item(a, 0);
		// A tap at x 30 on a long item only half opens it and shows the read-more bar.
		touch(row(a, 0), 30, 30, 50);
		waitFor(() -> news.isHalfOpen() && openAndLaidOut(a, 0));
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.lay_read_more).getVisibility());
		int halfHeight = news.getCurrentHeight();

		row(a, 0).findViewById(R.id.btn_read_more).performClick();
		// Read more opens the item fully, taller than when half open, and hides the bar.
		waitFor(() -> news.isOpen() && !news.isHalfOpen() && news.getCurrentHeight() > halfHeight);
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.lay_read_more).getVisibility());

		// Tapping an open item collapses it to its collapsed height and shows the collapsed layout
		// again.
		touch(row(a, 0), 30, 30, 50);
		waitFor(() -> !news.isOpen() && news.getCurrentHeight() == news.getCollapsedHeight());
		waitFor(() -> row(a, 0).findViewById(R.id.lay_news_collapsed).getVisibility() == View.VISIBLE);
	}

	@Test
	public void n3_longSwipeMovesToTheNextAndPreviousCategory() {
		NewsActivity news = open(new Intent(), "1001");
		// A 250 px swipe to the left moves to the next category, and the same swipe to the right
		// goes back; compare the 100 px drag in shortDragNeitherOpensNorChangesCategory.
		touch(row(news, 0), 300, 50, 50);
		waitFor(() -> "2001".equals(item(news, 0).getId()));
		assertEquals("Desporto", title(news));

		touch(row(news, 0), 50, 300, 50);
		waitFor(() -> "1001".equals(item(news, 0).getId()));
		assertEquals("Atualidade", title(news));
	}

	@Test
	public void n4_failingFeedShowsMessageAndTheOtherFeedStillLoads() throws Exception {
		// A temporary data directory gets only the sports feed, so the start feed has no data. The
		// finally block restores the property for later tests.
		String data = System.getProperty("stubs.data");
		File onlySports = Files.createTempDirectory("news").toFile();
		new File(onlySports, "news").mkdir();
		Files.copy(new File(data, "news/getdesporto.json").toPath(), new File(onlySports, "news/getdesporto.json").toPath());
		System.setProperty("stubs.data", onlySports.getPath());
		try {
			NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
			View message = news.findViewById(R.id.news_message);
			// The failing feed shows its message in place of the list without leaving any rows.
			waitFor(() -> message.getVisibility() == View.VISIBLE);
			assertEquals(0, list(news).getChildCount());

			chooseInDrawer(news, 1);
			waitFor(() -> list(news).getChildCount() > 0 && "2001".equals(item(news, 0).getId()));
			// Once a working feed loads, the message is hidden again.
			assertEquals(View.GONE, message.getVisibility());
		} finally {
			System.setProperty("stubs.data", data);
		}
	}

	@Test
	public void k14_kioskTabLeadsBackAndTheActiveNewsTabDoesNothing() {
		NewsActivity news = open(new Intent(), "1001");
		// The news tab is already the active one, so clicking it starts nothing.
		news.findViewById(R.id.lay_news).performClick();
		assertNull(shadowOf(news).getNextStartedActivity());

		news.findViewById(R.id.lay_kiosk).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertTrue(news.isFinishing());
	}

	@Test
	public void shortTextOpensFullyAtOnceAndItsLinkOpensTheUrl() {
		NewsActivity a = open(new Intent(), "1001");
		News news = item(a, 1);
		// A text under 200 characters opens fully with one tap and gets no read-more bar.
		assertTrue(news.getText().length() < 200);
		touch(row(a, 1), 30, 30, 50);
		waitFor(() -> news.isOpen() && openAndLaidOut(a, 1));
		assertFalse(news.isHalfOpen());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.lay_read_more).getVisibility());

		row(a, 1).findViewById(R.id.tv_news_url).performClick();
		// The link opens through an ACTION_VIEW intent carrying the item's URL.
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://noticias.example/atualidade/1002", browser.getDataString());
	}

	@Test
	public void urlWithoutSchemeOpensAsHttp() {
		NewsActivity a = open(new Intent(), "1001");
		row(a, 2).findViewById(R.id.tv_news_url).performClick();
		assertEquals("http://www.noticias.example/atualidade/1003", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void spreadOpensACollapsedItemAndPinchClosesIt() {
		NewsActivity a = open(new Intent(), "1001");
		News news = item(a, 0);
		// Spreading two fingers from 180 to 300 px apart opens the item, and the reverse pinch
		// closes it.
		pinch(row(a, 0), 180, 300);
		waitFor(() -> news.isOpen() && openAndLaidOut(a, 0));

		pinch(row(a, 0), 300, 180);
		waitFor(() -> !news.isOpen() && news.getCurrentHeight() == news.getCollapsedHeight());
	}

	@Test
	public void shortDragNeitherOpensNorChangesCategory() {
		NewsActivity a = open(new Intent(), "1001");
		touch(row(a, 0), 200, 100, 50);
		// The looper runs for a second so that any delayed open or category change would have
		// happened before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(item(a, 0).isOpen());
		assertEquals("Atualidade", title(a));
		assertEquals("1001", item(a, 0).getId());
	}
}
