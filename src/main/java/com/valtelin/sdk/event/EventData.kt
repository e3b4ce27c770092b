/*
 * Immutable holder of an event's name, value, action ids and popup type, all optional.
 */
package com.valtelin.sdk.event

data class EventData(
    val eventName: String? = null,
    val eventValue: String? = null,
    val tcaActionId: String? = null,
    val actionCreateId: String? = null,
    val popupType: String? = null
)
