package com.valtelin.sdk.cache2;

import android.content.Context;

import com.valtelin.sdk.core.webveiew.model.CacheEntry;
import com.valtelin.sdk.core.webveiew.model.CacheEntryData;

/**
 * 资源缓存类
 */
public abstract class ResourceCache {

    /**
     * 同步所有数据
     */
    public abstract void syncResources(Context context, CacheEntryData cacheEntryData);

    /**
     * 更新资源
     */
    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    /**
     * 获取缓存的资源
     */
    public abstract CacheEntry getResource(Context context, String url);

    /**
     * 清除所有缓存
     */
    public abstract void clearAll(Context context);

}
