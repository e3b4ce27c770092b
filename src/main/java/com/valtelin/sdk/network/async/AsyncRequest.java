/*
 * Base for the non-blocking request types: each subclass enqueues its request in process and
 * reports failures through the message's own callback.
 */
package com.valtelin.sdk.network.async;

import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;
import com.valtelin.sdk.request3.BaseRequest;

/**
 * @ClassName: AsyncRequest
 * @Description: 异步请求基类
 */

public abstract class AsyncRequest extends BaseRequest {

    public AsyncRequest(HttpClientManager proxy) {
        super(proxy);
    }

    public abstract void process(NetRequestMessage netMessage);

    /**
     * Does nothing when the message or its callback is null, so callers can report an invalid
     * message without checking first.
     */
    protected void sendError(NetRequestMessage netOperation,String msg){
        if(null != netOperation && null != netOperation.getCallback()){
            netOperation.getCallback().callbackError(msg);
        }
    }
}
