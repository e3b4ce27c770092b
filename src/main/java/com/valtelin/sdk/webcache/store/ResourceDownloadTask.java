/*
 * Runnable that carries one cache entry from PreloadManager to UrlCacheStore.load when an executor
 * runs it. The callback it passes has three empty methods, so success, failure and errors of the
 * load are not acted on here.
 */
package com.valtelin.sdk.webcache.store;

import android.content.Context;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;

import java.io.File;

/**
 * 资源下载任务
 */

public class ResourceDownloadTask implements Runnable {

    private static final String TAG = "ResourceDownloadTask";
    /**
     * Held until run is called, keeping the Context reachable while the task waits in the
     * executor.
     */
    private Context context;
    private CacheEntry cacheEntry;

    public ResourceDownloadTask(Context context, CacheEntry cacheEntry) {
        this.context = context;
        this.cacheEntry = cacheEntry;
    }

    @Override
    public void run() {
        UrlCacheStore.getInstance().load(context,
                cacheEntry, new ResultCallback2<File>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess(int code, File file) {
            }
        });
    }

}
