/*
 * Process-wide singleton that turns a FunctionInfo into image download tasks and reports when all
 * of them have ended. startDownload builds one task for the SDK icon and one per menu entry,
 * queues them, sets two counters to the task count, then drains the queue, starting each task on
 * the shared pool. Each task's callback decrements the counters on a pool thread, and the listener
 * fires when the finish counter reaches zero.
 */
package com.valtelin.sdk.downloadmanager;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.floatview.model.FunctionInfo;
import com.valtelin.sdk.core.floatview.model.MenuFunctionInfo;
import com.valtelin.sdk.download.DownloadInfo;
import com.valtelin.sdk.download.DownloadTask;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

    public static final String TAG = "DownloadManager";

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private volatile static DownloadManager instance = null;

    //下载成功数量标识符
    private AtomicInteger successCount = new AtomicInteger(0);
    //完成任务标识符
    private AtomicInteger finishCount = new AtomicInteger(0);
    //下载队列
    private QueueManager queueManager = null;
    //下载线程池
    private ThreadPoolManager threadPoolManager = null;
    //下载完成回调
    private DownloadFinishListener finishListener = null;

    private DownloadManager() {
        queueManager = new QueueManager();
        threadPoolManager = new ThreadPoolManager();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 待成功下载的任务数量是否为零
     */
    public boolean isSuccessCountZero() {
        // The counter starts at 0, so this is also true before any download has started.
        if (successCount != null) {
            return successCount.get() == 0;
        }
        return true;
    }

    // 更新下载成功标识符
    public void onTaskSucceeded() {
        if (successCount != null) {
            LogHelper.i(TAG, "updateSuccessFlag mSuccessFlag = " + successCount.get());
            successCount.getAndDecrement();
        }
    }

    /**
     * 更新完成任务标识符
     */
    public void onTaskFinished() {
        if (finishCount != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + finishCount.get());
            finishCount.getAndDecrement();
            // Example: four tasks set the counter to 4; after the fourth callback, success or
            // failure, it reads 0 and onFinished runs on that callback's thread.
            if (finishCount.get() == 0) {
                if (finishListener != null) finishListener.onFinished();
            }
        }

    }


    /**
     * @param functionInfo 下载链接以及文件名
     * @param callBack     完成回调
     */

    public void startDownload(final Context context, final FunctionInfo functionInfo, final DownloadFinishListener callBack) {
        // An empty menu list ends the call even when an SDK icon URL is present.
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }
        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());
        if (threadPoolManager == null || queueManager == null) return;
        // Each call replaces the listener, so only the latest caller is told when the counter
        // reaches zero.
        finishListener = callBack;
        List<DownloadInfo> downloadInfos = buildDownloadInfos(functionInfo);
        for (int i = 0; i < downloadInfos.size(); i++) {
            DownloadTask task = new DownloadTask(downloadInfos.get(i));
            queueManager.enqueue(task);
        }
        // 如果下载列表中有任务，更新任务标识符
        if (queueManager.size() > 0) {
            // The counts come from the queue size after enqueueing, so any tasks left in the queue
            // earlier are counted too.
            successCount.set(queueManager.size());
            finishCount.set(queueManager.size());
        }

        // 执行下载队列中的任务
        while (queueManager.size() > 0) {
            LogHelper.i(TAG, "download queue size = " + queueManager.size());
            DownloadTask task = queueManager.dequeue();
            LogHelper.i(TAG, "download task hasCode = " + task.hashCode());
            task.execute(context, threadPoolManager, queueManager, new DownloadTask.DownloadTaskCallback() {
                @Override
                public void onSuccess() {
                    onTaskSucceeded();
                    onTaskFinished();

                }

                @Override
                public void onFailure() {
                    onTaskFinished();
                }
            });
        }

    }


    /**
     * Order is the SDK icon, stored under the name sdk_icon, then each menu entry by its function
     * name and icon URL; entries are added without checking their fields.
     */
    private List<DownloadInfo> buildDownloadInfos(FunctionInfo functionInfo) {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        if (functionInfo == null) return downloadInfos;
        //图标
        if (StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            downloadInfos.add(new DownloadInfo("sdk_icon", functionInfo.getSdk_icon()));
        }

        if (functionInfo.getFunction_lists() != null && functionInfo.getFunction_lists().size() > 0) {
            for (int i = 0; i < functionInfo.getFunction_lists().size(); i++) {
                MenuFunctionInfo menuInfo = functionInfo.getFunction_lists().get(i);
                downloadInfos.add(new DownloadInfo(menuInfo.getFUNCTION_NAME(), menuInfo.getFUNCTION_ICON()));
            }
        }
        return downloadInfos;
    }


    public interface DownloadFinishListener {
        /**
         * 完成回调
         */
        void onFinished();
    }
}
