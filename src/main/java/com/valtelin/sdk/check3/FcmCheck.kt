package com.valtelin.sdk.check3

sealed class FcmCheck {

    // 网络环境检测
    object NetworkEnv: FcmCheck()

    // 通知开关检测
    object NoticeSwitch: FcmCheck()

    // 通知权限检测
    object NoticePerm: FcmCheck()

    // 谷歌服务检测
    object GmsService: FcmCheck()

    // 电量优化检测
    object BatteryOptimized: FcmCheck()

    // 推送服务检测
    object PushService: FcmCheck()

    /**
     * Keys are the type strings that toType reads back, so renaming a key changes the type
     * reported for that check.
     */
    companion object FcmCheckLookupHolder {

        // Every check has a key here, so each can be looked up by string
        // lazy: built on first look-up, once every check object exists (built eagerly, the object
        // whose first use started this class's initialization was stored as null)
        val stringToFcmCheckMap by lazy {
            mapOf(
                "network_env" to NetworkEnv,
                "notice_switch" to NoticeSwitch,
                "notice_perm" to NoticePerm,
                "gms_service" to GmsService,
                "battery_optimized" to BatteryOptimized,
                "push_service" to PushService,
            )
        }

        /**
         * Exact, case-sensitive match; any unknown string yields null.
         */
        fun getFcmCheckFromString(string: String): FcmCheck? {
            return stringToFcmCheckMap[string]
        }

    }

}
