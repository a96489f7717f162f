/*
 * Callback Aelv calls with the row position when a resize animation ends.
 */
package com.obravia.vodafonenews.listview;

public interface AelvCustomAction {
	public void onEndAnimation(int position);
}
