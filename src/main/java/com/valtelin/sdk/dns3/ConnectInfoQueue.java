/*
 * Keeps a bounded, doubly linked list of IPConnectInfo entries ordered from newest to oldest
 * timestamp, with at most one entry per host and ip pair. The entries themselves are the nodes:
 * their package-level prev and next fields are rewritten here, so one instance can sit in only one
 * queue at a time. add and addAll replace any entry with the same host and ip, place the new one
 * by timestamp through insertSorted, and then drop the tail if count exceeds capacity. Every
 * public method that touches the links is synchronized on the queue, while size reads the volatile
 * count without locking.
 */
package com.valtelin.sdk.dns3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @desc: Linked queue of IP connect infos, newest timestamp first, bounded by capacity
 */
public class ConnectInfoQueue {
    private static final String TAG = "ConnectInfoQueue";

    /**
     * Default bound of 6; a capacity of zero or less, set through the other constructor, turns
     * trimming off.
     */
    private int capacity = 6;
    /**
     * Number of linked entries; volatile so size() sees updates made under the lock without taking
     * it.
     */
    private volatile int count = 0;
    private volatile IPConnectInfo head, tail;

    public ConnectInfoQueue() {
    }

    /**
     * Detaches and returns the tail; the list must be non-empty, which trimToCapacity ensures by
     * calling this only when count exceeds a positive capacity.
     */
    private IPConnectInfo removeLast() {
        final IPConnectInfo l = tail;
        final IPConnectInfo newTail = l.prev;
        l.prev = null;
        tail = newTail;
        if (newTail == null)
            head = null;
        else
            newTail.next = null;
        return l;
    }

    /**
     * Find the specified IP connect info by host and ip
     */
    public synchronized IPConnectInfo find(String host, String ip) {
        // An empty queue or a null host or ip yields null without scanning.
        if (null == head || null == host
                || null == ip) return null;
        // 注意这里 不可以先找到 目标index 然后 用get(index)返回，因为并发原因，index可能已经被移除
        for (IPConnectInfo a = head; a != null; a = a.next) {
            // Entries match on host and ip alone, the same pair that equals and hashCode use.
            if (host.equals(a.getHost()) && ip.equals(a.getIp())) {
                return a;
            }
        }
        return null;
    }

    public synchronized boolean add(final IPConnectInfo handshakeInfo) {
        if (null == handshakeInfo || !handshakeInfo.isValid()) return false;
        // The first entry is linked directly, skipping the sort and the trim, since one entry
        // cannot exceed a positive capacity.
        if (null == head) {
            addFirst(handshakeInfo);
            count += 1;
            return true;
        }

        // A stored entry with the same host and ip is unlinked and replaced by the new instance
        // rather than updated, so the new object's timestamp decides its place.
        IPConnectInfo info = find(handshakeInfo.getHost(), handshakeInfo.getIp());
        if (null !=  info) {
            // 当前数据已存在，先移除，然后重新insert
            unlink(info);
            count -= 1;
        }
        // insertSorted adds to count itself, so only the removal above is balanced here.
        insertSorted(handshakeInfo);
        return true;
    }

    public int getCapacity() {
        return capacity;
    }

    public int size() {
        return count;
    }


