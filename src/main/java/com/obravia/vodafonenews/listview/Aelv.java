/*
 * Expands and collapses rows of a ListView of news items, where each entry of listItems is cast to
 * an AelvListItem whose holder carries the row's views. openHalf, openFull and toggle choose an
 * old and a new height from the item's open and half-open flags. They recompute the full height
 * from the measured image, title, lead, source and text views and pass both heights to
 * callAnimation, which posts an AelvResizeAnimation on the row. In accordion mode, opening an item
 * first closes the others. When an animation ends, the adapter is notified, the AelvCustomAction
 * listener is called, and the list may scroll to the row.
 */
package com.obravia.vodafonenews.listview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obravia.vodafonekiosk.utils.DimensionUtils;
import com.obravia.vodafonenews.Constants;
import com.obravia.vodafonenews.adapter.NewsListAdapter;
import com.obravia.vodafonenews.gson.News;

import java.util.List;

public class Aelv {

	private static final String TAG = "Aelv";

	private Aelv aelv;
	private boolean accordion; // if close the others elements if one is open
	private int duration; // milliseconds
	/**
	 * Indexes match ListView positions; each entry is cast to AelvListItem, and openFull also
	 * casts it to News.
	 */
	private List<?> listItems;
	private BaseAdapter adapter;
	private ListView listView;
	private AelvCustomAction aelvCustomAction;
	/**
	 * Delay in ms before a collapse animation starts in callAnimation; expansions are posted
	 * without delay.
	 */
	private int DELAY_MILI = 100;
	
	/**
	 * The adapter is stored as a BaseAdapter and is notified on every animation frame and again
	 * when each animation ends.
	 */
	public Aelv(boolean accordion, int duration,
			List<?> listItems, ListView listView,
			NewsListAdapter mNewsAdapter, AelvCustomAction aelvCustomAction) {
		super();
		this.accordion = accordion;
		this.duration = duration;
		this.listItems = listItems;
		this.listView = listView;
		this.adapter = mNewsAdapter;
		this.aelvCustomAction = aelvCustomAction;
	}

	/**
	 * With checkCollapsedHeight true, openHalf runs only if the item is not at its collapsed
	 * height; with false, it runs only if the item is. The row view is stored on the holder either
	 * way.
	 */
	public void openHalf(View view, int position, boolean checkCollapsedHeight) {
		AelvListItem aelvItem = (AelvListItem) listItems.get(position);
		aelvItem.getHolder().setViewWrap(view);
		if (checkCollapsedHeight) {
			if (aelvItem.getCurrentHeight() != aelvItem.getCollapsedHeight()) {
				openHalf(view, position);
			}
		} else {
			if (aelvItem.getCurrentHeight() == aelvItem.getCollapsedHeight()) {
				openHalf(view, position);
			}
		}
	}
	
