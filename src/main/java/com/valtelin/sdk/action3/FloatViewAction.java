/*
 * Keeps the floating-view function data from the "riverSdk" key of trigger data. On init it
 * attaches the GlobalFloatViewManager to an activity and opens those functions with the latest
 * role. execute only reports success, so the float view is shown through init alone. toBundle
 * builds request parameters from FloatViewRequests, then adds the role fields.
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
import com.valtelin.sdk.floatview.GlobalFloatViewManager;
import com.valtelin.sdk.floatview.prefs.FloatViewRequests;
import com.valtelin.sdk.tca.AbstractTcaAction;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 悬浮球功能处理逻辑。
 *
 * @property actionTag 日志前缀标识
 * @property functionInfo riverSdk字段的解析结果
 * @property roleInfo 最新的角色信息
 *
 * @constructor
 * @param actionName 行为名称
 */
public final class FloatViewAction extends AbstractTcaAction {
    private final String actionTag = "GlobalFloatViewAction";
    private JSONObject functionInfo;
    private RoleData roleInfo;

    public FloatViewAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isRecordable() {
        // onTriggerData stores the parse result directly, with no empty-object check, so
        // {"riverSdk":{}} still makes this true.
        return functionInfo != null;
    }

    @Override
    public String getActionType() {
        return actionTag;
    }

    @Override
    public void init(Context context) {
        JSONObject info = functionInfo;
        // Without parsed function data, nothing is attached.
        if (info == null) {
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context : null;
        Activity hostActivity = activity;
        if (hostActivity == null) {
            // When the context is not an Activity, such as an application context, the proxy's
            // current activity is used instead.
            hostActivity = LAASGlobalApplicationProxy.getCurrentActivity();
        }
        // If neither activity is valid, both attach and onFunctionOpen are skipped, and nothing
        // here retries them.
        if (CommonUtils.isValidActivity(hostActivity)) {
            GlobalFloatViewManager.INSTANCE.attach(hostActivity);
            // attach runs before onFunctionOpen, and the role passed is whatever onTriggerData or
            // toBundle stored last.
            GlobalFloatViewManager.INSTANCE.onFunctionOpen(hostActivity, roleInfo, info);
        }
    }

    @Override
    public void onTriggerData(int mode, JSONObject data, Object roleInfo) {
        this.roleInfo = roleInfo instanceof RoleData ? (RoleData) roleInfo : null;
        // The result is overwritten on every call. Unlike AppScoreAction, no triggerMode is added
        // and empty objects are not filtered out.
        functionInfo = parseResult("riverSdk", data);
        LogHelper.i(actionTag, "mode=" + mode + " functionInfo:" + StringUtils.toSafeString(functionInfo));
    }

    @Override
    public void execute(Context context, Trigger trigger, ActionFinishedListener callback) {
        // 直接回调成功
        if (callback != null) {
            // Success is reported without checking the environment or calling any manager.
            callback.onFinished(1, "success", this, trigger);
        }
    }

    @Override
    public Bundle toBundle(Object data) {
        roleInfo = (data instanceof RoleData ? (RoleData) data : null);
        // The role, possibly null, is also passed to getFunctionListParams, before the same fields
        // are added to the bundle below.
        Bundle bundle = FloatViewRequests.Companion.getFunctionListParams(roleInfo);
        RoleData info = roleInfo;
        if (info != null) {
            bundle.putString("roleId", info.getRoleId());
            bundle.putString("roleLevel", info.getRoleLevel());
            bundle.putString("serverId", info.getServerId());
            bundle.putString("roleName", info.getRoleName());
            bundle.putString("castleLevel", info.getCastleLevel());
            bundle.putString("vipLevel", info.getVipLevel());
            bundle.putString("diamonds", info.getDiamonds());
        }
        return bundle;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
