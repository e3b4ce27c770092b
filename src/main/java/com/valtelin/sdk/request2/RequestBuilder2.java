/*
 * Holds the shared state of a fluent HTTP request builder (url, params, headers, tag and an upload
 * file) and turns it into an OkHttp call. Subclasses supply buildRequest. enqueue builds the
 * request, notifies a ParsedCallback through onStart, then queues the call on the client, while
 * execute runs it synchronously. The helpers turn the param and header maps into query strings,
 * form bodies or header sets, and replace each null value with an empty string.
 */
package com.valtelin.sdk.request2;

import android.net.Uri;
import android.util.Pair;

import com.valtelin.sdk.http.callback.ParsedCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RequestBuilder2<T> {

    protected Map<String, String> params;
    protected OkHttpClient client;
    protected String url;
    protected Map<String, String> headers;
    protected Object tag;
    protected Pair<String, File> file;

    /**
     * Leaves client null, so enqueue and execute work only on builders created through the client
     * constructor.
     */
    protected RequestBuilder2() {
    }


    abstract Request buildRequest();

    public Call enqueue(Callback callback) {
        Request request = buildRequest();
        // onStart runs on the calling thread before the call is queued, so it comes before any
        // response callback.
        if (callback instanceof ParsedCallback) {
            ((ParsedCallback) callback).onStart();
        }
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Blocks the calling thread, and no onStart notification is sent on this path.
     */
    public Response execute() throws IOException {
        Call call = client.newCall(buildRequest());
        return call.execute();
    }

    public RequestBuilder2(OkHttpClient client) {
        this.client = client;
    }

    public RequestBuilder2<T> params(Map<String, String> params) {
        // Keeps the caller's map itself, so later addParam calls write into that same map.
        this.params = params;
        return this;
    }

    public RequestBuilder2<T> addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public RequestBuilder2<T> url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder2<T> headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    // IdentityHashMap allows the same header name to be added more than once
    public RequestBuilder2<T> addHeader(String key, String value) {
        if (headers == null) {
            headers = new IdentityHashMap<>();
        }
        // Repeats survive only when the key strings are distinct objects; two identical string
        // literals are the same object, so the second value replaces the first.
        headers.put(key, value);
        return this;
    }

    public RequestBuilder2<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }


    public RequestBuilder2<T> file(Pair<String, File> file) {
        this.file = file;
        return this;
    }


    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return;
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        for (String k : headers.keySet()) {
            String v = headers.get(k);
            if (v == null) {
                v = "";
            }
            // add, unlike set, keeps every repeated name from the identity map as a separate
            // header line.
            headerBuilder.add(k, v);
        }
        // Replaces any headers already on the request builder with this set.
        builder.headers(headerBuilder.build());
    }

    protected void addFormParams(FormBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        for (String key : params.keySet()) {
            String values = params.get(key);
            if (values == null) {
                values = "";
            }
            builder.add(key, values);
        }

    }

    protected String appendParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(url).append("?");
        if (params == null || params.isEmpty()) {
            return builder.deleteCharAt(builder.length() - 1).toString();
        }

        // Query order follows the map's iteration order, which has no fixed order for the HashMap
        // that addParam creates.
        for (String key : params.keySet()) {
            String values = params.get(key);
            if (values == null) {
                values = "";
            }
            builder.append(Uri.encode(key)).append("=").append(Uri.encode(values)).append("&");
        }
        // Drops the trailing "&" left by the last pair.
        builder = builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }
}
