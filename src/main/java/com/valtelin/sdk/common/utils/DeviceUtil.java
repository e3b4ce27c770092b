/*
 * Gathers device network facts as plain strings. Connectivity and the connection type come from
 * NetworkUtils, and the Wi-Fi link speed and signal level from WifiManager's current connection
 * info. The mobile generation comes from TelephonyManager, using the context held by
 * LAASGlobalApplicationProxy rather than a parameter, and interface addresses come from
 * java.net.NetworkInterface. The methods keep no state, so they can be called in any order.
 */
package com.valtelin.sdk.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.valtelin.sdk.core.LAASGlobalApplicationProxy;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device network facts: connectivity, connection type and details, Wi-Fi strength and the
 * hardware (MAC) addresses of the network interfaces.
 */
public class DeviceUtil {

    private DeviceUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        // Delegates to the same call as isNetworkAvailable, so both always return the same answer.
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** "WIFI", "MOBILE", "ETHERNET", "VPN", "OTHER" or "NONE". */
    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /** "WIFI" with the link speed in Mbps when known, e.g. "WIFI_72". */
    @SuppressWarnings("deprecation")
    public static String getWifiConnectionInfo(Context context) {
        // context must not be null. A missing WifiManager or missing connection info falls back to
        // plain "WIFI".
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // A link speed of 0 or below, such as the unknown value -1, gives "WIFI" without a number.
        if (info == null || info.getLinkSpeed() <= 0) {
            return "WIFI";
        }
        return "WIFI_" + info.getLinkSpeed();
    }

    /** Mobile data generation: "2G", "3G", "4G", "5G", or "MOBILE" when it can't be read. */
    public static String getMobileConnectionInfo() {
        Context context = LAASGlobalApplicationProxy.getContext();
        // Before the proxy has a context there is no TelephonyManager to ask, so the answer is
        // "MOBILE".
        if (context == null) {
            return "MOBILE";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "MOBILE";
            }
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN is counted as 4G here.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                // Unknown and newer types fall back to "MOBILE".
                default:
                    return "MOBILE";
            }
        } catch (SecurityException e) {
            return "MOBILE";
        }
    }

    /** Wi-Fi signal level 0-4 as text; "" when not on Wi-Fi. */
    @SuppressWarnings("deprecation")
    public static String getWifiStrength(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // A network id of -1 means the connection info names no Wi-Fi network, so "" is returned.
        if (info == null || info.getNetworkId() == -1) {
            return "";
        }
        // The RSSI is mapped into five buckets, 0 to 4; e.g. -50 dBm gives "4".
        return String.valueOf(WifiManager.calculateSignalLevel(info.getRssi(), 5));
    }

    /** Hardware addresses ("aa:bb:..") of the network interfaces that expose one. */
    public static String[] getAddresses(Context context) {
        List<String> result = new ArrayList<>();
        try {
            // A null interface list makes Collections.list throw, which the catch below turns into
            // an empty result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x prints a Byte as its unsigned value, so the byte -86 becomes "aa", not
                    // a negative number.
                    sb.append(String.format("%02x", b));
                }
                String address = sb.toString();
                // That fixed address is left out, and an address already seen on an earlier
                // interface is kept only once, in first-seen order.
                if (!"02:00:00:00:00:00".equals(address) && !result.contains(address)) {
                    result.add(address);
                }
            }
        } catch (Exception ignored) {
            // no interface list
        }
        // An exception partway through still returns the addresses gathered before it.
        return result.toArray(new String[0]);
    }
}
