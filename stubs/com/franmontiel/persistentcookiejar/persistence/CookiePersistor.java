// Stand-in for com.franmontiel:PersistentCookieJar (served only by JitPack, not Maven Central):
// the store a PersistentCookieJar writes lasting cookies to.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
