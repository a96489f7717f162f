/*
 * Builds a publication from JSON with its site, category, cover, id, name and parsed articles. It
 * also decides from its periodicity whether the publication offers notifications. UI-side flags
 * for favorite, notification and two drawers start false and change only through setters or reset.
 */
package com.obravia.vodafonekiosk.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Publication {
	private String website;
	private String category;
	private Cover cover;
	private int categoryId;
	private int id;
	private List<Article> articles;
	private String name;
	/**
	 * Gson maps this field to "channel" when it serializes or deserializes the object; the JSON
	 * constructor below never sets it.
	 */
	@SerializedName("channel")
	private String mRegistrationId;

	public String getRegistrationId() {
		return mRegistrationId;
	}

	public final void setRegistrationId(String mRegistrationId) {
		this.mRegistrationId = mRegistrationId;
	}
	
	private boolean favorited = false;
	private boolean notificationActive = false;
	private boolean hasNotifications = false;
	
	private boolean drawerOpen = false;
	private boolean articlesDrawerOpen = false;
	
	/**
	 * Every key read with getString, getInt, getJSONObject or getJSONArray is required, and a
	 * missing one throws JSONException. Periodicity is checked with isNull first, so a missing or
	 * null value yields false without getString throwing.
	 */
	public Publication(JSONObject obj) throws JSONException {
		website = obj.getString("website");
		category = obj.getString("category");
		cover = new Cover(obj.getJSONObject("cover"));
		categoryId = obj.getInt("category_id");
		id = obj.getInt("id");
		name = obj.getString("name");
		articles = parseArticles(obj.getJSONArray("articles"));
		// daily publications have no notifications
		hasNotifications = !(obj.isNull("periodicity") ||
						obj.getString("periodicity").equals("Diária"));
	}
	
	/**
	 * Parses elements in array order; an empty array gives an empty list, which hasArticles
	 * reports as false.
	 */
	private List<Article> parseArticles(JSONArray array) throws JSONException {
		List<Article> mArticles = new ArrayList<Article>();
		
		int articlesN = array.length();
		for(int i=0; i<articlesN; i++) {
			mArticles.add(new Article(array.getJSONObject(i)));
		}
		return mArticles;
	}
	
	/**
	 * Closes only the two drawer flags; favorite and notification state are kept.
	 */
	public void reset() {
		drawerOpen = false;
		articlesDrawerOpen = false;
	}
	
	public String getWebsite() {
		return website;
	}
	
	public void setFavorite(boolean favorite) {
		this.favorited = favorite;
	}
	
	public boolean isNotificationActive() {
		return notificationActive;
	}
	
	public void setNotificationActive(boolean state) {
		this.notificationActive = state;
	}
	
	public boolean isFavorite() {
		return favorited;
	}
	
	public String getCategory() {
		return category;
	}
	
	public Cover getCover() {
		return cover;
	}
	
	public int getCategoryId() {
		return categoryId;
	}
	
	public List<Article> getArticles() {
		return articles;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setDrawerOpen(boolean state) {
		drawerOpen = state;
	}
	
	public void setArticlesDrawerOpen(boolean state) {
		articlesDrawerOpen = state;
	}
	
	public boolean isDrawerOpen() {
		return drawerOpen;
	}
	
	public boolean isArticlesDrawerOpen() {
		return articlesDrawerOpen;
	}
	
	public boolean hasNotifications() {
		return hasNotifications;
	}
	
	public boolean hasArticles() {
		return articles!=null && articles.size()>0;
	}
}
