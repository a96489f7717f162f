/*
 * A ListView over a PublicationsListAdapter whose rows share one height, which this view grows and
 * shrinks while keeping an item in view. setScrollAnchor records an item and its offset, and
 * setItemHeight later restores that item's position, corrected by the height change. The expand
 * and retract animations use a Timer that posts 251 height updates to a Handler, the last one
 * setting the exact target. The list takes every touch while any publication's articles drawer is
 * open, and it drops move events while scrolling is locked.
 */
package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obravia.vodafonekiosk.VodafoneKiosk;
import com.obravia.vodafonekiosk.adapters.PublicationsListAdapter;
import com.obravia.vodafonekiosk.models.Publication;

import java.util.Timer;
import java.util.TimerTask;

public class PublicationsListView extends ListView {

	/**
	 * Number of incremental ticks; one more tick sets the exact target. EXPAND_ANIMATIONS_DELAY is
	 * the tick period in milliseconds.
	 */
	private final int ANIMATION_STEPS		= 250;
	private final int EXPAND_ANIMATIONS_DELAY	= 1;
	
	/**
	 * Anchor recorded by setScrollAnchor: an adapter position, its top offset in pixels, and the
	 * fraction of each height change the offset absorbs.
	 */
	private int mAnchorPosition					= 0;
	private int mAnchorOffset					= 0;
	private float mAnchorFactor					= 0F;
	
	private boolean mLockScroll					= false;
	
	public PublicationsListView(Context context) {
		super(context);
	}
	
	public PublicationsListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public PublicationsListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		PublicationsListAdapter adapter	= (PublicationsListAdapter) getAdapter();
        
        if (adapter != null) {
        
        	// Checks every item on each touch event and takes the touch as soon as one drawer is
        	// open.
        	for(int i = 0; i < adapter.getCount(); i++){
        	
        		Publication auxPub 				= (Publication) adapter.getItem(i);
        	
        		if(auxPub.isArticlesDrawerOpen()){
        	
        			return true;
        		}
        	
        	}
        	
        	return false;
        }
        
