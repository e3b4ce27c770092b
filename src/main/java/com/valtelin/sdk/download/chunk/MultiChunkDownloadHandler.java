/*
 * Downloads one remote file into a local file with HTTP Range requests, either as one request or
 * as fixed-size chunks that run in parallel on a shared executor. prepare must run before
 * transfer: it builds the final url from the task's request params, reads the size with a HEAD
 * request, and picks or records the target path in the FileStatus store, filling totalSize and
 * targetFile for later steps. transfer then splits the file afresh or resumes the chunk records
 * stored under the task url. Each chunk writes at its own offset and saves its completed byte
 * count after every read, so a later run can resume it. A CountDownLatch holds the calling thread
 * until every chunk has finished or finally failed, and the shared success flag then decides
 * whether onFinished is sent.
 */
package com.valtelin.sdk.download.chunk;

import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.FileUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.net.chunks.BaseTaskHandler;
import com.valtelin.sdk.core.net.chunks.DownloadTask;
import com.valtelin.sdk.download.listener.DownloadErrorCodes;
import com.valtelin.sdk.db.AppContextInitializer;
import com.valtelin.sdk.download.model.DownloadInfo;
import com.valtelin.sdk.download.model.FileStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;
import okhttp3.Response;

public class MultiChunkDownloadHandler extends BaseTaskHandler {
    private static final String LOG_TAG = "MultiChunksHttpDownloadHandler";
    /**
     * Set by prepare, either from the stored FileStatus path or from the task's directory and file
     * name; every chunk writes into this same file.
     */
    private File targetFile;
    /**
     * Byte length from the HEAD response's Content-Length; it drives chunk splitting and is what
     * getContentLength reports.
     */
    private long totalSize = 0;
    /**
     * Written by every chunk thread and read by the thread waiting on the latch. It is set true
     * before the chunks start and a final failure of any chunk sets it false, so one failed chunk
     * makes isCompleted report false.
     */
    private volatile boolean downloadSucceeded = false;
    /**
     * Each chunk allocates its own 1 MiB read buffer, and every read from the stream triggers one
     * progress save to the store.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    @Override
    protected boolean isCompleted() {
        return downloadSucceeded;
    }

    /**
     * Returns a constant false; reading and writing in this class go through downloadChunk, not
     * the stub overrides below.
     */
    @Override
    protected boolean isConnected() {
        return false;
    }

    @Override
    protected byte[] readChunk(DownloadTask task) {
        return null;
    }

    @Override
    protected void writeChunk(byte[] datas, DownloadTask task) {

    }

    /**
     * Clears the values prepare filled in; downloadSucceeded is left as it is and is set again
     * when the next chunk run starts.
     */
    @Override
    protected void reset() {
        super.reset();
        this.targetFile = null;
        this.totalSize = 0;
    }

    @Override
    protected int readChunkSize() {
        return 0;
    }

    private void saveDownloadInfo(DownloadInfo downloadInfo) {
      AppContextInitializer.getInstance().saveChunk(downloadInfo);
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        String url = getCurrentTask().getTargetUrl();
        Map<String, String> requestParams = task.getRequestParams();
        if (requestParams != null) {
            StringBuilder stringBuilder = new StringBuilder(url);
            int queryIndex = url.indexOf("?");
            if (queryIndex == -1) {
                stringBuilder.append("?");
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                stringBuilder.append("&");
            }
            for (String key : requestParams.keySet()) {
                stringBuilder.append(key).append("=").append(requestParams.get(key)).append("&");
            }
            // Drops the trailing '&'. For an empty map this removes the separator appended just
            // above, or the url's own trailing '?' or '&' when none was appended.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            url = stringBuilder.toString();
        }
        task.setTargetUrl2(url);

        // fetchFileSize returns -1 for a non-success HEAD response, so that case ends in the check
        // below.
        this.totalSize = fetchFileSize(url);

        // A zero or negative (unknown) length is reported as a missing file.
        if (this.totalSize <= 0) {
            throw new BaseTaskHandler.FileNotExistsException("file does not exist，please check your url！！");
        }

        // A stored status for this url means an earlier run already chose the target path, so that
        // path is reused and the resume writes into the same file.
        FileStatus storedStatus = AppContextInitializer.getInstance().getFileStatus(task.getTargetUrl());
        if(storedStatus != null){
            this.targetFile = new File(storedStatus.getFilePath());
        } else {
            this.targetFile = new File(task.getFilePath() + File.separator + task.getFileName());
            // A new status starts with zero completed bytes, the size just fetched and status 0.
            FileStatus newStatus = new FileStatus(task.getFileName(), this.targetFile.getAbsolutePath(), task.getTargetUrl(), 0, this.totalSize,0);
            AppContextInitializer.getInstance().saveFileStatus(newStatus);
        }

        // Creates the parent directory so the RandomAccessFile opened in downloadChunk can create
        // the file.
        FileUtil.ensureDir(this.targetFile.getParentFile().getAbsolutePath());

        // A file already at full size with no stored status counts as done. This is an error
        // unless overwriting is allowed, in which case the file and its status record are removed first.
        if (storedStatus == null && this.targetFile.length() == this.totalSize && this.totalSize != 0) {
            if (!task.isCoverFile()) {
                throw new BaseTaskHandler.FileAlreadyExistsException();
            }
            this.targetFile.delete();
            AppContextInitializer.getInstance().deleteFileStatus(task.getTargetUrl());
        }

    }

