/*
 * Plain container that inflates view_category_list into itself and adds no behaviour, so the list
 * content and its handling come from the code that uses this view. Every constructor inflates the
 * layout, so the view works whether it is created in code or from XML.
 */
package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obravia.vodafonekiosk.R;

public class CategoryList extends RelativeLayout {

	public CategoryList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflatelayout(context);
	}
	
	public CategoryList(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflatelayout(context);
	}
	
	public CategoryList(Context context) {
		super(context);
		inflatelayout(context);
	}
	
	private void inflatelayout(Context context) {
		LayoutInflater inflater=(LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_category_list, this);
	}
}
