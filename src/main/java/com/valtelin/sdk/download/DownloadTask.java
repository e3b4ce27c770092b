/*
 * Downloads one image URL through Glide on a shared thread pool and reports the outcome through a
 * callback. The caller passes the context, pool and queue to execute, which either ends at once
 * (already succeeded or retry limit reached) or calls schedule; schedule wraps download in a
 * runnable that marks the task running and bumps the attempt count, then hands the task to the
 * pool. reset nulls the atomic flags, which is why every reader checks them for null.
 */
package com.valtelin.sdk.download;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.downloadmanager.QueueManager;
import com.valtelin.sdk.downloadmanager.ThreadPoolManager;
import com.valtelin.sdk.util.StringUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载任务
 */
public class DownloadTask {

    public static final String TAG = "DownloadTask";

    //最大重试次数
    public static final int MAX_RETRY_TIMES = 2;
    public final static String FLOAT_VIEW_DIR_NAME = "LAASGlobal_FLOAT_VIEW";

    /**
     * <br>功能简述：下载信息
     */
    private DownloadInfo downloadInfo;

    /**
     * <br>功能简述：下载回调
     */
    private DownloadTaskCallback callback;

    /**
     * <br>功能简述：下载重试次数
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * <br>功能简述：是否在执行下载
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * <br>功能简述：是否下载成功
     */
    private AtomicBoolean success = new AtomicBoolean(false);

    /**
     * <br>功能简述：下载runnable
     */
    private Runnable runnable = null;

    /**
     * <br>功能简述：线程池管理
     */
    private ThreadPoolManager threadPoolManager = null;

    /**
     * <br>功能简述：队列管理
     */
    private QueueManager queueManager = null;

    /**
     * <br>功能简述：上下文
     */
    private Context context;

    /**
     * Builds the runnable once and reuses it on later attempts; ThreadPoolManager reads it through
     * getRunnable, so it must be set before the execute call below.
     */
    private void schedule() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (running != null) {
                        running.set(true);
                    }
                    if (retryCount != null) {
                        // The count rises when an attempt starts, not when it fails, so it counts
                        // attempts made.
                        retryCount.getAndIncrement();
                    }
                    // 执行下载
                    download();
                }
            };
        }
        threadPoolManager.execute(this);
    }

    /**
     * 获取下载重试次数
     */
    public int getRetryTimes() {
        if (retryCount == null) {
            return 0;
        }
        return retryCount.get();
    }

    /**
     * 是否在执行下载
     */
    public boolean isRunning() {
        if (running == null) {
            return false;
        }
        return running.get();
    }

    /**
     * 获取下载runnable
     */
    public Runnable getRunnable() {
        return runnable;
    }

    /**
     * 是否下载成功
     */
    public boolean isSuccess() {
        if (success == null) {
            return false;
        }
        return success.get();
    }

    /**
     * 获取DownloadInfo
     */
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * 下载文件
     */
    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + StringUtils.toJson(downloadInfo));
        // With no info, name or URL the method returns without calling either callback.
        if (downloadInfo == null || !StringUtils.isNotEmpty(downloadInfo.getFileName()) || !StringUtils.isNotEmpty(downloadInfo.getUrl()))
            return;
        File file = null;
        try {
            // get() blocks the pool thread until Glide has the file or throws; SIZE_ORIGINAL keeps
            // the image at its original dimensions.
            file = Glide.with(context).load(downloadInfo.getUrl())
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            //下载失败
            LogHelper.e(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFileName() + "] error = " + e);
            e.printStackTrace();
        } finally {
            if (file != null) {
                LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFileName() + "] success!");
                if (success != null) {
                    success.set(true);
                }
                if (running != null) {
                    running.set(false);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                // Failure leaves running set to true and does not retry by itself; another attempt
                // happens only if execute is called again.
                LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFileName() + "] fail!");
                if (callback != null) callback.onFailure();
            }
        }
    }

    public DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * 开始执行下载
     *
     * @param context           上下文
     * @param threadPoolManager 线程池管理类
     */
    public void execute(Activity context, ThreadPoolManager threadPoolManager, QueueManager queueManager) {
        execute(context, threadPoolManager, queueManager, null);

    }

    /**
     * 开始执行下载
     *
     * @param context           上下文
     * @param threadPoolManager 线程池管理类
     */
    public void execute(Context context, ThreadPoolManager threadPoolManager, QueueManager queueManager, DownloadTaskCallback callback) {
        if (context == null || threadPoolManager == null || queueManager == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryCount);
        this.context = context;
        this.callback = callback;
        this.threadPoolManager = threadPoolManager;
        this.queueManager = queueManager;
        // A task that already succeeded is cleared, taken off the queue and reported as a success
        // again without downloading.
        if (isSuccess()) {
            reset();
            this.queueManager.remove(this);
            if (this.callback != null) this.callback.onSuccess();
            return;
        }
        // Worked example with MAX_RETRY_TIMES 2: the first execute runs attempt 1 (count 1), a
        // second call runs attempt 2 (count 2), a third call sees 2 and reports failure; equality
        // is used, so the count must not pass 2 between calls.
        if (getRetryTimes() == MAX_RETRY_TIMES) {
            reset();
            this.queueManager.remove(this);
            if (this.callback != null) callback.onFailure();
            return;
        }

        schedule();
    }


    /**
     * Returns the absolute path of the internal directory named FLOAT_VIEW_DIR_NAME, resolved from
     * the stored context field, or the fixed fallback path when that lookup returns null.
     */
    private String getFloatViewDir(Context context) {
        File file = com.valtelin.sdk.util.CommonUtils.getInternalDirectory(this.context, FLOAT_VIEW_DIR_NAME);
        if (file != null) {
            return file.getAbsolutePath();
        } else {
            return "/sdcard/laasglobal/floatview/";
        }
    }

    /**
     * 重置所有属性
     */
    public void reset() {
        // After reset the getters fall back to 0 and false through their null checks, and the next
        // schedule builds a fresh runnable.
        this.runnable = null;
        this.retryCount = null;
        this.success = null;
        this.running = null;
    }


    /**
     * Each execute call that gets past its null check leads to at most one call of these methods.
     */
    public interface DownloadTaskCallback {

        /**
         * <br>功能简述：下载成功回调<br>
         */
        void onSuccess();

        /**
         * <br>功能简述：下载失败回调<br>
         */
        void onFailure();

    }
}
