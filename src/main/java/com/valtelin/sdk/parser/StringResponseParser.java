/*
 * Reads an OkHttp response body fully into a String, giving null when the response has no body.
 */
package com.valtelin.sdk.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 将okhttp返回的数据体解析为字符串
 */
public class StringResponseParser extends ResponseParser<String> {

    @Override
    protected String parseBody(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
