package com.obravia.vodafonekiosk.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obravia.vodafonekiosk.exceptions.NoConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET downloads. Caches are allowed, so an installed response cache (the launcher's
 * HttpResponseCache) keeps the responses.
 */
public class HttpClient {

	private static final int TIMEOUT = 15000;

	private ConnectivityManager mConnectivityManager;

	public HttpClient(ConnectivityManager connectivityManager) {
		mConnectivityManager = connectivityManager;
	}

	/**
	 * Returns the body of a 2xx answer; the caller closes it. NoConnectionException when no
	 * network is connected, IOException when the request fails or the answer is not 2xx.
	 */
	public InputStream downloadUrl(String urlString) throws NoConnectionException, IOException {
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected())
			throw new NoConnectionException();

		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		conn.setUseCaches(true);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);

		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + urlString);
		}
		return conn.getInputStream();
	}
}
