/*
 * A HorizontalScrollView that decides, within each gesture, whether to take touches away from its
 * cover children. From ACTION_DOWN on, it sums the absolute X and Y travel. Mostly vertical motion
 * is never intercepted. Mostly horizontal motion goes to the base scroll logic, unless the finger
 * is over a CoverHorizontal whose mLittleLoaded is false, in which case that cover keeps the
 * touch. Its first child must be a LinearLayout whose children are all CoverHorizontal.
 */
package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Last touch point and total travel along each axis since the last down.
	 */
	private float mLastX, mLastY, mDiffX, mDiffY;
	private LinearLayout mLinearLayout;
	
	public MyHorizontalScrollView(Context context) {
		super(context);
	}
	public MyHorizontalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch(ev.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			// The child is looked up again on each down; the move and up branches depend on it.
			mLinearLayout 	= (LinearLayout) getChildAt(0);
			mDiffX			= 0f;
			mDiffY 			= 0f;
			mLastX 			= ev.getX();
			mLastY			= ev.getY();
			return super.onInterceptTouchEvent(ev);
		
		case MotionEvent.ACTION_MOVE:
			
			float curX 							= ev.getX();
			float curY 							= ev.getY();
			
			// Sums of absolute steps, so a zigzag counts in full. Example: x steps of +10 and -10
			// with y steps of 3 and 3 give 20 against 6, which reads as horizontal.
			mDiffX 								+= Math.abs(curX - mLastX); 
			mDiffY 								+= Math.abs(curY - mLastY);		
			
			mLastX								= curX;
			mLastY								= curY;
			
			if(mDiffX > mDiffY)
			{
				CoverHorizontal coverView  			= getViewAt(ev.getX(), mLinearLayout);

				// Past the last cover there is no cover to hold the gesture: the gallery scrolls.
				if(coverView != null && !coverView.mLittleLoaded){
					return false;
				}
				
	    		return super.onInterceptTouchEvent(ev);
			}

			return false;
		
		case MotionEvent.ACTION_UP:
			
			float finalX 							= ev.getX();
			float finalY 							= ev.getY();
			
			mDiffX 								+= Math.abs(finalX - mLastX); 
			mDiffY 								+= Math.abs(finalY - mLastY);	
			
			mLastX								= finalX;
			mLastY								= finalY;
			
			// Same test as for a move, after adding the final leg of travel.
			if(mDiffX > mDiffY){

				CoverHorizontal coverView  			= getViewAt(ev.getX(), mLinearLayout);

				if(coverView != null && !coverView.mLittleLoaded){
		    		return false;
				}
				
	    		return super.onInterceptTouchEvent(ev);
			}

			return false;
		
		default:
			break;
		}
		
		return false;
	    
	}
	
	/**
	 * Adds the scroll offset to turn the touch x into content coordinates; both edges count.
	 * Example: scrollX 500 and x 100 are matched as 600 against each child's left and right.
	 */
	private CoverHorizontal getViewAt(float x, LinearLayout linearLayout) {	
	     
	    for(int i = 0; i < linearLayout.getChildCount(); ++i) {
	        CoverHorizontal nextChild = (CoverHorizontal) linearLayout.getChildAt(i);

	        if(nextChild != null && (nextChild.getLeft() <= getScrollX() + x && nextChild.getLeft() + nextChild.getWidth() >= getScrollX() + x))
	            return nextChild;
	    }

	    return null;
	}
	
}
