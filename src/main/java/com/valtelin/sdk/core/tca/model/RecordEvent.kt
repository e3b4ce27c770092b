/*
 * Holds one reported event along with a mutable record status. Equality and hashing ignore the
 * timestamp and the status.
 */
package com.valtelin.sdk.core.tca.model

data class RecordEvent(
    /* 用户uid */
    val uid: String?,
    /* 用户区服 */
    val serverId: String?,
    /* 用户角色 */
    val roleId: String?,
    /* 上报事件的类型 */
    val eventType: String?,
    /* 上报事件的名称 */
    val eventName: String?,
    /* 事件的内容 */
    val eventValue: String?,
    /* 时间戳 */
    val timestamp: String?,
    /* 记录状态 */
    @Volatile
    var recordStatus: Int = 0,
) {
    /**
     * Two events that differ only in timestamp or recordStatus compare equal. hashCode uses the
     * same six fields, so hashed collections treat such events as duplicates.
     */
    override fun equals(other: Any?): Boolean {
        if (other is RecordEvent
            && uid == other.uid
            && serverId == other.serverId
            && roleId == other.roleId
            && eventType == other.eventType
            && eventName == other.eventName
            && eventValue == other.eventValue
        ) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = uid?.hashCode() ?: 0
        result = 31 * result + (serverId?.hashCode() ?: 0)
        result = 31 * result + (roleId?.hashCode() ?: 0)
        result = 31 * result + (eventType?.hashCode() ?: 0)
        result = 31 * result + (eventName?.hashCode() ?: 0)
        result = 31 * result + (eventValue?.hashCode() ?: 0)
        return result
    }

    /**
     * Only status 1 counts as recorded, and the default 0 does not.
     */
    fun isRecord() = recordStatus == 1
    /**
     * serverId, eventType and eventValue may be null or empty for an event that is still valid.
     */
    fun isValid() = !uid.isNullOrEmpty() && !roleId.isNullOrEmpty() && !eventName.isNullOrEmpty()
}
