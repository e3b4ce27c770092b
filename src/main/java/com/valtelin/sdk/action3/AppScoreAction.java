/*
 * Holds the app-rating config taken from the "appScore" key of trigger data. It hands that config
 * to the GameReviewManager singleton and shows a review dialog when a trigger fires. onTriggerData
 * runs first and stores scoreInfo and roleInfo. init acts only once scoreInfo is set: it registers
 * the config and a listener that opens review URLs in a web view. execute asks the manager for the
 * dialog, and toBundle builds request parameters from the manager's config plus the latest role
 * fields.
 */
package com.valtelin.sdk.action3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.agreement.WebViewHelper;
import com.valtelin.sdk.listener4.ActionFinishedListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.review.GameReviewManager;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.tca.AbstractTcaAction;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppScoreAction extends AbstractTcaAction {
    private final String actionTag = "GlobalAppScoreAction";
    private RoleData roleInfo;
    private JSONObject scoreInfo;

    public AppScoreAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    @Override
    public boolean isRecordable() {
        // This stays true from an onTriggerData call that found a non-empty appScore object until
        // a later call with non-null data finds none.
        return this.scoreInfo != null;
    }

    @Override
    public String getActionType() {
        return this.actionTag;
    }

    @Override
    public void init(Context context) {
        JSONObject info = this.scoreInfo;
        // Before onTriggerData has stored a config there is nothing to register, so init does
        // nothing.
        if (info == null) {
            return;
        }
        GameReviewManager.getInstance().setSDKReviewConfig(context, info);
        // Each review URL the manager reports is routed through openReviewPage.
        GameReviewManager.getInstance().setReviewDialogListener((activity, url) -> AppScoreAction.openReviewPage(activity, url));
    }

    @Override
    public void onTriggerData(int triggerMode, JSONObject data, Object roleInfo) {
        try {
            // The role is replaced on every call, and becomes null when the argument is not a
            // RoleData.
            this.roleInfo = roleInfo instanceof RoleData ? (RoleData) roleInfo : null;
            // When data is null, scoreInfo keeps its earlier value and only the log line runs.
            if (data != null) {
                JSONObject result = parseResult("appScore", data);
                JSONObject info = null;
                if (result != null) {
                    // An empty object counts as missing: {"appScore":{}} leaves scoreInfo null.
                    if (!(result.length() > 0)) {
                        result = null;
                    }
                    if (result != null) {
                        // The mode is written into the parsed object itself, so init later passes
                        // it to setSDKReviewConfig along with the config.
                        result.put("triggerMode", triggerMode);
                        info = result;
                    }
                }
                this.scoreInfo = info;
            }
            LogHelper.i(getActionType(), "mode=" + triggerMode + " scoreInfo:" + StringUtils.toSafeString(this.scoreInfo));
        } catch (JSONException e) {
            // The checked JSONException from put is rethrown unchanged, without wrapping.
            throw sneakyThrow(e);
        }
    }

    private static final void openReviewPage(Activity activity, String url) {
        // The URL is first passed through WebViewHelper.getDirLoginUrl, and the result is opened
        // on the given activity.
        WebViewUtil.openWebView(activity, WebViewHelper.INSTANCE.getDirLoginUrl(url));
    }

    @Override
    public void execute(Context context, Trigger trigger, ActionFinishedListener callback) {
        if (!isEnvironmentReady(context)) {
            if (callback != null) {
                // Status 0 tells the caller the dialog was skipped.
                callback.onFinished(0, "invalid activity", this, trigger);
            }
            return;
        }
        // The context is cast to Activity here. Status 1 is reported below without checking
        // whether a dialog actually appeared.
        GameReviewManager.getInstance().tcaShowReviewDialog((Activity) context, trigger.getEventName(), trigger.getEventValue());
        if (callback != null) {
            callback.onFinished(1, "success", this, trigger);
        }
    }

    @Override
    public Bundle toBundle(Object tData) {
        // This overwrites the role stored by onTriggerData.
        this.roleInfo = tData instanceof RoleData ? (RoleData) tData : null;
        // The manager's config parameters form the base, and the seven role keys are added on top
        // only when a role is present.
        Bundle bundle = GameReviewManager.getInstance().getSDKReviewConfigParams();
        RoleData roleData = this.roleInfo;
        if (roleData != null) {
            bundle.putString("roleId", roleData.getRoleId());
            bundle.putString("roleLevel", roleData.getRoleLevel());
            bundle.putString("serverId", roleData.getServerId());
            bundle.putString("roleName", roleData.getRoleName());
            bundle.putString("castleLevel", roleData.getCastleLevel());
            bundle.putString("vipLevel", roleData.getVipLevel());
            bundle.putString("diamonds", roleData.getDiamonds());
        }
        return bundle;
    }

    @Override
    protected JSONObject parseResult(String key, JSONObject data) {
        if (data != null) {
            // optJSONObject yields null when the key is missing or its value is not an object.
            return data.optJSONObject(key);
        }
        return null;
    }

    @Override
    public int getPriority() {
        // GlobalTcaCoreManagerV2 compares this priority with the stage number, 2, when choosing
        // actions to initialise before the deeplink popup.
        return 2;
    }

    @Override
    public int getRetryCount() {
        // GlobalTcaCoreManagerV2 also uses this value as a weight: in stage 2 this action is
        // initialised early when 5 is below the deeplink popup's retry count.
        return 5;
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler accepts the throw.
        // The RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
