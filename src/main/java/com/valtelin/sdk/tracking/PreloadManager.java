/*
 * Filters cache entries down to those that still need fetching, and hands each one to a
 * TaskExecutor as a ResourceDownloadTask. enqueueList drops URLs that the interceptor's
 * showPreload rejects. It also drops HTML pages already on disk and resources whose local file
 * hash equals the expected hash; the rest get the cache root path and a file name before being
 * queued. Both enqueue methods add to the shared deque and then call drainQueue, which polls until
 * it is empty and executes each task.
 */
package com.valtelin.sdk.tracking;

import android.content.Context;

import com.valtelin.sdk.cache2.TaskExecutor;
import com.valtelin.sdk.crypto.HashUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.webcache.store.ResourceDownloadTask;
import com.valtelin.sdk.webcache.store.UrlCacheStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 资源下载管理
 */

public class PreloadManager {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    private static volatile PreloadManager instance;
    /**
     * Shared by both enqueue methods and emptied by drainQueue at the end of each call, so it only
     * holds tasks between add and drain.
     */
    private BlockingDeque<ResourceDownloadTask> pendingTasks;
    private TaskExecutor downloader;
    private static final String TAG = "PreloadManager";

    private PreloadManager() {
        pendingTasks = new LinkedBlockingDeque<>();
        downloader = new TaskExecutor();
    }

    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) { //加锁, 防两条线程同时调用
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    public void enqueueList(Context context, List<CacheEntry> downloadList) {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }

        for (CacheEntry entry: downloadList) {
            String url = entry.getUrl();
            if(!WebViewCacheInterceptorInst.getInstance().showPreload(url)){
                continue;
            }
            String rootPath = UrlCacheStore.getInstance().getRootPath();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if(entry.isHtml()){
                fileName = HashUtil.getStringHash(url) + ".html";
            }
            File file = new File(rootPath + File.separator + fileName);
            // An HTML page that already exists is never fetched again here, whatever its content;
            // WebCacheManager deletes old pages on a version change so that they pass this check.
            if(entry.isHtml() && file.exists()){
                LogHelper.i(TAG, "html file exists， url=" + entry.getUrl());
                continue;
            }

            // An entry with a null hash never matches, so it is always queued.
            String fileHash = HashUtil.getFileHash(file);
            if(entry.getHash() != null && entry.getHash().equals(fileHash)){
                LogHelper.i(TAG, "resource file exists， url=" + entry.getUrl());
                continue;
            }

            // UrlCacheStore.load later joins these two values to locate the target file.
            entry.setFilePath(rootPath);
            entry.setFileName(fileName);

            ResourceDownloadTask task = new ResourceDownloadTask(context, entry);
            pendingTasks.add(task);
        }

        drainQueue();
    }

    private void drainQueue() {
        while (pendingTasks.size() > 0) {
            ResourceDownloadTask task = pendingTasks.poll();
            // Every queued task goes straight to the executor; the deque applies no limit or
            // throttling.
            downloader.execute(task);
        }
    }

    /**
     * 加到下载队列
     */
    public void enqueue(Context context, CacheEntry cacheEntry) {
        // Unlike enqueueList, no preload check, existence check or path assignment is done, so the
        // entry's own file path and name are used by UrlCacheStore.load.
        if (cacheEntry == null) {
            return;
        }

        ResourceDownloadTask task = new ResourceDownloadTask(context, cacheEntry);
        pendingTasks.add(task);

        drainQueue();
    }

}
