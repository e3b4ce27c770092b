/*
 * Contract for named handlers that act on a pair of sent and received string maps.
 */
package com.valtelin.sdk.callback4;

import java.util.Map;

public interface CallbackProcessor {

    /***
     * 处理回调信息
     */
    void process(Map<String, String> sendInfo , Map<String, String> receiveInfo);


    /***
     * 获取处理器名称
     */
    String getName();

}
