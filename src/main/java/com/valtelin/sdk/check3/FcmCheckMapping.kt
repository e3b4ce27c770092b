/*
 * Turns FcmCheck values into report data: a string key, a localized name and a popup description
 * looked up through ResourceUtils by resource name, and a DetectEntity built from a
 * FcmCheckResult. The key comes from reversing FcmCheck's lookup map, so toType and
 * getFcmCheckFromString undo each other for the six checks. toDetectEntity takes the entity's type
 * from toType, but its name and content come from the result's own type and description strings,
 * not from toName or toDescription.
 */
package com.valtelin.sdk.check3

import android.content.Context
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.firebase.model.DetectEntity

fun FcmCheck.toType(): String {
    // This is a linear search over the map's entries, and each check is an object, so matching is
    // by identity: for example, PushService gives "push_service". A check with no key in the map
    // gives "".
    return FcmCheck.stringToFcmCheckMap.entries.find { it.value == this }?.key ?: ""
}

fun FcmCheck.toName(context: Context): String {
    // A when over the sealed class is exhaustive, so a new FcmCheck subclass will not compile
    // until it gets a branch here and in toDescription.
    return when (this) {

        is FcmCheck.NetworkEnv -> ResourceUtils.getString(context,"r1_sdk_network_env_name")
        is FcmCheck.NoticePerm -> ResourceUtils.getString(context,"r1_sdk_notice_perm_name")
        is FcmCheck.NoticeSwitch -> ResourceUtils.getString(context,"r1_sdk_notice_switch_name")
        is FcmCheck.GmsService -> ResourceUtils.getString(context,"r1_sdk_gms_service_name")
        is FcmCheck.BatteryOptimized -> ResourceUtils.getString(context,"r1_sdk_battery_optimized_name")
        is FcmCheck.PushService -> ResourceUtils.getString(context,"r1_sdk_push_service_name")

    }
}

fun FcmCheck.toDescription(context: Context): String {
    return when (this) {

        is FcmCheck.NetworkEnv -> ResourceUtils.getString(context,"r1_sdk_network_env_popup_content")
        is FcmCheck.NoticePerm -> ResourceUtils.getString(context,"r1_sdk_notice_perm_popup_content")
        is FcmCheck.NoticeSwitch -> ResourceUtils.getString(context,"r1_sdk_notice_switch_popup_content")
        is FcmCheck.GmsService -> ResourceUtils.getString(context,"r1_sdk_gms_service_popup_content")
        is FcmCheck.BatteryOptimized -> ResourceUtils.getString(context,"r1_sdk_battery_optimized_popup_content")
        is FcmCheck.PushService -> ResourceUtils.getString(context,"r1_sdk_push_service_popup_content")

    }
}

/**
 * Result is "1" for success and "0" for error; hasNativeGuide is "1" only for an error with isGuide set.
 */
fun FcmCheckResult.toDetectEntity(): DetectEntity {
    // In both branches the entity's name is copied from the result's type field, while its type is
    // the map key, for example "gms_service" for GmsService.
    return when (this) {
        is FcmCheckResult.Success -> DetectEntity(
            type = check.toType(),
            name = type,
            result = "1",
            content = description,
            hasNativeGuide = "0"
        )

        is FcmCheckResult.Error -> DetectEntity(
            type = check.toType(),
            name = type,
            result = "0",
            content = description,
            hasNativeGuide = if (isGuide) "1" else "0"
        )
    }
}
