/*
 * Shows the kiosk's publications, as a horizontal cover gallery on landscape tablets and as a
 * vertical list everywhere else. onCreate measures the screen, sets up the image fetcher and
 * starts two background downloads: the settings, whose body is later saved as relations JSON, and
 * the category list. When the category list arrives, the category to show is chosen and
 * downloadPublicationsByCategory is called. That method, searchPublications and
 * showRelatedPublications each start a task whose onPostExecute rebuilds the same gallery or list.
 * Downloads are written to files in the cache directory and parsed back, so the last saved copy is
 * used when there is no connection. A banner ad cycle runs on mHandlerAds about once a minute;
 * onPause stops it and onResume restarts it.
 */
package com.obravia.vodafonekiosk;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obravia.vodafonekiosk.adapters.PublicationsListAdapter;
import com.obravia.vodafonekiosk.exceptions.EmptyCategoryException;
import com.obravia.vodafonekiosk.exceptions.NoConnectionException;
import com.obravia.vodafonekiosk.listeners.DetailListOnTouchListener;
import com.obravia.vodafonekiosk.models.Category;
import com.obravia.vodafonekiosk.utils.AzureUtils;
import com.obravia.vodafonekiosk.utils.DateUtils;
import com.obravia.vodafonekiosk.utils.HttpClient;
import com.obravia.vodafonekiosk.utils.ImageCache;
import com.obravia.vodafonekiosk.utils.ImageFetcher;
import com.obravia.vodafonekiosk.utils.JSONParser;
import com.obravia.vodafonekiosk.views.ApplicationBar;
import com.obravia.vodafonekiosk.views.ApplicationTab;
import com.obravia.vodafonekiosk.views.CoverHorizontal;
import com.obravia.vodafonekiosk.views.MyHorizontalScrollView;
import com.obravia.vodafonekiosk.views.PublicationsListView;
import com.obravia.vodafonenews.Constants;
import com.smartadserver.android.library.SASBannerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout-dependent fields are only set in one branch of onCreate. mHorizontalScrollView and
 * mLinearLayout exist only in the landscape tablet gallery. mPublicationList and mOnTouchListener
 * exist only in the list layout. That is why so many null checks and IS_TABLET && IS_LANDSCAPE
 * tests appear below.
 */
@SuppressLint({ "DefaultLocale", "WrongViewCast" })
public class MainActivity extends FragmentActivity {

	// onSaveInstanceState stores the category id, not its position, under this key.
	// DownloadCategoriesListTask maps the id back to an index in the downloaded list.
	private  static final String CURRENT_CATEGORY_BUNDLE_KEY = "CATEGORY_KEY";
	
	// Name of the disk cache directory given to ImageCache.ImageCacheParams for cover images.
	private static final String IMAGE_CACHE_DIR = "PUBLICATIONS_CACHE";
	
	// Request code checked in onActivityResult. A matching result reloads favorites and selects
	// category index 0.
	public static final int ACTIVITY_RETURN_CODE_ORDER = 123;
	
	// Used as both the width and height bound of the ImageFetcher, in both layouts.
	private static int MAX_IMAGE_SIZE = 2048;

	// The category whose publications are on screen, set only by DownloadCategoryTask and
	// SearchTask. It stays null until the first one succeeds, which is why the gallery helpers and
	// onSaveInstanceState test it.
	private Category mCategory;

	private ApplicationBar mAppBar;
	
	private ApplicationTab mApplicationTab;

	// Only assigned in the list layout, so it is null on landscape tablets.
	private ListView mPublicationList;
	
	// Only assigned in the gallery layout. downloadPublicationsByCategory relies on it being null
	// elsewhere to skip clearing the gallery.
	private MyHorizontalScrollView mHorizontalScrollView;

	// Gallery row whose child i is the CoverHorizontal for publication i of the shown category.
	// The onPostExecute methods build it in that order.
	private LinearLayout mLinearLayout;

	// At most one of this and mSearchTask runs at a time. Each new category or search request
	// cancels both before starting its own.
	private DownloadCategoryTask mDownloadCategoryTask;

	private SearchTask mSearchTask;

	private WebView mAdsView;
	
	private boolean mAdAnimationOcurring = false;

	// Starts at 0. In the list layout it is set to DEVICE_HEIGHT as a marker meaning "not measured
	// yet", and the first global layout replaces it with the real list height.
	private int mListHeight = 0;
	// Id of the last category requested. goToPreviousCategory passes it back to the app bar after
	// related publications were shown.
	private int mSelectedCategory = 1;
	// True while related publications are on screen, so the back key returns to the previous
	// category instead of leaving.
	private boolean mRelatedPublication = false;
	// Set true by SearchTask.onPostExecute, even on failure. Set false by the other two
	// publication tasks and by the back key.
	private boolean mSearchMode = false;
	private ImageFetcher mImageFetcher;
	// True only during the two seconds after a first back press. A second press in that window
	// finishes the activity.
	private boolean mCanClose = false;

	// Only created in the list layout, so it is null on landscape tablets.
	private DetailListOnTouchListener mOnTouchListener;
	
	// Kept because DownloadCategoriesListTask finishes long after onCreate and still needs the
	// saved category id.
	private Bundle mSavedInstanceState = null;
	
	//Smart Ads
	private SASBannerView mToasterView;
	// The repeating ad job. It stays null until smartAdLoadAd schedules it, and onResume checks
	// for that before rescheduling.
	Runnable mRunnableAds;
	// Set only by onPause, so onResume reschedules the ad job after a real pause and not on the
	// first resume that follows onCreate.
	boolean mAdsPaused = false;
	// Created during construction on the main thread, so the ad job and its view changes run on
	// the UI thread.
	final Handler mHandlerAds = new Handler();
	//Smart Ads

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;

