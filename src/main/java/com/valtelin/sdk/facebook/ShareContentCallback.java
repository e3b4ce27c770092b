/*
 * Passes a ShareImageTask's JSON response to FacebookShare.handleShareContent with the task's
 * activity, bundle and callback. A request error is reported to the callback as code 0 with its
 * message.
 */
package com.valtelin.sdk.facebook;

import com.valtelin.sdk.callback.JsonCallback;

import org.json.JSONObject;

class ShareContentCallback implements JsonCallback<JSONObject> {

    final ShareImageTask task;

    ShareContentCallback(ShareImageTask task) {
        this.task = task;
    }

    @Override
    public void callbackSuccess(JSONObject obj) {
        task.facebookShare.handleShareContent(task.activity, obj, task.requestBundle, task.callback);
    }

    @Override
    public void callbackError(String errorMsg) {
        task.callback.onFinished(0, errorMsg);
    }
}