	public void openHalf(View view, int position) {
		AelvListItem aelvItem = (AelvListItem) listItems.get(position);
		aelvItem.getHolder().setViewWrap(view);
		// The scroll is posted to the list, so it runs after this method returns.
		scrollToItem(position);

		int newHeight = 0;
		int oldHeight = 0;
		// closedWithText is true when the item is closed but its text view already holds text. Such
		// an item takes the expanded -> collapsed branch below.
		boolean closedWithText = (!aelvItem.isOpen() && !aelvItem.getHolder().getText().getText().toString().isEmpty());
		// Only a closed, not half-open item with empty text goes from collapsed to expanded; every
		// other state starts from expanded toward collapsed, and the branch further down picks the
		// real transition.
		if (!aelvItem.isOpen() && !aelvItem.isHalfOpen() && closedWithText == false) { // Collapsed
			oldHeight = aelvItem.getCollapsedHeight();
			newHeight = aelvItem.getExpandedHeight();
			if (isAccordion()) {
				closeAll(aelvItem, true);
			}
		} else {
			oldHeight = aelvItem.getExpandedHeight();
			newHeight = aelvItem.getCollapsedHeight();
		}

		// heightpx is the row height without body text: the margin in px, the image height plus
		// 80, title and lead line counts times their line heights, and the source view height. If
		// the margin converts to 350 px, a 200 px image, 3 title lines of 40, a 30 px source and 2
		// lead lines of 30 give 350+280+120+30+60 = 840.
		int offsetDp = 125 + 50;//Margins
		float offsetPx = DimensionUtils.convertDpToPixel(offsetDp);
		int imgHeight = 80+aelvItem.getHolder().getImage().getHeight();
		int titleHeight = aelvItem.getHolder().getTitle().getLineHeight() * aelvItem.getHolder().getTitle().getLineCount();
		int layNewsHeaderHeight = aelvItem.getHolder().getSource().getHeight();
		int leadHeight = aelvItem.getHolder().getLead().getLineHeight() * aelvItem.getHolder().getLead().getLineCount();
		int heightpx = (int) offsetPx+imgHeight+titleHeight+layNewsHeaderHeight+leadHeight;
		
		int textHeight = aelvItem.getHolder().getText().getLineHeight()*aelvItem.getHolder().getText().getLineCount();
		Log.d(TAG, "textHeight: "+textHeight);
		// A half-open row is this 190 dp text area plus heightpx.
		int textHeightTruncate = (int)DimensionUtils.convertDpToPixel(190);
		
		// Leaving half-open, the animation starts from the truncated height rather than the full
		// text height, and the collapsed overlay fades back in.
		if (aelvItem.isHalfOpen() && (newHeight < oldHeight)) {// HALF -> CLOSED
			Log.d(TAG, "HalfOpened >> Closed");
			aelvItem.setOpen(false);
			aelvItem.setHalfOpen(false);
			oldHeight = textHeightTruncate+heightpx;
			animateNewsCollapsedLayout(aelvItem, true);
		} else {
			// Texts shorter than MAX_TEXT_TO_READ_MORE open fully at once with read more hidden.
			// Longer ones open to the truncated height with read more shown, and the collapsed
			// overlay fades out.
			if (!aelvItem.isOpen() && closedWithText == false) { // HALF
				Log.d(TAG, "Closed >> HalfOpened");
				// Truncated text
				int textLength = aelvItem.getHolder().getTextLength();
				if(textLength <Constants.MAX_TEXT_TO_READ_MORE) {
					openFull(view, position);
					aelvItem.getHolder().getLayReadMore().setVisibility(View.GONE);
					// openFull has already scheduled its own animation, so this one must not
					// start.
					return;
				}else {
					aelvItem.setOpen(true);
					aelvItem.setHalfOpen(true);
					newHeight = textHeightTruncate+heightpx;
					aelvItem.getHolder().getLayReadMore().setVisibility(View.VISIBLE);
					animateNewsCollapsedLayout(aelvItem, false);
				}
			} else { // FULL
				// Reached for a fully open item or a closed one whose text is already set; both
				// animate down from full text height.
				Log.d(TAG, "Opened >> Closed");
				aelvItem.setOpen(false);
				aelvItem.setHalfOpen(false);
				oldHeight = textHeight+heightpx;
				animateNewsCollapsedLayout(aelvItem, true);
			}
		}
		callAnimation(aelvItem, position, oldHeight, newHeight, true);
	}
	
