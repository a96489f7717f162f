/*
 * Shows the feed of one news category at a time and ignores answers that arrive too late. onCreate
 * fixes the category list, hands it to the app bar, picks the start category and calls toCategory,
 * which marks it active, names it in the bar and requests its feed for showNews. Swipes step
 * through the list via moveCategory, which mLoading blocks until that feed has answered.
 */
package com.obravia.vodafonekiosk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obravia.vodafonekiosk.models.CategoryNews;
import com.obravia.vodafonekiosk.views.ApplicationBar;
import com.obravia.vodafonekiosk.views.ApplicationTab;
import com.obravia.vodafonenews.adapter.NewsListAdapter;
import com.obravia.vodafonenews.dal.VDFCallback;
import com.obravia.vodafonenews.dal.VDFWebClient;
import com.obravia.vodafonenews.gson.News;
import com.obravia.vodafonenews.gson.NewsIn;
import com.obravia.vodafonenews.listeners.OnNewsListSwipeListener;
import com.obravia.vodafonenews.listview.Aelv;

import java.util.ArrayList;
import java.util.List;

/**
 * The news screen: one category per feed of VDFWebClient, chosen in the app bar's drawer or by a
 * long swipe on a row. A start from a news notification (isNews, categoryId, newsId) opens that
 * category with that item half-open.
 */
public class NewsActivity extends Activity implements OnNewsListSwipeListener {

	private static final int ANIMATION_DURATION = 300;

	private ApplicationBar mAppBar;
	private ListView mNewsList;
	private View mMessage;
	private List<CategoryNews> mCategories = new ArrayList<CategoryNews>();
	/**
	 * Index of the category last requested; the feed callback compares its own index with it, and
	 * moveCategory steps from it.
	 */
	private int mCurrentCategory;
	/**
	 * True from a category choice until its feed answers: swipes wait for it.
	 */
	private boolean mLoading;
	/**
	 * The notification's news id, matched against the first feed shown and then cleared.
	 */
	private String mPushNewsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		mAppBar = (ApplicationBar) findViewById(R.id.application_bar);
		mAppBar.mNewsActivity = this;
		((ApplicationTab) findViewById(R.id.application_tab)).setActive(1);
		mNewsList = (ListView) findViewById(R.id.news_list);
		mMessage = findViewById(R.id.news_message);

		// Index 0 is read from getNewsObservadorAsync, index 1 from getNewsIOLAsync
		mCategories.add(new CategoryNews("1", getString(R.string.news_category_latest)));
		mCategories.add(new CategoryNews("2", getString(R.string.news_category_sports)));
		mAppBar.setCategoriesNews(mCategories);

		String categoryId = mCategories.get(0).getId();
		Intent intent = getIntent();
		if (intent.getBooleanExtra("isNews", false)) {
			mPushNewsId = intent.getStringExtra("newsId");
			// An unknown or missing categoryId gives -1 and keeps the first category, as
			// toCategory needs a listed id.
			if (indexOfCategory(intent.getStringExtra("categoryId")) >= 0) {
				categoryId = intent.getStringExtra("categoryId");
			}
		}
		toCategory(categoryId);
	}

	/**
	 * Linear search by id; -1 when nothing matches, also for a null id.
	 */
	private int indexOfCategory(String id) {
		for (int i = 0; i < mCategories.size(); i++) {
			if (mCategories.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The id must be listed, since -1 would make mCategories.get fail. The index is stored before
	 * the request so that an older request's answer is dropped.
	 */
	public void toCategory(String id) {
		final int index = indexOfCategory(id);
		mCurrentCategory = index;
		mLoading = true;
		for (int i = 0; i < mCategories.size(); i++) {
			mCategories.get(i).setActive(i == index);
		}
		mAppBar.selectCategoryNews(mCategories.get(index).getName());

		// Given a context, VDFCallback delivers on the main thread
		VDFCallback<NewsIn> callback = new VDFCallback<NewsIn>(this) {
			@Override
			public void onResponse(NewsIn response) {
				// A later choice replaced this one while it loaded
				if (index == mCurrentCategory) {
					showNews(response);
				}
			}
		};
		if (index == 0) {
			VDFWebClient.getNewsObservadorAsync(callback);
		} else {
			VDFWebClient.getNewsIOLAsync(callback);
		}
	}

	/**
	 * mLoading clears on any answer, even a failed one, so swipes work again; a null answer or a
	 * null list empties the list and shows the message.
	 */
	private void showNews(NewsIn response) {
		mLoading = false;
		if (response == null || response.getNews() == null) {
			mNewsList.setAdapter(null);
			mMessage.setVisibility(View.VISIBLE);
			return;
		}
		mMessage.setVisibility(View.GONE);

		List<News> news = response.getNews();
		NewsListAdapter adapter = new NewsListAdapter(this, news, this);
		adapter.setAelv(new Aelv(true, ANIMATION_DURATION, news, mNewsList, adapter, null));
		mNewsList.setAdapter(adapter);
		// Every row is checked, so if ids repeat, each match is flagged and the last one is
		// selected.
		for (int i = 0; i < news.size(); i++) {
			if (mPushNewsId != null && mPushNewsId.equals(news.get(i).getId())) {
				news.get(i).isNewsPush = true;
				mNewsList.setSelection(i);
			}
		}
		// Cleared even when nothing matched, so the notification only affects this first load.
		mPushNewsId = null;
	}

	/**
	 * Example: at index 1 of two categories, a step of 1 gives 2, which is out of range, so
	 * nothing happens.
	 */
	private void moveCategory(int step) {
		int index = mCurrentCategory + step;
		if (mLoading || index < 0 || index >= mCategories.size()) {
			return;
		}
		toCategory(mCategories.get(index).getId());
	}

	@Override
	public void onSwipeToPreviousCategory() {
		moveCategory(-1);
	}

	@Override
	public void onSwipeToNextCategory() {
		moveCategory(1);
	}
}
