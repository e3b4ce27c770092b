package com.valtelin.sdk.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * 此类用来解析okhttp返回的数据
 */
public abstract class ResponseParser<T> {

    /**
     * Holds the status of the last response parsed; an instance shared by overlapping requests can
     * report another request's code.
     */
    protected int code;

    public int getCode(){
        return code;
    }

    /**
     * 解析数据
     * @param response
     * @return
     * @throws IOException
     */
    public T parse(Response response) throws IOException {
        // Set before the body is parsed, so the code stays available even when parseBody throws.
        code = response.code();
        return parseBody(response);
    }

    /**
     * 子类解析数据体的方法
     * @param response 返回数据的格式
     * @return 解析后的数据
     * @throws IOException
     */
    protected abstract T parseBody(Response response) throws IOException;

}