	/**
	 * Fades the collapsed layout in or out over 200 ms. Visibility changes only when the fade
	 * ends, and hiding uses INVISIBLE, so the view keeps its space in the layout.
	 */
	private void animateNewsCollapsedLayout(final AelvListItem aelvItem, final boolean expand) {
		Animation mAlphaAnimation;
		if(expand) {
			mAlphaAnimation = new AlphaAnimation(0f, 1f);
		}else {
			mAlphaAnimation = new AlphaAnimation(1f, 0f);
		}
		mAlphaAnimation.setDuration(200);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				int newVisibility = expand ? View.VISIBLE : View.INVISIBLE;
				aelvItem.getHolder().getLayNewsCollapsed().setVisibility(newVisibility);
			}
		});
		aelvItem.getHolder().getLayNewsCollapsed().setAnimation(mAlphaAnimation);
	}

	// Same as toggle but first compares the item's current height with its collapsed height
	public void toggle(View view, int position, boolean checkCollapsedHeight) {
		AelvListItem aelvItem = (AelvListItem) listItems.get(position);
		aelvItem.getHolder().setViewWrap(view);
		if (checkCollapsedHeight) {
			if (aelvItem.getCurrentHeight() != aelvItem.getCollapsedHeight()) {
				toggle(view, position);
			}
		} else {
			if (aelvItem.getCurrentHeight() == aelvItem.getCollapsedHeight()) {
				toggle(view, position);
			}
		}
	}

	/**
	 * Flips only the open flag and ignores half-open; an expansion targets the full text height.
	 */
	public void toggle(View view, int position) {
		AelvListItem aelvItem = (AelvListItem) listItems.get(position);
		aelvItem.getHolder().setViewWrap(view);
		Log.d(TAG, "***toggle()");
		scrollToItem(position);

		int newHeight = 0;
		int oldHeight = 0;
		// Toggle
		if (aelvItem.isOpen()) {
			oldHeight = aelvItem.getExpandedHeight();
			newHeight = aelvItem.getCollapsedHeight();
			aelvItem.setOpen(false);
		} else {
			oldHeight = aelvItem.getCollapsedHeight();
			newHeight = aelvItem.getExpandedHeight();
			aelvItem.setOpen(true);
			if (isAccordion()) {
				closeAll(aelvItem, true);
			}
		}

		// This margin is 145+50 dp, against 125+50 in openHalf and 65+50 in openFull, so each path
		// computes a different full height for the same row.
		int offsetDp = 145 + 50;//Margins
		float offsetPx = DimensionUtils.convertDpToPixel(offsetDp);
		int imgHeight = 80+aelvItem.getHolder().getImage().getHeight();
		int titleHeight = aelvItem.getHolder().getTitle().getLineHeight() * aelvItem.getHolder().getTitle().getLineCount();
		int layNewsHeaderHeight = aelvItem.getHolder().getSource().getHeight();
		int leadHeight = aelvItem.getHolder().getLead().getLineHeight() * aelvItem.getHolder().getLead().getLineCount();
		int heightpx = (int) offsetPx+imgHeight+titleHeight+layNewsHeaderHeight+leadHeight;
		int textHeight = aelvItem.getHolder().getText().getLineHeight()*aelvItem.getHolder().getText().getLineCount();

		// Only the larger end of the pair is replaced, so a collapsed 300 to expanded 600 becomes
		// 300 to textHeight+heightpx.
		if (newHeight > oldHeight) { // Expand
			newHeight = textHeight+heightpx;
		}

		if (newHeight < oldHeight) { // Collapse
			oldHeight = textHeight+heightpx;
		}

		callAnimation(aelvItem, position, oldHeight, newHeight, true);
	}

	/**
	 * Collapses, including equal heights, wait DELAY_MILI; expansions are posted at once. new
	 * Handler() binds to the calling thread's Looper, so callers need one, such as the UI thread.
	 */
	private void callAnimation(final AelvListItem aelvItem, final int position, int oldHeight, int newHeight, final boolean scrollToItem){
		// ##### Collapse #####
		if (newHeight <= oldHeight) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Posta la view dopo l'aggiornamento della list
					toggleAnimation(aelvItem, position, oldHeight, newHeight, scrollToItem);
					Log.d(TAG, "Collapse! "+oldHeight+" -> "+newHeight);
				}
			}, DELAY_MILI);
		} else {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					toggleAnimation(aelvItem, position, oldHeight, newHeight, scrollToItem);
					Log.d(TAG, "Expand! "+oldHeight+" -> "+newHeight);
				}
			});
		}
	}
	
	/**
	 * Sets open and clears half-open before measuring. It starts from the current height, so it
	 * works from both the half-open and the collapsed state.
	 */
	public void openFull(View view, int position) {
		AelvListItem aelvItem = (AelvListItem) listItems.get(position);
		aelvItem.getHolder().setViewWrap(view);
		aelvItem.setOpen(true);
		aelvItem.setHalfOpen(false);

		int oldHeight = aelvItem.getCurrentHeight();
		int newHeight = aelvItem.getExpandedHeight();
		
		int offsetDp = 65 + 50;//Margins
		float offsetPx = DimensionUtils.convertDpToPixel(offsetDp);
		int imgHeight = 80+aelvItem.getHolder().getImage().getHeight();
		int titleHeight = aelvItem.getHolder().getTitle().getLineHeight() * aelvItem.getHolder().getTitle().getLineCount();
		int layNewsHeaderHeight = aelvItem.getHolder().getSource().getHeight();
		int leadHeight = aelvItem.getHolder().getLead().getLineHeight() * aelvItem.getHolder().getLead().getLineCount();
		int heightpx = (int) offsetPx+imgHeight+titleHeight+layNewsHeaderHeight+leadHeight;

		int textHeight = aelvItem.getHolder().getText().getLineHeight()*aelvItem.getHolder().getText().getLineCount();
		// Text not set yet: load it from the news item without images
		if(aelvItem.getHolder().getText().getText().toString().isEmpty()) {
			aelvItem.getHolder().getText().setText(Html.fromHtml(((News)listItems.get(position)).getText().replaceAll("<img[^>]*>","")));
			textHeight = aelvItem.getHolder().getText().getLineHeight()*aelvItem.getHolder().getText().getLineCount();
			textHeight+=(int)DimensionUtils.convertDpToPixel(100);
		}
		Log.d(TAG, "textHeight FULL: "+textHeight);
		// Passes false for scrolling, and openFull itself never calls scrollToItem, so the list
		// does not move.
		if (newHeight > oldHeight) { // Expand
			newHeight = textHeight+heightpx;
		}

		if (newHeight < oldHeight) { // Collapse
			oldHeight = textHeight+heightpx;
		}

		callAnimation(aelvItem, position, oldHeight, newHeight, false);
	}

	/**
	 * Besides reporting, this toggles the first open item closed using its stored row view and
	 * then stops; if none is open, it returns false and changes nothing.
	 */
	public boolean isItemOpened() {
		boolean opened = false;
		int i = 0;
		for (Object itemToCheck : listItems) {
			AelvListItem aelvItem = (AelvListItem) itemToCheck;

			if (aelvItem.isOpen()) {
				opened = true;
				toggle(aelvItem.getHolder().getViewWrap(), i);
				break;
			}
			i++;
		}
		return opened;
	}

	/**
	 * Open items earlier in the list than the target are reset after 800 ms with no animation:
	 * flags cleared, current height set to collapsed, image set to collapsed height. An open item
	 * at or after the target triggers closeAll, which animates every item flagged open at that
	 * moment.
	 */
	private void closeAllExcept(final AelvListItem aelvListItem) {
		boolean above = true;
		for (Object itemToCheck : listItems) {
			final AelvListItem aelvItem = (AelvListItem) itemToCheck;
			// From the target onward, items are treated as below it.
			if (aelvItem == aelvListItem) {
				above = false;
			}
			if (aelvItem.isOpen() && aelvItem != aelvListItem) {
				if (above) {
					Log.d(TAG, "closeAllExcept DELAYED");
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							aelvItem.setOpen(false);
							aelvItem.setHalfOpen(false);
							aelvItem.setCurrentHeight(aelvItem.getCollapsedHeight());
							aelvItem.getHolder().getImage().getLayoutParams().height = (int) DimensionUtils.convertDpToPixel(Constants.IMAGE_HEIGHT_COLLAPSED);
						}
					}, 800);
				} else {
					closeAll();
				}
			}
		}
	}

	/**
	 * With delayed false, the given item is ignored and every open item is animated closed.
	 */
	public void closeAll(AelvListItem aelvListItem, boolean delayed) {
		if (delayed) {
			closeAllExcept(aelvListItem);
		} else {
			closeAll();
		}
	}
	
	/**
	 * PUBLIC USE
	 */
	public void closeAll() {
		// Flags are cleared before each animation, which runs from expanded to collapsed height
		// without scrolling; i is passed on as the position for the listener.
		Log.d(TAG, "closeAll()");
		int i = 0;
		for (Object itemToCheck : listItems) {
			AelvListItem aelvItem = (AelvListItem) itemToCheck;
			if(aelvItem.isOpen()) {
				aelvItem.setOpen(false);
				aelvItem.setHalfOpen(false);
				toggleAnimation(aelvItem, i, aelvItem.getExpandedHeight(), aelvItem.getCollapsedHeight(), false);
			}
			i++;
		}
	}
	
	/**
	 * Animates the row stored by setViewWrap, so that must be set first.
	 */
	private void toggleAnimation(final AelvListItem aelvItem, final int position, int fromHeight, int toHeight, final boolean scrollItemToPosition) {
		
		AelvResizeAnimation anim = new AelvResizeAnimation(getAdapter(), aelvItem, 0, fromHeight, 0, toHeight, getDuration());
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (getAelvCustomAction() != null) {
					getAelvCustomAction().onEndAnimation(position);
				}
				getAdapter().notifyDataSetChanged();
				if(scrollItemToPosition){
					scrollToItem(position);
				}
			}
		});
		
		aelvItem.getHolder().getViewWrap().startAnimation(anim);
	}
	
	/**
	 * Posted to the list so it runs after pending layout. On ICE_CREAM_SANDWICH or later it uses
	 * smoothScrollToPosition, which calls canScrollVertically, hence the lint suppression. Any
	 * exception falls back to setSelection.
	 */
	@SuppressLint("NewApi")
	private void scrollToItem(final int position) {
		getListView().post(new Runnable() {

			@Override
			public void run() {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						smoothScrollToPosition(getListView(), position);
					} else {
						getListView().setSelection(position);
					}
				} catch (Exception e) {
					getListView().setSelection(position);
				}
			}
		});
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isAccordion() {
		return accordion;
	}

	public void setAccordion(boolean accordion) {
		this.accordion = accordion;
	}

	public List<?> getListItems() {
		return listItems;
	}

	public void setListItems(List<?> listItems) {
		this.listItems = listItems;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public AelvCustomAction getAelvCustomAction() {
		return aelvCustomAction;
	}

	public void setAelvCustomAction(AelvCustomAction aelvCustomAction) {
		this.aelvCustomAction = aelvCustomAction;
	}

	/**
	 * Skips scrolling when the row is visible at the top, or visible lower while the list cannot
	 * scroll further down. Otherwise it replaces the list's scroll listener with a one-shot
	 * listener that, on idle, removes itself and snaps the row with setSelection, then posts a
	 * smooth scroll that puts the row at the top.
	 */
	public static void smoothScrollToPosition(final AbsListView view, final int position) {
		View child = getChildAtPosition(view, position);
		// There's no need to scroll if child is already at top or view is already scrolled to its end
		if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
			return;
		}

		view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					view.setOnScrollListener(null);

					new Handler().post(new Runnable() {

						@Override
						public void run() {
							view.setSelection(position);
						}
					});
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				view.smoothScrollToPositionFromTop(position, 0);
			}
		});
	}

	/**
	 * Maps an adapter position to a child index: with first visible position 10, position 12 gives
	 * child 2; rows off screen give null.
	 */
	public static View getChildAtPosition(final AdapterView view, final int position) {
		final int index = position - view.getFirstVisiblePosition();
		if ((index >= 0) && (index < view.getChildCount())) {
			return view.getChildAt(index);
		} else {
			return null;
		}
	}
}
