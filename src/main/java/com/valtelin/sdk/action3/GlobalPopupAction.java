/*
 * Handles global popups from the "sdkPopup" key of trigger data. init shows the stored popup on
 * the proxy's current activity. execute shows a popup chosen by the trigger's action id, event
 * name and value. GlobalTcaCoreManager registers this class under "sdkPopup", while
 * GlobalTcaCoreManagerV2 registers PopupActionV2Action under that key instead. toBundle starts
 * from GlobalPopupMgr's base bundle and adds the role fields.
 */
package com.valtelin.sdk.action3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.listener4.ActionFinishedListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.gamebtnpopup.GlobalPopupMgr;
import com.valtelin.sdk.tca.AbstractTcaAction;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局弹窗处理逻辑。
 *
 * @property actionTag 日志前缀标识
 * @property popInfo sdkPopup字段的解析结果
 * @property roleInfo 最新的角色信息
 *
 * @constructor
 * @param actionName 行为名称
 */
@kotlin.Deprecated(message = "已废弃，转移至PopupActionV2")
public final class GlobalPopupAction extends AbstractTcaAction {
    private final String actionTag = "GlobalPopupAction";
    private JSONObject popInfo;
    private RoleData roleInfo;

    public GlobalPopupAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isRecordable() {
        // Unlike the other actions here, an empty sdkPopup object is stored and makes this true.
        return popInfo != null;
    }

    @Override
    public String getActionType() {
        return actionTag;
    }

    @Override
    public void init(Context context) {
        // There is no guard here: popInfo and the current activity go to showPopup as they are,
        // even when null, and the passed context is not used.
        GlobalPopupMgr.PopupManager.showPopup(LAASGlobalApplicationProxy.getCurrentActivity(), popInfo);
    }

    @Override
    public void onTriggerData(int mode, JSONObject data, Object roleInfo) {
        try {
            this.roleInfo = roleInfo instanceof RoleData ? (RoleData) roleInfo : null;
            // When data is null, popInfo keeps its earlier value.
            if (data != null) {
                JSONObject obj = parseResult("sdkPopup", data);
                JSONObject info = null;
                if (obj != null) {
                    // An empty object is kept but not tagged: {"sdkPopup":{}} sets popInfo to {}
                    // with no triggerMode key.
                    if (obj.length() > 0) {
                        obj.put("triggerMode", mode);
                    }
                    info = obj;
                }
                popInfo = info;
            }
            LogHelper.i(getActionType(), "mode=" + mode + " popInfo:" + StringUtils.toSafeString(popInfo));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void execute(Context context, Trigger trigger, ActionFinishedListener callback) {
        if (!isEnvironmentReady(context)) {
            if (callback != null) {
                // Status 0 is reported and no popup is requested.
                callback.onFinished(0, "invalid activity", this, trigger);
            }
            return;
        }
        // The context is cast to Activity, and the numeric action id is passed as a string.
        GlobalPopupMgr.PopupManager.showPopupWithEvent((Activity) context, String.valueOf(trigger.getTcaActionId()), trigger.getEventName(), trigger.getEventValue());
        if (callback != null) {
            callback.onFinished(1, "success", this, trigger);
        }
    }

    @Override
    public Bundle toBundle(Object tData) {
        // This overwrites the role stored by onTriggerData, with null when the argument is not a
        // RoleData.
        roleInfo = tData instanceof RoleData ? (RoleData) tData : null;
        Bundle bundle = GlobalPopupMgr.PopupManager.createBaseBundle();
        // This local shadows the field; it holds the role just assigned.
        RoleData roleInfo = this.roleInfo;
        if (roleInfo != null) {
            bundle.putString("roleId", roleInfo.getRoleId());
            bundle.putString("roleLevel", roleInfo.getRoleLevel());
            bundle.putString("serverId", roleInfo.getServerId());
            bundle.putString("roleName", roleInfo.getRoleName());
            bundle.putString("castleLevel", roleInfo.getCastleLevel());
            bundle.putString("vipLevel", roleInfo.getVipLevel());
            bundle.putString("diamonds", roleInfo.getDiamonds());
        }
        return bundle;
    }

    @Override
    protected JSONObject parseResult(String key, JSONObject data) {
        // Returns null for null data, a missing key or a value that is not an object.
        return (data != null ? data.optJSONObject(key) : null);
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public int getRetryCount() {
        // This is higher than AppScoreAction's retry count of 5.
        return 9;
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The JSONException from put leaves unwrapped as a checked exception.
        throw (T) thrown;
    }
}
