package com.valtelin.sdk.core.popup

import com.valtelin.sdk.core.base.BaseEntityInterface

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

    // 未设置加载超时时默认30秒，否则为加载超时的1.5倍
    fun getWatchDogTimeout(): Long {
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

    fun getExtParams(): Map<String, Any> {
        // When there is no deep link id, the map comes back empty rather than holding an empty
        // value.
        val params: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        val deepLinkId = getDeepLinkId()
        if (deepLinkId.isNotEmpty()) {
            params["deepLinkId"] = deepLinkId
        }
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

    override fun toString(): String {
        return "TriggerPopupInfo(eventName='$eventName', eventValue='$eventValue', tcaActionId='$tcaActionId', loadingTimeout='$loadingTimeout', config=$config)"
    }
}
