/*
 * Gives each news row its own size and open-state record, which the list's animations read and
 * update.
 */
package com.obravia.vodafonenews.listview;

import com.obravia.vodafonekiosk.utils.DimensionUtils;
import com.obravia.vodafonenews.Constants;

/**
 * The state Aelv keeps per row: heights in pixels, open / half-open flags and the row's holder.
 * Transient, so Gson neither reads nor writes it.
 */
public class AelvListItem {

	/**
	 * Converted from dp once per item with the system display density; the cast drops the
	 * fraction.
	 */
	private transient int collapsedHeight = (int) DimensionUtils.convertDpToPixel(Constants.NEWS_HEIGHT_COLLAPSED);
	private transient int expandedHeight = (int) DimensionUtils.convertDpToPixel(Constants.NEWS_HEIGHT_EXPANDED);
	/**
	 * Starts collapsed; AelvResizeAnimation writes it on every frame.
	 */
	private transient int currentHeight = collapsedHeight;
	private transient boolean open;
	private transient boolean halfOpen;
	/**
	 * Must be set before an AelvResizeAnimation is built for this item, as its constructor reads
	 * the row's views from it.
	 */
	private transient AelvListViewHolder holder;

	public int getCollapsedHeight() {
		return collapsedHeight;
	}

	public int getExpandedHeight() {
		return expandedHeight;
	}

	public int getCurrentHeight() {
		return currentHeight;
	}

	public void setCurrentHeight(int currentHeight) {
		this.currentHeight = currentHeight;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isHalfOpen() {
		return halfOpen;
	}

	public void setHalfOpen(boolean halfOpen) {
		this.halfOpen = halfOpen;
	}

	public AelvListViewHolder getHolder() {
		return holder;
	}

	public void setHolder(AelvListViewHolder holder) {
		this.holder = holder;
	}
}
