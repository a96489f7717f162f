package com.obravia.vodafonekiosk.models;

/**
 * A news category: one feed of the news screen, keyed by its id.
 */
public class CategoryNews {
	private String mId;
	private String mName;
	private boolean mActive = false;

	public CategoryNews(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean active) {
		mActive = active;
	}
}
