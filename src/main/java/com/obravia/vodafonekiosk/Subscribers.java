package com.obravia.vodafonekiosk;

/**
 * A row of the mobile service's Subscribers table: one publication followed by one device.
 */
public class Subscribers {

	private Integer id;
	private Integer catID;
	private Integer pubID;
	private String deviceToken;

	public Integer getId() {
		return id;
	}

	public Integer getPubID() {
		return pubID;
	}

	public void setCatID(Integer catID) {
		this.catID = catID;
	}

	public void setPubID(Integer pubID) {
		this.pubID = pubID;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
