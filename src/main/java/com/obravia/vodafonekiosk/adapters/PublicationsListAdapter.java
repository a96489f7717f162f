/*
 * Supplies cover rows for the publications of one Category. Each row is a CoverControl whose cover
 * image is loaded through the shared ImageFetcher. A ViewHolder tag remembers which publication id
 * a row last showed, and getView uses it to skip reloading the cover when a recycled row is asked
 * to show that same publication again. Every call also forces the row height to mItemHeight, which
 * the constructor sets and setItemHeight can change between binds.
 */
package com.obravia.vodafonekiosk.adapters;

import android.content.Context;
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

public class PublicationsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageFetcher mImageFetcher;
	private Category mCategory;
	/**
	 * This is only a default; the constructor always overwrites it with aItemHeight.
	 */
	private int mItemHeight  = 160;

	public PublicationsListAdapter(Context ctx, Category aCategory, ImageFetcher imageFetcher, int aItemHeight) {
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
		boolean isTheSame = false;
		Publication publication = mCategory.getPublications().get(position);

		if (convertView == null) {
			// The inflated layout's root must be a CoverControl, because it is cast straight to
			// one here and in the later steps.
			convertView = mInflater.inflate(R.layout.view_publication_list_item, null);
			((CoverControl)convertView).setPublication(mCategory.getPublications().get(position));
			
			ViewHolder holder = new ViewHolder();
	    	holder.mId = publication.getId();
    		holder.mPosition = position;
	    	
	    	convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A missing tag or a different id means the row now shows another publication. For
			// example, a tag with id 7 bound to publication 9 clears the old bitmap, rebinds and
			// retags the row. A tag with id 7 bound to publication 7 sets isTheSame and keeps the
			// cover that is already loaded.
			if(holder == null || holder.mId != publication.getId()) {
				ImageView coverImage = (ImageView)convertView.findViewById(R.id.cover_image);
				coverImage.setImageBitmap(null);
				((CoverControl)convertView).setPublication(mCategory.getPublications().get(position));
				
				holder = new ViewHolder();
		    	holder.mId = publication.getId();
	    		holder.mPosition = position;
		    	
		    	convertView.setTag(holder);
			} else {
				isTheSame = true;
			}
		}

		// Only new rows and rows that changed publication show the progress view and start a new
		// cover load.
		if(!isTheSame) {
			convertView.findViewById(R.id.cover_progress).setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(publication.getCover().getImageUrl(), (CoverControl)convertView);
		}
		
		// The params are rebuilt on each bind, so a height set through setItemHeight reaches every
		// row as it is next bound.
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
