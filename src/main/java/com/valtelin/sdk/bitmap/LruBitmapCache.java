/*
 * Process-wide bitmap cache keyed by URL, backed by an LruCache whose capacity is a quarter of the
 * heap limit, measured in kilobytes. Callers get the single instance through getInstance, then
 * call put and get, which both lock on the class object.
 */
package com.valtelin.sdk.bitmap;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * 功能说明：
 * 使用lruCache来实现缓存功能
 */
public class LruBitmapCache implements BitmapCache {

    private LruCache<String,Bitmap> cache;
    private static LruBitmapCache instance = null;

    private LruBitmapCache() {
        initCache();
    }

    public static LruBitmapCache getInstance(){
        if(instance == null){
            instance = new LruBitmapCache();
        }
        return instance;
    }

    private void initCache() {
        // The heap limit is converted to KB so it matches the units of sizeOf. For example, a 256
        // MB limit gives 262144 KB, so the cache holds 65536 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        //总容量，单位是kb
        int maxSize = maxMemory / 4;
        cache = new LruCache<String,Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // key代表一个String,size代表大小 单位是kb
                return value.getRowBytes()*value.getHeight()/1024;
            }
        };
    }

    @Override
    public void put(String url, Bitmap bit) {
        if (url == null){
            throw new RuntimeException("this key is null");
        }
        synchronized (LruBitmapCache.class){
            cache.put(url, bit);
        }
    }

    @Override
    public Bitmap get(String url) {
        if (url == null){
            throw new RuntimeException("this key is null");
        }
        synchronized (LruBitmapCache.class){
            return cache.get(url);
        }
    }
}