    @Override
    protected long getContentLength() {
        return this.totalSize;
    }

    @Override
    protected void transfer(DownloadTask task) throws IOException {

        // When hasChunks is false the file is split afresh. Otherwise the stored chunks are
        // resumed, or the file is split if none are returned.
        if (!AppContextInitializer.getInstance().hasChunks(task.getTargetUrl())) {
            divideChunks(task.getTargetUrl(), this.totalSize);
        } else {
            List<DownloadInfo> downloadInfos = AppContextInitializer.getInstance().getChunks(task.getTargetUrl());
            if (downloadInfos == null || downloadInfos.size() == 0) {
                divideChunks(task.getTargetUrl(), this.totalSize);
            } else {

                // A single invalid record discards every stored chunk for the url and re-splits,
                // so a resume never mixes old and new chunk layouts.
                for (DownloadInfo downloadInfo : downloadInfos) {
                    if (!downloadInfo.isValid()) {
                        AppContextInitializer.getInstance().deleteChunks(task.getTargetUrl());
                        divideChunks(task.getTargetUrl(), this.totalSize);
                        return;
                    }
                }
                // Every stored chunk passed isValid, so each one resumes from its own saved
                // progress.
                downloadChunks(task, downloadInfos);
            }
        }

    }

    /**
     * Splits fileSize into getChunkSize() pieces, saves them, downloads them in parallel and
     * blocks until all finish; a file smaller than one chunk is fetched on this thread instead.
     */
    private void divideChunks(String url, long fileSize) throws IOException {
        LogHelper.e(LOG_TAG, "divideChunks fileSize=" + fileSize);
        if (fileSize < getChunkSize()) {
            // One chunk covering the whole file. It runs on this thread without retries, so an
            // IOException from downloadChunk leaves transfer directly.
            DownloadInfo downloadInfo = new DownloadInfo(1, url, 0, fileSize, 0);
            // Save the downloadInfo object
            saveDownloadInfo(downloadInfo);
            // Download the whole file as a single chunk
            downloadChunk(downloadInfo);
            AppContextInitializer.getInstance().updateChunkStatus(url, downloadInfo.getChunkId());
            downloadSucceeded = true;
            AppContextInitializer.getInstance().deleteFileStatus(currentTask.getTargetUrl());
            if (listener != null) {
                listener.onFinished(currentTask);
            }
        } else {
            long chunkSize = getChunkSize();
            int chunkId = 0;
            long startPosition = 0L;
            List<DownloadInfo> downloadInfos = new ArrayList<>();
            // Ceiling division: fileSize 2500 and chunkSize 1000 give 2500 / 1000 = 2 with
            // remainder 500, so count is 3.
            long count = fileSize % chunkSize != 0 ? (fileSize / chunkSize) + 1 : fileSize / chunkSize;
            // Create a CountDownLatch
            CountDownLatch latch = new CountDownLatch((int) count);
            while (fileSize - startPosition > 0L) {
                chunkId++;
                long nextStart = startPosition + chunkSize;
                long endPosition = nextStart > fileSize ? fileSize : nextStart;

                // End positions are inclusive, as the Range header expects: fileSize 2500 and
                // chunkSize 1000 give chunks 0-999, 1000-1999 and 2000-2499.
                DownloadInfo downloadInfo = new DownloadInfo(chunkId, url, startPosition, endPosition - 1, 0);
                downloadInfos.add(downloadInfo);
                startPosition = nextStart;
            }
            // Save the downloadInfos object
            saveChunks(downloadInfos);
            // Set before any chunk starts, so a false written by a failing chunk is not
            // overwritten afterwards.
            downloadSucceeded = true;
            // Submit each chunk to the executor
            for (DownloadInfo downloadInfo : downloadInfos) {
                ChunkDownloader runnable = new ChunkDownloader(downloadInfo, latch);
                ExecutorManager.getInstance().submitTask(runnable);
            }
            // Wait for all threads to finish downloading
            try {
                // Opens once every ChunkDownloader has counted down, either after a successful
                // attempt or after its last failed retry.
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the success check below runs on whatever
                // value the flag holds at that moment.
                e.printStackTrace();
            }

            // Both the status deletion and onFinished need a listener on this path.
            if (isCompleted() && listener != null) {
                AppContextInitializer.getInstance().deleteFileStatus(currentTask.getTargetUrl());
                listener.onFinished(currentTask);
            }
        }
    }

