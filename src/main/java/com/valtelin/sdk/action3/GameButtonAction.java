/*
 * Parses the "gameButton" config from trigger data and tags it with the trigger mode. init passes
 * the config to GameButtonManager, and execute asks that manager to request buttons. Parsing
 * follows AppScoreAction: null data keeps the earlier config, an empty object clears it, and the
 * role is replaced on every call.
 */
package com.valtelin.sdk.action3;

import android.content.Context;

import com.valtelin.sdk.listener4.ActionFinishedListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.gamebutton.GameButtonManager;
import com.valtelin.sdk.tca.AbstractTcaAction;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏按钮处理逻辑。
 *
 * @property actionTag 日志前缀标识
 * @property buttonInfo gameButton字段的解析结果
 * @property roleInfo 最新的角色信息
 *
 * @constructor
 * @param actionName 行为名称
 */
public final class GameButtonAction extends AbstractTcaAction {
    private final String actionTag = "GameButtonAction";
    private JSONObject buttonInfo;
    private RoleData roleInfo;

    public GameButtonAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isRecordable() {
        // This is true only while a non-empty gameButton object from onTriggerData is stored.
        return buttonInfo != null;
    }

    @Override
    public String getActionType() {
        return actionTag;
    }

    @Override
    public void init(Context context) {
        JSONObject info = buttonInfo;
        // Before onTriggerData has stored a config, init does nothing.
        if (info == null) {
            return;
        }
        GameButtonManager.INSTANCE.setGameBtnConfig(1, info);
    }

    @Override
    public void onTriggerData(int mode, JSONObject data, Object roleInfo) {
        try {
            this.roleInfo = roleInfo instanceof RoleData ? (RoleData) roleInfo : null;
            if (data != null) {
                JSONObject result = parseResult("gameButton", data);
                JSONObject info = null;
                if (result != null) {
                    // An empty object counts as missing: {"gameButton":{}} sets buttonInfo to
                    // null.
                    if (!(result.length() > 0)) {
                        result = null;
                    }
                    if (result != null) {
                        // The mode is written into the same object that init hands to
                        // setGameBtnConfig.
                        result.put("triggerMode", mode);
                        info = result;
                    }
                }
                buttonInfo = info;
            }
            LogHelper.i(getActionType(), "mode=" + mode + " gameBtnInfo:" + StringUtils.toSafeString(buttonInfo));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void execute(Context context, Trigger trigger, ActionFinishedListener callback) {
        if (!isEnvironmentReady(context)) {
            if (callback != null) {
                // Status 0 is reported and no buttons are requested.
                callback.onFinished(0, "invalid activity", this, trigger);
            }
            return;
        }
        // Success is reported right after the request call; nothing waits for the request's
        // outcome.
        GameButtonManager.INSTANCE.requestGameButtons();
        if (callback != null) {
            callback.onFinished(1, "success", this, trigger);
        }
    }

    @Override
    public boolean isBlocking() {
        // This is the only action among these files that overrides isBlocking to return true.
        return true;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The checked exception escapes unchanged, because T is inferred as an unchecked type at
        // the call site.
        throw (T) thrown;
    }
}
