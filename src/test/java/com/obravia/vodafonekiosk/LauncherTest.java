/*
 * Starts InstructionsActivity with plain, forced and notification intents and checks where each
 * start leads. On a first start, the launcher sets up its static service clients and tables,
 * obtains a push registration id, and shows the instructions until its button opens the kiosk and
 * finishes the launcher. On later starts, it forwards straight to MainActivity or NewsActivity.
 * Notification taps come from GCMIntentServiceTest.notificationIntent. goesOnTo clears the
 * first-start flag, runs the launcher with the tap, and returns the intent it started, which the
 * test then uses to build the target activity.
 */
package com.obravia.vodafonekiosk;

import static com.obravia.vodafonekiosk.GCMIntentServiceTest.deliverStartedServices;
import static com.obravia.vodafonekiosk.GCMIntentServiceTest.notificationIntent;
import static com.obravia.vodafonekiosk.GCMIntentServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obravia.stubs.StubServers;
import com.obravia.vodafonekiosk.models.Publication;
import com.obravia.vodafonenews.gson.News;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launcher jobs I1-I3 through InstructionsActivity as a device starts it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() {
		StubServers.start();
		// A new process: the launcher's statics start empty.
		InstructionsActivity.mRegistationId = "";
		InstructionsActivity.mClient = null;
		InstructionsActivity.mSubscribersTable = null;
		InstructionsActivity.mNewsSubscribersTable = null;
	}

	@Test
	public void i1_firstStartSetsUpServicesShowsInstructionsAndButtonOpensKiosk() throws Exception {
		InstructionsActivity launcher = launch(new Intent());
		assertNotNull(InstructionsActivity.mClient);
		assertNotNull(InstructionsActivity.mSubscribersTable);
		assertNotNull(InstructionsActivity.mNewsSubscribersTable);
		deliverStartedServices();
		// The registration id is only filled in once the started services have been delivered, and
		// it must equal what GCMRegistrar reports.
		waitFor(() -> !InstructionsActivity.mRegistationId.isEmpty());
		assertEquals(GCMRegistrar.getRegistrationId(launcher), InstructionsActivity.mRegistationId);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.appbar_tutorial).getVisibility());
		// Nothing is started while the instructions are on screen.
		assertNull(shadowOf(launcher).getNextStartedActivity());

		launcher.findViewById(R.id.instructions_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void i2_laterStartGoesToKioskAndForcedStartShowsInstructions() throws Exception {
		// The first start ends in the kiosk, whose first run subscribes to news and clears the first-start flag.
		InstructionsActivity first = launch(new Intent());
		first.findViewById(R.id.instructions_button).performClick();
		Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup();
		// The first-start flag is cleared by the kiosk's first run, not by the launcher, so the
		// test waits for it before the next launch.
		waitFor(() -> !VodafoneKiosk.getFirstTime());

		InstructionsActivity later = launch(new Intent());
		// A later start has no app bar at all, which shows the instructions layout was never set.
		assertNull(later.findViewById(R.id.appbar));
		assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());

		// The FORCE_INSTRUCTIONS extra brings the instructions back even after the first start.
		InstructionsActivity forced = launch(new Intent().putExtra("FORCE_INSTRUCTIONS", true));
		assertEquals(View.VISIBLE, forced.findViewById(R.id.appbar_tutorial).getVisibility());
		assertNull(shadowOf(forced).getNextStartedActivity());
	}

	@Test
	public void i3_publicationNotificationOpensKioskOnItsCategoryAndPublication() throws Exception {
		// According to the assertions below, 3 leads to the Revistas category and 302 to the
		// publication shown at index 1.
		Intent tap = notificationIntent("Nova edição / 3 / 302 / Casa%20e%20Jardim", 1);
		MainActivity kiosk = Robolectric.buildActivity(MainActivity.class, goesOnTo(MainActivity.class, tap)).setup().get();
		ListView list = kiosk.findViewById(R.id.publications_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Revistas", ((TextView) kiosk.findViewById(R.id.tv_category_title)).getText().toString());
		assertEquals(302, ((Publication) list.getAdapter().getItem(1)).getId());
		// The publication either counts as selected or has been scrolled to the top of the list.
		waitFor(() -> list.getSelectedItemPosition() == 1 || list.getFirstVisiblePosition() == 1);
	}

	@Test
	public void i3_newsNotificationOpensNewsOnItsCategoryWithItemHalfOpen() throws Exception {
		// According to the assertions, 2 leads to the sports feed and 2003 to the item at adapter
		// index 2.
		Intent tap = notificationIntent("Golo nos descontos / 2 / 2003 / Vitória no clássico /  /  / true", 1);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, goesOnTo(NewsActivity.class, tap)).setup().get();
		ListView list = news.findViewById(R.id.news_list);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		News item = (News) list.getAdapter().getItem(2);
		assertEquals("2003", item.getId());
		assertEquals(news.getString(R.string.news_category_sports), ((TextView) news.findViewById(R.id.tv_category_title)).getText().toString());
		// The item only reaches its half-open state after the main looper runs for 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(item.isHalfOpen());
		// Only the notified item opens; the first item stays closed.
		assertFalse(((News) list.getAdapter().getItem(0)).isOpen());
	}

	@Test
	public void notificationTapDuringFirstStartShowsInstructionsThenKeepsItsTarget() throws Exception {
		Intent tap = notificationIntent("Nova edição / 3 / 302 / Casa%20e%20Jardim", 1);
		InstructionsActivity launcher = launch(tap);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.appbar_tutorial).getVisibility());
		launcher.findViewById(R.id.instructions_button).performClick();
		Intent kiosk = shadowOf(launcher).getNextStartedActivity();
		// The instructions run in between, yet the started kiosk intent still carries the
		// notification's publication id and isNews false.
		assertEquals(302, kiosk.getIntExtra("publicationId", 0));
		assertFalse(kiosk.getBooleanExtra("isNews", false));
	}

	private static InstructionsActivity launch(Intent intent) {
		return Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
	}

	/** A later start (first-start flag cleared) with the notification's intent: the activity the launcher opens. */
	private static Intent goesOnTo(Class<?> target, Intent tap) {
		// Setting APP_FIRST_TIME to false in "favs" makes the launcher take its later-start path
		// and forward the tap right away.
		RuntimeEnvironment.getApplication().getSharedPreferences("favs", 0).edit().putBoolean(VodafoneKiosk.APP_FIRST_TIME, false).commit();
		InstructionsActivity launcher = launch(tap);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
		return next;
	}
}
