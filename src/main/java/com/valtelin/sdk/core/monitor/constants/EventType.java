/*
 * String constants used as top-level event types for events the SDK produces itself, plus one
 * read-only set that groups them for the interceptor and filter.
 */
package com.valtelin.sdk.core.monitor.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Event types (the top-level event names) of the SDK's own events. Each such event carries one
 * entry: the event name mapped to its parameter map.
 */
public class EventType {
    /**
     * Every type here is listed by hand in SDK_EVENT_TYPES below. A new type that should also be
     * checked and cleaned must be added to that set, or it will pass through untouched.
     */
    public static final String SDK_FUNC = "custom_sdk_func";
    public static final String SDK_UI = "custom_sdk_ui";
    public static final String SDK_STATISTICS = "custom_sdk_statistics";
    public static final String SDK_FAILED = "custom_sdk_failed";
    public static final String LOGIN_FAILED = "custom_login_failed";
    public static final String PURCHASE_FAILED = "custom_purchase_failed";
    public static final String POPUP_WINDOW = "custom_popup_window";
    public static final String AGE_CLASSIFICATION = "custom_age_classification";
    public static final String LOGIN_CACHE = "custom_login_cache";
    public static final String NET_ERROR = "custom_net_error";
    public static final String NET_DNS = "custom_net_dns";

    /**
     * The SDK event types checked by SDKInvalidEventInterceptor and cleaned by
     * InvalidValueDataFilter.
     */
    public static final Set<String> SDK_EVENT_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            SDK_FUNC, SDK_UI, SDK_STATISTICS, SDK_FAILED, LOGIN_FAILED, PURCHASE_FAILED,
            POPUP_WINDOW, AGE_CLASSIFICATION, LOGIN_CACHE, NET_ERROR, NET_DNS)));
}
