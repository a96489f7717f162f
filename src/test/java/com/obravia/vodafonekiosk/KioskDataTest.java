/*
 * Drives the kiosk screen end to end under Robolectric and checks what it shows against
 * StubServers' data. Each test calls launch, which runs the launcher activity and builds
 * MainActivity from the intent the launcher starts. The test then polls with waitFor until the
 * publication list, drawer, info message or stored preferences reach the expected state. launch
 * sets the shared controller and activity fields that the other helpers read, so it must run
 * before shown, row, message, text or choose. Restart tests tear the controller down before
 * launching again, and sometimes call goOffline in between so that the second start can rely only
 * on what the first one cached. Ad tests advance the main looper by fixed durations and compare a
 * static load counter on SASBannerView.
 */
package com.obravia.vodafonekiosk;

import static com.obravia.vodafonekiosk.GCMIntentServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.obravia.stubs.StubServers;
import com.obravia.vodafonekiosk.models.Category;
import com.obravia.vodafonekiosk.models.Publication;
import com.obravia.vodafonekiosk.utils.ImageCache;
import com.obravia.vodafonekiosk.utils.ImageFetcher;
import com.obravia.vodafonekiosk.views.CoverControl;
import com.smartadserver.android.library.SASBannerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Kiosk jobs K1-K4 and K11-K13 through MainActivity as the launcher opens it, against StubServers. */
@RunWith(RobolectricTestRunner.class)
public class KioskDataTest {

	/**
	 * The publication names the start category's list should show, in this order; shown() returns
	 * an ordered list, so equality fails if the order differs.
	 */
	private static final List<String> JORNAIS = Arrays.asList("Diário da Manhã", "Jornal do Norte", "Correio da Tarde", "Folha do Tejo");

