/*
 * Implements both network state events as no-ops, so a subclass can override just the event it
 * needs.
 */
package com.valtelin.sdk.network.listener;

import com.valtelin.sdk.core.net.NetworkStateManager;

/**
 * @ClassName: NetworkStateAdapter
 * @Description: 网络状态监听的适配器
 */

public class NetworkStateAdapter implements NetworkStateManager.NetworkStateListener {
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }
}
