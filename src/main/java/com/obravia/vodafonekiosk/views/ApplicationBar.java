/*
 * Builds the app's top bar from view_application_bar. It has a handle (VodafoneAppbar) over a
 * sliding drawer that holds a category list, plus search, about and favourite-ordering buttons,
 * and on landscape tablets a gallery expand/collapse button. The host fills the list through
 * setCategories or setCategoriesNews, which also choose the item-click listener and let the handle
 * toggle the drawer; until one of them runs, taps on the handle do nothing. Picking a category
 * stores its position in shared preferences, makes it the application-wide selection and asks
 * MainActivity to load it. The host must assign mActivity or mNewsActivity before the gallery
 * button or the news list is used.
 */
package com.obravia.vodafonekiosk.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obravia.vodafonekiosk.AboutActivity;
import com.obravia.vodafonekiosk.MainActivity;
import com.obravia.vodafonekiosk.NewsActivity;
import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.VodafoneKiosk;
import com.obravia.vodafonekiosk.adapters.CategoryListAdapter;
import com.obravia.vodafonekiosk.adapters.CategoryNewsListAdapter;
import com.obravia.vodafonekiosk.custom.MyListViewDragSort;
import com.obravia.vodafonekiosk.models.Category;
import com.obravia.vodafonekiosk.models.CategoryNews;

import java.util.List;

public class ApplicationBar extends RelativeLayout {

	/**
	 * Set by the hosting main screen; the gallery click handler calls it, so on landscape tablets
	 * it must be non-null before the first click.
	 */
	public MainActivity mActivity;
	/**
	 * Set only by the news screen; the news list listener calls toCategory on it, and closeSearch
	 * treats a non-null value as being on the news screen.
	 */
	public NewsActivity mNewsActivity;
	private VodafoneAppbar mAppbar;
	/**
	 * Whether a tap on the handle toggles the drawer: false until a list is set, cleared when
	 * search opens, and set again by closeSearch.
	 */
	private boolean mToggableList = false;

	public ApplicationBar(Context context) {
		super(context);
		inflatelayout(context);
	}

