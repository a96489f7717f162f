/*
 * An abstract holder whose subclasses supply a row's views; AelvResizeAnimation reads their
 * heights and line counts to work out the expanded size.
 */
package com.obravia.vodafonenews.listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row that Aelv measures and animates; viewWrap is the row's root.
 */
public abstract class AelvListViewHolder {

	/**
	 * The view whose layout params AelvResizeAnimation sets on each frame.
	 */
	private View viewWrap;
	private int textLength;

	public abstract ImageView getImage();

	public abstract void setImage(ImageView image);

	/**
	 * Title and lead heights are taken as line height times line count, so these views must be
	 * laid out before an animation is built.
	 */
	public abstract TextView getTitle();

	public abstract void setTitle(TextView title);

	public abstract TextView getText();

	public abstract void setText(TextView text);

	public abstract TextView getLead();

	public abstract void setLead(TextView lead);

	public abstract TextView getSource();

	public abstract void setSource(TextView source);

	public abstract RelativeLayout getLayReadMore();

	public abstract void setLayReadMore(RelativeLayout layReadMore);

	public abstract RelativeLayout getLayNewsCollapsed();

	public abstract TextView getTextLinkUrl();

	public abstract void setTextLinkUrl(TextView textLinkUrl);

	public View getViewWrap() {
		return viewWrap;
	}

	public void setViewWrap(View viewWrap) {
		this.viewWrap = viewWrap;
	}

	public int getTextLength() {
		return textLength;
	}

	public void setTextLength(int textLength) {
		this.textLength = textLength;
	}
}
