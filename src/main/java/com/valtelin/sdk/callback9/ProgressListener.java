/*
 * Implemented by both callback classes here, which turn each update into handler messages.
 */
package com.valtelin.sdk.callback9;

import com.valtelin.sdk.net.okhttp.plus.model.Progress;

/**
 * 用于okhttp的进度返回
 */
public interface ProgressListener {

    void onProgress(Progress progress);

}
