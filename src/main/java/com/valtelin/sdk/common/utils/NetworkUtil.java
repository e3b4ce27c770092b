/*
 * isRisky checks three sources in order and returns true on the first hit. First comes an up tun,
 * ppp or ipsec interface via NetworkUtils.isVpnOn. Then comes a VPN transport or HTTP proxy on the
 * active network from ConnectivityManager. Last comes the JVM's http.proxyHost property.
 */
package com.valtelin.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Network risk check for the request's risk flag.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /** @return true when traffic goes through a VPN or an HTTP proxy */
    public static boolean isRisky(Context context) {
        if (NetworkUtils.isVpnOn()) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Without permission to read network state, these calls throw SecurityException; the
            // property check below still runs.
            try {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
                // Only a proxy set on the active network's link counts here. A proxy configured
                // only elsewhere is caught, if at all, by the property check.
                if (network != null && cm.getLinkProperties(network) != null
                        && cm.getLinkProperties(network).getHttpProxy() != null) {
                    return true;
                }
            } catch (SecurityException ignored) {
                // fall through to the system properties
            }
        }
        String proxyHost = System.getProperty("http.proxyHost");
        // An empty http.proxyHost counts as no proxy.
        return proxyHost != null && proxyHost.length() > 0;
    }
}
