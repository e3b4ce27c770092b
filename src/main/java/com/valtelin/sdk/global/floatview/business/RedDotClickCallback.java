/*
 * Logs the outcome of the red-dot click report sent by reportRedDotClick: a debug line with the
 * tcaActionId on success, a warning with the error text on failure. Nothing is retried or passed
 * back to the caller.
 */
package com.valtelin.sdk.global.floatview.business;

import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.common.log.LogHelper;

import org.json.JSONObject;

public final class RedDotClickCallback implements JsonCallback<JSONObject> {

    RedDotClickCallback(BusinessFloatTask $task) {
        this.task = $task;
    }

    private final BusinessFloatTask task;

    @Override
    public void callbackSuccess(JSONObject result) {
        LogHelper.d("BusinessFloatNetUtils",
                "reportRedDotClick: success, tcaActionId=" + task.getTcaActionId());
    }

    @Override
    public void callbackError(String error) {
        LogHelper.w("BusinessFloatNetUtils",
                "reportRedDotClick: failed, error=" + error);
    }
}
