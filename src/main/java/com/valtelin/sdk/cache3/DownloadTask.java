/*
 * Wraps the download of one cache entry as a Runnable, so it can be handed to a thread or
 * executor; run passes the stored context and entry to the FileUrlCache singleton.
 */
package com.valtelin.sdk.cache3;

import android.content.Context;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;

import java.io.File;

public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";

    private Context context;
    private CacheEntry cacheEntry;

    public DownloadTask(Context context, CacheEntry cacheEntry) {
        this.context = context;
        this.cacheEntry = cacheEntry;
    }

    @Override
    public void run() {
        // All three callback methods are empty, so success, failure and error results are dropped
        // and the task reports nothing back to whoever ran it.
        FileUrlCache.getInstance().downloadResource(context, cacheEntry, new RequestCallback<File>() {
            @Override
            public void onSuccess(int statusCode, File file) {

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }
        });
    }

}
