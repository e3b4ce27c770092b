/*
 * Describes a business floating icon: its screen position, how long it stays shown, its icon URL
 * and the event, activity and popup data carried with it. The companion names six position values
 * and builds configs from a PopupFloatInfo through from, which fills in the position default and
 * converts the auto-hide time from hours to milliseconds.
 */
package com.valtelin.sdk.global.floatview.business

import com.valtelin.sdk.core.base.BaseEntityInterface
import com.valtelin.sdk.core.popup.PopupFloatInfo

data class BusinessFloatConfig(
    val tcaActionId: String,
    val tcaAction: String = "",
    val floatPosition: String,
    val showDuration: Long,
    val iconUrl: String,
    val showRedDot: Boolean,
    val eventName: String = "",
    val eventValue: String? = null,
    val activityId: Int = 0,
    val popupIds: String = "",
    val popupResourceId: String? = null
) : BaseEntityInterface {

    companion object {

        const val POSITION_LEFT_TOP = "leftTop"
        const val POSITION_LEFT_CENTER = "leftCenter"
        const val POSITION_LEFT_BOTTOM = "leftBottom"
        const val POSITION_RIGHT_TOP = "rightTop"
        const val POSITION_RIGHT_CENTER = "rightCenter"
        const val POSITION_RIGHT_BOTTOM = "rightBottom"

        /**
         * The red dot is always off for configs built here, and a null icon URL becomes an empty
         * string.
         */
        fun from(
            tcaActionId: String,
            tcaAction: String = "",
            popupFloatInfo: PopupFloatInfo,
            eventName: String = "",
            eventValue: String? = null,
            activityId: Int = 0,
            popupIds: String = "",
            popupResourceId: String? = null
        ): BusinessFloatConfig {
            // A null or empty position falls back to leftCenter; "rightTop" is kept as given.
            val position = popupFloatInfo.floatPosition
                ?.takeIf { it.isNotEmpty() }
                ?: POSITION_LEFT_CENTER
            return BusinessFloatConfig(
                tcaActionId = tcaActionId,
                tcaAction = tcaAction,
                floatPosition = position,
                showDuration = hoursToMillis(popupFloatInfo.autoHideHours),
                iconUrl = popupFloatInfo.iconUrl ?: "",
                showRedDot = false,
                eventName = eventName,
                eventValue = eventValue,
                activityId = activityId,
                popupIds = popupIds,
                popupResourceId = popupResourceId
            )
        }

        /**
         * Zero or negative hours give 0; 2 hours give 2 × 3,600,000 = 7,200,000 ms, computed in
         * Long.
         */
        private fun hoursToMillis(hours: Long): Long {
            if (hours <= 0) return 0
            return hours * 60 * 60 * 1000
        }
    }
}
