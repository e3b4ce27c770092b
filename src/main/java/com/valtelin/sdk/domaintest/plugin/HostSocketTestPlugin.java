/*
 * Treats a domain as reachable when a timed connection to its port 80 returns a positive
 * round-trip time, and the call blocks for up to the 2000 ms timeout.
 */
package com.valtelin.sdk.domaintest.plugin;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.domaintest.DomainTestPlugin;
import com.valtelin.sdk.network.log.NetworkPinger;

public class HostSocketTestPlugin implements DomainTestPlugin {

	private static final String TAG = "HostSocketTestPlugin";

	public static final int PORT = 80;
	public static final int CONNECT_TIMEOUT_MS = 2000;

	@Override
	public boolean testDomain(String connectHost) {
		final int rtt = NetworkPinger.ping(connectHost, PORT, CONNECT_TIMEOUT_MS);
		LogHelper.i(TAG, "connectHost:" + connectHost + " rtt:" + rtt);
		// A result of zero or below counts as unreachable.
		return rtt > 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

    @Override
    public String getName() {
        return TAG;
    }
}
