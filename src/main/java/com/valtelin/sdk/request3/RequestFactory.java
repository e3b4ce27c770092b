/*
 * Maps the integer request method of a NetRequestMessage to a new handler bound to the given
 * HttpClientManager, with one method for asynchronous handlers and one for synchronous ones.
 */
package com.valtelin.sdk.request3;

import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.http3.HttpClientManager;
import com.valtelin.sdk.network.async.AsyncGetRequest;
import com.valtelin.sdk.network.async.AsyncPostRequest;
import com.valtelin.sdk.network.async.AsyncRequest;
import com.valtelin.sdk.network.async.DownloadRequest;
import com.valtelin.sdk.network.async.UploadRequest;
import com.valtelin.sdk.network.sync.SyncGetRequest;
import com.valtelin.sdk.network.sync.SyncPostRequest;
import com.valtelin.sdk.network.sync.SyncRequest;

public class RequestFactory {
    /**
     * Codes 2, 4, 5 and 6 each get their own AsyncRequest subclass. Any other code, including
     * those accepted by createUploadHandler, returns null, so callers must check the result.
     */
    public static AsyncRequest createHandler(HttpClientManager proxy, NetRequestMessage message) {
        int requestMethod = message.getRequestMethod();
        switch (requestMethod) {
            case 2:
                return new AsyncGetRequest(proxy);
            case 4:
                return new AsyncPostRequest(proxy);
            case 5:
                return new UploadRequest(proxy);
            case 6:
                return new DownloadRequest(proxy);
            default:
                return null;
        }
    }

    /**
     * Returns a synchronous GET or POST handler for codes 1 and 3 only, and null for every other
     * code, including the asynchronous ones.
     */
    public static SyncRequest createUploadHandler(HttpClientManager proxy, NetRequestMessage message) {
        int requestMethod = message.getRequestMethod();
        switch (requestMethod) {
            case 1:
                return new SyncGetRequest(proxy);
            case 3:
                return new SyncPostRequest(proxy);
            default:
                return null;
        }
    }
}
