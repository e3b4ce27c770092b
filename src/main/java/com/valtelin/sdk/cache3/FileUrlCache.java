/*
 * Keeps resource files in a cache directory and handles lookups, removals and downloads by URL
 * through one shared instance from getInstance. remove, getEntry and clear work on the files
 * directly inside cacheDir and match on the URL's last path segment. downloadResource instead uses
 * the directory and file name stored in the entry it is given.
 */
package com.valtelin.sdk.cache3;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.media.StaticResourceLoader;

import java.io.File;

public class FileUrlCache implements UrlCache<File> {

    private static final String TAG = "SDUrlCache";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FileUrlCache instance;
    /**
     * Read when the singleton is built, so the application proxy must already hold an application
     * by the first getInstance call.
     */
    private String cacheDir = LAASGlobalApplicationProxy.getApplication().getApplicationContext().getCacheDir().getAbsolutePath();

    private FileUrlCache() {

    }

    public static FileUrlCache getInstance() {
        if (instance == null) {
            synchronized (FileUrlCache.class) {
                if (instance == null) {
                    instance = new FileUrlCache();
                }
            }
        }
        return instance;
    }

    /**
     * There are three cases. An existing html file only logs and never calls the callback. A file
     * whose hash equals the entry's hash succeeds with status 1. Anything else, including a null
     * hash, goes to StaticResourceLoader.
     */
    @Override
    public void downloadResource(Context context, CacheEntry resource, final RequestCallback<File> callback) {
        if (resource == null) {
            return;
        }
        // The path comes from the entry, not from cacheDir, so setCacheDir does not change where
        // this method looks.
        String localFileName = resource.getFilePath() + File.separator + resource.getFileName();
        File localFile = new File(localFileName);

        if (resource.isHtml() && localFile.exists()) {
            LogHelper.i(TAG, "html file exists， url=" + resource.getUrl());
        } else if (resource.getHash() != null && resource.getHash().equals(SignUtil.getFileHash(localFile))) {
            callback.onSuccess(1, localFile);
            LogHelper.i(TAG, "resource file exists， url=" + resource.getUrl());
        } else {
            StaticResourceLoader.downloadResource(context, resource, callback);
        }
    }

    public String getCacheDir() {
        return cacheDir;
    }

    @Override
    public boolean remove(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        File dir = new File(cacheDir);
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (File file : fileList) {
                // Only the file whose name equals the URL's last segment is deleted.
                if (file.getName().equals(fileName)) {
                    file.delete();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An empty or null value leaves cacheDir unchanged; the method returns this so calls can be
     * chained.
     */
    public FileUrlCache setCacheDir(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            cacheDir = dir;
        }

        return this;
    }

    @Override
    public CacheEntry getEntry(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File dir = new File(cacheDir);
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (File file : fileList) {
                // The same exact name match as remove(), so only the file with that name is
                // chosen.
                if (file.getName().equals(fileName)) {
                    // The entry's hash is computed from the file's current content on every
                    // lookup.
                    CacheEntry entry = new CacheEntry(url, SignUtil.getFileHash(file));
                    entry.setFilePath(cacheDir);
                    entry.setFileName(fileName);
                    return entry;
                }
            }
        }

        return null;
    }

    @Override
    public void clear() {
        // Deletes each entry directly inside cacheDir; a subdirectory that still holds files
        // stays, because File.delete fails on a non-empty directory.
        File dir = new File(cacheDir);
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (File file : fileList) {
                file.delete();
            }
        }
    }

}
