/*
 * Two-tab switcher between the kiosk screen (MainActivity) and the news screen (NewsActivity),
 * inflated from view_application_tab. setActive sets one tab's flag and restyles both tabs.
 * Clicking a tab starts its activity and finishes the current one, but only once setActive has set
 * that tab's flag. The context must be an Activity, because the click handlers cast it in order to
 * finish it.
 */
package com.obravia.vodafonekiosk.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obravia.vodafonekiosk.MainActivity;
import com.obravia.vodafonekiosk.NewsActivity;
import com.obravia.vodafonekiosk.R;

public class ApplicationTab extends RelativeLayout {
	
	/**
	 * Assigned in inflatelayout on every constructor path; used to start the other activity and to
	 * finish the host.
	 */
	public Context mContext;
	/**
	 * Set only by setActive(1) and never cleared here; until then, clicks on the kiosk tab do
	 * nothing.
	 */
	private boolean isKiosk=false;
	/**
	 * Set only by setActive(2) and never cleared here; until then, clicks on the news tab do
	 * nothing.
	 */
	private boolean isNews=false;
	
	public ApplicationTab(Context context) {
		super(context);
		inflatelayout(context);
	}

	public ApplicationTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflatelayout(context);
	}

	public ApplicationTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		inflatelayout(context);
		
	}

	private void inflatelayout(Context context) {
		this.mContext=context;
		LayoutInflater inflater=(LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_application_tab, this);
        RelativeLayout layKiosk = (RelativeLayout)findViewById(R.id.lay_kiosk);
        layKiosk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (isKiosk) { 
					Intent intent = new Intent(mContext, MainActivity.class);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
			}
		});
        RelativeLayout layNews = (RelativeLayout)findViewById(R.id.lay_news);
        layNews.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (isNews) { 
					Intent intent = new Intent(mContext, NewsActivity.class);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
			}
		});
        
	}
	
	/**
	 * Mode 1 gives the kiosk tab the disabled colours and the news tab the normal ones, and mode 2
	 * does the reverse; any other value changes nothing.
	 */
	public void setActive(int mode) {
		if (mode==1) {
			setKioskBtn(true);
			setNewsBtn(false);
			isKiosk=true;
		} else if (mode==2) {
			setKioskBtn(false);
			setNewsBtn(true);
			isNews=true;
		}
	}
	
	/**
	 * The flag chooses between two fixed colour pairs: a grey background with grey text, or a
	 * darker background with white text. setNewsBtn uses the same pairs.
	 */
	private void setKioskBtn(boolean disable) {
		RelativeLayout layKiosk = (RelativeLayout)findViewById(R.id.lay_kiosk);
		TextView tvKiosk = (TextView)findViewById(R.id.tv_kiosk);
		if (disable) {
			layKiosk.setBackgroundColor(Color.parseColor("#333333"));
			tvKiosk.setTextColor(Color.parseColor("#878787"));
		} else {
			layKiosk.setBackgroundColor(Color.parseColor("#232323"));
			tvKiosk.setTextColor(Color.parseColor("#ffffff"));
		}
	}
	
	private void setNewsBtn(boolean disable) {
		RelativeLayout layNews = (RelativeLayout)findViewById(R.id.lay_news);
		TextView tvNews = (TextView)findViewById(R.id.tv_news);
		if (disable) {
			layNews.setBackgroundColor(Color.parseColor("#333333"));
			tvNews.setTextColor(Color.parseColor("#878787"));
		} else {
			layNews.setBackgroundColor(Color.parseColor("#232323"));
			tvNews.setTextColor(Color.parseColor("#ffffff"));
		}
	}
}
