/*
 * Serves Android asset files in place of matching URLs. init stores the Context and creates an
 * empty pattern set, so it must run first; setAssetDir then walks that asset folder and records
 * each leaf path, relative to the folder, as a regex anchored at the end. openMatchedAsset tests a
 * URL against those patterns and opens the asset behind the first hit, or returns null.
 */
package com.valtelin.sdk.cache2;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssetResourceInterceptor {
    private static final String TAG = "AssetResourceInterceptor";
    private Context context;
    private HashSet<Pattern> patterns;
    private String assetDir = "";
    private volatile static AssetResourceInterceptor instance;

    private AssetResourceInterceptor() {}

    public static AssetResourceInterceptor getInstance() {
        if (instance == null) {
            synchronized (AssetResourceInterceptor.class) {
                if (instance == null) {
                    instance = new AssetResourceInterceptor();
                }
            }
        }
        return instance;
    }

    private AssetResourceInterceptor scanAssetDirs(String path) {
        try {
            String[] dirs = context.getAssets().list(path);
            for (String dir : dirs) {
                String subDir = path + File.separator + dir;
                String[] subDirFiles = context.getAssets().list(subDir);
                // An empty listing is treated as a file (an empty folder also lands here), so only
                // leaf entries become patterns and anything else is recursed into.
                if (subDirFiles.length == 0) {
                    if (!TextUtils.isEmpty(assetDir)) {
                        subDir = subDir.replace(assetDir + File.separator, "");
                        LogHelper.i(TAG, "sub Dir=" + subDir);
                    }
                    patterns.add(Pattern.compile(subDir + "$"));
                } else {
                    scanAssetDirs(subDir);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public InputStream openMatchedAsset(String url) {
        InputStream inputStream = null;
        if (patterns != null) {
            // The set has no defined order, so when several patterns match, which asset gets
            // opened is not fixed.
            for (Pattern pattern : patterns) {
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    String assetPath = TextUtils.isEmpty(assetDir) ? pattern.pattern() : assetDir + File.separator + pattern.pattern();
                    // Re-adds the folder prefix and drops the trailing "$", turning "js/app.js$"
                    // back into "web/js/app.js".
                    inputStream = openAsset(assetPath.substring(0, assetPath.length() - 1));
                    break;
                }
            }
        }
        return inputStream;
    }

    public AssetResourceInterceptor setAssetDir(String assetDir) {
        this.assetDir = assetDir;
        //scan特定目录
        scanAssetDirs(assetDir);
        return this;
    }

    public AssetResourceInterceptor init(Context context) {
        this.context = context;
        patterns = new HashSet<>();
        return this;
    }

    public InputStream openAsset(String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }
}
