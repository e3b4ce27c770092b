/*
 * Unsynchronized FIFO list of download tasks: add appends to the tail, poll removes from the head,
 * and addAt inserts at a chosen index; thread safety comes from the synchronized QueueManager
 * around it.
 */
package com.valtelin.sdk.download;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务队列
 */
public class DownloadQueue {

    public static final String TAG = "DownloadQueue";


    private List<DownloadTask> tasks;


    public DownloadQueue() {
        tasks = new ArrayList<>();
    }

    /**
     * <br>功能简述：添加下载任务<br>
     */
    public void add(DownloadTask task) {
        if (task == null || tasks == null) {
            return;
        }
        tasks.add(task);
    }

    /**
     * <br>功能简述：移除下载任务<br>
     */
    public DownloadTask remove(DownloadTask task) {
        if (task == null || tasks == null) {
            // Returns the argument whether or not it was in the list, so the result cannot tell a
            // removal from a miss.
            return task;
        }
        if (tasks.contains(task)) {
            tasks.remove(task);
        }
        return task;
    }

    /**
     * <br>功能简述：返回下载任务数量<br>
     */
    public int size() {
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }


    /**
     * <br>功能简述：定义下载任务排序位置<br>
     */
    public void addAt(DownloadTask task, int index) {
        if (task == null || tasks == null) {
            return;
        }
        // On an empty list the index is ignored and the task is appended, so addAt(task, 5) still
        // works; on a non-empty list an index above size() makes ArrayList throw
        // IndexOutOfBoundsException.
        if (tasks.size() > 0) {
            tasks.add(index, task);
        } else {
            tasks.add(task);
        }
    }

    /**
     * <br>功能简述：返回下载任务队列头<br>
     */
    public DownloadTask poll() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.remove(0);
        } else {
            return null;
        }
    }


    /**
     * <br>功能简述：清空下载队列<br>
     */
    public void clear() {
        if (tasks != null) {
            tasks.clear();
        }
    }
}
