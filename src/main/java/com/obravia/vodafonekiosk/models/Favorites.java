/*
 * Category that also keeps a list of favorite publication ids, and its removal step assumes those
 * ids share positions with the publications.
 */
package com.obravia.vodafonekiosk.models;

import com.obravia.vodafonekiosk.exceptions.EmptyCategoryException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Favorites extends Category {
	private List<Integer> mFavorites = new ArrayList<Integer>();
	
	public Favorites(int id, String name) {
		super(id, name);
	}
	
	public Favorites(int id, String name, int iconId) {
		super(id, name, iconId);
	}
	
	public Favorites(JSONObject jsonObj) throws JSONException, EmptyCategoryException {
		super(jsonObj);
	}
	
	public void addFavorite(int id) {
		mFavorites.add(Integer.valueOf(id));
	}
	
	/**
	 * Removes the first occurrence of the id, then the publication at that same index, so the
	 * publication list must already be in favorite-id order, as orderByFavorites leaves it. An
	 * unknown id changes nothing.
	 */
	public void removeFavorite(int id) {
		int favoritesN = mFavorites.size();
		int removedPos = -1;
		for(int i=0; i<favoritesN; i++) {
			if(mFavorites.get(i) == id) {
				removedPos = i;
				mFavorites.remove(removedPos);
				break;
			}
		}
		if(removedPos != -1) {
			removePublication(removedPos);
		}
	}
	
	public Integer[] getFavorites() {
		Integer[] result = new Integer[mFavorites.size()];
		return mFavorites.toArray(result);
	}
	
	public void setFavorites(Integer[] favorites) {
		mFavorites = new ArrayList<Integer>();
		for(int fav : favorites) {
			mFavorites.add(fav);
		}
	}
	
	/**
	 * Stores the given list itself, so later changes made by the caller show up here.
	 */
	public void setFavorites(List<Integer> favorites) {
		mFavorites = favorites;
	}
}
