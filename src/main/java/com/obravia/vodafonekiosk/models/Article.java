/*
 * Holds one article's title, subtitle and publication text read from a JSON object; all three keys
 * are required, so a missing one makes the constructor throw JSONException.
 */
package com.obravia.vodafonekiosk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Article {
	private String title;
	private String published;
	private String subtitle;
	
	public Article(JSONObject obj) throws JSONException {
		published = obj.getString("published");
        subtitle = obj.getString("subtitle");
		title = obj.getString("title");
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getPublished() {
		return published;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
}
