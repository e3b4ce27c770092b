/*
 * Stateless checks of connectivity and addresses. Most Context-based methods go through
 * activeCapabilities, which gives null when the context, connectivity service or active network is
 * missing or permission is denied. Callers then report offline or "NONE" rather than throw. VPN
 * detection and the local address walk read the JVM's network interfaces directly. The validators
 * combine regex patterns with InetAddress parsing.
 */
package com.valtelin.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Connectivity state, network type, local addresses and address checks.
 */
public class NetworkUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * The lookahead caps the whole name at 253 characters. Each label is 1 to 63 letters, digits
     * or inner hyphens, and must not start or end with a hyphen. A single label such as
     * "localhost" matches; a trailing dot does not.
     */
    private static final Pattern HOST = Pattern.compile(
            "^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$");

    private NetworkUtils() {
    }

    /**
     * Returns null on every failure path, so callers need only one null check.
     */
    private static NetworkCapabilities activeCapabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            Network network = cm.getActiveNetwork();
            return network == null ? null : cm.getNetworkCapabilities(network);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** @return true when the active network has internet access */
    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities caps = activeCapabilities(context);
        // NET_CAPABILITY_INTERNET means the network claims internet access; it does not mean the
        // access has been validated.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * An alias of isNetworkAvailable, as isConnected is too.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** "WIFI", "MOBILE", "ETHERNET", "VPN", "OTHER" or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkCapabilities caps = activeCapabilities(context);
        if (caps == null) {
            return "NONE";
        }
        // The transports are tested in this order, so a network reporting both Wi-Fi and VPN comes
        // out as "WIFI". "VPN" is returned only when none of the earlier transports is present.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "MOBILE";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ETHERNET";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "VPN";
        }
        return "OTHER";
    }

    /** "true" when Wi-Fi is switched on, else "false". */
    public static String getWifiState(Context context) {
        // The Wi-Fi service is fetched from the application context, not the given one.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return String.valueOf(wm != null && wm.isWifiEnabled());
    }

    /** @return true when a VPN interface (tun/ppp/ipsec) is up */
    public static boolean isVpnOn() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                // Interfaces that are down or have no address are skipped, so an idle tun device
                // does not count.
                if (!ni.isUp() || ni.getInterfaceAddresses().isEmpty()) {
                    continue;
                }
                // Locale.ROOT keeps the lowercasing independent of the device language.
                String name = ni.getName().toLowerCase(Locale.ROOT);
                if (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("ipsec")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // no interface list: no VPN seen
        }
        return false;
    }

    public static boolean isIPv4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    public static boolean isIPv6(String address) {
        // Every IPv6 literal contains a colon, so this cheap test rejects dotted and plain names
        // at once.
        if (address == null || !address.contains(":")) {
            return false;
        }
        String a = address;
        // Accepts the bracketed form used in URLs: "[::1]" is checked as "::1".
        if (a.startsWith("[") && a.endsWith("]")) {
            a = a.substring(1, a.length() - 1);
        }
        // Characters outside hex digits, letters, colons, dots and % are rejected before parsing;
        // % allows a scope suffix such as "fe80::1%wlan0".
        if (!a.matches("^[0-9a-fA-F:.%a-zA-Z]+$")) {
            return false;
        }
        try {
            return InetAddress.getByName(a) instanceof Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIpAddress(String address) {
        return isIPv4(address) || isIPv6(address);
    }

    /** @return true for a well-formed host name or IP address */
    public static boolean isValidHost(String host) {
        return host != null && (isIpAddress(host) || HOST.matcher(host).matches());
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    @SuppressWarnings("deprecation")
    public static String getWifiIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return "";
        }
        WifiInfo info = wm.getConnectionInfo();
        return info == null ? "" : intToIp(info.getIpAddress());
    }

    @SuppressWarnings("deprecation")
    public static String getWifiGateway(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getDhcpInfo() == null) {
            return "";
        }
        // The gateway uses the same byte order as the address, so intToIp applies to it as well.
        return intToIp(wm.getDhcpInfo().gateway);
    }

    /** First non-loopback IPv4 address of this device, or "". */
    public static String getLocalIpAddress() {
        try {
            // Interfaces are scanned in the order the system lists them, and down interfaces are
            // not skipped. The first non-loopback IPv4 address found wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface list
        }
        return "";
    }

    /** DNS servers of the active network; empty when unknown. */
    public static String[] getDnsServers(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                Network network = cm.getActiveNetwork();
                LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
                if (lp != null) {
                    // Each server is added in text form, in the order the link reports them.
                    for (InetAddress dns : lp.getDnsServers()) {
                        servers.add(dns.getHostAddress());
                    }
                }
            } catch (SecurityException ignored) {
                // no permission to read link properties
            }
        }
        // Never null: with no service, network, link or permission, the array is empty.
        return servers.toArray(new String[0]);
    }
}
