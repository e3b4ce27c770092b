/*
 * Performs a blocking GET through the proxy's createRequester and wraps the outcome in an
 * HttpResponse. On success it holds the okhttp Response; when validation fails or the call throws
 * IOException, it holds an error message.
 */
package com.valtelin.sdk.network.sync;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.http2.HttpResponse;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;

import java.io.IOException;

import okhttp3.Response;

/**
 * @ClassName: SyncGetRequest
 * @Description: 同步get
 */

public class SyncGetRequest extends SyncRequest {
    private static String TAG = "SyncGetRequest";

    public SyncGetRequest(HttpClientManager proxy) {
        super(proxy);
    }

    @Override
    public HttpResponse execute(NetRequestMessage netMessage) {
        LogHelper.d("SyncGetRequest","request message="+netMessage);
        // Synchronous callers receive failures in the return value, so an invalid message yields
        // an HttpResponse rather than a callback call.
        if(!isRequestValid(netMessage)){
            LogHelper.e(TAG,"invalid netMessage!!!!!");
            return new HttpResponse("invalid message");
        }
        try {
            Response response = proxy.createRequester().url(netMessage.getUrl())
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
