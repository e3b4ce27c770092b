/*
 * A single process-wide cookie jar for OkHttp that keeps cookies only in memory. It copies every
 * cookie a response sets into the Android WebView CookieManager, so web pages share the HTTP
 * session. Both jar methods are synchronized on the single instance.
 */
package com.valtelin.sdk.http3;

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

public class AppCookieJar implements CookieJar {

    private static final AppCookieJar INSTANCE = new AppCookieJar();
    private PersistentCookieJar cookieJar;

    private AppCookieJar() {
        // The persistor loads nothing and stores nothing, so cookies start empty in each process
        // and live only in the SetCookieCache.
        cookieJar = new PersistentCookieJar(
                new SetCookieCache(), new NoOpCookiePersistor()
        );
    }

    public static AppCookieJar get() {
        return INSTANCE;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieJar.loadForRequest(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieJar.saveFromResponse(url, cookies);
        // Each cookie is written in Set-Cookie string form under the full response URL, after the
        // in-memory jar has stored it.
        String url_ = url.toString();
        for (Cookie cookie : cookies) {
            CookieManager.getInstance().setCookie(url_, cookie.toString());
        }
    }

    private static class NoOpCookiePersistor implements CookiePersistor {

        @Override
        public List<Cookie> loadAll() {
            return Collections.emptyList();
        }

        @Override
        public void saveAll(Collection<Cookie> cookies) {
        }

        @Override
        public void removeAll(Collection<Cookie> cookies) {
        }

        @Override
        public void clear() {
        }
    }
}
