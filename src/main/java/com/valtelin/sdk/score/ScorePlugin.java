package com.valtelin.sdk.score;

import com.valtelin.sdk.dns3.IPConnectInfo;

import java.util.List;

/**
 * ScorePluginManager runs enabled plugins in registration order, not by getPriority.
 */
public interface ScorePlugin {

    /**
     * Execute.
     *
     * @param ips ： all IP
     */
    void execute(List<IPConnectInfo> ips);

    /**
     * 名称
     */
    String getName();

    /**
     * 是否需要启用
     */
    boolean isEnabled();

    /**
     * 权重
     */
    int getPriority();

}
