/*
 * Supplies cover rows for the publications of one Category, using the same inflate, tag and
 * cover-binding steps as the publications list adapter. Unlike that adapter, it shows the progress
 * view and starts a cover load on every getView call, even when a recycled row already shows the
 * same publication. It also logs each bound publication's name and id. Each row's height is reset
 * to mItemHeight on every bind.
 */
package com.obravia.vodafonekiosk.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.models.Category;
import com.obravia.vodafonekiosk.models.Publication;
import com.obravia.vodafonekiosk.utils.ImageFetcher;
import com.obravia.vodafonekiosk.views.CoverControl;

public class RelationsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageFetcher mImageFetcher;
	private Category mCategory;
	/**
	 * This is only a default; the constructor replaces it with aItemHeight.
	 */
	private int mItemHeight  = 160;

	public RelationsListAdapter(Context ctx, Category aCategory, ImageFetcher imageFetcher, int aItemHeight) {
		mInflater = LayoutInflater.from(ctx);
		mItemHeight = aItemHeight;
		mImageFetcher = imageFetcher;
		mCategory = aCategory;
	}

	public int getCount() { return mCategory.getPublications().size(); }
	public Object getItem(int position) { return mCategory.getPublications().get(position); }
	public long getItemId(int position) { return position; }
	public int getItemViewType(int position) { return 0; }
	public int getViewTypeCount() { return 1; }

	public void setItemHeight(int aHeight) {
		mItemHeight = aHeight;
	}

	public int getItemHeight() {
		return mItemHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Publication publication = mCategory.getPublications().get(position);

		// The log runs once per bind, so scrolling writes one debug line for each row shown.
		Log.d("RelationsListAdapter", publication.getName() + " - " + publication.getId());

		if (convertView == null) {
			// The layout root is cast to CoverControl, so it must be one.
			convertView = mInflater.inflate(R.layout.view_publication_list_item, null);
			((CoverControl)convertView).setPublication(mCategory.getPublications().get(position));
			
			ViewHolder holder = new ViewHolder();
	    	holder.mId = publication.getId();
    		holder.mPosition = position;
	    	
	    	convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A row with no tag, or with another publication id, has its old bitmap cleared and is
			// rebound before the load below. A matching id only skips this rebinding.
			if(holder == null || holder.mId != publication.getId()) {
				ImageView coverImage = (ImageView)convertView.findViewById(R.id.cover_image);
				coverImage.setImageBitmap(null);
				((CoverControl)convertView).setPublication(mCategory.getPublications().get(position));
				
				holder = new ViewHolder();
		    	holder.mId = publication.getId();
	    		holder.mPosition = position;
		    	
		    	convertView.setTag(holder);
			}
		}

		// This runs for every row, new or recycled, so an unchanged row still shows progress and
		// asks the fetcher for its cover again.
		convertView.findViewById(R.id.cover_progress).setVisibility(View.VISIBLE);
        mImageFetcher.loadImage(publication.getCover().getImageUrl(), (CoverControl)convertView);

		// Setting the params on each bind lets a setItemHeight change apply to rows as they are
		// next bound.
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
        p.height = mItemHeight;
        convertView.setLayoutParams(p);

		return convertView;
	}

	public static class ViewHolder {
		int mId;
		public int mPosition;
    }
}
