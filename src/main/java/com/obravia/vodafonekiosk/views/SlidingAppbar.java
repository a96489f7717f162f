/*
 * A RelativeLayout that inflates view_sliding_appbar into itself on construction and adds no
 * behaviour of its own. It has only the two constructors that take attributes, so code cannot
 * create it from a Context alone.
 */
package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obravia.vodafonekiosk.R;

public class SlidingAppbar extends RelativeLayout {


	public SlidingAppbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.inflatelayout(context);
	}
	
	public SlidingAppbar(Context context, AttributeSet attrs){
		super(context, attrs);
		this.inflatelayout(context);
	}
	
	private void inflatelayout(Context context) {
		LayoutInflater inflate 	= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views directly as this layout's children.
		inflate.inflate(R.layout.view_sliding_appbar, this);
	}
	
}
