/*
 * Defines a URL-keyed cache that can remove, clear, look up entries and download resources,
 * reporting results of type T through a callback.
 */
package com.valtelin.sdk.cache3;

import android.content.Context;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.core.webveiew.model.CacheEntry;

public interface UrlCache<T> {

    boolean remove(final String url);

    void clear();

    CacheEntry getEntry(final String url);

    void downloadResource(Context context, CacheEntry entry, RequestCallback<T> callback);
}
