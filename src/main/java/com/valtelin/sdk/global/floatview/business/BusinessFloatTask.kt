/*
 * Bundles a business float config with its role, expiry time, webview tags and three callbacks,
 * each of which defaults to doing nothing. The read-only properties forward config fields so
 * callers can read them from the task.
 */
package com.valtelin.sdk.global.floatview.business

import android.app.Activity
import android.content.Context

data class BusinessFloatTask(
    val fromContext: Context?,
    val tcaActionId: String,
    val config: BusinessFloatConfig,
    val expireAt: Long = 0L,
    val roleId: String,
    val isRestoredFromSnapshot: Boolean = false,
    val popupWebViewTag: String = "",
    val floatWebViewTag: String = "",
    val onLaunch: (Activity) -> Unit = {},
    val onDismiss: (BusinessFloatTask, BusinessFloatViewManager.DismissReason) -> Unit = { _, _ -> },
    val onSaveSnapshot: () -> Unit = {}
) {

    /** Key combining roleId and tcaActionId */
    val taskKey: String get() = "${roleId}_${tcaActionId}"

    // With the default activityId of 0 this gives "0".
    val activityIdText: String get() = config.activityId.toString()

    val eventName: String get() = config.eventName

    val eventValue: String? get() = config.eventValue

    val popupIds: String get() = config.popupIds

    val tcaAction: String get() = config.tcaAction


}
