/*
 * Sends a non-blocking GET built by the proxy's createRequester with the message's URL, params and
 * headers. Results go to a DefaultCallback made from this class's tag and the message.
 */
package com.valtelin.sdk.network.async;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;

/**
 * @ClassName: AsyncGetRequest
 * @Description: 异步get
 */

public class AsyncGetRequest extends AsyncRequest {
    private static final String TAG = "AsyncGetRequest";


    public AsyncGetRequest(HttpClientManager proxy) {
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

        proxy.createRequester().url(netMessage.getUrl())
                .tag(netMessage.getUrl())
                .params(netMessage.getRequestParams())
                .headers(netMessage.getRequestHeaders())
                .enqueue(new DefaultCallback(TAG,netMessage));
    }


}
