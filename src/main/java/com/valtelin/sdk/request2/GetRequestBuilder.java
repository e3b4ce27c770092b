/*
 * Builds a GET request for the inherited enqueue and execute paths. It rejects an empty url,
 * appends params as an encoded query string, then applies any headers and the optional tag.
 */
package com.valtelin.sdk.request2;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequestBuilder<T> extends RequestBuilder2<T> {

    public static final String TAG = "GetRequestBuilder";

    public GetRequestBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }

        if (params != null && !params.isEmpty()) {
            // Stores the extended url back into the shared url field, so each later build starts
            // from the url that already has the query appended.
            url = appendParams(url, params);
        }

        Request.Builder builder = new Request.Builder()
                .url(url);

        addHeaders(builder, headers);

        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }

}
