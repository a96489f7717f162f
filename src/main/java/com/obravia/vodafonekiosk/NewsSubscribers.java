package com.obravia.vodafonekiosk;

/**
 * A row of the mobile service's NewsSubscribers table: one device that receives news notifications.
 */
public class NewsSubscribers {

	private String id;
	private String deviceToken;

	public String getId() {
		return id;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
