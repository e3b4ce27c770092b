package com.valtelin.sdk.network.listener;

/**
 * @ClassName: DomainChangeListener
 * @Description: 域名变更监听
 */

public interface DomainChangeListener {

    /**
     * Receives the changed domain as a url string.
     */
    void onDomainChanged(String url);
}