    /**
     * Called after every buffer written, so the stored completedSize trails the file by at most
     * one read.
     */
    private void saveChunkProgress(DownloadInfo downloadInfo) {
        AppContextInitializer.getInstance().updateChunkProgress(downloadInfo.getUrl(), downloadInfo.getChunkId(), downloadInfo.getCompletedSize());
    }

    private void saveChunks(List<DownloadInfo> downloadInfos) {
        AppContextInitializer.getInstance().saveChunks(downloadInfos);
    }

    /**
     * Resumes stored chunks: each is moved past its completed bytes, then all run in parallel as
     * in a fresh split.
     */
    private void downloadChunks(DownloadTask task, List<DownloadInfo> downloadInfos) {
        int count = downloadInfos.size();
        // create a CountDownLatch
        CountDownLatch latch = new CountDownLatch(count);
        downloadSucceeded = true;
        for (int i = 0; i < count; i++) {
            DownloadInfo downloadInfo = downloadInfos.get(i);
            // E.g. a chunk stored as 1000-1999 with 400 bytes completed restarts its request at
            // 1400.
            downloadInfo.setStartPosition(downloadInfo.getStartPosition() + downloadInfo.getCompletedSize());
            ChunkDownloader runnable = new ChunkDownloader(downloadInfo, latch);
            ExecutorManager.getInstance().submitTask(runnable);
        }
        // Wait for all threads to finish downloading
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isCompleted() && listener != null) {
            AppContextInitializer.getInstance().deleteFileStatus(task.getTargetUrl());
            listener.onFinished(currentTask);
        }

    }

    /**
     * Runs one chunk on an executor thread with retries and counts the latch down once, either
     * after a successful attempt or in handleError after the last failure.
     */
    private class ChunkDownloader implements Runnable {
        /**
         * With maxRetries 2 a chunk gets three attempts: failures 1 and 2 retry, failure 3 calls
         * handleError.
         */
        private int maxRetries = 2;
        private int failureCount = 0;
        private long retryDelayMs = 2000;
        private DownloadInfo chunkInfo;
        private CountDownLatch latch;


        public ChunkDownloader(DownloadInfo downloadInfo, CountDownLatch latch) {
            this.chunkInfo = downloadInfo;
            this.latch = latch;
        }

        /**
         * Clears the shared success flag before counting down, so the waiting thread sees the
         * failure when the latch opens.
         */
        private void handleError(Exception e) {
            e.printStackTrace();
            downloadSucceeded = false;
            if (latch != null) {
                latch.countDown();
            }
            if (listener != null) {
                listener.onError(DownloadErrorCodes.ERROR_CODE_100003, currentTask, e);
            }
        }

        /**
         * Retries recurse through retryAfterDelay on the same thread, which stays blocked during
         * each 2000 ms sleep.
         */
        private void runWithRetry() {
            try {
                attemptDownload();
            } catch (Exception e) {
                failureCount++;
                if (failureCount > maxRetries) {
                    handleError(e);
                } else {
                    retryAfterDelay();
                }
            }
        }

        private void retryAfterDelay() {
            try {
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTask.setState(4);
            runWithRetry();
        }

        @Override
        public void run() {
            runWithRetry();
       }

        /**
         * Counts down only after the chunk is marked complete in the store, so the latch never
         * opens before a finished chunk is recorded.
         */
        private void attemptDownload() throws IOException {
            // Snapshot of progress so a failed attempt can tell how much it wrote, e.g. 300 bytes
            // written before the error move the start forward by 300.
            long completedBefore = this.chunkInfo.getCompletedSize();
            try {
                downloadChunk(this.chunkInfo);
            } catch (IOException e) {
                // The next attempt continues after the bytes already written.
                this.chunkInfo.setStartPosition(this.chunkInfo.getStartPosition() + this.chunkInfo.getCompletedSize() - completedBefore);
                throw e;
            }
            AppContextInitializer.getInstance().updateChunkStatus(this.chunkInfo.getUrl(),this.chunkInfo.getChunkId());
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /**
     * Fetches one inclusive byte range and writes it at the chunk's start offset; a non-success
     * status becomes an IOException, which ChunkDownloader's retry logic catches.
     */
    private void downloadChunk(DownloadInfo downloadInfo) throws IOException {
        LogHelper.e(LOG_TAG, "downloadChunk downloadInfo=" + downloadInfo.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(downloadInfo.getUrl()).header("Range", "bytes=" + downloadInfo.getStartPosition() + "-" + downloadInfo.getEndPosition());
        // Add the request headers

        Map<String, String> requestHeaders = currentTask.getRequestHeaders();
        if (requestHeaders != null) {
            for (String key : requestHeaders.keySet()) {
                builder.addHeader(key, requestHeaders.get(key));
            }
        }

        Request request = builder.build();
        Response response = createHttpClient().newCall(request).execute();

        if (response.isSuccessful()) {

            if (response.body() != null) {

                InputStream inputStream = response.body().byteStream();
                // A null stream returns without writing anything, and the caller then carries on
                // as for a finished chunk.
                if (inputStream == null) {
                    return;
                }
                RandomAccessFile accessFile = new RandomAccessFile(targetFile, "rw");
                // Seeks to the chunk's own offset so parallel chunks write disjoint regions of the
                // same file, each through its own file handle.
                accessFile.seek(downloadInfo.getStartPosition());
                try {
                    int len;
                    byte[] buffer = new byte[MultiChunkDownloadHandler.BUFFER_SIZE];
                    while ((len = inputStream.read(buffer)) != -1) {
                        accessFile.write(buffer, 0, len);
                        // completedSize grows with each read and is saved at once, which is what
                        // lets an interrupted chunk resume near where it stopped.
                        downloadInfo.setCompletedSize(downloadInfo.getCompletedSize() + (long) len);
                        // Save the download progress
                        saveChunkProgress(downloadInfo);
                        // Update the download progress
                        updateProgress((long) len);
                    }
                } finally {
                    // Closes the file even when a read or write throws, before the exception
                    // reaches the retry logic.
                    accessFile.close();
                }
            }
        } else {
            response.close();
            throw new IOException("Unexpected response code " + response.code());
        }
    }

    @Override
    protected void updateProgress(long progress) {
        super.updateProgress(progress);
        AppContextInitializer.getInstance().updateFileProgress(currentTask.getTargetUrl(), progress, 0);
    }

    /**
     * A non-success HEAD response yields -1, which prepare reports as a missing file; a success
     * without Content-Length throws instead, and a non-numeric value throws NumberFormatException
     * from parseLong.
     */
    private long fetchFileSize(String url) throws Exception {
        Request request = new Request.Builder().url(url).head().build();
        Response response = DoRequestUtil.getInstance().getOkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            return -1L;
        }
        String contentLength = response.header("Content-Length");
        if (contentLength == null) {
            throw new IllegalStateException("Please check whether the server supports the HEAD request!");
        }
        return Long.parseLong(contentLength);
    }
}
