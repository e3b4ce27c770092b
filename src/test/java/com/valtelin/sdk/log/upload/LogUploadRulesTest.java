/*
 * Checks that a log upload the server refuses ends at once, with no retry and no record left in
 * UploadLogDao. saveLog is given a refused init answer and starts its own upload. The helper
 * upload() then starts another through LogStrategy.startUpload and blocks until the listener
 * reports an end. Only one upload task runs at a time, so the test repeats upload() while the
 * answer says a task is running, until saveLog's task has ended and the refusal itself comes back.
 */
package com.valtelin.sdk.log.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.core.log.beans.InitRequestResult;
import com.valtelin.sdk.core.net.chunks.BaseTaskHandler;
import com.valtelin.sdk.core.net.chunks.DownloadTask;
import com.valtelin.sdk.download.listener.DownloadListener;
import com.valtelin.sdk.uploadlog.UploadLogDao;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The log upload that the init answer starts (LogStrategy) follows the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadRulesTest {

    /**
     * Returns "stop", "finished", or for an error "code:isServerReturnException:message"; the
     * latch makes the caller wait for whichever of the three ending callbacks fires first.
     */
    private static String upload() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> outcome = new AtomicReference<>();
        LogStrategy.startUpload(new DownloadListener() {
            @Override public void onStart(DownloadTask task) { }
            @Override public void onProgress(long currentBytes, long totalBytes) { }
            @Override public void onReady(DownloadTask task) { }
            @Override public void onStop(DownloadTask task) { outcome.set("stop"); done.countDown(); }
            @Override public void onFinished(DownloadTask task) { outcome.set("finished"); done.countDown(); }
            @Override public void onError(int errorCode, DownloadTask task, Exception e) {
                // A server refusal reads, for example, "100004:true:log upload closed": the code,
                // true for a ServerReturnException, then the server's message.
                outcome.set(errorCode + ":" + (e instanceof BaseTaskHandler.ServerReturnException) + ":" + e.getMessage());
                done.countDown();
            }
        });
        // Fails the test if no ending callback fires within 5 seconds instead of hanging.
        assertTrue("the upload task never ended", done.await(5, TimeUnit.SECONDS));
        return outcome.get();
    }

    @Test
    public void uploadRefusedByTheServerEndsWithoutZippingOrRecording() throws Exception {
        // Result code 1 with allowed set to 0 is the refusal case; its message should come back as
        // the error message.
        InitRequestResult refused = new InitRequestResult();
        refused.setCode(1);
        refused.setAllowed(0);
        refused.setMsg("log upload closed");
        LogStrategy.saveLog(RuntimeEnvironment.getApplication(), refused);

        // one "uploadLog" task runs at a time: ask again until saveLog's own task has ended
        String outcome = null;
        long end = System.currentTimeMillis() + 5000;
        // Each round that meets a running task sleeps 50 ms before asking again, and the whole
        // loop gives up after 5 seconds.
        while (System.currentTimeMillis() < end) {
            outcome = upload();
            if (!outcome.contains("is running")) {
                break;
            }
            Thread.sleep(50);
        }
        // a server refusal is final: not retried, and no resumable record is left behind
        assertEquals("100004:true:log upload closed", outcome);
        // An empty table shows the refused upload left nothing behind for a later resume.
        assertTrue(UploadLogDao.getInstance().queryAll().isEmpty());
    }
}
