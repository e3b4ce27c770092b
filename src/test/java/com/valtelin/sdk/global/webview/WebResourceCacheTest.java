/*
 * Builds the web-view resource cache as the SDK's init does, fills its directory with one script
 * and one cached page, then asks which URLs it answers from disk. interceptRequest returns null
 * for anything it leaves to the network. Answers come only after openIntercept, and HTML only for
 * pages on the list given to setHtmlList. The singleton must be given its GlobalWebViewInterceptor
 * through init before getInstance is used.
 */
package com.valtelin.sdk.global.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.valtelin.sdk.cacheconfig.CacheExtensionConfig;
import com.valtelin.sdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.valtelin.sdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.valtelin.sdk.security.SignUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The web views' resource cache: which requests it answers from disk and which it leaves to the network. */
@RunWith(RobolectricTestRunner.class)
public class WebResourceCacheTest {

    /**
     * Writes the text as UTF-8, creating or overwriting the file.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads the response stream to its end and decodes it as UTF-8, 256 bytes at a time; the
     * stream is closed afterwards.
     */
    private static String read(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    @Test
    public void cachedStaticFilesAndListedPagesAreServedFromDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // built as the SDK's init builds it (BaseSdkApiImpl.initWebInterceptor)
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + "global";
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        builder.setAssetDir("static").setCacheExtensionConfig(new CacheExtensionConfig()).setCachePath(cachePath);
        WebViewCacheInterceptorInst.getInstance().init(new GlobalWebViewInterceptor(builder));
        WebViewCacheInterceptorInst cache = WebViewCacheInterceptorInst.getInstance();

        write(new File(cachePath, "app.js"), "console.log(1)");
        String page = "https://web.example.test/event/index.html";
        // A cached page is stored under SignUtils.sign of its URL plus ".html".
        write(new File(cachePath, SignUtils.sign(page) + ".html"), "<html>cached</html>");

        // closed until the server's list switches preload on
        assertNull(cache.interceptRequest("https://cdn.example.test/js/app.js"));

        cache.openIntercept();
        // Only the listed page is answered from disk; static files such as .js need no list.
        cache.setHtmlList(Collections.singletonList(page));

        WebResourceResponse js = cache.interceptRequest("https://cdn.example.test/js/app.js");
        assertNotNull(js);
        assertEquals("application/javascript", js.getMimeType());
        assertEquals("console.log(1)", read(js));
        // Disk answers carry a wildcard CORS header, so pages from other origins can still load
        // them.
        assertEquals("*", js.getResponseHeaders().get("access-control-allow-origin"));

        // Query parameters are ignored when looking up the page: the signed name is taken from the
        // URL without "?uid=7&lang=en".
        WebResourceResponse html = cache.interceptRequest(page + "?uid=7&lang=en");
        assertNotNull(html);
        assertEquals("text/html", html.getMimeType());
        assertEquals("<html>cached</html>", read(html));

        // data and pages not on the list, and names without an extension, always go to the network
        assertNull(cache.interceptRequest("https://api.example.test/config.json"));
        assertNull(cache.interceptRequest("https://web.example.test/other/index.html?uid=7"));
        assertNull(cache.interceptRequest("https://api.example.test/user/profile"));
    }
}