        return false;	
	}	
	
	public void setItemHeight(int height, int lastHeight, boolean animate){
		
		PublicationsListAdapter adapter	= (PublicationsListAdapter) getAdapter();
		
		adapter.setItemHeight(height);
		
		invalidateViews();
		
		if(animate){
			// The animate flag only picks the direction of the correction. Example: factor 0.5,
			// lastHeight 800 and height 600 move the offset by 100, up when true and down when
			// false. The offset builds up across calls until setScrollAnchor runs again.
			mAnchorOffset	-= Math.round(Math.abs(lastHeight - height) * mAnchorFactor);
		}
		else{
			mAnchorOffset	+= Math.round(Math.abs(lastHeight - height) * mAnchorFactor);
		}
		
		setSelectionFromTop(mAnchorPosition, mAnchorOffset);
		
	}
	
	public void setScrollAnchor(int position, float at){
		
		// position is an index among the visible children; the ViewHolder tag gives its adapter
		// position.
		View view = getChildAt(position);
		
		PublicationsListAdapter.ViewHolder holder  	= (PublicationsListAdapter.ViewHolder)view.getTag();
			
		mAnchorPosition 	= holder.mPosition;
		mAnchorOffset		= view.getTop();
		mAnchorFactor		= at;
		
	}
	
	public void animateScrollTo(int position){

		View view = getChildAt(position);	
		
		// Scrolling by the child's top brings that child to the top of the list over 450 ms.
		if(view != null)
			smoothScrollBy(view.getTop(), 450);
			
	}
	
	public void animateScrollTo(View view, int position){
	
		if(view != null)
			smoothScrollBy(view.getTop(), 450);
			
	}
	
	public void smoothScrollToPositionFromTop(final int position) {
	    final View child = getChildAtPosition(position);

	    // There's no need to scroll if child is already at top or view is already scrolled to its end
	    if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !canScrollVertically(1)))) {
	        return;
	    }

	    // This listener replaces any other scroll listener on the list. Once scrolling stops, it
	    // removes itself and snaps with setSelection, so the item lands exactly even if the smooth
	    // scroll stops short.
	    setOnScrollListener(new AbsListView.OnScrollListener() {

	        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	                view.setOnScrollListener(null);
	                new Handler().post(new Runnable() {
	                    @Override public void run() {
	                        view.setSelection(position);
	                    }
	                });
	            }
	        }

	        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
	    });

	    new Handler().post(new Runnable() {
	        @Override public void run() {
	            smoothScrollToPositionFromTop(position, 0);
	        }
	    });
	}
	
	public View getChildAtPosition(final int position) {
	    // Adapter position to child index. Example: with first visible 10, position 12 gives index
	    // 2; positions off screen give null.
	    final int index = position - 	getFirstVisiblePosition();
	    if ((index < 0) || (index >= getChildCount())) {
	        return null;
	    }
	    return getChildAt(index);
	}
		
	public void animateAndRetractScrollTo(int position, final int height){
	
		final PublicationsListAdapter adapter	= (PublicationsListAdapter) getAdapter();	
		
		View view 									= getChildAt(position);
		
		int pos 									= 0;
		
		if(view != null){
		
			PublicationsListAdapter.ViewHolder holder  	= (PublicationsListAdapter.ViewHolder)view.getTag();
				
			// Falls back to adapter position 0 when no child sits at that index.
			pos 										= holder.mPosition;
		}
		
		// Example: LIST_HEIGHT 1600 and height 600 give steps of 4, and 250 steps shrink by 1000;
		// the final tick sets height exactly. The Timer thread only posts, so the adapter
		// changes on the handler's thread.
		final int increment							= (VodafoneKiosk.LIST_HEIGHT - height) / ANIMATION_STEPS;
		final Handler handler						= new Handler();
		
		final Timer timer 							= new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
		    
			int counter 								= 0;
			
			@Override public void run() {
		        if(counter < ANIMATION_STEPS){
		        	
		        	handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							adapter.setItemHeight(adapter.getItemHeight() - increment);
							invalidateViews();
							
						}
					});
		        	
		        	counter++;
		        	
		        }else{
		        	
		        	handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							adapter.setItemHeight(height);
							invalidateViews();
							
						}
					});
		        	
		        	// Ends the timer's thread with its only task.
		        	timer.cancel();
		        	
		        }
		    }
		}, 0, EXPAND_ANIMATIONS_DELAY);
		
		// Runs at once, while the height ticks go on in the background.
		setSelectionFromTop(pos, view.getTop());
		animateScrollTo(view, position);

	}
	
	public int animateAndExpandScrollToCover(int position){
		
		setSelection(position);
		
		// Returns the argument unchanged.
		int finalPosition 			= animateAndExpandScrollTo(position);
		
		return finalPosition;
	}
	
	public int getRealPosition(int position){
		View view 									= getChildAt(position);
		
		int pos 									= 0;
		
		if(view != null){
		
			PublicationsListAdapter.ViewHolder holder  	= (PublicationsListAdapter.ViewHolder)view.getTag();
				
			pos 										= holder.mPosition;
		}
		
		return pos;
	}
	
	public int animateAndExpandScrollTo(int position){
		
		final PublicationsListAdapter adapter	= (PublicationsListAdapter) getAdapter();	
		
		final View view 							= getChildAt(position);
		
		final int pos 								= getRealPosition(position);
		
		final int listHeight						= getHeight();			
		// Integer division happens before rounding. Example: a 1000-pixel list gives 750/250 = 3
		// per tick, and Math.min keeps each step at or below the list height.
		final int increment							= Math.round((listHeight - (listHeight / 4))
																/ ANIMATION_STEPS);
		
		final Handler handler						= new Handler();
		
		final Timer timer 							= new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
		    
			int counter 								= 0;
			
			@Override public void run() {
		        if(counter < ANIMATION_STEPS){
		        	
		        	handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							adapter.setItemHeight(Math.min(adapter.getItemHeight() + increment, listHeight));
							invalidateViews();
							
							if(view != null){
								// Each tick re-anchors the item and starts a new smooth scroll to
								// it.
								setSelectionFromTop(pos, view.getTop());
								smoothScrollToPositionFromTop(pos);
							}
							
						}
					});
		        	
		        	counter++;
		        	
		        }else{
		        	
		        	handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							adapter.setItemHeight(listHeight);
							invalidateViews();

							if(view != null)
								setSelectionFromTop(pos, view.getTop());

							
							smoothScrollToPositionFromTop(pos);
							
						}
					});
		        	
		        	// Ends the timer's thread with its only task.
		        	timer.cancel();
		        	
		        }
		    }
		}, 0, EXPAND_ANIMATIONS_DELAY);
		
		return position;

	}
	
	public void animateAndExpandScrollToPos(int position){
		
		PublicationsListAdapter adapter	= (PublicationsListAdapter) getAdapter();
		// Sets the full height at once, with no animation.
		adapter.setItemHeight(getHeight());
		invalidateViews();
		
		animateScrollTo(position);
	}	
	
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true consumes moves, so neither the list nor its rows see drags; downs and ups
		// still pass.
		if(event.getAction() == MotionEvent.ACTION_MOVE && mLockScroll)
			return true;
		else
			return super.dispatchTouchEvent(event);
	}
	
	public void setLockScroll(boolean state){
		mLockScroll = state;
	}
	
	public boolean isScrollLocked(){
		return mLockScroll;
	}
	
}
