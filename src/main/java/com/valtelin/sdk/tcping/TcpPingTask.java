package com.valtelin.sdk.tcping;

import android.content.Context;

import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.domain.HostDRManager;
import com.valtelin.sdk.plugin.Plugin;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public final class TcpPingTask implements TcpPinger.NetSocketListener, Plugin {
    private static TcpPinger pinger;
    private static InetAddress[] resolvedAddresses;
    /**
     * Textual forms of the resolved addresses. The list is cleared before each successful
     * resolution, refilled by logAddresses, and then given to the pinger as its list.
     */
    private static final List<String> hostAddresses = new ArrayList<>();
    public static final TcpPingTask instance = new TcpPingTask();

    private TcpPingTask() {
    }

    /**
     * Collects each address's text into hostAddresses, skipping nulls, and into one line of the
     * log text. The resulting block is logged under the resolution heading, followed by the time
     * label and a blank line.
     */
    private final void logAddresses(Context context, String passTimeTip) {
        StringBuilder info = new StringBuilder();
        int count = resolvedAddresses != null ? resolvedAddresses.length : 0;
        for (int index = 0; index < count; ++index) {
            if (resolvedAddresses != null && resolvedAddresses[index] != null) {
                String hostAddress = resolvedAddresses[index]
                        .getHostAddress();

                if (hostAddress != null) {
                    hostAddresses.add(hostAddress);
                }
            }

            // The text is fetched again here so that a null address still gets a line, printed as
            // "null".
            String hostStr = resolvedAddresses != null && resolvedAddresses[index] != null
                    ? resolvedAddresses[index].getHostAddress() : null;
            info.append(hostStr).append("\n");
        }

        // Strips the newline left by the last loop pass; this relies on the loop having appended
        // at least one line.
        info.deleteCharAt(info.length() - 1);
        logMessage(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_result") + ":\n" + info);
        logMessage(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_time") + ":" + passTimeTip);
        logMessage("");
    }

    /**
     * Appends a newline, unlike the pinger callbacks below, which forward their text unchanged;
     * e.g. logMessage("") emits a blank line.
     */
    private final void logMessage(String log) {
        TcpLogListener listener = TcpPingTask.listener;
        if (listener != null) {
            listener.onTcpLog(log + "\n");
        }
    }

    @Override
    public void OnNetSocketFinished(String log) {
        if (log != null) {
            TcpLogListener listener = TcpPingTask.listener;
            if (listener != null) {
                listener.onTcpLog(log);
            }
        }
    }

    @Override
    public void OnNetSocketUpdated(String log) {
        if (log != null) {
            TcpLogListener listener = TcpPingTask.listener;
            if (listener != null) {
                listener.onTcpLog(log);
            }
        }
    }

    private static TcpLogListener listener;

    public final void setListener(TcpLogListener tcpLogListener) {
        TcpPingTask.listener = tcpLogListener;
    }

    private final boolean resolveDomain(Context context, String domain) {
        Pair<String, InetAddress[]> result = this.resolveWithLabel(domain);
        String usedLabel = result.getFirst();
        // Assigns the static resolvedAddresses as a side effect, and a null array is what marks
        // resolution as failed.
        boolean resolved = (resolvedAddresses = result.getSecond()) != null;

        if (resolved) {

            // Cleared first so logAddresses refills it only with this lookup's addresses.
            hostAddresses.clear();
            logAddresses(context, usedLabel);

        } else {

            logMessage(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_result") +
                    ":" + "\t" +
                    ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_fail") );
            logMessage(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_time") + ":\t" + usedLabel);
        }

        return resolved;
    }

    /**
     * Returns a map rather than a typed result. "remoteInet" holds the array, or null when the
     * host is unknown, and "useTime" holds the elapsed milliseconds boxed as a Long, which
     * resolveWithLabel unboxes.
     */
    private final Map<String, Object> resolve(String domain) {
        Map<String, Object> map = new HashMap<>();
        long usedTime = 0;
        long startTime = 0;
        InetAddress[] inetAddresses = null;
        try {
            startTime = System.currentTimeMillis();
            inetAddresses = InetAddress.getAllByName(domain);
            if (inetAddresses != null) {
                usedTime = System.currentTimeMillis() - startTime;
            }
        } catch (UnknownHostException e) {
            usedTime = System.currentTimeMillis() - startTime;
            e.printStackTrace();
        }  finally {
            map.put("remoteInet", inetAddresses);
            map.put("useTime", usedTime);
        }
        return map;
    }

    private final Pair<String, InetAddress[]> resolveWithLabel(String domain) {

        Map<String, Object> map = resolve(domain);
        long usedTime = (Long) map.get("useTime");
        InetAddress[] inetAddresses = (InetAddress[]) map.get("remoteInet");

        // Times above one second are shown in whole seconds, truncated: 1500 gives "1s", while
        // exactly 1000 gives "1000ms".
        String usedTimeLabel = usedTime > 1000
                ? (usedTime / 1000 + "s")
                : usedTime + "ms";

        return new Pair<>(usedTimeLabel, inetAddresses);
    }

    @Override
    public void initialize(Context context) {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (networkAvailable) {
            logMessage(getName());
            String primaryDomain = HostDRManager.getInstance().getPrimaryDomain();
            if (primaryDomain != null) {
                String targetStr = "www." + primaryDomain;
                logMessage(ResourceUtils.getString(context, "ri_sdk_diagnosis_domain_parse_text")
                        + "\n" + targetStr);
                // Resolution must succeed before the pinger is touched, because the pinger reads
                // the static fields set by this call.
                boolean resolved = TcpPingTask.instance.resolveDomain(context,targetStr);
                if (resolved) {
                    // getInstance creates the instance when none exists, so these null checks
                    // never skip in this code.
                    pinger = TcpPinger.getInstance();
                    if (pinger != null) {
                        pinger.addresses = resolvedAddresses;
                    }

                    if (pinger != null) {
                        pinger.addressStrings = hostAddresses;
                    }

                    if (pinger != null) {
                        pinger.setListener(TcpPingTask.instance);
                    }

                    TcpPinger instance = pinger;
                    if (instance != null) {
                        // start pings every address before returning, so initialize finishes only
                        // after the whole run.
                        instance.start();
                    }

                }
            }
        }
    }

    @Override
    public String getName() {
        return "---------- TCPing Task -----------";
    }


    public interface TcpLogListener {
        void onTcpLog(String log);
    }
}
