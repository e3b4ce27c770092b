/*
 * Performs a blocking request through the proxy's createObjectRequester and wraps the outcome in
 * an HttpResponse. It differs from the GET variant only in which requester builds the call.
 */
package com.valtelin.sdk.network.sync;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.http2.HttpResponse;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;

import java.io.IOException;

import okhttp3.Response;

/**
 * @ClassName: SyncPostRequest
 * @Description: 同步post
 */

public class SyncPostRequest extends SyncRequest {
    private static String TAG = "SyncPostRequest";

    public SyncPostRequest(HttpClientManager proxy) {
        super(proxy);
    }

    @Override
    public HttpResponse execute(NetRequestMessage netMessage) {
        LogHelper.d("SyncPostRequest","request message="+netMessage);
        // Synchronous callers receive failures in the return value, so an invalid message yields
        // an HttpResponse rather than a callback call.
        if(!isRequestValid(netMessage)){
            LogHelper.e(TAG,"invalid netMessage!!!!!");
            return new HttpResponse("invalid message");
        }
        try {
            Response response = proxy.createObjectRequester().url(netMessage.getUrl())
                    .tag(netMessage.getUrl())
                    .params(netMessage.getRequestParams())
                    .headers(netMessage.getRequestHeaders())
                    .execute();

            return new HttpResponse(response);
        }catch (IOException e){
            e.printStackTrace();
            LogHelper.exception(TAG,e);
            return new HttpResponse(e.getMessage());
        }
    }
}
