/*
 * Declares a store of RecordEvent objects with single writes, a bulk replaceAll, a membership
 * check, and reads of all events or by key.
 */
package com.valtelin.sdk.eventrecord

import com.valtelin.sdk.core.tca.model.RecordEvent

interface RecordEventStore {
    fun save(event: RecordEvent)
    fun update(event: RecordEvent)
    fun replaceAll(events: Set<RecordEvent>)
    fun remove(event: RecordEvent)
    fun contains(event: RecordEvent): Boolean

    fun getAll(): Set<RecordEvent>
    fun getEventsByKey(key: String): Set<RecordEvent>
}
