/*
 * Reads a cover's dates, issue and two image URLs from JSON. The regular URL comes from the key
 * "image_" plus whichever of 320, 480 or 640 is closest to the screen width, so a 700-wide screen
 * reads "image_640". The large URL comes from "image".
 */
package com.obravia.vodafonekiosk.models;

import com.obravia.vodafonekiosk.utils.ImageTools;

import org.json.JSONException;
import org.json.JSONObject;

public class Cover {
	private String imageUrl;
	private String largeImageUrl;
	private String issue;
	private String published;
	private String modified;
	
	public Cover(JSONObject obj) throws JSONException {
		published = obj.getString("published");
		modified = obj.getString("modified");
		issue = obj.getString("issue");
		imageUrl = obj.getString("image_" + ImageTools.screenFitRes(320, 480, 640));
		largeImageUrl = obj.getString("image");
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

    public String getLargeImageUrl() { return largeImageUrl; }
	
	public String getPublished() {
		return published;
	}
	
	public String getModified() {
		return modified;
	}
	
	public String getIssue() {
		return issue;
	}
}
