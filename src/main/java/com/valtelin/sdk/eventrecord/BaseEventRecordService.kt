/*
 * Holds recorded events in a process-wide map keyed by role id and writes them to the database
 * through TCADao. Construction starts a background load of the stored valid, recorded events into
 * that map. save, update and remove run on ExecutorManager and only touch the database. replaceAll
 * merges events into the map, and recordMatchingEvent marks a matching in-memory event and saves
 * it.
 */
package com.valtelin.sdk.eventrecord

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.tca.model.RecordEvent
import com.valtelin.sdk.dao.TCADao
import com.valtelin.sdk.util.ExecutorManager

/**
 * Keeps recorded events in memory grouped by role id and persists them through [TCADao].
 */
class BaseEventRecordService(
    private val tcaDao: TCADao
) : RecordEventStore {

    companion object {
        private const val TAG = "BaseEventRecordService"
        /**
         * Lives in the companion, so every instance shares it; all reads and writes lock on the
         * map itself.
         */
        private val recordsByRoleId: MutableMap<String?, MutableSet<RecordEvent>> = mutableMapOf()
    }

    /**
     * Runs asynchronously, so getEventsByKey can return an empty set until this load finishes.
     */
    init {
        ExecutorManager.getInstance().submitTask {
            val data = tcaDao.allRecordEvents.filter {
                LogHelper.d(TAG, "init record event:$it")
                it.isValid() && it.isRecord()
            }
            updateRecordEvents2Memo(data)
        }
    }

    override fun save(event: RecordEvent) {
        ExecutorManager.getInstance().submitTask {
            LogHelper.d(TAG, "recordEvent event:$event")
            if (event.isValid()) {
                tcaDao.insertRecordEvent(event)
            }
        }
    }

    override fun update(event: RecordEvent) {
        ExecutorManager.getInstance().submitTask {
            LogHelper.d(TAG, "updateRecordEvent event:$event")
            if (event.isValid()) {
                tcaDao.updateRecordEvent(event)
            }
        }
    }

    /**
     * Only adds entries and never clears the map; an empty list returns before taking the lock.
     */
    @Synchronized
    private fun updateRecordEvents2Memo(events: List<RecordEvent>) {
        LogHelper.d(TAG, "updateRecordEvents2Memo events:$events")
        if (events.isEmpty()) {
            return
        }
        synchronized(recordsByRoleId) {
            events.forEach {
                val roleId = it.roleId
                if (recordsByRoleId.containsKey(roleId)) {
                    recordsByRoleId[roleId]?.add(it)
                } else {
                    recordsByRoleId[roleId] = mutableSetOf(it)
                }
            }
        }
    }

    fun recordMatchingEvent(
        context: Context,
        roleData: Any?,
        eventType: String,
        eventName: String,
        eventValue: String
    ) {
        // Non-RoleData or incomplete role data is ignored silently, as is a role id with no entry
        // in the map.
        if (roleData is RoleData && !roleData.isIncomplete) {
            val recordEvents = synchronized(recordsByRoleId) { recordsByRoleId[roleData.roleId] }
            recordEvents?.let {
                val matchingEvent = synchronized(recordsByRoleId) {
                    findMatchingEvent(it, eventType, eventName, eventValue)
                }
                if (matchingEvent != null) {
                    if (matchingEvent.isRecord()) {
                        // Already recorded, so it is neither changed nor saved again.
                        return@let
                    }
                    // Changes the same object held in the map, then queues an insert of it.
                    matchingEvent.recordStatus = 1
                    save(matchingEvent)
                }
            }
        }
    }

    /**
     * Returns the first hit in set iteration order. A stored event with an empty eventValue
     * matches on name alone: stored ("open", "") matches a call with ("open", "x"), while stored
     * ("open", "a") matches only when the value is "a".
     */
    private fun findMatchingEvent(
        events: Set<RecordEvent>, eventType: String, eventName: String,
        eventValue: String
    ): RecordEvent? {
        if (events.isNotEmpty()) {
            events.forEach {
                if (it.eventValue.isNullOrEmpty()) {
                    if (it.eventName == eventName) {
                        return it
                    }
                } else if (it.eventName == eventName && it.eventValue == eventValue) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Merges valid events into memory rather than replacing the current contents, and nothing is
     * persisted here.
     */
    override fun replaceAll(events: Set<RecordEvent>) {
        LogHelper.d(TAG, "registerRecordEvents events:$events")
        if (events.isEmpty()) {
            return
        }
        updateRecordEvents2Memo(events.filter { it.isValid() })
    }

    override fun remove(event: RecordEvent) {
        ExecutorManager.getInstance().submitTask {
            LogHelper.d(TAG, "deleteRecordEvent event:$event")
            if (event.isValid()) {
                tcaDao.deleteRecordEvent(event)
            }
        }
    }

    /**
     * Queries the DAO on the caller's thread, and is true only when a stored copy exists and
     * reports isRecord.
     */
    override fun contains(event: RecordEvent): Boolean {
        if (event.isValid()) {
            val recordEvent = tcaDao.getRecordEvent(
                event
            )
            LogHelper.d(TAG, "isRecorded event:$event, recordEvent:$recordEvent")
            return recordEvent?.isRecord() == true
        }
        return false
    }

    /**
     * Reads straight from the DAO, with no validity or record filtering.
     */
    override fun getAll(): Set<RecordEvent> {
        return tcaDao.allRecordEvents.toSet()
    }

    /**
     * Returns a new filtered set, so callers cannot change the map; an unknown key gives an empty
     * set.
     */
    override fun getEventsByKey(key: String): Set<RecordEvent> {
        val res: Set<RecordEvent> = synchronized(recordsByRoleId) {
            if (recordsByRoleId.containsKey(key)) {
                recordsByRoleId[key]?.filter {
                    it.isValid() && it.isRecord()
                }?.toSet() ?: setOf()
            } else {
                setOf()
            }
        }
        LogHelper.d(TAG, "getRecordEventsByRoleId roleId:$key, res:$res")
        return res
    }
}
