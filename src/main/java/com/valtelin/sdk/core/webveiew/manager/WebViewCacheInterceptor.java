/*
 * Decides which WebView requests to answer from local copies, and answers them. showIntercept is
 * the gate: it rejects everything until openIntercept is called, lets a UrlFilter veto a url, then
 * accepts listed html pages or urls whose extension the CacheExtensionConfig allows.
 * interceptRequest looks for an html page as a hash-named file in the FileUrlCache directory, and
 * for any other resource first in assets and then in DefaultResourceCache. On a miss it returns
 * null and hands the url to ResourcePreloader, using the same file name the lookup expects, so a
 * later request finds the file.
 */
package com.valtelin.sdk.core.webveiew.manager;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.valtelin.sdk.cache2.AssetResourceInterceptor;
import com.valtelin.sdk.cache2.DefaultResourceCache;
import com.valtelin.sdk.cache2.ResourcePreloader;
import com.valtelin.sdk.cache2.UrlFilter;
import com.valtelin.sdk.cache2.WebResourceInterceptor;
import com.valtelin.sdk.cache3.FileUrlCache;
import com.valtelin.sdk.cacheconfig.CacheExtensionConfig;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.media.CacheFileReader;
import com.valtelin.sdk.media.DebugLogger;
import com.valtelin.sdk.media.MimeTypeHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H5 Cache Interceptor
 * 1.Intercept the HTML files requests
 * 2.Intercept other file type requests
 * 3.Resource acquisition policy: Assets -> SD Cache -> Net
 * <p>
 * Fallback downloads save Html with the url hash as file name
 * and other resources with the origin url file name.
 */
public abstract class WebViewCacheInterceptor implements WebResourceInterceptor {
    public static final String TAG = WebViewCacheInterceptor.class.getSimpleName();
    protected Context mContext;
    protected String mCachePath;
    protected CacheExtensionConfig mCacheExtensionConfig;
    /**
     * Optional; when set, a url it does not accept is never intercepted, whatever its extension.
     */
    protected UrlFilter mWebResourceInterceptor; // 自定义URL拦截
    protected String mAssetsDir;
    /**
     * Page urls with their query removed; only these take the html branch.
     */
    private List<String> mHtmList = new ArrayList<>();
    /**
     * Stays false until openIntercept is called; while false, showIntercept rejects every url.
     */
    protected boolean mOpenIntercept = false;

