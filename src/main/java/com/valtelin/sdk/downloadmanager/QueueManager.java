/*
 * Thread-safe wrapper over DownloadQueue: every method is synchronized on the manager, so enqueues
 * from startDownload and removes from DownloadTask.execute cannot interleave inside the list.
 */
package com.valtelin.sdk.downloadmanager;

import com.valtelin.sdk.download.DownloadQueue;
import com.valtelin.sdk.download.DownloadTask;

public class QueueManager {

    public static final String TAG = "QueueManager";


    /**
     * <br>功能简述：定义下载队列链表
     */
    private DownloadQueue queue = new DownloadQueue();

    public QueueManager() {
    }

    /**
     * 将下载任务加入队列尾部
     *
     * @param task 下载任务
     */
    public synchronized void enqueue(DownloadTask task) {
        if (task == null || queue == null) {
            return;
        }
        queue.add(task);
    }

    /**
     * 从队列中移除下载任务
     *
     * @param task 下载任务
     */
    public synchronized void remove(DownloadTask task) {
        // Removing a task that is not queued leaves the queue unchanged.
        if (task == null || queue == null) {
            return;
        }
        queue.remove(task);
    }

    /**
     * 取出队列头部的下载任务
     */
    public synchronized DownloadTask dequeue() {
        // Returns null when the queue is empty, since poll does.
        if (queue != null) {
            return queue.poll();
        }
        return null;
    }

    /**
     * 下载任务存入下载队列的指定位置
     *
     * @param task  下载任务
     * @param index 下载位置
     */
    public synchronized void enqueueAt(DownloadTask task, int index) {
        if (task == null || queue == null) {
            return;
        }
        // Index rules come from DownloadQueue.addAt: ignored on an empty queue, bounds-checked by
        // ArrayList otherwise.
        queue.addAt(task, index);
    }

    /**
     * 查询下载队列的长度
     */
    public synchronized int size() {
        if (queue != null) {
            return queue.size();
        }
        return 0;
    }

    /**
     * 清空任务
     */
    public synchronized void clear() {
        if (queue != null) {
            queue.clear();
        }
    }
}
