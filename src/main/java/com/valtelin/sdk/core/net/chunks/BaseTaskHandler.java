/*
 * Template for running one download task: start checks and resets the handler, sets the task to
 * state 4, reports onReady and runs TaskRunnable on the executor, or inline when the executor is
 * null. The runnable validates the task, calls the subclass's prepare, rejects a non-positive
 * content length, then loops readChunk, readChunkSize and writeChunk, moving the task's start
 * position forward, until a size of 0 or -1 or a stop. Subclasses supply prepare, the content
 * length and chunk reading and writing, and may override the connection, completion, retry and
 * timeout hooks. A failure that shouldRetry accepts is retried after two seconds, at most three
 * times, but ends at once if an exception of the same class and message was already seen in this
 * run.
 */
package com.valtelin.sdk.core.net.chunks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.download.listener.DownloadErrorCodes;
import com.valtelin.sdk.download.listener.DownloadListener;
import com.valtelin.sdk.http2.DoRequestUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class BaseTaskHandler {
    private static final String TAG = "BaseTaskHandler";
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, returned by getChunkSize.
     */
    protected static final int DEFAULT_CHUNK_SIZE = 1024 * 1024 * 2;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * 120 * 2 + 60 = 300 seconds, used for connect, write and read timeouts in createHttpClient.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 120 * 2 + 60;

    protected DownloadTask currentTask;
    protected Context context;
    /**
     * Shared by the worker and callers of stop2 and reset: transfer checks it before each chunk,
     * so a stop takes effect once the chunk being read or written returns.
     */
    protected volatile boolean stopped = false;
    protected DownloadListener listener;
    protected final Object progressLock = new Object();
    /**
     * Running total for updateProgress, changed only under progressLock and zeroed by each start.
     */
    protected volatile long completedSize = 0L;
    /**
     * Counts failed attempts in the current run; start resets it to 0.
     */
    private volatile int retryCount = 0;
    /**
     * One runnable is reused for every run of this handler, which is why start clears its stop
     * flag.
     */
    protected TaskRunnable taskRunnable = new TaskRunnable();
    /**
     * Defaults to the shared pool; setting it to null makes start run the whole task on the
     * calling thread.
     */
    private ExecutorService executor = ExecutorManager.getInstance().getThreadPool();
    /**
     * Failures already seen in this run; a repeat of one ends the retries.
     */
    private final ExceptionCache exceptionCache = new ExceptionCache();

    public void start(DownloadTask task){
        // The state check also looks at the handler's current task before it is replaced, so a
        // rejected call leaves the handler's task as it was.
        synchronized (this) {
            if (4 == task.getState() || 1 == task.getState()
                    || (null != currentTask && (4 == currentTask.getState()
                    || 1 == currentTask.getState() || 5 == currentTask.getState()))) {
                throw new IllegalStateException("current handler already started ...");
            }
            this.currentTask = task;
            stopped = false;
            retryCount = 0;
            completedSize = 0L;
            exceptionCache.clear();
            taskRunnable.stopped = false;
            currentTask.setState(4);
            // The content length is read here before prepare has run, and read again in
            // executeTask after prepare.
            currentTask.setFileSize(getContentLength());
            if (null != listener) {
                // onReady is called while the handler's lock is held, so it must not wait on
                // another thread that calls start on this handler.
                listener.onReady(currentTask);
            }
            if (null != executor) {
                executor.execute(taskRunnable);
            } else {
                // With no executor the whole task runs inline, after the state and onReady above.
                taskRunnable.run();
            }
        }
    }


    /**
     * Replaces the task without the state checks that start applies.
     */
    public void setCurrentTask(DownloadTask task) {
        this.currentTask = task;
    }
    protected int getRetryCount() {
        return this.retryCount;
    }

    public DownloadTask getCurrentTask() {
        return currentTask;
    }

    /**
     * Returns the task's type; after reset has cleared currentTask this throws
     * NullPointerException.
     */
    public int getCurrentTaskId() {
        return currentTask.getType();
    }

    /**
     * Sets both stop flags, reports onStop and clears the task; a worker thread still inside
     * readChunk or writeChunk finishes that call and then sees the flag.
     */
    public void stop2() {
        // only stop a task that is not already finished (3), stopped (2) or failed (-1)
        if (null != currentTask && 3 != currentTask.getState()
            && 2 != currentTask.getState()
            && -1 != currentTask.getState()) {
            this.stopped = true;
            currentTask.setState(2);
            this.taskRunnable.stop();
            if (null != listener) {
                listener.onStop(currentTask);
            }
            reset();
        }
    }


    /**
     * 重置一些状态变量
     */
    protected void reset() {
        // Dropping the task lets the next start pass its state check on the old task.
        this.currentTask = null;
        // Leaves the handler stopped, so a transfer loop still running on the worker exits at its
        // next check.
        this.stopped = true;
        exceptionCache.clear();
    }

    /**
     * Runs one attempt; any exception from prepare, readChunk or writeChunk propagates to
     * runWithRetry, which decides whether to retry.
     */
    private void executeTask(DownloadTask task) throws Exception{
        task.setState(1);
        prepare(task);
        if(stopped) {                   //可能已经设置了暂停信号
            taskRunnable.stop();
            if (null == listener) {
                reset();
                return ;
            }
            // A stop seen right after prepare is reported by the task's state: 3 as finished, 2 as
            // stopped, anything else as error 100001.
            if(task.getState() == 3) {
                listener.onFinished(task);
            }else if (task.getState() == 2) {
                // stop2 has already reported onStop when it cleared currentTask
                if (task == currentTask) {
                    listener.onStop(task);
                }
            }else{
                listener.onError(DownloadErrorCodes.ERROR_CODE_100001, task,
                        new Exception("error during prepare!"));
            }
            reset();
            return;
        } else if (getContentLength() <= 0L) {
            stopped = true;
            if (null != listener) {
                listener.onError(DownloadErrorCodes.ERROR_CODE_100007, task, new FileNotExistsException());
            }
            reset();
            return;
        }
        task.setFileSize(getContentLength());
        if(null != listener) {
            listener.onStart(task);
        }
        // Returns when a chunk size of 0 or -1 is read or when stopped is set.
        transfer(task);
        // isCompleted defaults to true, so in the base class any normal return from transfer is
        // reported as finished.
        if (isCompleted()) {
            task.setState(3);
            if (null != listener) {
                listener.onFinished(task);
            }
        } else {
            task.setState(-1);
            if (null != listener) {
                listener.onError(DownloadErrorCodes.ERROR_CODE_100000, currentTask, new Exception("network error!!"));
            }
        }
        reset();
    }

    protected abstract void prepare(DownloadTask downloadTask) throws Exception;

    protected abstract long getContentLength();

    /**
     * Size of the chunk last returned by readChunk; 0 or -1 ends the transfer loop.
     */
    protected abstract int readChunkSize();

    protected abstract byte[] readChunk(DownloadTask downloadTask) throws Exception;
    protected abstract void writeChunk(byte[] data, DownloadTask downloadTask) throws Exception;

    protected int getChunkSize(){
        return DEFAULT_CHUNK_SIZE;
    }

    protected long getStartOffset() {
        return 0L;
    }

    protected boolean isConnected() {
        return true;
    }

    protected boolean isCompleted(){
        return true;
    }

    /**
     * These four types fail at once; every other exception, including NetException and the
     * IllegalArgumentException from validateTask, may be retried.
     */
    protected boolean shouldRetry(Exception e) {
        if (e instanceof FileAlreadyExistsException
        || e instanceof FileNotExistsException || e instanceof ServerReturnException
        || e instanceof FileNotFoundException) {
            return false;
        }
        return true;
    }

    protected int getTimeoutSeconds() {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    class TaskRunnable implements Runnable {

        /**
         * Separate from the handler's stopped flag; it only keeps runWithRetry from starting a new
         * attempt.
         */
        private volatile boolean stopped;
        private long retryDelayMs = 2000L;
        protected TaskRunnable() {
            this.stopped = false;
        }

        /**
         * A task already in state 2 gets no onError, but the handler is marked stopped either way.
         */
        private void handleError(Exception e) {
            Log.w(TAG, "catchError message:" + e.getMessage());
            //这里将状态设置为error状态
            if (currentTask.getState() != 2) {
                currentTask.setState(-1);
                if (null != listener) {
                    listener.onError(DownloadErrorCodes.ERROR_CODE_100004, currentTask, e);
                }
            }
            BaseTaskHandler.this.stopped = true;
        }

        /**
         * Retries recurse through waitAndRetry, so the call depth grows by one per retry, bounded
         * by MAX_RETRY_COUNT.
         */
        private void runWithRetry() {
            if (stopped) {
                return;
            }
            try {
                validateTask();
                executeTask(currentTask);
            } catch (Exception e) {
                if (!shouldRetry(e)) {
                    handleError(e);
                    return ;
                }
                // An empty target URL fails validateTask, is cached, retried after two seconds,
                // fails with the same class and message and then ends here, after two attempts.
                if (exceptionCache.contains(e)) {
                    handleError(e);
                    return;
                }
                exceptionCache.put(e);
                // The fourth distinct retryable failure makes the count 4 > 3, so a run makes at
                // most four attempts.
                if (++retryCount > MAX_RETRY_COUNT) {
                    handleError(e);
                } else if (currentTask.getState() == 2) {
                    //如果已经设置过了暂停标志位，那就直接退出，不再重试
                    handleError(e);
                } else {
                    waitAndRetry();
                }
            }
        }

        @Override
        public void run() {
            runWithRetry();
        }

        public void stop() {
            this.stopped = true;
        }

        private void waitAndRetry() {
            try {
                // An interrupt is printed and swallowed, and the retry goes ahead without waiting
                // out the delay.
                Thread.sleep(this.retryDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 5: retrying
            currentTask.setState(5);
            runWithRetry();
        }

    }

    /**
     * Runs before every attempt, retries included, and reads the handler's current task, not the
     * argument given to executeTask.
     */
    private void validateTask(){
        if (TextUtils.isEmpty(getCurrentTask().getTargetUrl())) {
            throw new IllegalArgumentException("TargetUrl can not be a null value!!");
        }
        if (TextUtils.isEmpty(getCurrentTask().getName())) {
            throw new IllegalArgumentException("name can not be a null value!");
        }
    }

    public void setExecutor(ExecutorService threadPool) {
        this.executor = threadPool;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    protected void transfer(DownloadTask downloadTask) throws Exception {
        while (!this.stopped) {
            byte[] chunk = this.readChunk(downloadTask);
            long chunkSize = this.readChunkSize();
            LogHelper.e(TAG,"=================== chunkSize = " + chunkSize);
            // A chunk of size 0 or -1 is not written and ends the loop with stopped set.
            if (-1L != chunkSize && 0L != chunkSize) {
                // With start 0 and a chunk of 2,097,152 bytes, the end becomes 2,097,152; after
                // the write succeeds, start and completed length both move to 2,097,152.
                downloadTask.setEndPos(downloadTask.getStartPos() + chunkSize);
                this.writeChunk(chunk, downloadTask);
                // Checked after the chunk has been written, so a chunk read just before losing the
                // connection is still passed to writeChunk.
                if (this.isConnected()) {
                    downloadTask.setStartPos(downloadTask.getEndPos());
                    downloadTask.setCompletedLength(downloadTask.getEndPos());
                    downloadTask.setState(1);//回复状态
                } else {
                    downloadTask.setState(-1);
                    if (null != this.listener) {
                        this.listener.onError(DownloadErrorCodes.ERROR_CODE_100003, downloadTask, new Exception("network error!!"));
                    }

                    this.stopped = true;
                    break;
                }
            } else {
                this.stopped = true;
                break;
            }
        }

    }

    /**
     * Takes a delta, not a total: two calls with 512 report 512 and then 1024 against the content
     * length, with the listener called under the lock.
     */
    protected void updateProgress(long progress) {
        synchronized(this.progressLock) {
            this.completedSize += progress;
            if (null != this.listener) {
                this.listener.onProgress(this.completedSize, this.getContentLength());
            }

        }
    }

    /**
     * Built from the shared client's builder, so it keeps that client's other settings and only
     * changes the three timeouts, 300 seconds each by default.
     */
    protected OkHttpClient createHttpClient() {
        OkHttpClient.Builder clientBuilder =
                DoRequestUtil.getInstance().getOkHttpClient().newBuilder();
        clientBuilder.connectTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        clientBuilder.writeTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        clientBuilder.readTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        return clientBuilder.build();
    }

    /**
     * Tracks failures within one run; start and reset clear it.
     */
    private static class ExceptionCache {
        private ArrayList<Exception> exceptions = new ArrayList();

        public ExceptionCache() {
        }

        public void clear() {
            if (this.exceptions != null && this.exceptions.size() > 0) {
                this.exceptions.clear();
            }

        }

        /**
         * The first check finds the same object; the loop also matches a different exception of
         * the same class and message, two null messages included.
         */
        public boolean contains(Exception e) {
            if (e == null) {
                return false;
            } else if (this.exceptions != null && this.exceptions.size() != 0) {
                if (this.exceptions.contains(e)) {
                    return true;
                } else {
                    Iterator<Exception> iterator = this.exceptions.iterator();

                    while(iterator.hasNext()) {
                        Exception exception = iterator.next();
                        // an exception of the same type with the same message counts as already seen
                        if (e.getClass() == exception.getClass()
                                && TextUtils.equals(exception.getMessage(), e.getMessage())) {
                            return true;
                        }
                    }

                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Skips only an object already held, so equal but distinct exceptions can each be added.
         */
        public void put(Exception e) {
            if (!this.exceptions.contains(e)) {
                this.exceptions.add(e);
            }

        }

        public void remove(Exception e) {
            if (this.exceptions.contains(e)) {
                this.exceptions.remove(e);
            }

        }
    }

    /**
     * Thrown by subclasses; shouldRetry fails it at once, without retrying.
     */
    public static class FileAlreadyExistsException extends Exception{
        public FileAlreadyExistsException() {
            super("file is already exists!!");
        }
    }

    public static class FileNotExistsException extends Exception{
        public FileNotExistsException() {
            super("file does not exist!!");
        }

        public FileNotExistsException(String message) {
            super(message);
        }
    }

    /**
     * Not among the types shouldRetry rejects, so this failure is retried.
     */
    public static class NetException extends Exception{
        public NetException() {
            super("network error!");
        }
        public NetException(String message) {
            super(message);
        }
    }

    /**
     * Fails at once, without a retry.
     */
    public static class ServerReturnException extends Exception{
        public ServerReturnException(String message) {
            super(message);
        }
    }
}
