/*
 * Holds constants and static settings for the DNS address-ranking code. In the code shown,
 * DnsManager reads DNS_RESOLVE_URL to match tracked requests and SCHEDULE_PERIOD_MS as the period
 * of its scoring run.
 */
package com.valtelin.sdk.dns;

public final class DnsConfig {
    public static final String DNS_RESOLVE_URL = "https://dns.google/resolve";

    public static final int DNS_CONNECT_TIMEOUT_MS = 3000;
    public static final int DNS_READ_TIMEOUT_MS = 3000;

    /**
     * Computed in int: 60000 * 1440 = 86,400,000 ms, one day, well below Integer.MAX_VALUE.
     */
    public static final long CACHE_DURATION_MS = 60000 * 1440;

    public static final int MAX_FAILURE_COUNT = 90;

    public static final long SCORE_INTERVAL_MS = 2 * 60 * 1000;

    public static final int MIN_SAMPLE_COUNT = 1;

    public static int retryCount;

    public static int sequence;

    public static int maxConnections = 35;

    public static int maxIpsPerHost = 35;

    public static int minScore = 15;

    public static final int MAX_RECORDS = 1000;

    public static int maxRecordsPerHost = 15;

    public static final int SCORE_LIMIT = 80;

    /**
     * 5 * 60 * 1000 = 300,000 ms, the fixed rate at which DnsManager reruns its scoring task.
     */
    public static final int SCHEDULE_PERIOD_MS = 5 * 60 * 1000;

}
