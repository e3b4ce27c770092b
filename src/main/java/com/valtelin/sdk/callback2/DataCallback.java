package com.valtelin.sdk.callback2;

/**
 * <p>
 * 数据回调接口
 * </p>
 *
 */
public interface DataCallback<T> {

    /**
     * 收到数据时回调
     *
     * @param response 收到的数据
     */
    void onDataReceived(T response);

}
