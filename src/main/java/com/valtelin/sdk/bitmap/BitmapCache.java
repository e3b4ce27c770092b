/*
 * Contract for storing and fetching decoded bitmaps keyed by a URL string.
 */
package com.valtelin.sdk.bitmap;

import android.graphics.Bitmap;

public interface BitmapCache {
    void put(String url, Bitmap bit);
    Bitmap get(String url);
}
