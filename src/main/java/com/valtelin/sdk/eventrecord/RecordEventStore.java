/*
 * Storage contract for RecordEvent items held as sets, with bulk reads, lookup by a channel key,
 * replacement of the whole set and single-item edits.
 */
package com.valtelin.sdk.eventrecord;

import com.valtelin.sdk.core.tca.model.RecordEvent;

import java.util.Set;

public interface RecordEventStore {
    // 批量操作
    Set<RecordEvent> getAll();
    Set<RecordEvent> getEventsByKey(String channel);
    void replaceAll(Set<RecordEvent> items);

    // 单个操作
    boolean contains(RecordEvent item);
    void save(RecordEvent item);
    void remove(RecordEvent item);
    void update(RecordEvent item);
}
