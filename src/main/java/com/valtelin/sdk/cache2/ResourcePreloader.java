/*
 * Queues downloads for cache entries that are missing or stale and runs them on a five-thread
 * TaskExecutor. preloadEntries filters each URL through WebViewCacheInterceptorInst, works out the
 * target file in FileUrlCache's directory, skips files already present, and enqueues a
 * DownloadTask; processQueue then drains the queue into the pool, so downloads finish after the
 * call returns. preloadEntry enqueues one entry without any of those checks.
 */
package com.valtelin.sdk.cache2;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.cache3.DownloadTask;
import com.valtelin.sdk.cache3.FileUrlCache;
import com.valtelin.sdk.crypto.HashUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class ResourcePreloader {

    private static final String TAG = "ResourcePreloader";

    private volatile static ResourcePreloader instance;

    /**
     * 获取单例
     */
    public static ResourcePreloader getInstance() {
        if (instance == null) {
            synchronized (ResourcePreloader.class) {
                if (instance == null) {
                    instance = new ResourcePreloader();
                }
            }
        }
        return instance;
    }

    private ResourcePreloader() {
        threadPool = new TaskExecutor();
    }

    /**
     * Holds tasks only between enqueuing and the drain in processQueue.
     */
    private BlockingDeque<DownloadTask> pendingQueue = new LinkedBlockingDeque<>();
    private TaskExecutor threadPool;

    /**
     * 预加载所有资源
     */
    public void preloadEntries(Context context, List<CacheEntry> downloadList) {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        for (CacheEntry cacheEntry : downloadList) {
            String url = cacheEntry.getUrl();

            //过滤不需要预加载资源
            if (!WebViewCacheInterceptorInst.getInstance().showPreload(url)) {
                continue;
            }

            String PATH = FileUrlCache.getInstance().getCacheDir();
            String fileName = url.substring(url.lastIndexOf("/") + 1);

            //html文件名取url的哈希
            if (cacheEntry.isHtml()) {
                fileName = HashUtil.getStringHash(url) + ".html";
            }
            File file = new File(PATH + File.separator + fileName);

            // An html page found on disk is not refreshed here; DefaultResourceCache deletes it
            // when the resource version rises.
            if (cacheEntry.isHtml() && file.exists()) {
                LogHelper.i(TAG, "html file exists， url=" + cacheEntry.getUrl());
                continue;
            }

            String checkCode = HashUtil.getFileHash(file);
            // An entry with no hash is always downloaded, since the comparison is skipped.
            if (cacheEntry.getHash() != null && cacheEntry.getHash().equals(checkCode)) {
                LogHelper.i(TAG, "resource file exists， url=" + cacheEntry.getUrl());
                continue;
            }

            cacheEntry.setFilePath(PATH);

            cacheEntry.setFileName(fileName);
            DownloadTask newTask = new DownloadTask(context, cacheEntry);

            pendingQueue.add(newTask);
        }

        //开始预加载
        processQueue();
    }

    private void processQueue() {
        while (pendingQueue.size() > 0) {
            DownloadTask task = pendingQueue.poll();
            threadPool.execute(task);
        }
    }

    public void preloadEntry(Context context, CacheEntry cacheEntry) {
        if (cacheEntry == null) {
            return;
        }
        // Unlike preloadEntries, no filter or hash check runs and the entry's file path and name
        // are not set here.
        DownloadTask newTask = new DownloadTask(context, cacheEntry);
        pendingQueue.add(newTask);
        //开始预加载
        processQueue();
    }
}
