/*
 * Turns a list of articles into list rows, inflating list_item_article only when no recycled row
 * is given.
 */
package com.obravia.vodafonekiosk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.models.Article;
import com.obravia.vodafonekiosk.utils.DateUtils;

import java.util.List;

/**
 * One row per article: title, subtitle and publication date ("dd/MM/yyyy HH:mm").
 */
public class ArticlesListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Article> mArticles;
	/**
	 * One DateUtils for all rows; the published string is parsed as yyyy-MM-dd'T'HH:mm:ss into
	 * milliseconds and then reformatted.
	 */
	private DateUtils mDateUtils = new DateUtils();

	public ArticlesListAdapter(Context ctx, List<Article> articles) {
		mInflater = LayoutInflater.from(ctx);
		// The list is held, not copied, so changes to it appear after notifyDataSetChanged.
		mArticles = articles;
	}

	public int getCount() { return mArticles.size(); }
	public Object getItem(int position) { return mArticles.get(position); }
	/**
	 * The position serves as id, so ids don't follow an article when the list changes.
	 */
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets all three texts rewritten, so nothing from its previous article
		// remains.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.list_item_article, parent, false);

		Article article = mArticles.get(position);
		((TextView) convertView.findViewById(R.id.article_title)).setText(article.getTitle());
		((TextView) convertView.findViewById(R.id.article_subtitle)).setText(article.getSubtitle());
		((TextView) convertView.findViewById(R.id.article_published)).setText(mDateUtils.getTimeSpecialFormat(
				mDateUtils.getTimeInMillis(article.getPublished(), "yyyy-MM-dd'T'HH:mm:ss"), "dd/MM/yyyy HH:mm"));

		return convertView;
	}
}
