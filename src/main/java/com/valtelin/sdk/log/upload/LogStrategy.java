/*
 * Starts log uploads by wrapping a handler in a DownloadTask aimed at the part-upload endpoint and
 * queueing it on the shared TaskPoolExecutor. saveLog stores the session result in a static field
 * and starts an upload at once. startUpload reuses that stored result later, so it does nothing
 * until saveLog has received a non-null result. startWifiUpload instead defers the upload to a
 * scheduled RiverJob. Listeners log each callback and, once a task finishes, delete the local file
 * and stop the handler; the job variant also reports completion to the job's own listener.
 */
package com.valtelin.sdk.log.upload;

import android.content.Context;
import android.util.Log;

import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.jobservice.RiverJob;
import com.valtelin.sdk.core.jobservice.RiverJobManager;
import com.valtelin.sdk.core.log.beans.InitRequestResult;
import com.valtelin.sdk.core.log.beans.UploadConfig;
import com.valtelin.sdk.core.net.chunks.BaseTaskHandler;
import com.valtelin.sdk.core.net.chunks.DownloadTask;
import com.valtelin.sdk.core.net.chunks.TaskPoolExecutor;
import com.valtelin.sdk.download.listener.DownloadListener;
import com.valtelin.sdk.job.JobParams;
import com.valtelin.sdk.uploadlog.UploadLogDao;
import com.valtelin.sdk.uploadlog.UploadLogInfo;

import java.lang.ref.WeakReference;

public class LogStrategy {
    private static final String TAG = "LogStrategy";

    /**
     * Last non-null session passed to saveLog and read by startUpload; being static, it is shared
     * by every caller.
     */
    private static InitRequestResult lastRequestResult;

    /**
     * 上传分片日志
     *
     * @param handler 上传处理类
     */
    private static void enqueueUploadTask(BaseTaskHandler handler, DownloadListener listener) {
        // Each call builds a new task around the given handler, and all parts go to the fixed
        // uploadPart endpoint.
        DownloadTask task = new DownloadTask.Builder().setName("uploadLog").setType(1).setTargetUrl("https://log.example/sdkLog/uploadPart")
                .setHandler(handler).setTaskHandlerListener(listener).build();
        TaskPoolExecutor.getInstance().enqueue(task);
    }


    public static void saveLog(Context context, InitRequestResult requestResult) {
        LogHelper.d(TAG, "savlageLog context=" + context + " requestResult=" + requestResult);

        // The DAO is initialized before the null check, so it is ready even when no session is
        // given.
        UploadLogDao.init(context.getApplicationContext());
        if (requestResult == null) {
            return;
        }

        lastRequestResult = requestResult;

        // A fresh handler is created per call, and its listener deletes the file once the task
        // finishes.
        enqueueUploadTask(new LogUploadHandler2(lastRequestResult), new LogTagListener("InitAutoUpload"));
    }

    public static void startUpload(DownloadListener listener) {
        if (lastRequestResult == null) {
            return;
        }

        enqueueUploadTask(new LogUploadHandler2(lastRequestResult), listener);
    }

    public static void startWifiUpload(UploadLogInfo uploadInfo, UploadConfig uploadConfig, InitRequestResult requestResult) {
        JobParams.Builder builder = new JobParams.Builder();
        // Network type 1 is passed to the scheduler as a condition for running the job; the
        // handler and task are built only when run() is called.
        builder.setNetWorkType(1);
        builder.setJob(new RiverJob("WifiUpload") {
            @Override
            public void run() {
                LogUploadHandler handler = new WifiUploadHandler(requestResult);
                // In LogUploadHandler, a preset record makes openFile skip the lookup by file
                // path, and the preset config sets the chunk size.
                handler.setUploadInfo(uploadInfo);
                handler.setUploadConfig(uploadConfig);
                // The listener holds the job weakly and reports finish to the job's listener on
                // both error and success.
                enqueueUploadTask(handler, new WeakJobListener(this, "WifiUpload"));
            }
        });

        RiverJobManager.getInstance().schedule(builder.build(), null);

    }

    public static void deleteLogFile(String filePath) {
        FileUtil.deletePath(filePath);
    }


    /**
     * Logs every callback under its tag; only onFinished has side effects.
     */
    private static class LogTagListener implements DownloadListener {

        private String tag;

        public LogTagListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onError(int error, DownloadTask task, Exception e) {
            Log.w(TAG, "[" + tag + "] onError code=" + error);
            Log.w(TAG, "[" + tag + "] onError task=" + task.getName());
            Log.w(TAG, "[" + tag + "] onError Exception=" + e.getMessage());
        }

        @Override
        public void onFinished(DownloadTask task) {
            Log.i(TAG, "[" + tag + "] onFinished task=" + task.getName());
            // After a finished upload the local log file is removed and the handler's stop2 is
            // called.
            deleteLogFile(task.getFilePath());
            task.getHandler().stop2();
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
            Log.i(TAG, "[" + tag + "] onProgress completedSize=" + completedSize + " totalSize=" + totalSize);
        }

        @Override
        public void onReady(DownloadTask task) {
            Log.i(TAG, "[" + tag + "] onReady task=" + task.getName());
        }

        @Override
        public void onStart(DownloadTask task) {
            Log.i(TAG, "[" + tag + "] onStart task=" + task.getName());
        }

        @Override
        public void onStop(DownloadTask task) {
            Log.i(TAG, "[" + tag + "] onStop task=" + task.getName());
        }
    }


    /**
     * Holds the job through a WeakReference so a pending task does not keep the job alive. If the
     * job has been collected, only the parent's logging and cleanup run.
     */
    private static class WeakJobListener extends LogTagListener {
        private WeakReference<RiverJob> jobRef;

        public WeakJobListener(RiverJob riverJob, String tag) {
            super(tag);
            jobRef = new WeakReference<>(riverJob);
        }

        @Override
        public void onError(int error, DownloadTask task, Exception e) {
            // Errors also call onFinished on the job's listener, so that listener hears the end of
            // the job after a failure as well as after a success.
            if (jobRef.get() != null && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onError(error, task, e);
        }

        @Override
        public void onFinished(DownloadTask task) {
            if (jobRef.get() != null && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onFinished(task);
        }
    }

}
