// Stand-in for the analytics SDK's Tracker (not served): a screen-view hit is logged and its screen name kept.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	/** The screen name of the last hit sent by any tracker (null before the first). */
	public static volatile String lastScreenName;

	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", "hit " + params + " screen: " + mScreenName);
		lastScreenName = mScreenName;
	}
}
