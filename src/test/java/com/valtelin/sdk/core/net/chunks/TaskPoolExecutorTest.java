/*
 * Checks that TaskPoolExecutor's singleton accepts a new task under the name of a task that was
 * stopped while still inside prepare. A held handler blocks in prepare on a latch, so the first
 * task is known to be running at the moment it is stopped. The second handler is released before
 * it is enqueued, so its run goes past prepare, meets a content length of 0 and reports an error
 * code into the listener's list. The executor singleton and the task name that task() gives every
 * task are the state the two enqueues share.
 */
package com.valtelin.sdk.core.net.chunks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.download.listener.DownloadErrorCodes;
import com.valtelin.sdk.download.listener.DownloadListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskPoolExecutorTest {

    /** Holds in prepare until released, then finds no file (length 0). */
    private static class HeldHandler extends BaseTaskHandler {
        /**
         * Counted down once prepare is entered, so the test knows the first task is running before
         * it stops it.
         */
        final CountDownLatch preparing = new CountDownLatch(1);
        /**
         * prepare waits on this latch for at most 5 s, so a handler that is never released still
         * returns.
         */
        final CountDownLatch release = new CountDownLatch(1);

        @Override protected void prepare(DownloadTask task) throws Exception {
            preparing.countDown();
            release.await(5, TimeUnit.SECONDS);
        }
        @Override protected long getContentLength() { return 0; }
        @Override protected int readChunkSize() { return 0; }
        @Override protected byte[] readChunk(DownloadTask task) { return null; }
        @Override protected void writeChunk(byte[] data, DownloadTask task) { }
    }

    /**
     * Every task built here gets the same name, so the second enqueue meets the first task's name.
     * Error codes from onError go into the given list, and the other callbacks are ignored.
     */
    private static DownloadTask task(BaseTaskHandler handler, List<Integer> errorCodes) {
        return new DownloadTask.Builder().setName("stoppedByUser").setTargetUrl("https://example.com/a.bin")
                .setHandler(handler).setTaskHandlerListener(new DownloadListener() {
                    @Override public void onStart(DownloadTask task) { }
                    @Override public void onProgress(long currentBytes, long totalBytes) { }
                    @Override public void onFinished(DownloadTask task) { }
                    @Override public void onReady(DownloadTask task) { }
                    @Override public void onStop(DownloadTask task) { }
                    @Override public void onError(int errorCode, DownloadTask task, Exception e) {
                        errorCodes.add(errorCode);
                    }
                }).build();
    }

    @Test
    public void aStoppedTasksNameCanBeEnqueuedAgain() throws Exception {
        HeldHandler running = new HeldHandler();
        TaskPoolExecutor.getInstance().enqueue(task(running, new CopyOnWriteArrayList<>()));
        assertTrue(running.preparing.await(5, TimeUnit.SECONDS));
        // The stop comes while prepare is still held, and the release follows it, so the first run
        // can only end after it has been stopped.
        running.stop2();
        running.release.countDown();

        HeldHandler again = new HeldHandler();
        again.release.countDown();
        again.setExecutor(null);
        // A thread-safe list, because onError may be called from a thread other than the test's.
        List<Integer> errorCodes = new CopyOnWriteArrayList<>();
        TaskPoolExecutor.getInstance().enqueue(task(again, errorCodes));
        // the new task runs (and finds no file) instead of being refused as still running
        assertEquals(Collections.singletonList(DownloadErrorCodes.ERROR_CODE_100007), errorCodes);
    }
}
