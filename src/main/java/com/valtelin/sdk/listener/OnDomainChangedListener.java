package com.valtelin.sdk.listener;

import com.valtelin.sdk.network.listener.DomainChangeListener;

/**
 * Told when the SDK's server domain changes; registered with HostDRManager.addListener.
 */
public interface OnDomainChangedListener extends DomainChangeListener {
}
