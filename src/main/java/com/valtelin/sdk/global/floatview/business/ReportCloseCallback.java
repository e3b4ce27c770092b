/*
 * Logs the outcome of the close report sent by reportClose, tagging each line with the dismiss
 * reason and the task key captured at send time. Success logs at debug level and failure at
 * warning level with the error text. Neither path retries or notifies the caller.
 */
package com.valtelin.sdk.global.floatview.business;

import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.common.log.LogHelper;

import org.json.JSONObject;

public final class ReportCloseCallback implements JsonCallback<JSONObject> {

    ReportCloseCallback(BusinessFloatViewManager.DismissReason $reason, BusinessFloatTask $task) {
        this.reason = $reason;
        this.task = $task;
    }

    private final BusinessFloatViewManager.DismissReason reason;
    private final BusinessFloatTask task;

    @Override
    public void callbackSuccess(JSONObject result) {
        LogHelper.d("BusinessFloatNetUtils",
                "reportClose: success, reason=" + reason + ", task=" + task.getTaskKey());
    }

    @Override
    public void callbackError(String error) {
        LogHelper.w("BusinessFloatNetUtils",
                "reportClose: failed, reason=" + reason + ", task=" + task.getTaskKey() + ", error=" + error);
    }
}
