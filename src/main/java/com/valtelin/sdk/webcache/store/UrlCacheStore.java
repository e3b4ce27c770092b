/*
 * File-backed cache of downloaded web resources under one root directory. The root is a path set
 * by the developer, otherwise the app cache directory fetched lazily by ensureRootPath; get,
 * remove, clearAll and getRootPath go through it, while load uses the path stored on the entry.
 * load returns early when an HTML file exists or a file hash matches, and otherwise hands off to
 * ResourceLoader. get and remove find files by the URL's last path segment by scanning the root;
 * clearAll deletes what lies directly under it.
 */
package com.valtelin.sdk.webcache.store;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.utils.SignUtils;
import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.loader.ResourceLoader;

import java.io.File;

/**
 * 提供资源文件的访问管理。
 */
public class UrlCacheStore implements UrlCache<File> {

    private static final String TAG = "SDUrlCache";
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile UrlCacheStore instance;
    // 懒加载，首次使用时再获取 Context
    private String rootPath;

    private UrlCacheStore() {

    }

    public static UrlCacheStore getInstance() {
        if (instance == null) {
            synchronized (UrlCacheStore.class) {
                if (instance == null) {
                    instance = new UrlCacheStore();
                }
            }
        }
        return instance;
    }

    @Override
    public void load(Context context, CacheEntry resource, final ResultCallback2<File> loadCallback) {
        if (resource == null) {
            return;
        }

        // Both parts come from the entry (set by PreloadManager.enqueueList), not from rootPath.
        String filePath = resource.getFilePath() + File.separator + resource.getFileName();
        File file = new File(filePath);
        // Returns without calling any callback method, so the caller gets no result for an
        // existing page.
        if (resource.isHtml() && file.exists()) {
            LogHelper.i(TAG, "html file exists， url=" + resource.getUrl());
            return;
        }

        // A null expected hash skips this shortcut and always reaches ResourceLoader.
        if (resource.getHash() != null && resource.getHash().equals(SignUtils.hashFile(file))) {
            //如果存在文件且fileHash相同，直接回调
            loadCallback.onSuccess(1, file);
            LogHelper.i(TAG, "resource file exists， url=" + resource.getUrl());
            return;
        }

        // From here the callback's methods are invoked by ResourceLoader.
        ResourceLoader.load(context, resource, loadCallback);
    }

    /**
     * 设置本地 Root 文件夹路径。开发者可以设置一个指定的文件夹路径。
     */
    public UrlCacheStore setRootPath(String rootPath) {
        // Null or empty input keeps the old root; since ensureRootPath only fills a null root, a
        // value set here always replaces the default, even after first use.
        if (!TextUtils.isEmpty(rootPath)) {
            this.rootPath = rootPath;
        }
        return this;
    }

    public String getRootPath() {
        return ensureRootPath();
    }

    @Override
    public boolean remove(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String currentRootPath = ensureRootPath();
        if (currentRootPath == null) {
            LogHelper.w(TAG, "remove: rootPath is null, context may not be available");
            return false;
        }

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        File rootFile = new File(currentRootPath);
        // Only direct children are checked; the first name match is deleted and true is returned
        // whatever delete reports.
        if (rootFile.exists()) {
            File[] files = rootFile.listFiles();
            for (File f : files) {
                // Matches only the file whose own name equals the URL's last segment.
                if (f.getName().equals(fileName)) {
                    f.delete();
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 确保 rootPath 已初始化
     */
    private String ensureRootPath() {
        // If no Context is available the root stays null and the next call tries again.
        if (rootPath == null) {
            try {
                Context context = LAASGlobalApplicationProxy.getContext();
                if (context != null) {
                    rootPath = context.getCacheDir().getAbsolutePath();
                }
            } catch (Exception e) {
                // Failures are logged and null is returned, which callers treat as cache
                // unavailable.
                LogHelper.e(TAG, "ensureRootPath failed: " + e.getMessage());
            }
        }
        return rootPath;
    }

    @Override
    public CacheEntry get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String currentRootPath = ensureRootPath();
        if (currentRootPath == null) {
            LogHelper.w(TAG, "get: rootPath is null, context may not be available");
            return null;
        }

        // Same last-segment rule as remove.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File rootFile = new File(currentRootPath);
        if (rootFile.exists()) {
            File[] files = rootFile.listFiles();
            for (File f : files) {
                if (f.getName().equals(fileName)) {
                    // The hash is taken from the file that was found, whose name is the URL's
                    // last segment.
                    CacheEntry cacheEntry = new CacheEntry(url, SignUtils.hashFile(f));
                    // Path and name are filled in so the result describes where the file lies,
                    // matching what load expects.
                    cacheEntry.setFilePath(currentRootPath);
                    cacheEntry.setFileName(fileName);
                    return cacheEntry;
                }
            }
        }
        return null;
    }

    /**
     * 清除全部本地文件。
     */
    @Override
    public void clearAll() {
        String currentRootPath = ensureRootPath();
        if (currentRootPath == null) {
            LogHelper.w(TAG, "clearAll: rootPath is null, context may not be available");
            return;
        }

        File rootFile = new File(currentRootPath);
        if (rootFile.exists()) {
            File[] files = rootFile.listFiles();
            // Deletes entries directly under the root; File.delete does not remove a non-empty
            // subdirectory, so such folders remain.
            for (File f : files) {
                f.delete();
            }
        }
    }

}