	/**
	 * Replaced on every launch; the tests use it to pause, stop, destroy or resume the current
	 * kiosk activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		StubServers.start();
		// Process-wide sizes the app reads once from its resources: each test is a new process at its own density.
		VodafoneKiosk.PUBLICATION_ACTIONS_WIDTH = VodafoneKiosk.PUBLICATION_ACTIONS_MAX_WIDTH = -1;
	}

	@Test
	public void k1_drawerListsFavoritosThenCatalogCategoriesAndStoredCategoryOpens() throws Exception {
		launch();
		// Waiting on the list first means the drawer has its catalog rows by the time they are
		// read below.
		waitFor(() -> shown().equals(JORNAIS));
		ListView drawer = activity.findViewById(R.id.category_list);
		// Favoritos comes first, followed by the five catalog categories, which makes six rows (k3
		// counts the same six offline).
		assertEquals(Arrays.asList("Favoritos", "Jornais", "Desporto", "Revistas", "Economia", "Regionais"), rows(drawer));
		assertEquals("Jornais", text(R.id.tv_category_title));
		// This category cache file is what lets the offline restart in k3 rebuild the drawer.
		assertTrue(new File(activity.getCacheDir(), "categories.dat").exists());

		activity.findViewById(R.id.handle).performClick();
		assertEquals(View.VISIBLE, drawer.getVisibility());
	}

	@Test
	public void k2_choosingCategoryShowsItsCoversAndTitle() throws Exception {
		launch();
		waitFor(() -> shown().equals(JORNAIS));
		// Position 2 is Desporto, because row 0 of the drawer is Favoritos and row 1 is Jornais.
		choose(2);
		waitFor(() -> shown().equals(Arrays.asList("Bola Viva", "Jogo Limpo", "Pódio Semanal")));
		assertEquals("Desporto", text(R.id.tv_category_title));
		// The screen name reported for analytics is "Categoria: " followed by the chosen
		// category's name.
		assertEquals("Categoria: Desporto", Tracker.lastScreenName);
		assertEquals(View.GONE, activity.findViewById(R.id.category_list).getVisibility());
		// A cache file is written for the chosen category as well as for the category list.
		assertTrue(new File(activity.getCacheDir(), "cat2.dat").exists());
		ListView list = activity.findViewById(R.id.publications_list);
		// The first row only counts as loaded once its cover ImageView has a drawable.
		waitFor(() -> coverLoaded(0));
		assertEquals(201, ((CoverControl) list.getChildAt(0)).getPublication().getId());
		// Loading a cover leaves at least one file in the publications image cache directory.
		assertTrue(new File(activity.getCacheDir(), "PUBLICATIONS_CACHE").list().length > 0);
	}

	@Test
	public void k3_offlineShowsCachedCategoriesPublicationsAndCovers() throws Exception {
		launch();
		waitFor(() -> shown().equals(JORNAIS) && coverLoaded(0));
		// The first activity is fully destroyed before the network is cut, so the second launch
		// starts fresh and can only read caches.
		controller.pause().stop().destroy();

		goOffline();
		launch();
		// With no network, both the list and the first cover must come from what the first run
		// wrote.
		waitFor(() -> shown().equals(JORNAIS) && coverLoaded(0));
		assertEquals(6, ((ListView) activity.findViewById(R.id.category_list)).getAdapter().getCount());
		// A hidden main_background means no info message took the list's place.
		assertEquals(View.GONE, activity.findViewById(R.id.main_background).getVisibility());
	}

	@Test
	public void k4_searchFindsByNameSaysWhenNothingMatchesAndCloseReturnsToCategory() throws Exception {
		launch();
		waitFor(() -> shown().equals(JORNAIS));
		activity.findViewById(R.id.search_button).performClick();
		EditText box = activity.findViewById(R.id.search_box);
		box.setText("bola");
		// Typing into the box is enough to show the query frame; no search has run yet.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_query_frame).getVisibility());
		activity.findViewById(R.id.search_query_button).performClick();
		// The match ignores case, since "bola" finds "Bola Viva" and nothing else.
		waitFor(() -> shown().equals(Arrays.asList("Bola Viva")));

		box.setText("zzz");
		// This is the keyboard's search action, a second way of running the query besides the
		// button.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// With no match, the message is the resource text, a space, then the query in double
		// quotes, for example ... "zzz".
		waitFor(() -> message().equals(activity.getString(R.string.no_search_results_message) + " \"zzz\""));

		activity.findViewById(R.id.delete_search_text_button).performClick();
		assertEquals("", box.getText().toString());
		// Clearing the text leaves the close control available; closing it restores the category
		// list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.close_search_frame).getVisibility());
		activity.findViewById(R.id.close_search_button).performClick();
		waitFor(() -> shown().equals(JORNAIS));
	}

	@Test
	public void k11_settingsSavedAndRelationShowsRelatedPublicationsUntilBack() throws Exception {
		launch();
		// The wait also covers the settings answer, which is stored in the "favs" preferences with
		// the relation names.
		waitFor(() -> shown().equals(JORNAIS) && prefs().getString("PREFS_RELATIONS", "").contains("Grupo Manhã"));
		assertTrue(prefs().getBoolean("ADS_SETTINGS", false));
		// The second publication offers no relation action; the first publication's action is used
		// below.
		assertEquals(View.GONE, row(1).findViewById(R.id.relations_action_button).getVisibility());

		// The actions show as a user opens them: a horizontal drag on the cover.
		ListView list = activity.findViewById(R.id.publications_list);
		// x sits 20 px inside the list's right edge, and the drag moves left by three half action
		// widths. For example, a width of 120 gives half = 60 and a drag ending at x - 180, which
		// is 1.5 action widths.
		int x = list.getWidth() - 20, half = activity.getResources().getDimensionPixelSize(R.dimen.publication_actions_width) / 2;
		KioskCoversTest.drag(list, x, 30, x - half * 3);
		// The relation button is only clicked once the first cover's action drawer reports open.
		KioskCoversTest.waitFor(((CoverControl) row(0))::isDrawerOpen);
		row(0).findViewById(R.id.relations_action_button).performClick();
		// A relation gathers publications from different categories, and the title switches to the
		// relation's name.
		waitFor(() -> shown().equals(Arrays.asList("Diário da Manhã", "Bola Viva", "Revista Atlântica")));
		assertEquals("Grupo Manhã", text(R.id.tv_category_title));

		// Back leaves the relation view and restores the category and title shown before it.
		activity.onBackPressed();
		waitFor(() -> shown().equals(JORNAIS) && text(R.id.tv_category_title).equals("Jornais"));
	}

	@Test
	public void k12_adLoadsAfterItsDelayRepeatsEachMinuteStopsWhenPausedAndGoesOnWhenResumed() {
		launch();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The counter is static and can carry loads over from other tests, so only the difference
		// from this baseline is checked.
		int before = SASBannerView.loadCount;
		// On a fresh start, nothing loads during the first 14 s and one load arrives by 15 s.
		looper.idleFor(Duration.ofSeconds(14));
		assertEquals(before, SASBannerView.loadCount);
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(before + 1, SASBannerView.loadCount);
		// Each later load follows 60 s after the previous one.
		looper.idleFor(Duration.ofSeconds(60));
		assertEquals(before + 2, SASBannerView.loadCount);
		// The container is emptied six seconds after each load; the next load puts the banner back.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.lay_ad_container)).getChildCount());

		controller.pause();
		// Three full periods pass while paused without any load.
		looper.idleFor(Duration.ofSeconds(180));
		assertEquals(before + 2, SASBannerView.loadCount);

		controller.resume();
		// After resuming, one more load arrives within a minute.
		looper.idleFor(Duration.ofSeconds(60));
		assertEquals(before + 3, SASBannerView.loadCount);
	}

	@Test
	public void k13_backClosesCoverLeavesSearchThenExitsOnSecondPressAndLogoOpensAbout() throws Exception {
		launch();
		activity.findViewById(R.id.vodafone_logo).performClick();
		// getNextStartedActivity removes the intent it returns, so the next assertion sees a new
		// start caused by onPrepareOptionsMenu.
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onPrepareOptionsMenu(null);
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The list must have laid-out children so that child 0 can be taken as a cover.
		waitFor(() -> shown().equals(JORNAIS) && ((ListView) activity.findViewById(R.id.publications_list)).getChildCount() > 0);
		ListView list = activity.findViewById(R.id.publications_list);
		CoverControl cover = (CoverControl) list.getChildAt(0);
		// A down and an up at the same point, 10 ms apart, act as a tap on the first cover and
		// make it fullscreen.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(cover.isFullscreen());
		// The first back only closes the fullscreen cover.
		activity.onBackPressed();
		assertFalse(cover.isFullscreen());

		activity.findViewById(R.id.search_button).performClick();
		((EditText) activity.findViewById(R.id.search_box)).setText("bola");
		activity.findViewById(R.id.search_query_button).performClick();
		waitFor(() -> shown().equals(Arrays.asList("Bola Viva")));
		// Back from search results returns to the category list instead of counting toward exit.
		activity.onBackPressed();
		waitFor(() -> shown().equals(JORNAIS));

		// This makes sure the exit toast was not already showing, so the check below is caused by
		// this press.
		assertFalse(activity.getString(R.string.exit_check).equals(ShadowToast.getTextOfLatestToast()));
		activity.onBackPressed();
		// The first back on the plain list only warns with the exit_check toast and keeps the
		// activity.
		assertEquals(activity.getString(R.string.exit_check), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The second back finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineWithNothingCachedSaysNoInternet() throws Exception {
		// Going offline before the first launch leaves no cache to fall back on.
		goOffline();
		launch();
		waitFor(() -> activity.findViewById(R.id.main_background).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.no_internet_message), message());
	}

	@Test
	public void serverErrorEmptyCategoryShorterCatalogAndMissingRelationsAreHandled() throws Exception {
		launch();
		waitFor(() -> shown().equals(JORNAIS));
		// The catalog answers 500 to an id list it cannot read (an id past int range).
		prefs().edit().putString("PREFS_RELATIONS", "{\"relations\":[{\"id\":9,\"name\":\"Grupo\",\"publications\":[101,99999999999]}]}").commit();
		// The stored relation's id list includes one id the catalog rejects, so the kiosk shows
		// the services message instead of a list.
		row(0).findViewById(R.id.relations_action_button).performClick();
		waitFor(() -> message().equals(activity.getString(R.string.no_connection_services_message)));

		// Drawer row 5 is Regionais, which is expected to show the no_publications message.
		choose(5);
		waitFor(() -> message().equals(activity.getString(R.string.no_publications)));

		// The catalog answers again with fewer categories than the position chosen last.
		VodafoneKiosk app = (VodafoneKiosk) activity.getApplication();
		// The sublist is copied because subList returns a view over the original list. After this,
		// the drawer has fewer entries than the position 5 chosen last, and picking row 1 must
		// still show JORNAIS.
		app.setCategories(new ArrayList<Category>(app.getCategories().subList(1, 3)));
		choose(1);
		waitFor(() -> shown().equals(JORNAIS));

		// A settings answer without relations: the relation action finds none.
		prefs().edit().putString("PREFS_RELATIONS", "{\"ads_network\":{\"smartphone\":true}}").commit();
		// With no "relations" key in the stored settings, the action ends in the same services
		// message.
		row(0).findViewById(R.id.relations_action_button).performClick();
		waitFor(() -> message().equals(activity.getString(R.string.no_connection_services_message)));
	}

	@Test
	public void chosenCategoryReopensAtNextStart() throws Exception {
		launch();
		waitFor(() -> shown().equals(JORNAIS));
		// Row 3 is Revistas; the choice is stored, so the relaunch below opens on it.
		choose(3);
		waitFor(() -> shown().equals(Arrays.asList("Revista Atlântica", "Casa e Jardim Hoje", "Viagens do Sul")));
		controller.pause().stop().destroy();

		launch();
		waitFor(() -> shown().equals(Arrays.asList("Revista Atlântica", "Casa e Jardim Hoje", "Viagens do Sul")));
		assertEquals("Revistas", text(R.id.tv_category_title));
	}

	@Test
	public void searchTextWithSpaceAndAccentIsSentEncoded() throws Exception {
		launch();
		waitFor(() -> shown().equals(JORNAIS));
		// searchPublications is called directly with a space and an accented letter; only a
		// correctly received query can match "Pódio Semanal".
		activity.searchPublications("pódio sem");
		waitFor(() -> shown().equals(Arrays.asList("Pódio Semanal")));
	}

	@Test
	public void offlineRelationsComeFromBundledFileAndRelatedPublicationsFromTheirCache() throws Exception {
		launch();
		waitFor(() -> shown().equals(JORNAIS));
		// One online relation lookup comes before the offline restart.
		row(0).findViewById(R.id.relations_action_button).performClick();
		waitFor(() -> shown().equals(Arrays.asList("Diário da Manhã", "Bola Viva", "Revista Atlântica")));
		activity.onBackPressed();
		waitFor(() -> shown().equals(JORNAIS));
		controller.pause().stop().destroy();

		goOffline();
		launch();
		// The offline start leaves no PREFS_RELATIONS entry, so the relation found below cannot
		// come from that preference.
		waitFor(() -> shown().equals(JORNAIS) && !prefs().contains("PREFS_RELATIONS"));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.relations_action_button).getVisibility());
		row(0).findViewById(R.id.relations_action_button).performClick();
		waitFor(() -> shown().equals(Arrays.asList("Diário da Manhã", "Bola Viva", "Revista Atlântica")));
	}

	@Test
	public void largeCoverGoesToDiskCacheAndMissingOneGivesNoKey() throws Exception {
		launch();
		ImageFetcher fetcher = activity.getImageFetcher();
		// The returned key is what getBitmapFromDisk takes; the decoded bitmap keeps the cover's
		// 360 by 480 size.
		String key = fetcher.processBitmapToDisk("http://covers.example/101_large.png");
		Bitmap large = fetcher.getBitmapFromDisk(key);
		assertEquals(360, large.getWidth());
		assertEquals(480, large.getHeight());

		File cacheDir = new File(activity.getCacheDir(), "PUBLICATIONS_CACHE");
		// The kiosk's own cover loads write here meanwhile: only the missing cover's files are looked for.
		String missing = ImageCache.hashKeyForDisk("http://covers.example/999.png");
		assertNull(fetcher.processBitmapToDisk("http://covers.example/999.png"));
		for (String name : cacheDir.list())
			assertFalse(name, name.startsWith(missing));
	}

	@Test
	public void firstAdOfTheSameSessionWaitsOnlyForTheRestOfTheMinute() {
		// The stored timestamp is 20 s in the past, so the first load waits only 60 - 20 = 40 s.
		// Nothing loads by 38 s, and one load has arrived by 41 s.
		RuntimeEnvironment.getApplication().getSharedPreferences("SMART_ADS_SETTINGS", 0).edit()
				.putLong("smart_ads_timestamp", System.currentTimeMillis() - 20000).commit();
		launch();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int before = SASBannerView.loadCount;
		looper.idleFor(Duration.ofSeconds(38));
		assertEquals(before, SASBannerView.loadCount);
		looper.idleFor(Duration.ofSeconds(3));
		assertEquals(before + 1, SASBannerView.loadCount);
	}

	/** No active network from now on (each test starts connected). */
	private static void goOffline() {
		// A null active network on the shadow ConnectivityManager makes the device look offline
		// for the rest of the test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static SharedPreferences prefs() {
		// The "favs" file holds the stored settings these tests read, such as PREFS_RELATIONS and
		// ADS_SETTINGS.
		return RuntimeEnvironment.getApplication().getSharedPreferences("favs", Context.MODE_PRIVATE);
	}

