/*
 * Base for the blocking request types, whose subclasses return their result from execute instead
 * of reporting it through the message's callback.
 */
package com.valtelin.sdk.network.sync;

import com.valtelin.sdk.http2.HttpResponse;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;
import com.valtelin.sdk.request3.BaseRequest;

/**
 * @ClassName: SyncRequest
 * @Description: 同步请求基类
 */

public abstract class SyncRequest extends BaseRequest{

    public SyncRequest(HttpClientManager proxy) {
        super(proxy);
    }

    public abstract HttpResponse execute(NetRequestMessage netMessage);
}