    /**
     * Removal goes by equals, so any instance with the same host and ip takes out the stored one;
     * a null or invalid argument returns false without scanning.
     */
    public synchronized boolean remove(final IPConnectInfo handshakeInfo) {
        if (null != handshakeInfo && handshakeInfo.isValid()) {
            for (IPConnectInfo a = head; a != null; a = a.next) {
                if (handshakeInfo.equals(a)) {
                    unlink(a);
                    count -= 1;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns a new list in newest-first order holding the live entries, so later queue changes
     * leave the list alone but changes to the entries show through.
     */
    public synchronized List<IPConnectInfo> toList() {
        List<IPConnectInfo> list = new ArrayList<>(count);
        for (IPConnectInfo a = head; a != null; a = a.next) {
            list.add(a);
        }
        return list;
    }

    /**
     * Zero-based position of the first entry equal to object by host and ip, or -1 for null or no
     * match.
     */
    private int indexOf(final IPConnectInfo object) {
        int index = 0;
        if ( null == object) return -1;
        for (IPConnectInfo a = head; a != null; a = a.next) {
            if (object.equals(a))
                return index;
            index++;
        }
        return -1;
    }

    private void addFirst(final IPConnectInfo newElement) {
        final IPConnectInfo f = head;
        newElement.next = f;
        head = newElement;
        if (f == null)
            tail = newElement;
        else
            f.prev = newElement;
    }

    private void addLast(final IPConnectInfo newElement) {
        final IPConnectInfo l = tail;
        newElement.prev = l;
        tail = newElement;
        if (l == null)
            head = newElement;
        else
            l.next = newElement;
    }

    public ConnectInfoQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * The input goes through a HashSet first, so duplicates by host and ip collapse to the first
     * one seen, and each survivor then passes add's own checks. Because equal timestamps keep
     * arrival order, the set's iteration order settles their order. Returns true for any non-empty
     * list even if nothing was added.
     */
    public synchronized boolean addAll(final List<IPConnectInfo> fingers) {
        if (null != fingers && fingers.size() != 0) {
            final Set<IPConnectInfo> set = new HashSet<>(fingers);
            Iterator<IPConnectInfo> iterator = set.iterator();
            while (iterator.hasNext()) {
                add(iterator.next());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Detaches and returns the head; the list must be non-empty, as an empty one leaves f null.
     */
    private IPConnectInfo removeFirst() {
        final IPConnectInfo f = head;
        final IPConnectInfo next = f.next;
        f.next = null; // help GC
        head = next;
        if (next == null)
            tail = null;
        else
            next.prev = null;
        return f;
    }

    /**
     * Splices x out and moves head or tail when x sits at an end; count is left to the caller.
     */
    private IPConnectInfo unlink(IPConnectInfo x) {
        final IPConnectInfo next = x.next;
        final IPConnectInfo prev = x.prev;

        // unlink from prev
        if (prev == null) {
            head = next;
        } else {
            prev.next = next;
            x.prev = null;
        }

        // unlink from next
        if (next == null) {
            tail = prev;
        } else {
            next.prev = prev;
            x.next = null;
        }
        return x;
    }

    private void insertSorted(final IPConnectInfo handshakeInfo) {
        IPConnectInfo cut = null;
        for (IPConnectInfo a = head; a != null; a = a.next) {
            // Finds the first entry strictly older than the new one: with timestamps 60, 40, 20, a
            // new 40 lands between 40 and 20, so equal timestamps keep arrival order.
            if (a.getTimestamp() < handshakeInfo.getTimestamp()) {
                cut = a;
                break;
            }
        }
        // Nothing older exists, so the new entry goes at the tail; a queue of capacity 6 already
        // holding 6 reaches count 7 and trimToCapacity drops that new entry at once.
        if (null == cut) {
            // insert last
            addLast(handshakeInfo);
        } else {
            linkBefore(handshakeInfo, cut);
        }
        count+=1;
        trimToCapacity();
    }

    /**
     * Breaks every link so detached entries hold no references to each other, then resets both
     * ends and count.
     */
    public synchronized void clear() {
        for (IPConnectInfo x = head; x != null; ) {
            IPConnectInfo next = x.next;
            x.next = null;
            x.prev = null;
            x = next;
        }
        tail = null;
        head = null;
        count = 0;
    }

    /**
     * Removes at most one entry, which keeps count within capacity because each insert adds
     * exactly one.
     */
    private void trimToCapacity() {
        if (capacity <= 0) {
            return;
        }

        if (count > capacity) {
            removeLast();
            count--;
        }
    }


    /**
     * succ must already be linked; if it was the head, newElement becomes the head.
     */
    private void linkBefore(IPConnectInfo newElement, IPConnectInfo succ) {
        final IPConnectInfo pred = succ.prev;
        newElement.prev = pred;
        newElement.next = succ;
        succ.prev = newElement;
        if (pred == null)
            head = newElement;
        else
            pred.next = newElement;
    }

}
