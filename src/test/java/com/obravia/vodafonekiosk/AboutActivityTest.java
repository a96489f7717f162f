/*
 * Robolectric tests of the About screen. Each test runs after StubServers.start(), a launcher
 * start, the delivery of the launcher's started services to GCMIntentService, and a wait for a
 * registration id, so the screen always sees a registered device. The tests cover the version and
 * cache-size labels, clearing the cache through its confirmation dialog, the view intents of the
 * link buttons, the news-notification toggle with its table rows, and the instructions button. The
 * helpers work on the AboutActivity that open() stores in two fields, so open must run before
 * text, clearCache or clickAndView.
 */
package com.obravia.vodafonekiosk;

import static com.obravia.vodafonekiosk.GCMIntentServiceTest.deliverStartedServices;
import static com.obravia.vodafonekiosk.GCMIntentServiceTest.startLauncher;
import static com.obravia.vodafonekiosk.GCMIntentServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obravia.stubs.StubServers;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** About jobs A1-A4 through AboutActivity, opened after the launcher as in the app. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * Set by open(). The cache test pauses it through this controller before the kiosk resumes.
	 */
	private ActivityController<AboutActivity> controller;
	private AboutActivity about;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		startLauncher();
		deliverStartedServices();
		// newsRows queries by mRegistationId, so every test waits until that id is filled.
		waitFor(() -> !InstructionsActivity.mRegistationId.isEmpty());
	}

	@Test
	public void a1_showsVersionAndHttpCacheSizeAndClearsIt() throws Exception {
		openKiosk();
		File http = new File(RuntimeEnvironment.getApplication().getCacheDir(), "http");
		// Only the files directly in the http folder are summed. The wait ends at 2048 bytes or
		// more, enough for the label to show a size above zero in KB.
		waitFor(() -> Arrays.stream(http.listFiles()).mapToLong(File::length).sum() >= 2048);
		open();
		assertEquals("1.0", text(R.id.about_app_version));
		// The label holds the number followed by a space, and "0 " is what an empty cache shows.
		assertNotEquals("0 ", text(R.id.about_cache_size_label));
		assertEquals(about.getString(R.string.about_cache_size_label_kb), text(R.id.about_cache_size_measure));
		Button clear = about.findViewById(R.id.about_clear_cache_button);
		assertTrue(clear.isEnabled());

		clearCache();
		// After clearing, the folder is empty, the size reads "0 " with the MB unit string, and
		// the button is disabled.
		assertEquals(0, http.listFiles().length);
		assertEquals("0 ", text(R.id.about_cache_size_label));
		assertEquals(about.getString(R.string.about_cache_size_label_mb), text(R.id.about_cache_size_measure));
		assertFalse(clear.isEnabled());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void a1_tabletKioskReloadsCategoriesWhenReturningFromClearedCache() throws Exception {
		ActivityController<MainActivity> kiosk = openKiosk();
		// The kiosk is paused first so that its later resume does the reload. Deleting
		// categories.dat makes that reload visible as the file appearing again.
		kiosk.pause();
		File categories = new File(kiosk.get().getCacheDir(), "categories.dat");
		assertTrue(categories.delete());
		open();
		clearCache();
		// Pausing the About screen and then resuming the kiosk plays out the return to the kiosk.
		controller.pause();

		kiosk.resume();
		waitFor(categories::exists);
	}

	@Test
	public void a1_withNothingCachedShowsZeroAndCannotClear() {
		// openKiosk is not called here, so nothing was downloaded and the size is zero from the
		// start.
		open();
		assertEquals("0 ", text(R.id.about_cache_size_label));
		assertFalse(about.findViewById(R.id.about_clear_cache_button).isEnabled());
	}

	@Test
	public void a2_shareAndMoreAppsButtonsOpenTheirLinks() {
		open();
		// Each button must start an ACTION_VIEW intent. Only the host, or for mail the scheme, of
		// its data is checked.
		assertEquals("www.facebook.com", clickAndView(R.id.about_facebook_button).getHost());
		assertEquals("twitter.com", clickAndView(R.id.about_twitter_button).getHost());
		assertEquals("mailto", clickAndView(R.id.about_mail_button).getScheme());
		assertEquals("www.operator.example", clickAndView(R.id.about_more_apps_button).getHost());
	}

	@Test
	public void a3_newsToggleSubscribesAndUnsubscribes() throws Exception {
		open();
		ToggleButton toggle = about.findViewById(R.id.toggle_news_notifications);
		assertFalse(toggle.isChecked());

		// The click flips the toggle and starts the subscription. The wait ends once the saved
		// news id is non-empty.
		toggle.performClick();
		waitFor(() -> !VodafoneKiosk.getNewsSubscribed().isEmpty());
		assertEquals(about.getString(R.string.added_news_notification_toast), ShadowToast.getTextOfLatestToast());
		// Exactly one row with that id must exist under this device's token.
		assertEquals(1, newsRows(VodafoneKiosk.getNewsSubscribed()));

		// The id is kept before unsubscribing, because getNewsSubscribed returns empty afterwards.
		String id = VodafoneKiosk.getNewsSubscribed();
		toggle.performClick();
		waitFor(() -> VodafoneKiosk.getNewsSubscribed().isEmpty());
		assertEquals(about.getString(R.string.removed_news_notification_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(0, newsRows(id));
	}

	@Test
	public void a3_savedSubscriptionShowsToggleOnWithoutSubscribingAgain() {
		// An id saved before the screen opens must show the toggle on. Idling the looper lets
		// posted work run before the check.
		VodafoneKiosk.saveNewsSubscribed("saved-id");
		open();
		ToggleButton toggle = about.findViewById(R.id.toggle_news_notifications);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toggle.isChecked());
		assertEquals(about.getColor(R.color.toggle_label_color_on), toggle.getCurrentTextColor());
		assertEquals("saved-id", VodafoneKiosk.getNewsSubscribed());
		// No toast at all means no new subscription was made.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void a4_instructionsButtonReopensInstructions() {
		// The first run is marked done, yet the reopened instructions must still show the tutorial
		// bar and start no further screen.
		VodafoneKiosk.saveFirstTime(false);
		open();
		about.findViewById(R.id.about_instructions_button).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(InstructionsActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(about.isFinishing());

		InstructionsActivity launcher = Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.appbar_tutorial).getVisibility());
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
	}

	/** The kiosk as the launcher's button opens it, once it shows its first category; its downloads fill the HTTP cache. */
	private ActivityController<MainActivity> openKiosk() throws Exception {
		InstructionsActivity launcher = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
		launcher.findViewById(R.id.instructions_button).performClick();
		ActivityController<MainActivity> kiosk = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		// Tablets show the covers in a LinearLayout and phones in the publications list. In both,
		// one child means the first category is drawn.
		ViewGroup covers = kiosk.get().findViewById(VodafoneKiosk.IS_TABLET ? R.id.linear_layout : R.id.publications_list);
		waitFor(() -> covers.getChildCount() > 0);
		return kiosk;
	}

	/** The clear-cache button, then the dialog's confirmation. */
	private void clearCache() {
		about.findViewById(R.id.about_clear_cache_button).performClick();
		// The first idle lets the dialog show before its positive button is looked up. The second
		// lets the clearing and the label update run.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open() {
		// Each call builds a fresh activity through setup() and replaces the one held in the
		// fields.
		controller = Robolectric.buildActivity(AboutActivity.class).setup();
		about = controller.get();
	}

	private String text(int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}

	private android.net.Uri clickAndView(int id) {
		about.findViewById(id).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	/** Rows of the NewsSubscribers table with that id and this device's token. */
	private static int newsRows(String id) {
		// A one-element array lets the callback lambda change the count.
		int[] count = { 0 };
		// The query filters on this device's token, and the callback counts the rows whose id
		// matches.
		InstructionsActivity.mNewsSubscribersTable.where().field("deviceToken").eq(InstructionsActivity.mRegistationId)
				.execute((result, n, exception, response) -> {
					for (NewsSubscribers row : result)
						if (row.getId().equals(id))
							count[0]++;
				});
		// Idling lets the query's callback run on the main looper. If it has not run by then, 0 is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return count[0];
	}
}
