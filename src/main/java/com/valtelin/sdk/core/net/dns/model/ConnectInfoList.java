/*
 * Keeps a bounded, newest-first list of IP connection records. enqueueInfo is the entry point: it
 * rejects null or invalid items, removes a matching entry already present, inserts the item by
 * timestamp through addInfo, and then trims the oldest entry through afterNodeInsertion.
 */
package com.valtelin.sdk.core.net.dns.model;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.dns3.IPConnectInfo;
import com.valtelin.sdk.util.StringUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectInfoList extends CopyOnWriteArrayList<IPConnectInfo> {

    private static final String TAG = "ConnectInfoList";

    /**
     * default list capacity have 6
     */
    private int capacity = 6;

    public ConnectInfoList() {
    }


    /**
     * inserts the item so that the list stays ordered by descending timestamp
     */
    private void addInfo(IPConnectInfo item) {
        // Finds the first entry with a strictly older timestamp, so equal timestamps stay ahead of
        // the new item. With timestamps 9, 5, 3, a new 5 lands at index 2, giving 9, 5, 5, 3. If
        // no entry is older, the item goes at the end.
        int position = -1;
        for (int i = 0; i < size(); i++) {
            if (get(i).getTimestamp() < item.getTimestamp()) {
                position = i;
                break;
            }
        }

        if (position == -1) {
            add(item);
        } else {
            add(position, item);
        }
    }

    /**
     * delete old data
     * removes the last entry when the list exceeds its capacity
     */
    private void afterNodeInsertion() {
        // A capacity of zero or less turns trimming off, leaving the list unbounded.
        if (capacity <= 0) {
            return;
        }

        // Removes only one entry per call. That holds size at capacity because each enqueueInfo
        // adds at most one item: with capacity 6, a seventh item drops the entry at index 6.
        if (size() > capacity && !isEmpty()) {
            // delete old data
            IPConnectInfo ipConnectInfo = remove(size() - 1);
            LogHelper.d(TAG, "afterNodeInsertion removeLast!!" + StringUtils.stringify(ipConnectInfo));
        }
    }


    /**
     * Synchronized so the remove, insert and trim steps of one call don't interleave with another
     * enqueueInfo. Entries added through inherited list methods skip both the ordering and the
     * capacity check.
     */
    public synchronized boolean enqueueInfo(IPConnectInfo item) {
        if (item == null || !item.isValid()) {
            return false;
        }

        // Re-enqueuing an item that contains() matches replaces the stored one. The list then
        // holds it once, at its new timestamp position.
        if (contains(item)) {
            remove(item);
        }
        addInfo(item);
        afterNodeInsertion();
        LogHelper.i(TAG, "enqueueInfo host:" + item.getHost() + " size: " + size());
        return true;
    }

    public int getCapacity() {
        return capacity;
    }

    public ConnectInfoList(int capacity) {
        this();
        this.capacity = capacity;
    }
}
