/*
 * Score plugin that reports itself disabled, and whose execute leaves every grade unchanged. Only
 * its priority, read from DnsConfig.sequence, and its name carry values.
 */
package com.valtelin.sdk.plugin2;

import com.valtelin.sdk.dns.DnsConfig;
import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;

public class ServerRecommScorePlugin extends BaseScorePlugin {

    private static final String PLUGIN_NAME = "ServerRecommScorePlugin";

    @Override
    public int getPriority() {
        return DnsConfig.sequence;
    }

    @Override
    public void execute(List<IPConnectInfo> list) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }
}
