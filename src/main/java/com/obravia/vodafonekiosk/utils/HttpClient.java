package com.obravia.vodafonekiosk.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obravia.vodafonekiosk.exceptions.NoConnectionException;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Plain GET downloads. Once the launcher has installed the HTTP cache (installCache), the
 * responses are kept in that folder.
 */
public class HttpClient {

	private static final int TIMEOUT_SECONDS = 15;

	private static final OkHttpClient sClient = new OkHttpClient();

	private static final ExecutorService sDownloads = Executors.newCachedThreadPool();

	static {
		sClient.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		sClient.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	private ConnectivityManager mConnectivityManager;

	public HttpClient(ConnectivityManager connectivityManager) {
		mConnectivityManager = connectivityManager;
	}

	/** Keeps the downloads in the folder (the About screen measures and clears it). */
	public static void installCache(File directory, long maxSize) {
		if (sClient.getCache() == null || !sClient.getCache().getDirectory().equals(directory))
			sClient.setCache(new Cache(directory, maxSize));
	}

	/**
	 * Returns the body of a 2xx answer; the caller closes it. NoConnectionException when no
	 * network is connected, IOException when the request fails or the answer is not 2xx.
	 */
	public InputStream downloadUrl(String urlString) throws NoConnectionException, IOException {
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected())
			throw new NoConnectionException();

		// The download runs on its own thread: a cancelled task's interrupt (AsyncTask.cancel(true))
		// would otherwise break a cache write, and the cache then stops writing for good.
		final Request request = new Request.Builder().url(urlString).build();
		Future<byte[]> body = sDownloads.submit(new Callable<byte[]>() {
			@Override
			public byte[] call() throws IOException {
				Response response = sClient.newCall(request).execute();
				if (!response.isSuccessful()) {
					response.body().close();
					throw new IOException("HTTP " + response.code() + " for " + request.urlString());
				}
				return response.body().bytes();
			}
		});
		try {
			return new ByteArrayInputStream(body.get());
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		} catch (ExecutionException e) {
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		}
	}
}
