/*
 * Receives the float eligibility response and turns it into one of the callbacks handed over by
 * requestShowEligibility. Both the success and error paths first compare the current role in
 * BusinessFloatViewManager with the role captured when the request was sent. On a success response
 * with the same role, the canConvertToFloat and showRedDot flags in the data object choose between
 * onEligible and onRejected.
 */
package com.valtelin.sdk.global.floatview.business;

import com.valtelin.sdk.callback.JsonCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.prefs.RoleInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class EligibilityCallback implements JsonCallback<JSONObject> {

    EligibilityCallback(RoleInfo $currentRoleInfo,
                        BusinessFloatTask $task,
                        final Function0<Unit> $onRoleChanged,
                        final Function1<? super Boolean, Unit> $onEligible,
                        final Function0<Unit> $onRejected,
                        final Function0<Unit> $onError) {
        this.currentRoleInfo = $currentRoleInfo;
        this.task = $task;
        this.onRoleChanged = $onRoleChanged;
        // The cast only changes the generic type, which is erased at runtime, so invoke still
        // receives a Boolean.
        this.onEligible = (Function1<Boolean, Unit>) $onEligible;
        this.onRejected = $onRejected;
        this.onError = $onError;
    }

    private final RoleInfo currentRoleInfo;
    private final BusinessFloatTask task;
    private final Function0<Unit> onRoleChanged;
    private final Function1<Boolean, Unit> onEligible;
    private final Function0<Unit> onRejected;
    private final Function0<Unit> onError;

    @Override
    public void callbackSuccess(JSONObject result) {
        // This is a reference comparison, so any new RoleInfo object counts as a change, even one
        // with equal contents. A role switch mid-request yields onRoleChanged instead of a stale
        // result.
        if (BusinessFloatViewManager.INSTANCE.getRoleInfo() != currentRoleInfo) {
            LogHelper.w("BusinessFloatNetUtils",
                    "requestShowEligibility: role changed during request, discard. tcaActionId=" + task.getTcaActionId());
            onRoleChanged.invoke();
            return;
        }
        // A null result, a missing data object or a missing key all read as false and end in
        // onRejected; for example {"data":{"canConvertToFloat":true}} calls onEligible(false).
        JSONObject data = result != null ? result.optJSONObject("data") : null;
        boolean canConvertToFloat = data != null && data.optBoolean("canConvertToFloat", false);
        boolean showRedDot = data != null && data.optBoolean("showRedDot", false);
        LogHelper.i("BusinessFloatNetUtils",
                "requestShowEligibility: canConvertToFloat=" + canConvertToFloat
                        + " showRedDot=" + showRedDot
                        + " tcaActionId=" + task.getTcaActionId());
        if (canConvertToFloat) {
            onEligible.invoke(showRedDot);
        } else {
            onRejected.invoke();
        }
    }

    @Override
    public void callbackError(String error) {
        // The error path makes the same role check, so a failure after a role switch reports
        // onRoleChanged rather than onError.
        if (BusinessFloatViewManager.INSTANCE.getRoleInfo() != currentRoleInfo) {
            LogHelper.w("BusinessFloatNetUtils",
                    "requestShowEligibility: role changed during request, discard. tcaActionId=" + task.getTcaActionId());
            onRoleChanged.invoke();
            return;
        }
        LogHelper.w("BusinessFloatNetUtils",
                "requestShowEligibility: request failed, tcaActionId=" + task.getTcaActionId() + ", error=" + error);
        onError.invoke();
    }
}
