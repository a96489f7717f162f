// Stand-in for the ad SDK's banner view (not served): an empty view that counts the ad loads asked of it.
package com.smartadserver.android.library;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class SASBannerView extends FrameLayout {

	/** How many loadAd calls all banners have had. */
	public static volatile int loadCount;

	public SASBannerView(Context context) {
		super(context);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target) {
		loadCount++;
		Log.i("SASBannerView", "loadAd site " + siteId + " page " + pageId + " format " + formatId);
	}
}
