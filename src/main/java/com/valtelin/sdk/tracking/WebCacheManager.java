/*
 * Applies a preload manifest to the web resource cache. It compares the manifest version with the
 * version stored in WebResourcePrefs and deletes cached HTML pages when a newer version replaces
 * an existing one. It then adds the HTML URLs to the resource list as HTML entries, removes
 * duplicates and passes the list to PreloadManager before storing the new version. Lookups and
 * clearing delegate to UrlCacheStore, and updateResource only logs and returns false.
 */
package com.valtelin.sdk.tracking;

import android.content.Context;

import com.valtelin.sdk.crypto.HashUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.core.webveiew.model.CacheEntryData;
import com.valtelin.sdk.webstorage.WebResourcePrefs;
import com.valtelin.sdk.webcache.store.UrlCacheStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * WebView 缓存管理类
 */
public class WebCacheManager extends WebCacheBase {

    private static final String TAG = "WebCacheManager";
    private static volatile WebCacheManager instance;

    private WebCacheManager() {

    }

    public static WebCacheManager getInstance() {
        if (instance == null) {
            synchronized (WebCacheManager.class) {
                if (instance == null) {
                    instance = new WebCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the same file name as PreloadManager.enqueueList (URL hash plus ".html"), so the file
     * removed here is the one whose presence would otherwise block a new download; non-HTML
     * entries are never deleted.
     */
    private void deleteOldHtml(Context context, CacheEntry htmlEntry) {
        String url = htmlEntry.getUrl();
        String rootPath = UrlCacheStore.getInstance().getRootPath();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (htmlEntry.isHtml()) {
            fileName = HashUtil.getStringHash(url) + ".html";
        }
        File file = new File(rootPath + File.separator + fileName);
        if (htmlEntry.isHtml() && file.exists()) {
            boolean result = file.delete();
            LogHelper.i(TAG, "delete old html result:" + result + "， url=" + htmlEntry.getUrl());
        }
    }

    @Override
    public void preloadData(Context context, CacheEntryData cacheEntryData) {
        if (cacheEntryData == null) {
            return;
        }

        List<String> htmls = cacheEntryData.getHtmls();
        List<CacheEntry> resLists = cacheEntryData.getLists();

        int version = cacheEntryData.getVersion();
        WebResourcePrefs checker = new WebResourcePrefs();

        int currentVersion = checker.getResourceVersion(context);

        // Example: stored 3, manifest 4 deletes each listed page so it is downloaded again; stored
        // 4, manifest 4 only logs, and existing pages stay because enqueueList skips them.
        if (currentVersion < version) {
            // A stored version of 0 skips deletion, so the first manifest only downloads.
            if (currentVersion != 0) {
                //删除老版本遗留资源
                for (String html : htmls) {
                    CacheEntry htmlEntry = new CacheEntry(html);
                    htmlEntry.setHtml(true);
                    deleteOldHtml(context, htmlEntry);
                }
            }
        } else {
            LogHelper.i(TAG, "current resoucre version is newest.");
        }

        for (String html : htmls) {
            CacheEntry htmlEntry = new CacheEntry(html);
            htmlEntry.setHtml(true);
            // This appends to the manifest's own list, changing the object passed in.
            resLists.add(htmlEntry); //加入一个html资源标识
        }

        // Duplicates are removed through CacheEntry's equals and hashCode; the HashSet does not
        // keep the manifest order.
        Set<CacheEntry> hs = new HashSet<CacheEntry>(resLists);
        List<CacheEntry> downloadList = new ArrayList<CacheEntry>(hs);
        PreloadManager.getInstance().enqueueList(context, downloadList);

        // Written regardless of the downloads' outcome, and also when the manifest version is
        // lower than the stored one.
        new WebResourcePrefs().setResourceVersion(context, version); //更新本地版本号
    }

    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + cacheEntry.toString());

        return false;
    }

    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);

        // Found by the URL's last path segment in the cache root.
        return UrlCacheStore.getInstance().get(url);
    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");
        UrlCacheStore.getInstance().clearAll();
    }

}