	/** The shown list's row at a position. */
	private View row(int position) {
		ListView list = activity.findViewById(R.id.publications_list);
		// Children only exist for visible rows, so the child index is the position minus the first
		// visible position. A row scrolled off returns null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private boolean coverLoaded(int position) {
		View row = row(position);
		// A row that is missing or still has no cover drawable counts as not loaded.
		return row != null && ((ImageView) row.findViewById(R.id.cover_image)).getDrawable() != null;
	}

	/** The info message shown in place of the list, or "" while it is hidden. */
	private String message() {
		return activity.findViewById(R.id.main_background).getVisibility() == View.VISIBLE ? text(R.id.background_info_text) : "";
	}

	/** Starts the launcher, presses its button (first start) and opens the kiosk it asks for. */
	private void launch() {
		// setup() runs create, start and resume. On a later start there is no instructions button
		// and the launcher moves on by itself, so the click is skipped.
		InstructionsActivity launcher = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
		View button = launcher.findViewById(R.id.instructions_button);
		if (button != null)
			button.performClick();
		// The kiosk is built from the exact intent the launcher started, so any extras the
		// launcher adds reach MainActivity.
		Intent kiosk = shadowOf(launcher).getNextStartedActivity();
		controller = Robolectric.buildActivity(MainActivity.class, kiosk).setup();
		activity = controller.get();
	}

	/** Picks a drawer row as a user does: the app-bar handle opens the drawer, then the row. */
	private void choose(int position) {
		activity.findViewById(R.id.handle).performClick();
		ListView drawer = activity.findViewById(R.id.category_list);
		// The row view is built from the adapter instead of taken from laid-out children, so a
		// drawer that has not been laid out still works. The position is also passed as the id.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
	}

	/** Names of the publications the phone list shows (none while it is hidden). */
	private List<String> shown() {
		ListView list = activity.findViewById(R.id.publications_list);
		List<String> names = new ArrayList<String>();
		// The loop ends at once while the list is hidden or has no adapter. The empty result never
		// equals a non-empty expectation, so waitFor keeps polling.
		for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(((Publication) list.getAdapter().getItem(i)).getName());
		return names;
	}

	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.category_name)).getText().toString());
		return texts;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
