package com.valtelin.sdk.net.okhttp.plus.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtelin.sdk.callback9.UiCallback;
import com.valtelin.sdk.net.okhttp.plus.model.Progress;

import java.lang.ref.WeakReference;

/**
 * Hands progress messages to a UiCallback on the main thread: what 1 is a progress step, 2 the
 * start and 3 the finish.
 */
public class UIHandler extends Handler {

    public static final int MSG_PROGRESS = 1;
    public static final int MSG_START = 2;
    public static final int MSG_FINISH = 3;

    private final WeakReference<UiCallback> callbackRef;

    public UIHandler(UiCallback callback) {
        super(Looper.getMainLooper());
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        UiCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        switch (msg.what) {
            case MSG_PROGRESS:
                callback.onUIProgress((Progress) msg.obj);
                break;
            case MSG_START:
                callback.onUIStart();
                break;
            case MSG_FINISH:
                callback.onUIFinish();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
