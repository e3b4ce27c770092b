/*
 * Sends a non-blocking request built by the proxy's createObjectRequester with the message's URL,
 * params and headers. Results go to a DefaultCallback made from this class's tag and the message.
 */
package com.valtelin.sdk.network.async;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;

/**
 * @ClassName: AsyncPostRequest
 * @Description: 异步post
 */

public class AsyncPostRequest extends AsyncRequest {
    private static final String TAG = "AsyncPostRequest";


    public AsyncPostRequest(HttpClientManager proxy) {
        super(proxy);
    }

    @Override
    public void process(NetRequestMessage netMessage) {
        LogHelper.d(TAG,"request message="+netMessage);
        // An invalid message is reported through sendError, and the early return means it never
        // reaches the network.
        if(!isRequestValid(netMessage)){
            LogHelper.e(TAG,"invalid netMessage!!!!!");
            sendError(netMessage,"invalid netMessage");
            return;
        }
        proxy.createObjectRequester().url(netMessage.getUrl())
                .tag(netMessage.getUrl())
                .params(netMessage.getRequestParams())
                .headers(netMessage.getRequestHeaders())
                .enqueue(new DefaultCallback(TAG,netMessage));
    }




}
