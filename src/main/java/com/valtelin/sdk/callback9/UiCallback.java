/*
 * Start, progress and finish hooks; both callback classes here leave start and finish empty.
 */
package com.valtelin.sdk.callback9;

import com.valtelin.sdk.net.okhttp.plus.model.Progress;

/**
 * 传递到UI的回调接口
 */
public interface UiCallback {

    void onUIStart();

    void onUIProgress(Progress progress);

    void onUIFinish();

}
