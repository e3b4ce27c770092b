/*
 * Exercises ConnectInfoQueue, the per-host store of measured IP records, through add, remove,
 * find, addAll, clear and toList. info() builds records for one host with a date and timestamp.
 * ips() flattens the queue into ip@timestamp strings so that order and content compare as a single
 * list.
 */
package com.valtelin.sdk.dns3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The per-host list of measured IPs: newest first, one record per host and ip, bounded. */
public class ConnectInfoQueueTest {

    private static IPConnectInfo info(String ip, long timestamp) {
        IPConnectInfo info = new IPConnectInfo("api.example.com", ip);
        // A date is required, since the second test shows that add rejects a record without one.
        info.setDate("2026-12-15");
        info.setTimestamp(timestamp);
        return info;
    }

    private static List<String> ips(ConnectInfoQueue queue) {
        List<String> ips = new ArrayList<>();
        for (IPConnectInfo info : queue.toList()) {
            ips.add(info.getIp() + "@" + info.getTimestamp());
        }
        return ips;
    }

    @Test
    public void keepsNewestFirstAndReplacesARecordForTheSameIp() {
        ConnectInfoQueue queue = new ConnectInfoQueue();
        assertTrue(queue.add(info("ip1", 10)));
        assertTrue(queue.add(info("ip2", 30)));
        assertTrue(queue.add(info("ip3", 20)));
        assertTrue(queue.add(info("ip4", 20)));
        // Records are ordered by timestamp, newest first, and ip3 and ip4 tie at 20 and keep
        // insertion order.
        assertEquals(List.of("ip2@30", "ip3@20", "ip4@20", "ip1@10"), ips(queue));

        IPConnectInfo fresh = info("ip1", 40);
        // Adding ip1 again replaces its old record instead of holding two. Size stays 4, and the
        // new record moves to the front by its timestamp of 40.
        assertTrue(queue.add(fresh));
        assertEquals(List.of("ip1@40", "ip2@30", "ip3@20", "ip4@20"), ips(queue));
        assertEquals(4, queue.size());
        assertSame(fresh, queue.find("api.example.com", "ip1"));
        assertNull(queue.find("other.example.com", "ip1"));

        // remove matches on host and ip only: this record has another date and no timestamp, yet
        // it still removes ip3.
        IPConnectInfo sameIp = new IPConnectInfo("api.example.com", "ip3");
        sameIp.setDate("other");
        assertTrue(queue.remove(sameIp));
        assertEquals(List.of("ip1@40", "ip2@30", "ip4@20"), ips(queue));
        assertEquals(3, queue.size());
    }

    @Test
    public void rejectsInvalidRecordsAndDropsTheOldestOverCapacity() {
        // With capacity 2, adding a third record evicts the oldest, here ip1@10.
        ConnectInfoQueue queue = new ConnectInfoQueue(2);
        assertFalse(queue.add(null));
        assertFalse(queue.add(new IPConnectInfo("api.example.com", "ip0"))); // no date
        assertEquals(0, queue.size());

        queue.add(info("ip1", 10));
        queue.add(info("ip2", 20));
        queue.add(info("ip3", 30));
        assertEquals(List.of("ip3@30", "ip2@20"), ips(queue));
        // An entry older than everything held is dropped at once.
        queue.add(info("ip4", 5));
        assertEquals(List.of("ip3@30", "ip2@20"), ips(queue));
        assertEquals(2, queue.size());

        queue.clear();
        assertEquals(0, queue.size());
        assertTrue(queue.toList().isEmpty());
        // addAll of an empty list returns false because nothing was added.
        assertFalse(queue.addAll(new ArrayList<>()));
    }
}
