/*
 * Grows or shrinks one list row between two heights while scaling its image between 100 and 180
 * dp. The constructor replaces the larger end of the height pair with a height measured from the
 * row's views. Each frame writes the interpolated size into the row's layout params, records it as
 * the item's current height and notifies the adapter so the list lays the row out again.
 */
package com.obravia.vodafonenews.listview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obravia.vodafonekiosk.utils.DimensionUtils;

public class AelvResizeAnimation extends Animation {

	/**
	 * Image heights in dp, converted to px on every frame.
	 */
	public int IMAGE_HEIGHT_EXPANDED = 180;
	public int IMAGE_HEIGHT_COLLAPSED = 100;
	private float mToHeight;
	private float mFromHeight;
	private float mToWidth;
	private float mFromWidth;
	private int mImageSize;
	private View mView;
	private BaseAdapter mListAdapter;
	private AelvListItem mAelvListItem;

	/**
	 * 
	 * @param adapter
	 * @param aelvListItem
	 * @param fromWidth
	 * @param fromHeight
	 * @param toWidth
	 * @param toHeight
	 * @param duration
	 */
	public AelvResizeAnimation(BaseAdapter adapter, AelvListItem aelvListItem, float fromWidth, float fromHeight, float toWidth, float toHeight, int duration) {
		mToHeight = toHeight;
		mToWidth = toWidth;
		mFromHeight = fromHeight;
		mFromWidth = fromWidth;

		mView = aelvListItem.getHolder().getViewWrap();
		mListAdapter = adapter;
		this.mAelvListItem = aelvListItem;

		setDuration(duration);
		// Shrinking selects collapsed image mode; growing or equal heights select expanded mode.
		mImageSize = mToHeight < fromHeight ? IMAGE_HEIGHT_COLLAPSED : IMAGE_HEIGHT_EXPANDED;
		int offsetDp = 145 + 50;//Margins
		float offsetPx = DimensionUtils.convertDpToPixel(offsetDp);
		// The currently measured image height plus the 80 dp gap between expanded and collapsed
		// image sizes.
		int imgHeight = aelvListItem.getHolder().getImage().getHeight()+(int)DimensionUtils.convertDpToPixel(IMAGE_HEIGHT_EXPANDED-IMAGE_HEIGHT_COLLAPSED);
		int titleHeight = aelvListItem.getHolder().getTitle().getLineHeight() * aelvListItem.getHolder().getTitle().getLineCount();
		int layNewsHeaderHeight = aelvListItem.getHolder().getSource().getHeight();
		int leadHeight = aelvListItem.getHolder().getLead().getLineHeight() * aelvListItem.getHolder().getLead().getLineCount();
		int heightpx = (int) offsetPx+imgHeight+titleHeight+layNewsHeaderHeight+leadHeight;
		int textHeight = aelvListItem.getHolder().getText().getLineHeight()*aelvListItem.getHolder().getText().getLineCount();
		// Only the larger end becomes textHeight+heightpx: collapsing from 900 to 300 keeps
		// mToHeight at 300 and sets mFromHeight to the measured height, because the second test
		// sees the already updated mToHeight.
		mToHeight = (mToHeight > mFromHeight) ? textHeight+heightpx : toHeight;
		mFromHeight = (mToHeight < mFromHeight) ? textHeight+heightpx : fromHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation: going from 300 to 900, interpolatedTime 0.5 gives 600.
		float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
		float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
		AbsListView.LayoutParams p = (AbsListView.LayoutParams) mView.getLayoutParams();
		p.height = (int) height;
		p.width = (int) width;
		mAelvListItem.setCurrentHeight(p.height);
		mListAdapter.notifyDataSetChanged();
		
		// ### Image size
		if(mImageSize == IMAGE_HEIGHT_EXPANDED) {
			mAelvListItem.getHolder().getImage().getLayoutParams().height = (int) DimensionUtils.convertDpToPixel(
					((IMAGE_HEIGHT_EXPANDED-IMAGE_HEIGHT_COLLAPSED) * interpolatedTime) + IMAGE_HEIGHT_COLLAPSED);
		}else {
			mAelvListItem.getHolder().getImage().getLayoutParams().height = (int) DimensionUtils.convertDpToPixel(
					((IMAGE_HEIGHT_COLLAPSED-IMAGE_HEIGHT_EXPANDED) * interpolatedTime) + IMAGE_HEIGHT_EXPANDED);
		}
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