    public WebViewCacheInterceptor(Builder config) {
        this.mCachePath = config.cachePath;
        this.mCacheExtensionConfig = config.cacheExtensionConfig;
        this.mAssetsDir = config.assetDir;
        this.mContext = config.context;
        this.mWebResourceInterceptor = config.webResourceInterceptor;

        // Creates the cache directory and gives it to the FileUrlCache singleton, which the html
        // lookup and both fallback downloads read back. The Builder's setCachePath must have been
        // called, because new File(null) throws NullPointerException.
        File cacheDir = new File(mCachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        FileUrlCache.getInstance().setCacheDir(mCachePath);
        // The asset source is set up only when an asset directory was given; interceptRequest
        // checks the same condition before it reads assets.
        if (isEnableAssets()) {
            AssetResourceInterceptor.getInstance().init(mContext).setAssetDir(mAssetsDir);
        }
    }

    private boolean isEnableAssets() {
        if (mAssetsDir == null) {
            return false;
        }
        return true;
    }

    /**
     * Strips the query and looks up the rest in mHtmList. A url without '?' never matches:
     * "page.html?v=2" is checked as "page.html", but "page.html" on its own leaves html empty and
     * returns false.
     */
    private boolean isTargetHtml(String url) {
        String html = "";
        int index = url.indexOf("?");
        if (index >= 0) {
            html = url.substring(0, index);
        }
        if (TextUtils.isEmpty(html)){
            return false;
        }
        return mHtmList.contains(html);
    }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString());
    }

    @Override
    public void openIntercept() {
        mOpenIntercept = true;
    }

    @Override
    public void setHtmlList(List<String> htmls) {
        // The list is kept as given, not copied, and its entries must already have their query
        // removed to match isTargetHtml.
        mHtmList = htmls;
    }

    @Override
    public boolean showIntercept(String url) {
        // The checks run in this order: empty url, the open flag, the UrlFilter veto, then the
        // html list. A listed page returns true before any extension check, so it is taken even if
        // its extension is missing or excluded.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!mOpenIntercept){
            return false;
        }
        if (mWebResourceInterceptor != null) {
            if (!mWebResourceInterceptor.accept(url)) {
                return false;
            }
        }
        if (isTargetHtml(url)){
            return true;
        }
        // Any other url needs an extension that is neither excluded nor uncacheable; a url with no
        // extension is not intercepted.
        String extName = MimeTypeHelper.extractExtension(url);
        if (TextUtils.isEmpty(extName)) {
            return false;
        }
        if (mCacheExtensionConfig.isExcluded(extName)) {
            return false;
        }
        if (!mCacheExtensionConfig.isCacheable(extName)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean showPreload(String url) {
        // Unlike showIntercept, this ignores the open flag, the UrlFilter and the exclusion list,
        // and asks only whether the extension is cacheable.
        String extName = MimeTypeHelper.extractExtension(url);
        if (!mCacheExtensionConfig.isCacheable(extName)) {
            return false;
        }
        return true;
    }

    @Override
    public WebResourceResponse interceptRequest(final String url) {
        if (!showIntercept(url)) {
            DebugLogger.logDebug("no interceptRequest url=" + url);
            return null;
        }

        if (isTargetHtml(url)){
            DebugLogger.logDebug("intercept html url=" + url);
            // Cutting at '?' cannot fail here, because isTargetHtml returned true only for a url
            // that contains one.
            String html = url.substring(0, url.indexOf("?"));
            // The name and directory must match downloadHtml, so that the file it saves is the one
            // found here next time.
            String htmlName = SignUtil.getUrlHash(html) + ".html";
            CacheEntry h5 = new CacheEntry(html);
            h5.setFileName(htmlName);
            h5.setFilePath(FileUrlCache.getInstance().getCacheDir());
            InputStream inputStream = CacheFileReader.openStream(h5);
            if (inputStream != null) {
                DebugLogger.logDebug("interceptRequest by SD Cache，url=" + url);
                // Html is always served as UTF-8 text/html with a wildcard
                // access-control-allow-origin header.
                WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", inputStream);
                Map<String, String> headers = new HashMap<>();
                headers.put("access-control-allow-origin", "*");
                response.setResponseHeaders(headers);
                return response;
            } else {
                DebugLogger.logDebug("interceptRequest by net，url=" + url);
                // A missing page is queued for download, and returning null leaves this request to
                // the network.
                downloadHtml(html);
                return null;
            }

        } else {
            // assets
            String mimeType = MimeTypeHelper.getMimeTypeFromUrl(url);
            if (isEnableAssets()) {
                InputStream inputStream = AssetResourceInterceptor.getInstance().openMatchedAsset(url);
                if (inputStream != null) {
                    DebugLogger.logDebug("interceptRequest by Assets，url=" + url);
                    WebResourceResponse response = new WebResourceResponse(mimeType, "", inputStream);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("access-control-allow-origin", "*");
                    response.setResponseHeaders(headers);
                    return response;
                }
            }
            // cache
            InputStream inputStream = CacheFileReader.openStream(DefaultResourceCache.getInstance().getResource(mContext, url));
            if (inputStream != null) {
                DebugLogger.logDebug("interceptRequest by SD Cache，url=" + url);
                WebResourceResponse response = new WebResourceResponse(mimeType, "", inputStream);
                Map<String, String> headers = new HashMap<>();
                headers.put("access-control-allow-origin", "*");
                response.setResponseHeaders(headers);
                return response;
            }
        }

        // Only the non-html branch gets here, after both assets and the cache missed; the html
        // branch returns in both of its cases.
        DebugLogger.logDebug("interceptRequest by net，url=" + url);
        downloadResource(url);
        return null;
    }

    /**
     * 兜底下载 H5
     */
    private void downloadHtml(String url) {
        LogHelper.i(TAG, "fallback downloadHtml url=" + url);
        // Marked as html, so CacheEntry.equals compares it by url alone.
        CacheEntry h5 = new CacheEntry(url);
        String filePath = FileUrlCache.getInstance().getCacheDir();
        String fileName = SignUtil.getUrlHash(url) + ".html";
        h5.setHtml(true);
        h5.setFilePath(filePath);
        h5.setFileName(fileName);
        ResourcePreloader.getInstance().preloadEntry(mContext, h5);
    }

    /**
     * 缓存兜底下载
     */
    private void downloadResource(String url) {
        LogHelper.i(TAG, "fallback downloadResource url=" + url);
        CacheEntry cacheEntry = new CacheEntry(url);
        String filePath = FileUrlCache.getInstance().getCacheDir();
        // Keeps everything after the last '/', so a url ending in "/img/logo.png" is saved as
        // "logo.png". With no slash, lastIndexOf gives -1 and the whole url becomes the name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        cacheEntry.setFilePath(filePath);
        cacheEntry.setFileName(fileName);
        ResourcePreloader.getInstance().preloadEntry(mContext, cacheEntry);
    }

    /**
     * Collects the constructor's settings. The extension config starts as a new
     * CacheExtensionConfig unless it is replaced.
     */
    public static class Builder {
        private boolean debug = true;
        private Context context;
        private String cachePath;
        private CacheExtensionConfig cacheExtensionConfig;
        private UrlFilter webResourceInterceptor;
        private String assetDir;

        public Builder(Context context) {
            this.context = context;
            this.cacheExtensionConfig = new CacheExtensionConfig();
        }

        public Builder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            this.cacheExtensionConfig = cacheExtensionConfig;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setWebResourceInterceptor(UrlFilter webResourceInterceptor) {
            this.webResourceInterceptor = webResourceInterceptor;
            return this;
        }

    }

}
