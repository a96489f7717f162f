/*
 * A RelativeLayout that inflates view_publication_actions into itself and controls whether its six
 * action buttons accept clicks. Every constructor inflates the layout and then makes all six
 * buttons non-clickable. enableActions and disableActions flip all of them together through
 * toggleState.
 */
package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obravia.vodafonekiosk.R;

public class PublicationActions extends RelativeLayout {

	public PublicationActions(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.inflatelayout(context);
	}
	
	public PublicationActions(Context context, AttributeSet attrs){
		super(context, attrs);
		this.inflatelayout(context);
	}
	
	public PublicationActions(Context context){
		super(context);
		this.inflatelayout(context);
	}
	
	private void inflatelayout(Context context) {
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views as children, which lets toggleState
		// find the buttons by id.
		inflate.inflate(R.layout.view_publication_actions, this);
		this.toggleState(false);
	}
	
	
	public void enableActions(){
		this.toggleState(true);
	}
	
	public void disableActions(){
		this.toggleState(false);
	}
	
	/**
	 * Only clickability changes, not visibility or enabled state. Setting a click listener
	 * afterwards makes a button clickable again.
	 */
	private void toggleState(boolean state){
		this.findViewById(R.id.articles_action_button).setClickable(state);
		this.findViewById(R.id.favorite_action_button).setClickable(state);
		this.findViewById(R.id.notification_action_button).setClickable(state);
		this.findViewById(R.id.facebook_action_button).setClickable(state);
		this.findViewById(R.id.twitter_action_button).setClickable(state);
		this.findViewById(R.id.relations_action_button).setClickable(state);
	}

}
