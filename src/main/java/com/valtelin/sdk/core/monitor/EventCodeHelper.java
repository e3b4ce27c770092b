/*
 * Maps SDK event names to string codes offset by 37000, with each area (init, login, add server,
 * purchase) in its own hundred. The static initializer fills the table once, and lookups only read
 * it afterwards.
 */
package com.valtelin.sdk.core.monitor;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public final class EventCodeHelper {

    private static final String TAG = "EventCodeHelper";
    private static final Map<String, Integer> EVENT_MAP = new HashMap<>();
    private static final int BASE = 37000;
    static {
        // sdk initialize, 10x
        EVENT_MAP.put("sdk_init", 100);
        EVENT_MAP.put("init_end", 101);

        // login, 20x
        EVENT_MAP.put("call_login", 200);
        // Alias: "login" shares 200 with "call_login".
        EVENT_MAP.put("login", 200);
        EVENT_MAP.put("login_success", 201);
        EVENT_MAP.put("login_failed", 202);
        EVENT_MAP.put("login_callback", 203);

        // add server, 30x
        EVENT_MAP.put("add_server", 300);

        // iap, 40x
        EVENT_MAP.put("purchase", 400);
        // Alias: "store" shares 400 with "purchase".
        EVENT_MAP.put("store", 400);
        EVENT_MAP.put("purchase_success", 401);
        EVENT_MAP.put("purchase_failed", 402);

    }

    public static String getEventCode(String eventName){
        Integer integer = EVENT_MAP.get(eventName);
        if (integer == null) {
            LogHelper.w(TAG,"eventName "+eventName+"could not map any event code!");
            // Unknown names, and null, fall through to "-1".
            return "-1";
        }
        // For example, "login_success" gives 201 + 37000 = "37201".
        return String.valueOf(integer + BASE);
    }
}
