package com.valtelin.sdk.core.popup

import com.valtelin.sdk.core.base.BaseEntityInterface
import com.valtelin.sdk.core.tca.model.Trigger

/**
 * equals and hashCode compare only tcaActionId, eventName, eventValue and config, so two infos
 * that differ only in loadingTimeout or isNotAllowClose are equal.
 */
data class TriggerPopupInfo(
    val tcaActionId: String,
    val eventName: String, val eventValue: String?,
    val config: PopupConfig?
) : BaseEntityInterface {
    var loadingTimeout: Long = 0
        get() {
            return field
        }
        set(value) {
            field = value
        }
    var isNotAllowClose: Boolean = false

    /** The popup's resource id from its trigger, carried into the page config and float snapshots. */
    var popupResourceId: String? = null

    /** The TCA trigger that asked for this popup, if any. */
    var trigger: Trigger? = null

    /** True when the popup is reopened from its business float view. */
    var isResumedFromFloat: Boolean = false

    /** Report fields the popup page hands over (initPopupInfo / onPopupWindowFinished). */
    var reportData: Map<String, Any?>? = null

    // 未设置加载超时时默认30秒，否则为加载超时的1.5倍
    val watchDogTimeout: Long
        get() {
            // A loadingTimeout of 0 means none was set, which gives 30000 ms. Otherwise 20000 gives
            // 30000 and 1000 gives 1500.
            if (loadingTimeout == 0L) {
                return 30 * 1000L
            }
            return (1.5f * loadingTimeout).toLong()
        }

    private fun getDeepLinkId(): String {
        if (config == null || config!!.adInfoList == null || config.adInfoList!!.size <= 0) {
            return ""
        }
        var deepId = ""
        // Each entry overwrites deepId, so the last entry in adInfoList decides the result, and a
        // null deepLinkId there yields "".
        for (entity in config.adInfoList!!) {
            deepId = entity.deepLinkId ?: ""
        }
        return deepId
    }

    val extParams: MutableMap<String, Any?>
        get() {
            // When there is no deep link id, the map comes back empty rather than holding an empty
            // value. A fresh map is built on every read, so callers may add to it.
            val params: MutableMap<String, Any?> = LinkedHashMap<String, Any?>()
            val deepLinkId = getDeepLinkId()
            if (deepLinkId.isNotEmpty()) {
                params["deepLinkId"] = deepLinkId
            }
            // The page's report fields ride along with every popup event once it has sent them.
            reportData?.let { params.putAll(it) }
            return params
        }

    override fun hashCode(): Int {
        var result = eventName.hashCode()
        result = 31 * result + (eventValue?.hashCode() ?: 0)
        result = 31 * result + tcaActionId.hashCode()
        result = 31 * result + (config?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TriggerPopupInfo) return false
        if (eventName != other.eventName) return false
        if (eventValue != other.eventValue) return false
        if (tcaActionId != other.tcaActionId) return false
        if (config != other.config) return false
        return true
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            tcaActionId: String,
            eventName: String,
            eventValue: String?,
            config: PopupConfig?,
            popupResourceId: String? = null
        ): TriggerPopupInfo {
            return TriggerPopupInfo(tcaActionId, eventName, eventValue, config).also {
                it.popupResourceId = popupResourceId
            }
        }
    }

    override fun toString(): String {
        return "TriggerPopupInfo(eventName='$eventName', eventValue='$eventValue', tcaActionId='$tcaActionId', loadingTimeout='$loadingTimeout', config=$config)"
    }
}
