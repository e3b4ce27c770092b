/*
 * Callbacks for a download's start, readiness, progress, finish, stop and failure, the last with
 * an int error code.
 */
package com.valtelin.sdk.download.listener;

import com.valtelin.sdk.core.net.chunks.DownloadTask;

public interface DownloadListener {
    void onStart(DownloadTask task);

    void onProgress(long currentBytes, long totalBytes);

    void onFinished(DownloadTask task);
    void onReady(DownloadTask task);

    void onStop(DownloadTask task);

    void onError(int errorCode, DownloadTask task,Exception e);
}
