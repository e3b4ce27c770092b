/*
 * Process-wide OkHttp cookie jar that keeps cookies in memory only. It wraps a PersistentCookieJar
 * built with a SetCookieCache and a persistor that loads nothing and stores nothing, so cookies
 * are lost when the process ends. Both jar methods are synchronized on the single instance. Every
 * cookie saved from a response is also written to the WebView CookieManager, so WebView requests
 * send the same cookies.
 */
package com.valtelin.sdk.net;

import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * <p>
 * Cookie容器
 * </p>
 */

public class CookieStore implements CookieJar {

    private static final CookieStore instance = new CookieStore();
    private PersistentCookieJar cookieJar;

    private CookieStore() {
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new EmptyCookiePersistor());
    }

    public static CookieStore get() {
        return instance;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
        return cookieJar.loadForRequest(httpUrl);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        cookieJar.saveFromResponse(httpUrl, list);
        // 同步一份到 WebView 中的 Cookie Manager 中
        for (Cookie cookie : list) {
            // Each cookie is written as its full Set-Cookie style string keyed by the response
            // URL, so WebView applies the cookie's own domain and path attributes.
            CookieManager.getInstance().setCookie(httpUrl.toString(), cookie.toString());
        }
    }

    /**
     * Returning an empty list from loadAll means the jar always starts empty.
     */
    private static class EmptyCookiePersistor implements CookiePersistor {
        @Override
        public List<Cookie> loadAll() {
            return Collections.emptyList();
        }

        @Override
        public void clear() {

        }

        @Override
        public void removeAll(Collection<Cookie> collection) {

        }

        @Override
        public void saveAll(Collection<Cookie> collection) {

        }
    }
}
