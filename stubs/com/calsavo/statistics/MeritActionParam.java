// Replacement for the crash reporter's parameter keys (com.calsavo.statistics.MeritActionParam),
// a library no registry serves.
package com.calsavo.statistics;

public final class MeritActionParam {
    /** 游戏角色id */
    public static final String ROLE_ID = "role_id";
    /** 异常名 */
    public static final String EVENT_NAME = "event_name";
    /** 异常发生的数据 */
    public static final String EVENT_DATA = "event_data";
    /** 异常行号 */
    public static final String EVENT_LOGNUM = "event_lognum";

    private MeritActionParam() {
    }
}
