package com.valtelin.sdk.appinstance;

/**
 * 功能说明:  获取instanace回调
 */
public interface InstanceIdCallback<T> {

    /**
     *
     * @param code 错误码
     * @param msg firebase返回错误信息
     */
    void onFailed(int code, String msg);

    /**
     * 上报信息回调
     */
    void onSuccess(T msg);
}
