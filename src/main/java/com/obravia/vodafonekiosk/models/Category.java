/*
 * Models a named group of publications, built either from an id and name (optionally an icon
 * resource) or from a JSON object whose "publications" array is parsed into Publication objects.
 * Favorite ids can flag matching publications and reorder the list, which callers then read or
 * trim.
 */
package com.obravia.vodafonekiosk.models;

import com.obravia.vodafonekiosk.exceptions.EmptyCategoryException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	/**
	 * Integer.MIN_VALUE marks "no icon" and hasIcon compares against it, so a real icon id must
	 * never equal it.
	 */
	private static int DEFAULT_ICON_ID = Integer.MIN_VALUE;
	
	private int mId = -1;
	private String mName = "";
	private boolean mActive = false;
	private int mIconId = DEFAULT_ICON_ID;
	
	private List<Publication> mPublications = new ArrayList<Publication>();
	
	public Category(int id, String name) {
		mId = id;
		mName = name;
	}
	
	public Category(int id, String name, int iconId) {
		mId = id;
		mName = name;
		mIconId = iconId;
	}
	
	/**
	 * A category built from JSON keeps id -1, an empty name and no icon until the setters are
	 * called.
	 */
	public Category(JSONObject jsonObj) throws JSONException, EmptyCategoryException {
		setPublications(jsonObj);
	}
	
	public Category(JSONObject jsonObj, Integer[] favorites) throws JSONException, EmptyCategoryException {
		setPublications(jsonObj, favorites);
	}
	
	/**
	 * Parsing fully replaces the previous list, and the empty check runs after that, so an
	 * EmptyCategoryException still leaves the category holding an empty list.
	 */
	public void setPublications(JSONObject jsonObj) throws JSONException, EmptyCategoryException {
		mPublications = new ArrayList<Publication>();
		
		JSONArray publications = jsonObj.getJSONArray("publications");
		int publicationsN = publications.length();
		
		for(int i=0; i<publicationsN; i++) {
			mPublications.add(new Publication(publications.getJSONObject(i)));
		}
		if(mPublications.size() == 0) {
			throw new EmptyCategoryException();
		}
	}
	
	public void setPublications(JSONObject jsonObj, Integer[] favorites) throws JSONException, EmptyCategoryException {
		mPublications = new ArrayList<Publication>();
		
		JSONArray publications = jsonObj.getJSONArray("publications");
		int publicationsN = publications.length();
		
		for(int i=0; i<publicationsN; i++) {
			Publication newPublication = new Publication(publications.getJSONObject(i));
			int id = newPublication.getId();
			// A match sets the flag and stops the scan, so duplicate ids in the array have no
			// extra effect.
			for(int j : favorites) {
				if(id == j) {
					newPublication.setFavorite(true);
					break;
				}
			}
			mPublications.add(newPublication);
		}
		if(mPublications.size() == 0) {
			throw new EmptyCategoryException();
		}
	}
	
	/**
	 * Rebuilds the list in favorite-id order, but only when there are exactly as many ids as
	 * publications; otherwise nothing changes. For ids [7, 3] and publications [3, 7], 7 is moved
	 * first and then 3, giving [7, 3]. An id with no match adds nothing, and any publication left
	 * unmatched is dropped when the sorted list replaces the old one.
	 */
	public void orderByFavorites(Integer[] favorites) {
		List<Publication> sorted = new ArrayList<Publication>();
		if(favorites.length == mPublications.size()) {
			for(int id : favorites) {
				int publicationsN = mPublications.size();
				for(int i=0; i<publicationsN; i++) {
					Publication publication = mPublications.get(i);
					if(publication.getId() == id) {
						sorted.add(publication);
						mPublications.remove(i);
						break;
					}
				}
			}
			mPublications = sorted;
		}
	}
	
	public void setPublications(List<Publication> publications) {
		mPublications = publications;
	}
	
	public List<Publication> getPublications() {
		return mPublications;
	}
	
	public boolean hasIcon() {
		return mIconId!=DEFAULT_ICON_ID;
	}
	
	public int getIconId() {
		return mIconId;
	}
	
	public void setId(int mId) {
		this.mId = mId;
	}
	
	public void setName(String mName) {
		this.mName = mName;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setActive(boolean active) {
		mActive = active;
	}
	
	public boolean isActive() {
		return mActive;
	}
	
	public void removePublication(int pos) {
		if(pos < mPublications.size()) {
			mPublications.remove(pos);
		}
	}
}
