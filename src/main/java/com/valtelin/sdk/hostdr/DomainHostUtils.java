/*
 * Takes a host name and returns its second-to-last dot-separated label. Empty hosts and IP
 * addresses are returned unchanged.
 */
package com.valtelin.sdk.hostdr;

import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.util.StringUtils;

/**
 * 域名拆分工具
 */
public final class DomainHostUtils {

    private DomainHostUtils() {
    }

    /**
     * 二级域名，例如 gpassport.example.com 得到 example；IP 或单段主机名原样返回
     */
    public static String getSld(String host) {
        if (StringUtils.isEmpty(host) || NetworkUtils.isIpAddress(host)) {
            return host;
        }
        // split takes a regex, so the dot is escaped to split on a literal dot. For example,
        // "a.b.c" gives [a, b, c] and the result is "b".
        String[] labels = host.split("\\.");
        // A single-label host such as "localhost" is returned unchanged.
        if (labels.length < 2) {
            return host;
        }
        return labels[labels.length - 2];
    }
}
