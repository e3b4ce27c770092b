package com.valtelin.sdk.listener;

import com.valtelin.sdk.callback9.ProgressListener;

import okhttp3.Callback;

/**
 * Receives a download's response (to save the file) and its progress.
 */
public interface DownloadListener extends Callback, ProgressListener {
}
