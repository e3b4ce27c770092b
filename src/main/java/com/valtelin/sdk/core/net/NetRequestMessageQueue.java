/*
 * Priority queue of NetRequestMessage that hands out higher-priority messages first and, as a
 * PriorityBlockingQueue starting at capacity 16, grows without bound; equal priorities come out in
 * no fixed order.
 */
package com.valtelin.sdk.core.net;

import com.valtelin.sdk.http2.NetRequestMessage;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class NetRequestMessageQueue extends PriorityBlockingQueue<NetRequestMessage> {

    public NetRequestMessageQueue() {
        super(16,new PriorityComparator());
    }

    private static class PriorityComparator implements Comparator<NetRequestMessage> {
        @Override
        public int compare(NetRequestMessage t1, NetRequestMessage t2) {
            // Reversed order: priorities 5 and 2 give -1, so 5 sorts ahead and is taken first.
            if (t1.getPriority() == t2.getPriority()) {
                return 0;
            } else if (t1.getPriority() > t2.getPriority()) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
