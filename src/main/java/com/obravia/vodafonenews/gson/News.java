package com.obravia.vodafonenews.gson;

import com.obravia.vodafonenews.listview.AelvListItem;

/**
 * One news item of a feed; date as yyyy-MM-ddTHH:mm:ss, text in HTML.
 */
public class News extends AelvListItem {

	private String id;
	private String title;
	private String lead;
	private String text;
	private String source;
	private String date;
	private String url;
	private String imagePath;
	/**
	 * Set for the item a news notification opened: the adapter half-opens it once.
	 */
	public transient boolean isNewsPush;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLead() {
		return lead;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public String getImagePath() {
		return imagePath;
	}
}
