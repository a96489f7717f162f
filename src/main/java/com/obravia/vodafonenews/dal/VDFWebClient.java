/*
 * Keeps one shared OkHttpClient and starts asynchronous requests to the two news endpoints. Each
 * public get method first sets the callback's parse type to NewsIn. It then goes through getAsync
 * to postAsync, which enqueues a cache-bypassing request, so the parsed result comes back through
 * VDFCallback. The client is built once, when the class loads.
 */
package com.obravia.vodafonenews.dal;

import com.google.gson.reflect.TypeToken;
import com.obravia.vodafonenews.gson.NewsIn;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

public class VDFWebClient {

    public static final String NAMESPACE_OBSERVADOR = "https://newsbackend.example/api/getobservador";
    public static final String NAMESPACE_IOL = "https://newsbackend.example/api/getdesporto";

    private static final int TIMEOUT_LENGTH = 10000;
    private static final int TIMEOUT_LENGTH_SECONDS = 10;


    private static final MediaType JSON = MediaType.parse("application/json");
    /**
     * Built in a static initializer, so every request shares this client and its connection pool.
     */
    protected static OkHttpClient mClient = initHttpClient();

    protected static OkHttpClient initHttpClient() {
        // Instantiate new http client
        OkHttpClient client = new OkHttpClient();

        // Setup persistent private connection pool
        client.setConnectionPool(new ConnectionPool(1, TIMEOUT_LENGTH));
        client.setConnectTimeout(TIMEOUT_LENGTH_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT_LENGTH_SECONDS, TimeUnit.SECONDS);
        client.setWriteTimeout(TIMEOUT_LENGTH_SECONDS, TimeUnit.SECONDS);

        return client;
    }

    public static OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Only a URL and a header are set, so OkHttp sends this as a GET.
     */
    public static Request buildBaseHttpRequest(String url) {
        return new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .build();
    }

    public static void cancelAllRequests() {
    }

    public static void getNewsObservadorAsync(final VDFCallback<NewsIn> callback) {
        // The type is set only when a callback exists; the callback is then passed on unchanged.
        if (callback != null) {
            callback.setTypeToken(new TypeToken<NewsIn>() {
            }.getType());
        }
        String url = NAMESPACE_OBSERVADOR;
        getAsync(url, callback);
    }

    public static void getNewsIOLAsync(final VDFCallback<NewsIn> callback) {
        if (callback != null) {
            callback.setTypeToken(new TypeToken<NewsIn>() {
            }.getType());
        }
        String url = NAMESPACE_IOL;
        getAsync(url, callback);
    }


    protected static <T> void getAsync(String url, final VDFCallback<T> callback) {
        // A null body is passed, so the request is a plain fetch.
        postAsync(url, null, callback);
    }

    protected static <T> void postAsync(String url, String json, final VDFCallback<T> callback) {
        // No body is attached, so this is sent as a GET. FORCE_NETWORK skips any cached response
        // and always hits the server.
        Request request = new Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        mClient.newCall(request).enqueue(callback);
    }

    protected static Request buildHttpRequest(String url, String json) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json");

        // A non-null json makes this a POST with a JSON body; null leaves it a GET.
        if (json != null)
            builder.post(RequestBody.create(JSON, json));

        return builder.build();
    }

}
