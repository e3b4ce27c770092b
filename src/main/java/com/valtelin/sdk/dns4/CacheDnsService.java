/*
 * In-memory DNS cache whose entries are shared by every instance through one static map keyed by
 * hostname. saveToCache stores a non-empty address list with an absolute expiry time. lookup reads
 * it back through getFromCache, which drops an entry the first time it is found expired, and calls
 * recordResolution only on a hit.
 */
package com.valtelin.sdk.dns4;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.dns3.DNSResult;
import com.valtelin.sdk.util.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存域名服务
 */
public class CacheDnsService extends BaseDnsService {
    private static final String TAG13 = "CacheDNS";

    /**
     * Static, so saveToCache can be called without an instance and every CacheDnsService sees the
     * same entries.
     */
    private static final ConcurrentHashMap<String, DNSResult> cache = new ConcurrentHashMap<>();

    /**
     * 缓存域名解析结果到内存
     */
    public static void saveToCache(String hostname, int ttl, List<InetAddress> addressList) {
        // An empty or null list is ignored, so it never replaces or removes an existing entry for
        // the hostname.
        if (addressList == null || addressList.size() <= 0) {
            return;
        }

        LogHelper.i(TAG13, "save(" + hostname + ") dns result:" + Arrays.toString(addressList.toArray()));
        // The TTL is taken as seconds and the expiry as absolute wall-clock milliseconds; for
        // example ttl 60 saved at time T gives an expiry of T + 60000.
        long expire = System.currentTimeMillis() + (ttl * 1000);
        //保存到内存
        DNSResult dnsResult = new DNSResult(hostname, expire, addressList);
        cache.put(hostname, dnsResult);
    }

    /**
     * 清除域名缓存
     */
    public static void clearCache() {
        if (cache != null && cache.size() > 0) {
            cache.clear();
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return TAG13;
    }

    @Override
    public int getPriority() {
        // Returns 1, against 2 for the Google service and 3 for the local one.
        return 1;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addressList = getFromCache(hostname);
        if (addressList != null && addressList.size() > 0) {
            String cacheKey = getName();
            recordResolution(cacheKey, hostname);
        }
        // On a miss this returns null rather than an empty list, so callers must check for null.
        return addressList;
    }

    /**
     * 从缓存中获取域名结果
     */
    private List<InetAddress> getFromCache(String host) {
        LogHelper.d(TAG13, "getCache host=" + host);
        if (StringUtils.isEmpty(host)) {
            return null;
        }

        ConcurrentHashMap<String, DNSResult> cacheMap = cache;
        DNSResult result = cacheMap.get(host);
        if (result == null) {
            LogHelper.d(TAG13, "getCache not found in cacheMap!");
            return null;
        }

        LogHelper.i(TAG13, "getCache result=" + StringUtils.toJson(result));
        //是否过期
        boolean isExpired = result.isExpired();
        if (isExpired) {
            LogHelper.d(TAG13, "getCache memory result is expired!! currTime=" + System.currentTimeMillis()
                    + " expired=" + result.getExpired());
            // Expired entries are evicted lazily here, on read; otherwise they leave the map only
            // through clearCache or a newer save for the same host.
            cache.remove(host);
            return null;
        }

        boolean isHit = !isExpired
                && (result.getAddressList() != null && result.getAddressList().size() > 0);
        if (isHit) {
            LogHelper.d(TAG13, "getCache match in memory result=" + Arrays.toString(result.getAddressList().toArray()));
            return result.getAddressList();
        }

        return null;
    }
}
