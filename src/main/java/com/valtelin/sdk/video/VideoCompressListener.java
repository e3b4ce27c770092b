/*
 * Callbacks through which a compression run reports its start, progress, success, failure or
 * cancellation.
 */
package com.valtelin.sdk.video;

public interface VideoCompressListener {
    void onStart();

    void onSuccess(long consumingSeconds, String compressedVideoPath);

    void onProgress(float progress);

    void onFailure(String message);

    void onCancelled();
}
