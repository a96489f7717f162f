/*
 * Turns OkHttp's two-method callback into one typed callback. When a response arrives, the body is
 * read in full and parsed by Gson into the type held in mType, and the result goes to the abstract
 * onResponse(T). That call runs on the main thread when a Context was given. Failures other than
 * cancellation deliver null, so subclasses must treat null as "no data".
 */
package com.obravia.vodafonenews.dal;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public abstract class VDFCallback<T> implements Callback {
    /**
     * Gson parses into this type; setTypeToken replaces it, as VDFWebClient does before each
     * request is enqueued.
     */
    protected Type mType = new TypeToken<T>() {}.getType();

    protected final Handler mHandler;

    public VDFCallback(Context context) {
        // With no Context there is no Handler, and results are delivered on whichever thread
        // OkHttp calls back on.
        mHandler = context != null ? new Handler(context.getMainLooper()) : null;
    }

    public abstract void onResponse(final T response);

    @Override
    public void onFailure(final Request request, final IOException e) {
        // Cancelled requests should be ignored
        String msg = e.getMessage();
        // The message is matched ignoring case; a cancelled call never reaches onResponse(T) at
        // all.
        if (msg != null && msg.equalsIgnoreCase("canceled")) {
            return;
        }

        // Null is the only failure signal the subclass gets.
        final T response = null;

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response);
                }
            });
        } else {
            onResponse(response);
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {

        // Parsing runs here, on OkHttp's thread, before posting, so only the finished object is
        // handed to the main thread.
        final T responseObj = deserialize(response.body());


        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(responseObj);
                }
            });
        } else {
            onResponse(responseObj);
        }
    }

    protected T deserialize(ResponseBody json) {
        T jsonObject = null;
        try {

            BufferedReader br = new BufferedReader(new InputStreamReader(json.byteStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so lines are joined with no separator; JSON treats them
            // as whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            String jsonStr = sb.toString();

            Gson gson = new Gson();

            jsonObject = gson.fromJson(jsonStr, mType);

        } catch (Exception e) {
            // Unreadable or malformed bodies yield null
        }

        return jsonObject;
    }

    protected void setTypeToken(Type t) {
        mType = t;
    }
}
