package com.valtelin.sdk.dns4;

import com.valtelin.sdk.dns5.PrioritizedDns;

/**
 * 域名服务基类
 */
public abstract class BaseDnsService implements PrioritizedDns {
    private static final String TAG = "BaseDNSService";

    /**
     * Called after a lookup returned addresses; does nothing by default.
     */
    protected void recordResolution(String type, String url) {

    }
}
