/*
 * Robolectric tests of push registration and push-message handling in GCMIntentService. The class
 * also holds the static helpers that other tests reuse to start the launcher, hand over its
 * started services and wait for background work. Each message is a string of " / "-separated
 * fields, put in the "message" extra of a RECEIVE intent. The tests check the notifications that
 * get posted and the intent that tapping each one starts. setUp starts StubServers and the
 * launcher; a test must deliver the started services to get a registration id before it sends any
 * messages.
 */
package com.obravia.vodafonekiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.obravia.stubs.StubServers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push jobs P1-P2: the push service's part is played by delivering its intents to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		app = RuntimeEnvironment.getApplication();
		startLauncher();
	}

	@Test
	public void p1_registrationIdReachesLauncherAndSubscribersTableExists() throws Exception {
		// Registration happens only once the services the launcher started are delivered.
		deliverStartedServices();
		waitFor(() -> !InstructionsActivity.mRegistationId.isEmpty());
		// The id kept by GCMRegistrar, the launcher's static field and the service's getter must
		// all agree.
		assertEquals(GCMRegistrar.getRegistrationId(app), InstructionsActivity.mRegistationId);
		assertEquals(InstructionsActivity.mRegistationId, GCMIntentService.getRegistrationId());
		assertNotNull(InstructionsActivity.mSubscribersTable);
	}

	@Test
	public void p2_messagesPostNotificationsWhoseTapStartsLauncherWithExtras() throws Exception {
		String token = registered();
		// Going by the assertions: the first field becomes the notification text, and the fourth,
		// URL-decoded, its title. The second and third fields become the integer category and
		// publication ids, the fifth is this device's token, and a last field of false marks a
		// publication.
		Intent publication = notificationIntent("Saiu a nova edição / 3 / 302 / Casa%20e%20Jardim / " + token + " / 7 / false", 1);
		Notification notification = notifications().get(0);
		assertEquals("Casa e Jardim", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Saiu a nova edição", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(InstructionsActivity.class.getName(), publication.getComponent().getClassName());
		assertTrue(publication.getBooleanExtra("hasCategory", false));
		assertEquals(3, publication.getIntExtra("categoryId", 0));
		assertEquals(302, publication.getIntExtra("publicationId", 0));

		// With the last field true, the tap intent carries isNews and gives the ids as strings
		// rather than ints.
		Intent news = notificationIntent("Golo nos descontos / 2 / 2001 / Vitória no clássico / " + token + " / x / true", 2);
		assertEquals("Vitória no clássico", notifications().get(1).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(news.getBooleanExtra("isNews", false));
		assertEquals("2", news.getStringExtra("categoryId"));
		assertEquals("2001", news.getStringExtra("newsId"));
	}

	@Test
	public void p2_messagesForAnOlderTokenRemoveThatSubscriptionAndShowNothing() throws Exception {
		registered();
		// These rows are saved under a token that is not this device's.
		Subscribers old = new Subscribers();
		old.setPubID(301);
		old.setDeviceToken("old-token");
		NewsSubscribers oldNews = new NewsSubscribers();
		oldNews.setDeviceToken("old-token");
		InstructionsActivity.mSubscribersTable.insert(old, (entity, exception, response) -> { });
		InstructionsActivity.mNewsSubscribersTable.insert(oldNews, (entity, exception, response) -> { });
		assertEquals(1, rows(InstructionsActivity.mSubscribersTable));
		assertEquals(1, rows(InstructionsActivity.mNewsSubscribersTable));

		// The sixth field carries the id of the row each message refers to.
		deliver(message("Saiu a nova edição / 3 / 301 / Revista / old-token / " + old.getId() + " / false"),
				message("Nova notícia / 1 / 1001 / Título / old-token / " + oldNews.getId() + " / true"));
		// Both rows must be deleted and no notification posted.
		waitFor(() -> rows(InstructionsActivity.mSubscribersTable) == 0 && rows(InstructionsActivity.mNewsSubscribersTable) == 0);
		assertEquals(0, notifications().size());
	}

	@Test
	public void p2_messageWithoutTokenIsShownAndBrokenMessageIsDropped() throws Exception {
		registered();
		// The first message has a non-numeric category and only three fields. The second has four
		// fields and no token. Only the second must give a notification.
		deliver(message("Edição / x / 301"), message("Edição / 1 / 101 / Jornal"));
		waitFor(() -> notifications().size() == 1);
		assertEquals("Jornal", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	/** The launcher as a device starts it: it sets up the tables and asks the push stand-in to register. */
	static void startLauncher() {
		// A new process: the launcher's statics start empty.
		InstructionsActivity.mRegistationId = "";
		InstructionsActivity.mClient = null;
		InstructionsActivity.mSubscribersTable = null;
		InstructionsActivity.mNewsSubscribersTable = null;
		Robolectric.buildActivity(InstructionsActivity.class).setup();
	}

	/** Hands the services the app started (the push stand-in's registration) to GCMIntentService. */
	static void deliverStartedServices() {
		Intent service;
		// Each getNextStartedService call removes the intent it returns, so the loop ends once
		// that queue is empty.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			deliver(service);
	}

	/** One service takes the intents in order, on its own thread. */
	static void deliver(Intent... intents) {
		// One created service receives every intent, with startIds counting up from 1.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();
		for (int i = 0; i < intents.length; i++)
			service.withIntent(intents[i]).startCommand(0, i + 1);
	}

	static Intent message(String text) {
		// Builds the RECEIVE action with the text in the "message" extra.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text);
	}

	/** Delivers a push message and returns what tapping the count-th notification starts. */
	static Intent notificationIntent(String text, int count) throws InterruptedException {
		deliver(message(text));
		waitFor(() -> notifications().size() == count);
		// The notification's PendingIntent is unwrapped to the intent it would start.
		return shadowOf(notifications().get(count - 1).contentIntent).getSavedIntent();
	}

	static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notifications are copied into a list so callers can index them in order.
		return new ArrayList<Notification>(shadowOf(manager).getAllNotifications());
	}

	private String registered() throws InterruptedException {
		deliverStartedServices();
		waitFor(() -> !InstructionsActivity.mRegistationId.isEmpty());
		return InstructionsActivity.mRegistationId;
	}

	/** Rows of a table whose device token is "old-token". */
	private static int rows(MobileServiceTable<?> table) {
		// The count stays -1 if the callback never ran, so a result of 0 shows that the query did
		// finish.
		int[] count = { -1 };
		table.where().field("deviceToken").eq("old-token").execute((result, n, exception, response) -> count[0] = result.size());
		shadowOf(Looper.getMainLooper()).idle();
		return count[0];
	}

	/** Runs the main looper until the condition holds while background threads work (10 s at most). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds with a 50 ms sleep give the 10 s limit. The looper is idled every round so
		// posted callbacks run. Unlike the kiosk tests' waitFor, this one does not move the looper
		// clock forward.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		// One last check lets a late success pass; otherwise the test fails with this message.
		assertTrue("condition not met in 10 s", condition.getAsBoolean());
	}
}
