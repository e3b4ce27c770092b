/*
 * Builds flat event maps that describe host switches and sends them to RiverDataMonitor under the
 * custom_sdk_statistics event with the host tag. Each map carries a name field that says which
 * kind of switch occurred.
 */
package com.valtelin.sdk.hostdr;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HostDRTracker {

    private static final String PING_SWITCH_NAME = "pingThenSwitchHost";
    private static final String REQUEST_FAILED_SWITCH_NAME = "requestFailedThenSwitchHost";
    private static final String UPDATE_HOST_NAME = "updateHost";

    private static final String MAIN_KEY = "main";
    private static final String SPARE_KEY = "spare";
    private static final String OPEN_KEY = "open";

    public static void reportPingSwitch(String main, Collection<String> spare) {
        final Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("name", PING_SWITCH_NAME);
        eventMap.put(MAIN_KEY, main);
        // Spare domains are joined with commas, skipping empty ones and any equal to the main
        // domain. Main "a.com" with spares ["b.com", "a.com", "", "c.com"] gives "b.com,c.com",
        // and a null or empty collection gives an empty string.
        final StringBuilder sb = new StringBuilder();
        if (spare != null && spare.size() > 0) {
            for (String spareDomain : spare) {
                if (StringUtils.isEmpty(spareDomain) || spareDomain.equals(main)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(spareDomain);
            }
        }
        eventMap.put(SPARE_KEY, sb.toString());

        RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "host", eventMap);
    }

    public static void reportRequestFailedSwitch(String main, String failedHost, int failedCount) {
        final Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("name", REQUEST_FAILED_SWITCH_NAME);
        eventMap.put(MAIN_KEY, main);
        // The count goes in as a boxed Integer, unlike the string fields of the ping event.
        eventMap.put("failedCount", failedCount);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "host", eventMap);
    }

    @Deprecated
    public static void reportLegacyHost(final int scenario, final String open) {
    }
}
