/*
 * Checks that a cookie saved from one response is handed back by CookieStore for later requests to
 * the same host but not to a different host, and that it is also written into the platform
 * CookieManager, where WebView pages read cookies.
 */
package com.valtelin.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Session cookies from SDK requests are sent back to their host and shared with web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CookieStoreTest {

    @Test
    public void savedCookiesGoBackToTheirHostAndIntoTheWebViewCookies() {
        HttpUrl login = HttpUrl.get("https://api.example.com/login");
        Cookie sid = Cookie.parse(login, "sid=abc123; Path=/");
        // CookieStore.get() returns one shared store, so the save made here is what the later
        // loads and the CookieManager lookup see.
        CookieStore.get().saveFromResponse(login, Collections.singletonList(sid));

        List<Cookie> sent = CookieStore.get().loadForRequest(HttpUrl.get("https://api.example.com/pay"));
        assertEquals(1, sent.size());
        assertEquals("abc123", sent.get(0).value());
        // A host in a different domain gets an empty list, not the api host's cookie.
        assertTrue(CookieStore.get().loadForRequest(HttpUrl.get("https://other.example.org/")).isEmpty());

        String webCookies = CookieManager.getInstance().getCookie("https://api.example.com/login");
        assertTrue(webCookies, webCookies.contains("sid=abc123"));
    }
}
