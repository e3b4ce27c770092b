/*
 * Builds a POST request with a URL-encoded form body taken from params, after rejecting an empty
 * url. Headers and the optional tag come from the shared base fields. Empty or missing params
 * produce an empty form body, not a request without a body.
 */
package com.valtelin.sdk.request2;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostRequestBuilder<T> extends RequestBuilder2<T> {

    public PostRequestBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }

        Request.Builder builder = new Request.Builder().url(url);

        if (tag != null) {
            builder.tag(tag);
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        addFormParams(formBuilder, params);

        addHeaders(builder, headers);
        builder.post(formBuilder.build());
        return builder.build();
    }
}