		// Phones are locked to portrait; tablets keep the orientation chosen by resources.
		if (!getResources().getBoolean(R.bool.is_tablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// These static flags pick the layout branch here and in every lifecycle method and task
		// below.
		VodafoneKiosk.IS_TABLET = (getResources().getBoolean(R.bool.is_tablet));
		VodafoneKiosk.IS_LANDSCAPE = (getResources().getBoolean(R.bool.is_landscape));

		// Must run before the line that derives DEVICE_HEIGHT_MINUS_APPBAR, because it fills
		// DEVICE_HEIGHT.
		instanciateScreenSize();

		setContentView(R.layout.activity_main);

		// Example: a display height of 1920 with an app bar dimension of 168 pixels gives 1752.
		VodafoneKiosk.DEVICE_HEIGHT_MINUS_APPBAR = VodafoneKiosk.DEVICE_HEIGHT - (int) getResources().getDimension(R.dimen.appbar_height);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// A quarter of the available memory goes to the in-memory part of the image cache.
		cacheParams.setMemCacheSizePercent(this, .25f);

		mAppBar = (ApplicationBar) findViewById(R.id.application_bar);
		// Gives the app bar a reference back to this activity.
		mAppBar.mActivity = this;
		
		mApplicationTab = (ApplicationTab) findViewById(R.id.application_tab);
		// The tab view may be absent from the layout. When present, tab 2 is marked active.
		if(mApplicationTab != null){
			mApplicationTab.setActive(2);
			mApplicationTab.mContext = this;
		}

		// Runs in parallel with the category download. Its result sets the ad flag and is stored
		// as the relations JSON.
		new GetSettingsAsyncTask().execute("");
		
		// Landscape tablets get the horizontal cover gallery; every other device gets the vertical
		// list.
		if (VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE) {
			mImageFetcher = new ImageFetcher(this, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
			mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
			
			mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.scroll_view);
			mLinearLayout = (LinearLayout) findViewById(R.id.linear_layout);

			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/VodafoneRegular.otf");

			TextView text = (TextView) findViewById(R.id.background_info_text);
			text.setTypeface(tf);
			text = (TextView) findViewById(R.id.background_info_text2);
			text.setTypeface(tf);

			// The category list download is what eventually triggers the first publication load,
			// through its onPostExecute.
			new DownloadCategoriesListTask().execute(VodafoneKiosk.CATEGORIES_URL);
		}
		else {
			mImageFetcher = new ImageFetcher(this, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
			mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

			mPublicationList = (ListView) findViewById(R.id.publications_list);

			int pubItemHeight = ((VodafoneKiosk)getApplication()).getPublicationItemHeight();
			// DEVICE_HEIGHT is used as a placeholder until the list is laid out. The check inside
			// the listener compares against it.
			mListHeight = VodafoneKiosk.DEVICE_HEIGHT;

			ViewTreeObserver vto = mPublicationList.getViewTreeObserver();
			// The listener removes itself on its first call. The removal method was renamed in API
			// 16, hence the version test.
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					ViewTreeObserver obs = mPublicationList.getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						obs.removeOnGlobalLayoutListener(this);
					else
						obs.removeGlobalOnLayoutListener(this);

					// Taken only while the placeholder is still in place. After that, the layout
					// change listener keeps mListHeight and LIST_HEIGHT current, for example after
					// the keyboard resizes the list.
					if (mListHeight == VodafoneKiosk.DEVICE_HEIGHT) {
						mListHeight = mPublicationList.getHeight();
						VodafoneKiosk.LIST_HEIGHT = mListHeight;

						mPublicationList.addOnLayoutChangeListener(new OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
									int oldTop, int oldRight, int oldBottom) {
								mListHeight = mPublicationList.getHeight();
								VodafoneKiosk.LIST_HEIGHT = mListHeight;
							}
						});
					}
				}
			});

			// The touch listener gets the application's per-item height; tasks later give it a
			// minimum height per publication count.
			mOnTouchListener = new DetailListOnTouchListener(pubItemHeight, this);
			mPublicationList.setOnTouchListener(mOnTouchListener);

			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/VodafoneRegular.otf");

			TextView text = (TextView) findViewById(R.id.background_info_text);
			text.setTypeface(tf);
			text = (TextView) findViewById(R.id.background_info_text2);
			text.setTypeface(tf);

			new DownloadCategoriesListTask().execute(VodafoneKiosk.CATEGORIES_URL);
		}

		// Records an app-start screen view through the shared tracker.
		sendGAnalyticsTrack(getResources().getString(R.string.ga_app_start));
		
		// Runs after setContentView, because smartAdLoadAd adds the banner into lay_ad_container.
		smartAdInit();

	}

	// Creates the banner view once; smartAdLoadAd places it in the container and schedules the
	// repeating load.
	private void smartAdInit() {
		
		mToasterView = new SASBannerView(this);
		
		smartAdLoadAd();
		
	}
	
	// Works out the first delay, then loads an ad, removes it 6 seconds later, and repeats every
	// 60 seconds. If more than one day has passed since the saved timestamp, the first run waits
	// 15000 ms. Otherwise, if the last ad was 20000 ms ago, it waits 60000 - 20000 = 40000 ms. If
	// a minute or more has passed, it waits the default 60000 ms.
	private void smartAdLoadAd() {
		if(isSmartAdActive()) {
			long delayFirstRun = 60000;
			if(DateUtils.getDaysBetweenDates(DateUtils.getTimeInMillis(), getSmartAdTimeStamp()) > 1) { //Não é a mesma sessão, fazer run da primeira vez apenas após 15 segundos
				delayFirstRun = 15000;
			} else {
				long deltaAdTimeStamp = DateUtils.getTimeInMillis() - getSmartAdTimeStamp();
				//É a mesma sessão, mas ainda não passou um minuto.
				if(deltaAdTimeStamp < 60000) {
					delayFirstRun = 60000 - deltaAdTimeStamp;
				}
			}
			final Handler handlerRemove = new Handler();
			// The banner starts with zero height.
			mToasterView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 0));
			final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.lay_ad_container);
			relativeLayout.addView(mToasterView);
			// The runnable is stored in mRunnableAds as part of the same call so that onPause can
			// remove it from mHandlerAds.
			mHandlerAds.postDelayed(mRunnableAds = new Runnable() {
				
				@Override
				public void run() {
					try {
						// The banner goes back into the container that the last load emptied.
						if (mToasterView.getParent() == null)
							relativeLayout.addView(mToasterView);
						mToasterView.loadAd(0, "0", 0, true, "");
						// removeAllViews takes every child out of the container, not only the
						// banner. The next run re-adds the banner because its parent is then null.
						handlerRemove.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								relativeLayout.removeAllViews();								
							}
						}, 6000);
										
					} catch (Exception e) {
						
					}
					// Runs even when loading threw, so a failing load still moves the timestamp
					// and keeps the one-minute rhythm.
					smartAdSaveTimeStamp();
					// Reposts itself every minute. The chain only stops through removeCallbacks in
					// onPause.
					mHandlerAds.postDelayed(this, 60000);
					
				}
			}, delayFirstRun);
		}
	}
	
	// Returns true in every case, so smartAdLoadAd always schedules the cycle.
	private boolean isSmartAdActive() {
		return true;
	}
	
	// Returns 0 when no ad has ever been shown. The delay logic then treats the gap as a new
	// session.
	private long getSmartAdTimeStamp() {
		SharedPreferences prefs = getSharedPreferences(VodafoneKiosk.PREFS_SMART_ADS, Context.MODE_PRIVATE);
		return prefs.getLong(Constants.SMART_ADS_TIMESTAMP, 0);
	}
	
	private void smartAdSaveTimeStamp() {
		SharedPreferences prefs = getSharedPreferences(VodafoneKiosk.PREFS_SMART_ADS, Context.MODE_PRIVATE);
		long currentTimeInMillis = DateUtils.getTimeInMillis();
		// commit writes synchronously on the calling thread, here the main thread.
		prefs.edit().putLong(Constants.SMART_ADS_TIMESTAMP, currentTimeInMillis).commit();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved before the first category loads. DownloadCategoriesListTask then reads
		// 0 from the bundle and falls back to index 1 unless a category has id 0.
		if(mCategory != null)
			outState.putInt(CURRENT_CATEGORY_BUNDLE_KEY, mCategory.getId());
	}

	// Calls closeCover with false on each cover, while contractGalleryCovers passes true. Both
	// assume the gallery holds one child per publication of mCategory. mLinearLayout is only set
	// in the gallery layout.
	public void expandGalleryCovers(){
		if(mCategory != null && mCategory.getPublications() != null){
			for(int i = 0; i < mCategory.getPublications().size(); i++){
				CoverHorizontal.closeCover((CoverHorizontal) mLinearLayout.getChildAt(i), false);
			}
		}
	}
	
	public void contractGalleryCovers(){
		if(mCategory != null && mCategory.getPublications() != null){
			for(int i = 0; i < mCategory.getPublications().size(); i++){
				CoverHorizontal.closeCover((CoverHorizontal) mLinearLayout.getChildAt(i), true);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the fetcher to drop pending work while paused, then writes the cache out. onResume
		// turns early exit off again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		
		// Stops the ad cycle; onResume starts it again.
		mHandlerAds.removeCallbacks(mRunnableAds);
		mAdsPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		((VodafoneKiosk)getApplication()).setSharedPreferences(getSharedPreferences("favs", MODE_PRIVATE));
		((VodafoneKiosk)getApplication()).restoreFavorites();

		mImageFetcher.setExitTasksEarly(false);

		// After a pause, the next ad waits for what is left of the minute since the last one.
		if (mAdsPaused && mRunnableAds != null) {
			mAdsPaused = false;
			long deltaAdTimeStamp = DateUtils.getTimeInMillis() - getSmartAdTimeStamp();
			// Example: the last ad was 45000 ms ago, so the next one comes after 15000 ms. If a
			// minute or more has passed, it waits a full 60000 ms.
			mHandlerAds.postDelayed(mRunnableAds, deltaAdTimeStamp < 60000 ? 60000 - deltaAdTimeStamp : 60000);
		}

		// The gallery reloads the category list only when SHOULD_REFRESH_CATEGORY has been raised,
		// and clears the flag first. The list layout only redraws its current rows.
		if (VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE) {
			if (VodafoneKiosk.SHOULD_REFRESH_CATEGORY) {
				VodafoneKiosk.SHOULD_REFRESH_CATEGORY = false;
				new DownloadCategoriesListTask().execute(VodafoneKiosk.CATEGORIES_URL);
			}
		}
		else {
			PublicationsListAdapter adapter = (PublicationsListAdapter) mPublicationList.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		// Push registration is attempted only while the first-time flag is set.
		if(VodafoneKiosk.getFirstTime())
			registerNewsPushNotifications();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the image cache that was opened in onCreate.
		mImageFetcher.closeCache();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_RETURN_CODE_ORDER) {
			// The order screen saved the new order; it is read before Favoritos loads, not after (onResume).
			((VodafoneKiosk)getApplication()).restoreFavorites();
			// Index 0 is the favorites category, which is also the index refreshFavorites checks
			// for.
			mAppBar.selectCategory(0);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// download Job to download a bitmap from an url
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap; 
		try {
			URL url = new URL(src);
			HttpURLConnection connection;

			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();

		} catch (IOException e) { 
			e.printStackTrace(); 
			myBitmap = null;
		} 
		return myBitmap;
	}

	// Plays the off animation. When the animation ends, the view is made invisible and
	// mAdAnimationOcurring is cleared.
	protected void hideAdsAnimated() {
		Animation animOff = AnimationUtils.loadAnimation(this, R.anim.anim_ads_transition_off);
		animOff.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAdsView.setVisibility(View.INVISIBLE);
				mAdAnimationOcurring = false;
			}
		});
		mAdsView.startAnimation(animOff);
	}

	// Acts only while the favorites category, index 0, is selected. The gallery finds one removed
	// favorite by comparing id sums. For example, covers with ids 3, 5 and 9 sum to 17 and
	// favorites 3 and 9 sum to 12, so the difference 5 picks the cover with id 5 for removal. The
	// list layout instead rebuilds its adapter from category 0.
	public void refreshFavorites() {

		VodafoneKiosk application = (VodafoneKiosk)getApplication();

		if (application.getSelectedCategoryIndex() == 0) {
			if (VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE) {
				int indexToRemove = -1;
				int sumOfFavorites = 0;
				int sumOfPubIds = 0;

				for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
					int id = ((CoverHorizontal)(mLinearLayout.getChildAt(i))).getPublication().getId();
					sumOfPubIds += id;
				}

				for (int i = 0; i < application.getFavorites().length; i++) {
					sumOfFavorites += application.getFavorites()[i];
				}

				int idDifference = sumOfPubIds - sumOfFavorites;

				// A zero difference means no single removal is detected, so no cover is removed. A
				// difference that matches no cover also leaves indexToRemove at -1.
				if (idDifference != 0) {
					for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
						if (((CoverHorizontal)(mLinearLayout.getChildAt(i))).getPublication().getId() == idDifference) {
							indexToRemove = i;
							break;
						}
					}
				}

				if (indexToRemove != -1)
					mLinearLayout.removeViewAt(indexToRemove);

				// With no favorites left, the gallery is emptied and the favorites empty-state
				// message is shown.
				if (application.getFavorites().length == 0) {
					setInfoMessage(true, "");

					if (mLinearLayout != null) {
						mLinearLayout.removeAllViews();
						mLinearLayout.invalidate();
					}
					
					setViewsVisibility(false, true, false);
				}
			}
			else {
				if (application.getFavorites().length == 0) {
					setInfoMessage(true, "");

					setViewsVisibility(false, true, false);
				}
				else {
					PublicationsListAdapter adapter = (PublicationsListAdapter) mPublicationList.getAdapter();
					// Keeps the row height of the current adapter. mListHeight is only the
					// fallback when no adapter is set yet.
					int itemHeight = mListHeight;

					if (adapter != null) {
						itemHeight = adapter.getItemHeight();
					}

					// Detaches the old adapter before setting a fresh one, so every row is rebuilt
					// from the updated favorites.
					mPublicationList.setAdapter(null);
					mPublicationList.invalidate();
					mPublicationList.setAdapter(new PublicationsListAdapter(this, ((VodafoneKiosk)getApplication()).getCategories().get(0), mImageFetcher, itemHeight));
				}
			}
		}
	}

	// Finds the relation whose publication list contains idPub, shows its name as the title, and
	// loads all publications of that relation. The id is matched with commas on both sides so that
	// 1 does not match inside 12. For example, "name#4,12,7" becomes ",4,12,7,", which contains
	// ",12,". When several relations match, the last one wins. When none match, the task receives
	// a null entry.
	public void showRelatedPublications(int idPub){
		if(mOnTouchListener != null)
			mOnTouchListener.resetStatus();
		String[] arrRelations = null;
		String[] arrRelationsFormat;
		String[] arrPublications = new String[1];
		try {
			arrRelations = parseRelationsJSON();
		} catch (JSONException e) {
			Log.e("MainActivity", "Erro: " + e.getMessage());
			e.printStackTrace();
			// Unreadable relations match nothing.
			arrRelations = new String[0];
		}

		// Each entry has the form name#ids, as built by parseRelationsJSON, so index 1 is the
		// comma-separated id list.
		for (String strRelation : arrRelations) {
			arrRelationsFormat = strRelation.split("#");
			String relationsTemp = "," + arrRelationsFormat[1] + ",";
			if ( relationsTemp.contains( "," + Integer.toString( idPub ) + "," ) ){
				mAppBar.setRelationTitle( arrRelationsFormat[0] );
				arrPublications[0] = arrRelationsFormat[1];
			}
		}
		new DownloadPublicationsTask().execute(arrPublications);
		mRelatedPublication = true;
	}

	// Reads the "relations" array from the stored relations JSON, or from the bundled asset when
	// the stored string is empty. Each element becomes "name#ids" with the array brackets
	// stripped. For example, name X and publications [4,12] give "X#4,12". A missing "name", "id"
	// or "publications" key throws JSONException.
	public String[] parseRelationsJSON() throws JSONException{
		JSONObject obj = null;
		String strJson = VodafoneKiosk.loadRelationsJson();
		if(strJson.equals(""))
			obj = new JSONObject(loadJSONFromAsset());
		else
			obj = new JSONObject(strJson);

		JSONArray m_jArry = obj.getJSONArray("relations");     
		ArrayList<LinkedHashMap<String, String>> formList = new ArrayList<LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> m_li;
		String[] arrRelations = new String[m_jArry.length()]; 

		for (int i = 0; i < m_jArry.length(); i++) {
			JSONObject jo_inside = m_jArry.getJSONObject(i);
			String relation_value = jo_inside.getString("name");
			String id_value = jo_inside.getString("id");
			String publications_value = jo_inside.getString("publications");

			m_li = new LinkedHashMap<String, String>();
			m_li.put("name", relation_value);
			m_li.put("id", id_value);
			m_li.put("publications", publications_value);

			formList.add(m_li);

			arrRelations[i] = relation_value + "#" + publications_value.replace("[", "").replace("]", "");
		}          
		return arrRelations;
	}

	// Reads the ads_network object from the settings JSON and passes the tablet or smartphone
	// flag, chosen by IS_TABLET, to VodafoneKiosk.setAdSettings. optBoolean yields false for a
	// missing key.
	private void initializeAdsSettings(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		JSONObject adsSettings = jsonObject.optJSONObject("ads_network");

		VodafoneKiosk.setAdSettings(VodafoneKiosk.IS_TABLET ? (adsSettings.optBoolean("tablet")) : adsSettings.optBoolean("smartphone"));
	}

	// Appends a newline after every line, so any non-empty result ends with '\n'. A read error
	// returns the text read so far. The stream is closed in every case.
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	// Reads the whole bundled relations file in one read sized by available(). It returns null
	// when opening or reading fails.
	private String loadJSONFromAsset() {
		String json = null;
		try {

			InputStream is = getAssets().open("publications_relations.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	// Clears any open-cover state before switching, starts the category download, then refreshes
	// the favorites view.
	public void setCategory(int id) {
		if(mOnTouchListener != null)
			mOnTouchListener.resetStatus();
		downloadPublicationsByCategory(id);
		refreshFavorites();
	}

	// Records the id for goToPreviousCategory, shows the progress bar, clears the current list,
	// cancels both running tasks so an older result can't overwrite this one, and empties the
	// gallery before starting the new download.
	private void downloadPublicationsByCategory(int id){
		mSelectedCategory = id;
		setViewsVisibility(true, false, false);

		if (!(VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE)) {
			if (mPublicationList != null) {
				mPublicationList.setAdapter(null);
				mPublicationList.invalidate();
			}
		}

		if (mDownloadCategoryTask != null) {
			mDownloadCategoryTask.cancel(true);
		}

		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}

		if (mHorizontalScrollView != null) {
			((ViewGroup)mHorizontalScrollView.getChildAt(0)).removeAllViews();
			mAppBar.resetGalleryStatus();
		}
		mDownloadCategoryTask = new DownloadCategoryTask();
		mDownloadCategoryTask.execute(id);
	}

	// Follows the same reset steps as a category change, but leaves mSelectedCategory and the
	// gallery children alone. SearchTask.onPostExecute clears the gallery when results arrive.
	public void searchPublications(String query) {
		if(mOnTouchListener != null)
			mOnTouchListener.resetStatus();
		setViewsVisibility(true, false, false);

		if (!(VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE)) {
			mPublicationList.setAdapter(null);
			mPublicationList.invalidate();
		}

		if (mDownloadCategoryTask != null) {
			mDownloadCategoryTask.cancel(true);
		}

		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}

		mSearchTask = new SearchTask();
		mSearchTask.execute(query);
	}

	// The three flags show or hide, in order, the progress bar, the background message and the
	// publications list. The list flag has no effect in the gallery layout.
	private void setViewsVisibility(boolean toggleProgress, boolean toggleActivityMessage, boolean toggleAppList) {

		if (toggleProgress)
			findViewById(R.id.general_progressbar).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.general_progressbar).setVisibility(View.GONE);

		if (toggleActivityMessage)
			findViewById(R.id.main_background).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.main_background).setVisibility(View.GONE);

		if (!(VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE)) {
			if (toggleAppList) {
				if (mPublicationList != null)
					mPublicationList.setVisibility(View.VISIBLE);
			}
			else {
				if (mPublicationList != null)
					mPublicationList.setVisibility(View.GONE);
			}

		}
	}

	@SuppressLint("NewApi")
	private void instanciateScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize only exists from API 13, so older versions use the deprecated width and
		// height getters.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			VodafoneKiosk.DEVICE_WIDTH = display.getWidth();  // deprecated
			VodafoneKiosk.DEVICE_HEIGHT = display.getHeight();  // deprecated
		}else{
			Point pSize = new Point();
			display.getSize(pSize);
			VodafoneKiosk.DEVICE_WIDTH = pSize.x;
			VodafoneKiosk.DEVICE_HEIGHT = pSize.y;
		}
		// Memory class in megabytes, as reported by ActivityManager.
		VodafoneKiosk.MEM_SIZE = ((ActivityManager) getSystemService(this.ACTIVITY_SERVICE)).getMemoryClass();
	}

	public boolean isSearchModeActive() {
		return mSearchMode;
	}

	// The back key is handled in priority order: close an open cover, return from related
	// publications, close the search, finish on a second press, or otherwise warn and arm the
	// two-second window.
	@Override
	public void onBackPressed() {
		if (mOnTouchListener != null && mOnTouchListener.isCoverOpen()) {
			mOnTouchListener.closeCover();
		}
		else if (mRelatedPublication)
			goToPreviousCategory();		
		else if (mSearchMode) {
			mAppBar.closeSearch();
			mSearchMode = false;
		}
		else if (mCanClose)
			finish();
		else {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.exit_check), Toast.LENGTH_SHORT);
			toast.show();

			mCanClose = true;

			// The timer runs on its own thread and clears mCanClose after 2000 ms, so a later back
			// press shows the warning again.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mCanClose = false;
				}
			}, 2000);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Intent about = new Intent(this, AboutActivity.class);
		startActivity(about);			
		return true;
	}

	// Leaves related mode and asks the app bar to select mSelectedCategory again.
	private void goToPreviousCategory() {
		mRelatedPublication = false;
		mAppBar.selectCategory(mSelectedCategory);
	}

	public void onAboutBarClick(View view){
		Intent about = new Intent(this, AboutActivity.class);
		startActivity(about);	
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	// The favorites variant shows the icon, the second text line and the no-favorites text.
	// Otherwise those are hidden and the given message is shown, or the no-publications text when
	// the tasks' initial empty message is passed.
	private void setInfoMessage(boolean isFavorites, String message) {
		if(isFavorites) {
			findViewById(R.id.background_info_icon).setVisibility(View.VISIBLE);
			findViewById(R.id.background_info_text2).setVisibility(View.VISIBLE);
			String text = getResources().getString(R.string.no_favorites_text1);
			((TextView)findViewById(R.id.background_info_text)).setText(text);
		} else {
			findViewById(R.id.background_info_icon).setVisibility(View.GONE);
			findViewById(R.id.background_info_text2).setVisibility(View.GONE);
			String text = message == "" ? getResources().getString(R.string.no_publications) : message;
			((TextView)findViewById(R.id.background_info_text)).setText(text);
		}
	}

	// Downloads the category list, stores it as categories.dat in the cache directory, and parses
	// it back from that file. Without a connection, the stored file is parsed instead. When no
	// stored file exists either, the FileNotFoundException reaches the outer handler and the
	// no-internet message is set. Other read or JSON failures set the services message and return
	// null.
	private class DownloadCategoriesListTask extends AsyncTask<String, Integer, List<Category>>{
		private String message = "";

		@Override
		protected List<Category> doInBackground(String... params) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			HttpClient httpclient = new HttpClient(cm);

			try {
				InputStream categoriesData = null;				
				try {
					categoriesData = httpclient.downloadUrl(params[0]);
					File outFile = new File(getCacheDir(), "categories.dat");
					OutputStream outStream = new FileOutputStream(outFile);
					try {
						byte[] buffer = new byte[1024];
						int bytesRead;
						while ((bytesRead = categoriesData.read(buffer)) != -1) {
							outStream.write(buffer, 0, bytesRead);
						}
						outStream.flush();
					}
					finally {
						try {
							outStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					categoriesData.close();
					// Parsing always reads the saved copy, so the online and offline paths parse
					// the same bytes.
					categoriesData = new FileInputStream(new File(getCacheDir(), "categories.dat"));

					JSONParser objParser = new JSONParser(categoriesData);
					List<Category> newCategories = new ArrayList<Category>();
					JSONArray arrayObj = objParser.getObject().getJSONArray("categories");					
					int categoriesN = arrayObj.length();					

					for (int i = 0; i < categoriesN; i++) {
						JSONObject aux;
						aux = arrayObj.getJSONObject(i);
						Category newCategory = new Category(
								aux.getInt("id"),
								aux.getString("name"));

						newCategories.add(newCategory);
					}

					return newCategories;
				} catch (NoConnectionException e) {
					File inFile = new File(getCacheDir(), "categories.dat");
					categoriesData = new FileInputStream(inFile);

					JSONParser objParser = new JSONParser(categoriesData);
					List<Category> newCategories = new ArrayList<Category>();
					JSONArray arrayObj = objParser.getObject().getJSONArray("categories");					
					int categoriesN = arrayObj.length();					

					for (int i = 0; i < categoriesN; i++) {
						JSONObject aux;
						aux = arrayObj.getJSONObject(i);
						Category newCategory = new Category(
								aux.getInt("id"),
								aux.getString("name"));

						newCategories.add(newCategory);
					}

					return newCategories;
				} catch (IOException e3) {
					message = getResources().getString(R.string.no_connection_services_message);
				} catch (JSONException e4) {
					message = getResources().getString(R.string.no_connection_services_message);
				}

			} catch (FileNotFoundException e) {
				message = getResources().getString(R.string.no_internet_message);
			} catch (IOException e3){
				message = getResources().getString(R.string.no_connection_services_message);
			} catch (JSONException e4){
				message = getResources().getString(R.string.no_connection_services_message);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Category> result) {
			// The category to show is picked in priority order. First come the intent extras when
			// hasCategory is set, then the saved instance state, then the index stored in
			// preferences. Both id lookups default to index 1 when no category matches. The
			// preference already holds an index, not an id.
			if (result != null && result.size() > 0) {
				((VodafoneKiosk)getApplication()).setCategories(result);
				mAppBar.setCategories(result);

				Bundle bundle = getIntent().getExtras();
				if(bundle != null && bundle.getBoolean("hasCategory")) {
					int categoryId = bundle.getInt("categoryId");
					int categoryIndex = 1;
					for(int i = 0; i < result.size(); i++) {
						if(categoryId == result.get(i).getId()) {
							categoryIndex = i;
							break;
						}
					}
					mAppBar.selectCategory(categoryIndex);
					downloadPublicationsByCategory(result.get(categoryIndex).getId());
				} else if(mSavedInstanceState != null) {
					int categoryIndex = 1;
					int categoryId = mSavedInstanceState.getInt(CURRENT_CATEGORY_BUNDLE_KEY);
					for(int i = 0; i < result.size(); i++) {
						if(categoryId == result.get(i).getId()) {
							categoryIndex = i;
							break;
						}
					}
					mAppBar.selectCategory(categoryIndex);
					downloadPublicationsByCategory(result.get(categoryIndex).getId());
				} else {
					int selectedCategory = getSharedPreferences(VodafoneKiosk.PREFS_CATEGORY, Context.MODE_PRIVATE).getInt(VodafoneKiosk.PREFS_SELECTED_CATEGORY, 1);
					mAppBar.selectCategory(selectedCategory);
					downloadPublicationsByCategory(result.get(selectedCategory).getId());
				}
			}
			else {
				// The favorites variant of the message is used when index 0 is selected; otherwise
				// the task's failure message is shown.
				setInfoMessage(((VodafoneKiosk)getApplication()).getSelectedCategoryIndex() == 0, message);

				setViewsVisibility(false, true, false);
			}
		}
	}

	// Downloads one category's publications into cat<id>.dat in the cache directory and parses
	// them back from it, using the stored file when offline. An empty query URL raises
	// EmptyCategoryException, which sets the no-publications message. The publications are stored
	// into the Category object held by the application, and the cancellation check comes before
	// that step.
	private class DownloadCategoryTask extends AsyncTask<Integer, Integer, Category>{
		private String message = "";

		@Override
		protected Category doInBackground(Integer... params) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			HttpClient httpclient = new HttpClient(cm);

			InputStream categoryData = null;				
			try {
				String urlString = VodafoneKiosk.getCategoriesQueryUrl(params[0]);

				if (urlString.equals(""))
					throw new EmptyCategoryException();

				try {
					categoryData = httpclient.downloadUrl(urlString);
					File outFile = new File(getCacheDir(), "cat" + params[0] + ".dat");
					OutputStream outStream = new FileOutputStream(outFile);
					try {
						byte[] buffer = new byte[1024];
						int bytesRead;
						while ((bytesRead = categoryData.read(buffer)) != -1) {
							outStream.write(buffer, 0, bytesRead);
						}
						outStream.flush();
					}
					finally {
						try {
							outStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					categoryData.close();
					categoryData = new FileInputStream(new File(getCacheDir(), "cat" + params[0] + ".dat"));

					JSONParser objParser = new JSONParser(categoryData);
					if(!isCancelled()) {
						Category thisCategory = ((VodafoneKiosk)getApplication()).getCategoryById(params[0]);
						thisCategory.setPublications(objParser.getObject(), ((VodafoneKiosk)getApplication()).getFavorites());

						// The category with id -1 has its publications ordered by the favorites
						// list.
						if (params[0] == -1)
							thisCategory.orderByFavorites(((VodafoneKiosk)getApplication()).getFavorites());

						return thisCategory;
					}
				}
				catch (NoConnectionException e) {
					File inFile = new File(getCacheDir(), "cat" + params[0] + ".dat");
					categoryData = new FileInputStream(inFile);

					JSONParser objParser = new JSONParser(categoryData);
					if(!isCancelled()) {
						Category thisCategory = ((VodafoneKiosk)getApplication()).getCategoryById(params[0]);
						thisCategory.setPublications(objParser.getObject(), ((VodafoneKiosk)getApplication()).getFavorites());

						if (params[0] == -1)
							thisCategory.orderByFavorites(((VodafoneKiosk)getApplication()).getFavorites());

						return thisCategory;
					}
				}
				catch (IOException e3) {
					message = getResources().getString(R.string.no_connection_services_message);
				}
				catch (JSONException e4) {
					message = getResources().getString(R.string.no_connection_services_message);
				}
			}
			catch (EmptyCategoryException e) {
				message = getResources().getString(R.string.no_publications);
			}
			catch (FileNotFoundException e) {
				message = getResources().getString(R.string.no_internet_message);
			}
			catch (IOException e2) {
				message = getResources().getString(R.string.no_connection_services_message);
			} catch (JSONException e4){
				message = getResources().getString(R.string.no_connection_services_message);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Category result) {
			// On success, the result becomes mCategory, then either the gallery or the list is
			// rebuilt. On failure, the empty-state message is shown.
			if (result != null) {
				mCategory = result;
				if (VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE) {
					if (mHorizontalScrollView !=null) {
						((ViewGroup)mHorizontalScrollView.getChildAt(0)).removeAllViews();
						mAppBar.resetGalleryStatus();

						// Each inflate attaches one scroll_view_item to the gallery row, so child
						// i matches publication i. The cover image is the second child, two levels
						// down in each item.
						for (int i = 0; i < result.getPublications().size(); i++) {							
							getLayoutInflater().inflate(R.layout.scroll_view_item, (ViewGroup) mHorizontalScrollView.getChildAt(0), true);

							((CoverHorizontal) mLinearLayout.getChildAt(i)).setPublication(result.getPublications().get(i));
							((CoverHorizontal) mLinearLayout.getChildAt(i)).setIsCoverExpanded(VodafoneKiosk.IS_GALLERY_EXPANDED);
							mImageFetcher.loadImage(result.getPublications().get(i).getCover().getImageUrl(), 
									(ImageView)((ViewGroup)((ViewGroup)((ViewGroup) mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(0)).getChildAt(1));
						}

						int imageHeight = mHorizontalScrollView.getHeight();
						// A closed cover takes a third of the screen width when the gallery is
						// expanded, and a sixth otherwise. For example, a width of 1280 gives 426
						// or 213.
						int closedWidth = VodafoneKiosk.IS_GALLERY_EXPANDED ? VodafoneKiosk.DEVICE_WIDTH/3 : VodafoneKiosk.DEVICE_WIDTH/6;

						for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
							ImageView imageView = ((ImageView)((ViewGroup)((ViewGroup)((ViewGroup) mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(0)).getChildAt(1));
							imageView.getLayoutParams().height = imageHeight;
							((View)imageView.getParent().getParent()).getLayoutParams().width = closedWidth;

							ImageView blackBar = ((ImageView)((ViewGroup)((ViewGroup)mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(1));
							blackBar.getLayoutParams().width = closedWidth;

							// The last cover's black bar is hidden.
							if (i == mLinearLayout.getChildCount() - 1)
								blackBar.setVisibility(View.GONE);
						}

						mHorizontalScrollView.setVisibility(View.VISIBLE);

						setViewsVisibility(false, false, true);
					}
				}
				else {
					if (mPublicationList != null) {
						// The row height is the list height split over up to four publications,
						// with zero publications treated as one. It never falls below the
						// application's item height. For example, 1600 over 3 gives 533, and 1600
						// over 10 gives 1600/4 = 400.
						int itemHeight = Math.round(mListHeight/Math.min(4, result.getPublications().size() == 0 ? 1 : result.getPublications().size()));
						itemHeight = Math.max(((VodafoneKiosk)getApplication()).getPublicationItemHeight(), itemHeight);

						// The touch listener's minimum height splits the list over up to seven
						// publications, and zero counts as seven. For example, 1600 over 10 gives
						// 228.
						mOnTouchListener.setMinHeight(Math.round(mListHeight/Math.min(7, result.getPublications().size() == 0 ? 7 : result.getPublications().size())));

						PublicationsListAdapter adapter = new PublicationsListAdapter(MainActivity.this, result, mImageFetcher, 0);
						mPublicationList.setAdapter(adapter);
						adapter.setItemHeight(itemHeight);

						mPublicationList.invalidateViews();
						
						// A publicationId from the intent extras picks the cover to open. When ids
						// repeat, the last matching position is used, and -1 means nothing is
						// opened.
						int publicationId = 0;
						Bundle bundle = getIntent().getExtras();
						if(bundle != null  && bundle.getBoolean("hasCategory")) {
							publicationId = bundle.getInt("publicationId");
						}
						int publicationPosition = -1;
						for(int i = 0; i < result.getPublications().size(); i++) {
							if(result.getPublications().get(i).getId() == publicationId) {
								publicationPosition = i;
							}
						}
						
						final int position = publicationPosition;
						// Posted to the main thread's queue so the scroll runs after this method
						// returns, with the new adapter already set.
						Handler handler = new Handler();
				        handler.post(new Runnable() {

				           @Override
				           public void run() {
				               if(position != -1) {
				            	   ((PublicationsListView)mPublicationList).animateAndExpandScrollToCover(position);
				               }
				           }
				        });

						setViewsVisibility(false, false, true);
					}
				}
			}
			else {
				setInfoMessage(((VodafoneKiosk)getApplication()).getSelectedCategoryIndex() == 0, message);

				setViewsVisibility(false, true, false);
			}
			// Any category load ends search mode, even when it failed.
			mSearchMode = false;
		}
	}

	// Works like DownloadCategoryTask, but the URL comes from a comma-separated id string, and
	// every result shares the single rel0.dat cache file. The result is drawn without being stored
	// in mCategory.
	private class DownloadPublicationsTask extends AsyncTask<String, Integer, Category>{
		private String message = "";

		@Override
		protected Category doInBackground(String... arrPublications) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			HttpClient httpclient = new HttpClient(cm);

			String strPublications = arrPublications[0];

			InputStream categoryData = null;				
			try {
				String urlString = VodafoneKiosk.getPublicationsQueryUrl(strPublications);

				if (urlString.equals(""))
					throw new EmptyCategoryException();

				try {
					categoryData = httpclient.downloadUrl(urlString);
					File outFile = new File(getCacheDir(), "rel0.dat");
					OutputStream outStream = new FileOutputStream(outFile);
					try {
						byte[] buffer = new byte[1024];
						int bytesRead;
						while ((bytesRead = categoryData.read(buffer)) != -1) {
							outStream.write(buffer, 0, bytesRead);
						}
						outStream.flush();
					}
					finally {
						try {
							outStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					categoryData.close();
					categoryData = new FileInputStream(new File(getCacheDir(), "rel0.dat"));

					JSONParser objParser = new JSONParser(categoryData);
					if(!isCancelled()) {
						// A new category holds the related publications: the one on screen is not changed
						// from this thread. All relation results share the single rel0.dat cache file.
						Category thisCategory = new Category(objParser.getObject(), ((VodafoneKiosk)getApplication()).getFavorites());
						return thisCategory;
					}
				}
				catch (NoConnectionException e) {
					File inFile = new File(getCacheDir(), "rel0.dat");
					categoryData = new FileInputStream(inFile);

					JSONParser objParser = new JSONParser(categoryData);
					if(!isCancelled()) {
						Category thisCategory = new Category(objParser.getObject(), ((VodafoneKiosk)getApplication()).getFavorites());
						return thisCategory;
					}
				}
				catch (IOException e3) {
					message = getResources().getString(R.string.no_connection_services_message);
				}
				catch (JSONException e4) {
					message = getResources().getString(R.string.no_connection_services_message);
				}
			}
			catch (EmptyCategoryException e) {
				message = getResources().getString(R.string.no_publications);
			}
			catch (FileNotFoundException e) {
				message = getResources().getString(R.string.no_internet_message);
			}
			catch (IOException e2) {
				message = getResources().getString(R.string.no_connection_services_message);
			} catch (JSONException e4){
				message = getResources().getString(R.string.no_connection_services_message);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Category result) {
			if (result != null) {
				if (VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE) {
					if (mHorizontalScrollView !=null) {
						((ViewGroup)mHorizontalScrollView.getChildAt(0)).removeAllViews();
						mAppBar.resetGalleryStatus();

						for (int i = 0; i < result.getPublications().size(); i++) {							
							getLayoutInflater().inflate(R.layout.scroll_view_item, (ViewGroup) mHorizontalScrollView.getChildAt(0), true);

							((CoverHorizontal) mLinearLayout.getChildAt(i)).setPublication(result.getPublications().get(i));
							((CoverHorizontal) mLinearLayout.getChildAt(i)).setIsCoverExpanded(VodafoneKiosk.IS_GALLERY_EXPANDED);
							mImageFetcher.loadImage(result.getPublications().get(i).getCover().getImageUrl(), 
									(ImageView)((ViewGroup)((ViewGroup)((ViewGroup) mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(0)).getChildAt(1));
						}

						int imageHeight = mHorizontalScrollView.getHeight();	
						int closedWidth = VodafoneKiosk.IS_GALLERY_EXPANDED ? VodafoneKiosk.DEVICE_WIDTH/3 : VodafoneKiosk.DEVICE_WIDTH/6;

						for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
							ImageView imageView = ((ImageView)((ViewGroup)((ViewGroup)((ViewGroup) mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(0)).getChildAt(1));
							imageView.getLayoutParams().height = imageHeight;
							((View)imageView.getParent().getParent()).getLayoutParams().width = closedWidth;

							ImageView blackBar = ((ImageView)((ViewGroup)((ViewGroup)mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(1));
							// Here the black bar width is a fifth of the scroll view height, not
							// closedWidth. For example, a height of 600 gives 120.
							blackBar.getLayoutParams().width = imageHeight/5;

							if (i == mLinearLayout.getChildCount() - 1)
								blackBar.setVisibility(View.GONE);
						}

						mHorizontalScrollView.setVisibility(View.VISIBLE);

						setViewsVisibility(false, false, true);
					}
				}
				else {
					if (mPublicationList != null){
						int itemHeight = Math.round(mListHeight/Math.min(4, result.getPublications().size() == 0 ? 1 : result.getPublications().size()));
						itemHeight = Math.max(((VodafoneKiosk)getApplication()).getPublicationItemHeight(), itemHeight);

						mOnTouchListener.setMinHeight(Math.round(mListHeight/Math.min(7, result.getPublications().size() == 0 ? 7 : result.getPublications().size())));

						PublicationsListAdapter adapter = new PublicationsListAdapter(MainActivity.this, result, mImageFetcher, 0);
						mPublicationList.setAdapter(adapter);
						adapter.setItemHeight(itemHeight);

						mPublicationList.invalidateViews();
						setViewsVisibility(false, false, true);	
					}
				}						

			}
			else {
				setInfoMessage(((VodafoneKiosk)getApplication()).getSelectedCategoryIndex() == 0, message);
				setViewsVisibility(false, true, false);
			}

			mSearchMode = false;
		}
	}

	// Sends the UTF-8 encoded query to the search service and parses the response directly, with
	// no file copy, so there is no offline fallback. An empty result or EmptyCategoryException
	// sets a message naming the query, and no connection sets the no-internet message.
	private class SearchTask extends AsyncTask<String, Integer, Category>{
		private String message = "";

		@Override
		protected Category doInBackground(String... params) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			HttpClient httpclient = new HttpClient(cm);

			try {
				String parsedQuery = params[0] == null ? null : URLEncoder.encode(params[0], "UTF-8");
				JSONParser objParser = new JSONParser(httpclient.downloadUrl("http://search.example/search.aspx?search=" + parsedQuery));

				if(!isCancelled()) {
					Category thisCategory = new Category(objParser.getObject(), ((VodafoneKiosk)getApplication()).getFavorites());

					if (thisCategory.getPublications().size() > 0)
						return thisCategory;
					else
						message = getResources().getString(R.string.no_search_results_message) + " \"" + params[0] + "\"";
				}
			} catch (NoConnectionException e) {
				message = getResources().getString(R.string.no_internet_message);
			} catch (EmptyCategoryException e) {
				message = getResources().getString(R.string.no_search_results_message) + " \"" + params[0] + "\"";
			} catch (IOException e2) {
				message = getResources().getString(R.string.no_connection_services_message);
			} catch (JSONException e3) {
				message = getResources().getString(R.string.no_connection_services_message);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Category result) {
			if (result != null) {
				mCategory = result;
				if (VodafoneKiosk.IS_TABLET && VodafoneKiosk.IS_LANDSCAPE) {
					if (mHorizontalScrollView != null) {
						((ViewGroup)mHorizontalScrollView.getChildAt(0)).removeAllViews();
						mAppBar.resetGalleryStatus();

						for (int i = 0; i < result.getPublications().size(); i++) {							
							getLayoutInflater().inflate(R.layout.scroll_view_item, (ViewGroup) mHorizontalScrollView.getChildAt(0), true);

							((CoverHorizontal) mLinearLayout.getChildAt(i)).setPublication(result.getPublications().get(i));
							((CoverHorizontal) mLinearLayout.getChildAt(i)).setIsCoverExpanded(VodafoneKiosk.IS_GALLERY_EXPANDED);
							mImageFetcher.loadImage(result.getPublications().get(i).getCover().getImageUrl(), 
									(ImageView)((ViewGroup)((ViewGroup)((ViewGroup) mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(0)).getChildAt(1));
						}

						int imageHeight = mHorizontalScrollView.getHeight();	
						int closedWidth = VodafoneKiosk.IS_GALLERY_EXPANDED ? VodafoneKiosk.DEVICE_WIDTH/3 : VodafoneKiosk.DEVICE_WIDTH/6;

						for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
							ImageView imageView = ((ImageView)((ViewGroup)((ViewGroup)((ViewGroup) mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(0)).getChildAt(1));
							imageView.getLayoutParams().height = imageHeight;
							((View)imageView.getParent().getParent()).getLayoutParams().width = closedWidth;

							ImageView blackBar = ((ImageView)((ViewGroup)((ViewGroup)mLinearLayout.getChildAt(i)).getChildAt(0)).getChildAt(1));
							blackBar.getLayoutParams().width = closedWidth;

							if (i == mLinearLayout.getChildCount() - 1)
								blackBar.setVisibility(View.GONE);
						}

						mHorizontalScrollView.setVisibility(View.VISIBLE);

						setViewsVisibility(false, false, true);
					}
				}
				else {
					if (mPublicationList != null) {
						// No zero guard is needed here, because doInBackground only returns a
						// category with at least one publication.
						int itemHeight = Math.round(mListHeight/Math.min(4, result.getPublications().size()));
						itemHeight = Math.max(((VodafoneKiosk)getApplication()).getPublicationItemHeight(), itemHeight);

						mOnTouchListener.setMinHeight(Math.round(mListHeight/Math.min(7, result.getPublications().size())));

						PublicationsListAdapter adapter = new PublicationsListAdapter(MainActivity.this, result, mImageFetcher, 0);
						mPublicationList.setAdapter(adapter);
						adapter.setItemHeight(itemHeight);

						mPublicationList.invalidateViews();

						setViewsVisibility(false, false, true);
					}
				}
			}
			else {
				setInfoMessage(((VodafoneKiosk)getApplication()).getSelectedCategoryIndex() == 0, message);

				setViewsVisibility(false, true, false);
			}
			// Search mode is turned on whether or not results were found, so the back key closes
			// the search afterwards.
			mSearchMode = true;
		}
	}

	// Downloads the kiosk settings. A non-empty body sets the ad flag through
	// initializeAdsSettings, and the body is returned. Any failure returns null. onPostExecute
	// stores the result as the relations JSON that parseRelationsJSON reads.
	private class GetSettingsAsyncTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... uri) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			
			HttpClient httpclient = new HttpClient(cm);
			
			try {
				try {
					InputStream responseInputStream = httpclient.downloadUrl(VodafoneKiosk.KIOSK_SETTINGS);
					String responseString = convertStreamToString(responseInputStream);
					
					// An empty response skips the ad settings but is still returned and saved.
					if (responseString != null && !responseString.equals(""))
						initializeAdsSettings(responseString);
					
					return responseString;
				}  catch (NoConnectionException e) {
					
					e.printStackTrace();
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			VodafoneKiosk.saveRelationsJson(result);
		}
	}
	
	// Pairs a bitmap with a link string.
	private class BitmapWithLink {
		public Bitmap mBitmap;
		public String mLink;

		public BitmapWithLink(Bitmap bitmap, String link){
			mBitmap = bitmap;
			mLink = link;
		}
	}

	// Phones register for news pushes until a subscription exists. Tablets never register and only
	// clear the first-time flag.
	private void registerNewsPushNotifications() {
		if(!VodafoneKiosk.IS_TABLET && !AzureUtils.isNewsSubscribed()) { //Notificações subscritas pela primeira vez	
			AzureUtils.registerNewsSubscribers(getApplicationContext());
		}
		else if(VodafoneKiosk.IS_TABLET)
			VodafoneKiosk.saveFirstTime(false);
	}

	// Sends a screen view with the given name through the application's shared tracker.
	public void sendGAnalyticsTrack(String screenName) {
		// Get tracker.
		Tracker t = ((VodafoneKiosk)getApplication()).getTracker();
		// Set screen name.
		t.setScreenName(screenName);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

}