	public ApplicationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflatelayout(context);
	}

	public ApplicationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflatelayout(context);
	}
	
	/**
	 * Re-syncs the two gallery icons with the global IS_GALLERY_EXPANDED flag, for example after
	 * another screen has changed it; expanded shows the closed-gallery icon and hides the open
	 * one.
	 */
	public void resetGalleryStatus() {
		final View galleryButton = findViewById(R.id.closed_gallery_button);
		final View galleryOpenButton = findViewById(R.id.open_gallery_button);
		
		if( VodafoneKiosk.IS_GALLERY_EXPANDED ){
			galleryOpenButton.setVisibility(View.GONE);
			galleryButton.setVisibility(View.VISIBLE);
		}else {
			galleryOpenButton.setVisibility(View.VISIBLE);
			galleryButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from every constructor, so a bar made in code or from XML gets the same layout and
	 * listeners.
	 */
	private void inflatelayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_application_bar, this);
		mAppbar = (VodafoneAppbar) findViewById(R.id.handle);

		final MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		// The drawer is locked at creation and opened or closed from code through animateToggle.
		drawer.lock();
		
		// The gallery toggle is wired only on landscape tablets; on other devices its views get no
		// listener.
		if( VodafoneKiosk.IS_LANDSCAPE && VodafoneKiosk.IS_TABLET ) {
			final View galleryButton = findViewById(R.id.closed_gallery_button);
			final View galleryOpenButton = findViewById(R.id.open_gallery_button);
			
			View layoutGalleryButton = findViewById(R.id.layout_gallery_button);
			
			if( VodafoneKiosk.IS_GALLERY_EXPANDED ){
				galleryOpenButton.setVisibility(View.GONE);
				galleryButton.setVisibility(View.VISIBLE);
			}else {
				galleryOpenButton.setVisibility(View.VISIBLE);
				galleryButton.setVisibility(View.GONE);
			}
			
			// A click flips the icons, the global flag and the covers on mActivity together, so
			// the three stay in step; the state is read from galleryButton's visibility.
			layoutGalleryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( galleryButton.getVisibility() == View.GONE ) {
						galleryButton.setVisibility(View.VISIBLE);
						galleryOpenButton.setVisibility(View.GONE);
						VodafoneKiosk.IS_GALLERY_EXPANDED = true;
						mActivity.expandGalleryCovers();
					} else {
						galleryButton.setVisibility(View.GONE);
						galleryOpenButton.setVisibility(View.VISIBLE);
						VodafoneKiosk.IS_GALLERY_EXPANDED = false;
						mActivity.contractGalleryCovers();
					}
				}
			});
		}

		View searchButton = findViewById(R.id.search_button);
		drawer
				.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
					@Override
					public void onScrollStarted() {
						// The appbar is told the drawer is open as soon as it starts moving, and
						// told it is closed only when closing has finished.
						mAppbar.setDrawerState(true);
					}

					@Override
					public void onScrollEnded() {
					}
				});

		drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				mAppbar.setDrawerState(false);
			}
		});

		findViewById(R.id.search_box).setOnFocusChangeListener(
				new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Hides the soft keyboard whenever the search box loses focus.
						if (!hasFocus) {
							InputMethodManager imm = (InputMethodManager) getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAppbar.setSearchMode(true);
				// Search mode turns off the handle's drawer toggle until closeSearch turns it back
				// on.
				mToggableList = false;
				((EditText) findViewById(R.id.search_box)).requestFocus();
			}
		});

		findViewById(R.id.close_search_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeSearch();
					}
				});
		findViewById(R.id.handle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignored until a list has been set, and while search is open.
						if (mToggableList) {
							drawer.animateToggle();
						}
					}
				});

		findViewById(R.id.vodafone_logo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast requires the bar's context to be an Activity.
						Activity context = (Activity) getContext();

						Intent intentAbout = new Intent(context,
								AboutActivity.class);
						context.startActivity(intentAbout);
					}
				});

		findViewById(R.id.order_favorite_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result reaches the hosting Activity's onActivityResult under this request
						// code.
						Intent myIntent = new Intent(getContext(),
								MyListViewDragSort.class);
						// CLEAR_TOP closes any activities above an existing instance of the
						// ordering screen in the task instead of stacking a second one.
						myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						((Activity) getContext()).startActivityForResult(
								myIntent, MainActivity.ACTIVITY_RETURN_CODE_ORDER);
					}
				});
	}

	/**
	 * Used by the news screen. It shows news categories in the drawer list, sends row clicks to
	 * OnCategoryNewsSelectedListener and enables the handle toggle.
	 */
	public void setCategoriesNews(List<CategoryNews> categoryNews) {
		// Setup menu list
		ListView mList = (ListView) findViewById(R.id.category_list);
		mList.setAdapter(new CategoryNewsListAdapter(getContext(), categoryNews));

		mToggableList = true;
		((ListView) findViewById(R.id.category_list))
				.setOnItemClickListener(new OnCategoryNewsSelectedListener());
	}

	/**
	 * Used by the main screen. It shows categories in the drawer list, sends row clicks to
	 * OnCategorySelectedListener and enables the handle toggle.
	 */
	public void setCategories(List<Category> categories) {
		// Setup menu list
		ListView mList = (ListView) findViewById(R.id.category_list);
		mList.setAdapter(new CategoryListAdapter(getContext(), categories));

		mToggableList = true;
		((ListView) findViewById(R.id.category_list))
				.setOnItemClickListener(new OnCategorySelectedListener());
	}

	/**
	 * Stores the position under PREFS_SELECTED_CATEGORY in the private PREFS_CATEGORY file; commit
	 * writes synchronously on the calling thread.
	 */
	private void saveSelectedCategory(int category) {
		SharedPreferences settings = getContext().getSharedPreferences(
				VodafoneKiosk.PREFS_CATEGORY, getContext().MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(VodafoneKiosk.PREFS_SELECTED_CATEGORY, category);
		editor.commit();
	}

	private class OnCategoryNewsSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long rowid) {

			// The category key comes from a tag that each row view carries under
			// news_category_key, not from pos.
			String newsId = view.getTag(R.id.news_category_key).toString();
			mNewsActivity.toCategory(newsId);

			ListView mList = (ListView) findViewById(R.id.category_list);
			// Redraws the rows so the new selection shows, then closes the drawer by toggling it,
			// because a row can only be tapped while the drawer is open.
			mList.invalidateViews();
			((MultiDirectionSlidingDrawer) findViewById(R.id.drawer))
					.animateToggle();
		}

	}

	private class OnCategorySelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long rowid) {
			// The list position itself is used as the category number.
			selectCategory(pos);

			ListView mList = (ListView) findViewById(R.id.category_list);
			// Redraw and close the drawer, as in the news listener.
			mList.invalidateViews();
			((MultiDirectionSlidingDrawer) findViewById(R.id.drawer))
					.animateToggle();
		}

	}

	/**
	 * Only changes the appbar title; loading the news is left to the caller.
	 */
	public void selectCategoryNews(String category) {
		mAppbar.setCategoryNewsTitle(category);
	}

	/**
	 * Handles a category choice in order: save the position, make it the app-wide selection, show
	 * its name, load its news on MainActivity, send an analytics screen name, then switch the
	 * search and order buttons. The context must be a MainActivity.
	 */
	public void selectCategory(int category) {
		// Save selected category id to shared pres
		saveSelectedCategory(category);

		Category c = ((VodafoneKiosk) getContext().getApplicationContext())
				.setSelectedCategory(category);

		// Display the list of news on selected category
		try {
			// Failures while setting the title are swallowed so the rest of the selection still
			// runs.
			mAppbar.setCategoryTitle(c.getName());
		} catch (Exception e) {
		}

		((MainActivity) getContext()).setCategory(c.getId());
		// The category name fills the placeholder in ga_screen_category.
		String screenName = String.format(getResources().getString(
				R.string.ga_screen_category), c.getName());
		((MainActivity) getContext()).sendGAnalyticsTrack(screenName);

		// Ver si la categoria es favoritos
		setFavoriteCategory(c.getName());
	}

	public void setRelationTitle(String relationCategory) {
		mAppbar.setCategoryTitle(relationCategory);
	}

	/**
	 * Seteo el Buscador en Favoritos, para que no pueda dar click
	 */
	private void setFavoriteCategory(String categoria) {
		// The name is upper-cased, so "Favoritos" matches too. The favourites category swaps the
		// search button for the reorder button, and any other category swaps them back; INVISIBLE
		// keeps the hidden button's space in the layout.
		if (categoria.toUpperCase().equals("FAVORITOS")) {
			findViewById(R.id.layout_search_button).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.layout_order_favorite_button).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.layout_order_favorite_button).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.layout_search_button).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cierra la busqueda y devuelve al estado original de la lista
	 */
	public void closeSearch() {
		// The news screen has no search list to reload.
		MainActivity mActivity = mNewsActivity == null ? ((MainActivity) getContext()) : null;
		// The selected category is reloaded only while search mode is active, so its list replaces
		// the search results.
		if (mActivity != null && mActivity.isSearchModeActive()) {
			mActivity
					.setCategory(((VodafoneKiosk) getContext()
							.getApplicationContext()).getSelectedCategory()
							.getId());
		}
		mAppbar.setSearchMode(false);
		// Closing search makes the handle toggle the drawer again.
		mToggableList = true;
	}
}
