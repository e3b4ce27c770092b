/*
 * A static entry point that forwards every URL build unchanged to the BrandUrlResolver singleton,
 * so callers need not hold the resolver themselves.
 */
package com.valtelin.sdk.hosts;

import com.valtelin.sdk.core.net.URLInfo;

/**
 * 按域名功能与路径生成请求地址
 */
public final class UrlFactory {

    /**
     * Not instantiable; only the static build is used.
     */
    private UrlFactory() {
    }

    /**
     * @param domainFunction 域名功能ID
     * @param path           api路径
     * @param excludeIP      是否排除ip地址
     * @param preferIP       是否优先使用ip直连
     * @param https          ip直连时是否使用 https
     */
    public static URLInfo build(int domainFunction, String path, boolean excludeIP, boolean preferIP, boolean https) {
        return BrandUrlResolver.getInstance().getUrl(domainFunction, path, excludeIP, preferIP, https);
    }
}
