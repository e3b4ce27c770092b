/*
 * Immutable holder of one request's outcome: a status code, a message, a network-error flag and a
 * payload of type T, each set once in the constructor and read through getters.
 */
package com.valtelin.sdk.callback3;

public class ApiResult<T> {

    /**
     * 请求状态；不用十分关注；只看netError
     */
    private final int code;
    /**
     * 请求结果提示；不用十分关注；只看netError
     */
    private final String message;
    /**
     * 是否是网络异常，做弱网处理
     */
    private final boolean netError;

    /**
     * 请求结果的正文数据
     */
    private final T data;

    public ApiResult(int code, String message, boolean netError, T data) {
        this.code = code;
        this.message = message;
        this.netError = netError;
        this.data = data;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isNetError() {
        return this.netError;
    }

    /** Same as isNetError (read as the property netError from Kotlin). */
    public final boolean getNetError() {
        return this.netError;
    }

    public final T getData() {
        return this.data;
    }

    /**
     * Only code 1 counts as success, so 0 or any error code gives false whatever netError holds.
     */
    public final boolean isSuccess() {
        return code == 1;
    }


}
