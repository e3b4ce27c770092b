/*
 * Keeps the web resource cache in step with a server-supplied list. syncResources compares the
 * list's version with the one stored in WebResourcePrefs, deletes cached html pages when the
 * version rises, merges the html URLs into the resource list, removes duplicates and hands the
 * result to ResourcePreloader, then stores the new version. Lookups and clearing go straight to
 * FileUrlCache.
 */
package com.valtelin.sdk.cache2;

import android.content.Context;

import com.valtelin.sdk.cache3.FileUrlCache;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.core.webveiew.model.CacheEntryData;
import com.valtelin.sdk.crypto.HashUtil;
import com.valtelin.sdk.webstorage.WebResourcePrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 默认实现缓存
 */
public class DefaultResourceCache extends ResourceCache {

    private static final String TAG = "DefaultResourceCache";

    private volatile static DefaultResourceCache instance;

    private DefaultResourceCache() {
    }

    /**
     * 获取单例
     */
    public static DefaultResourceCache getInstance() {
        if (instance == null) {
            synchronized (DefaultResourceCache.class) {
                if (instance == null) {
                    instance = new DefaultResourceCache();
                }
            }
        }
        return instance;
    }

    /**
     * 删除旧的html文件
     */
    private void deleteOldHtml(Context context, CacheEntry cacheEntry) {
        String url = cacheEntry.getUrl();
        String PATH = FileUrlCache.getInstance().getCacheDir();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        //html文件名取url的哈希
        if (cacheEntry.isHtml()) {
            // The name must match the one ResourcePreloader builds, since that class skips any
            // html whose file already exists; deleting it here is what lets a newer page be
            // downloaded again.
            fileName = HashUtil.getStringHash(url) + ".html";
        }
        File file = new File(PATH + File.separator + fileName);
        if (cacheEntry.isHtml() && file.exists()) {
            boolean result = file.delete();
            LogHelper.i(TAG, "delete old html result:" + result + "， url=" + cacheEntry.getUrl());
        }
    }

    /**
     * 同步所有数据
     */
    @Override
    public void syncResources(final Context context, CacheEntryData cacheEntryData) {
        if (cacheEntryData == null) {
            return;
        }
        List<String> htmls = cacheEntryData.getHtmls();
        List<CacheEntry> lists = cacheEntryData.getLists();
        // Worked cases: stored 3 and received 5 deletes the old pages; stored 0 (nothing saved
        // yet) deletes nothing; stored 5 and received 5 only logs, and the preload below still
        // runs.
        int version = cacheEntryData.getVersion();
        int currentVersion = new WebResourcePrefs().getResourceVersion(context);

        //版本号改变
        if (currentVersion < version) {
            //初始化版本号除外
            if (currentVersion != 0) {
                for (String url : htmls) {
                    CacheEntry cacheEntry = new CacheEntry(url);
                    cacheEntry.setHtml(true);
                    deleteOldHtml(context, cacheEntry);
                }
            }
        } else {
            LogHelper.i(TAG, "current resoucre version is newest.");
        }

        //需要缓存html
        for (String url : htmls) {
            CacheEntry cacheEntry = new CacheEntry(url);
            cacheEntry.setHtml(true);
            // Entries are appended to the list held by cacheEntryData itself, so the caller's
            // object is changed.
            lists.add(cacheEntry);
        }

        //去重
        HashSet<CacheEntry> hashSet = new HashSet<>(lists);
        // Duplicates are judged by CacheEntry's equals and hashCode; going through a HashSet also
        // drops the original order.
        List<CacheEntry> targetLists = new ArrayList<>(hashSet);

        //资源预加载
        ResourcePreloader.getInstance().preloadEntries(context, targetLists);

        //保存版本号
        new WebResourcePrefs().setResourceVersion(context, version);
    }

    /**
     * 更新资源
     */
    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + cacheEntry.toString());

        // Logs the entry and always reports false; no resource is changed.
        return false;
    }

    /**
     * 获取资源
     */
    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);

        return FileUrlCache.getInstance().getEntry(url);
    }

    /**
     * 清除资源
     */
    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");

        FileUrlCache.getInstance().clear();
    }
}
