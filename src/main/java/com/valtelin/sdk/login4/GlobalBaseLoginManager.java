/*
 * Singleton login manager that turns a PGS sign-in into the SDK's login result. loginGlobal reads
 * the PGS user profile and the stored user type, then hands both to the base class's success
 * helper. buildLoginResultMap copies a fixed set of fields from a login JSON object into a string
 * map and passes it to the callback with code 1. Login status changes are forwarded to the PGS
 * manager's failure handler.
 */
package com.valtelin.sdk.login4;

import android.app.Activity;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.login.GlobalLoginDao;
import com.valtelin.sdk.login2.BaseLoginManager2;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全局登录管理器：处理 PGS 登录，并将登录结果组装为回调参数。
 */
public final class GlobalBaseLoginManager extends BaseLoginManager2 {

    /**
     * This is the only instance, since the constructor is private; loginGlobal also passes it to
     * the base-class success helper.
     */
    public static final GlobalBaseLoginManager INSTANCE = new GlobalBaseLoginManager();

    private GlobalBaseLoginManager() {
    }

    @Override
    public void onLoginStatusChanged(Activity activity, int code) {
        PgsManagerImpl.Companion.getInstance().handlePgsLoginFailure(activity, code);
    }

    public final void loginGlobal(Activity activity, RequestCallback<Map<String, String>> callback) {
        JSONObject userProfile = PgsManagerImpl.Companion.getInstance().getUserProfile();
        String userTypeStr = GlobalLoginDao.INSTANCE.getUserTypeString(activity);
        // User type stays NULL_TYPE when no type string is stored; otherwise it is parsed from the
        // stored string.
        UserType userType = UserType.NULL_TYPE;
        if (StringUtils.isNotEmpty(userTypeStr)) {
            userType = UserType.toUserType(userTypeStr);
        }
        String text = "PGSManager LOGIN:" + userProfile + "，userType:" + userTypeStr;
        LogHelper.i("GlobalBaseLoginManager", text);
        // With a null profile the method only logs and returns, so the callback is not called from
        // here.
        if (userProfile != null) {
            // pgs登录
            BaseLoginManager2.handleCallbackSuccessDefaults$default(
                    INSTANCE, activity, userType, null, userProfile, callback, false, false, 96, null
            );
        }
    }

    @Override
    public void buildLoginResultMap(
            Activity activity,
            UserType finalUserType,
            String msg,
            JSONObject data,
            RequestCallback<Map<String, String>> callback
    ) {
        // Each field is read with optString, so a missing key gives an empty string rather than an
        // exception; a null data argument would fail on the first read.
        Map<String, String> resultMap = new HashMap<>();

        String uid = data.optString("UID");
        String timestamp = data.optString("TIMESTAMP");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String gameToken = data.optString("GAME_TOKEN");
        String loginToken = data.optString("LOGIN_TOKEN");
        String sid = data.optString("SID");
        String pid = data.optString("PID");
        String needComplete = data.optString("NEED_COMPLETE");
        String remark = data.optString("REMARK");
        String is_upgrade = data.optString("IS_UPGRADE");
        String upgrade_name = data.optString("UPGRADE_NAME");
        String isBindPgs = data.optString("IS_BIND_PGS");

        // USER_TYPE comes from the resolved user type and msg from the argument; every other entry
        // comes from the key of the same name in data.
        resultMap.put("USER_TYPE", finalUserType.toString());
        resultMap.put("UID", uid);
        resultMap.put("msg", msg);
        resultMap.put("TIMESTAMP", timestamp);
        resultMap.put("LOGIN_ACCOUNT", loginAccount);
        resultMap.put("GAME_TOKEN", gameToken);
        resultMap.put("LOGIN_TOKEN", loginToken);
        resultMap.put("SID", sid);
        resultMap.put("PID", pid);
        resultMap.put("NEED_COMPLETE", needComplete);
        resultMap.put("REMARK", remark);
        resultMap.put("IS_UPGRADE", is_upgrade);
        resultMap.put("UPGRADE_NAME", upgrade_name);
        resultMap.put("IS_BIND_PGS", isBindPgs);

        // Success is always reported with code 1 and the filled map.
        callback.onSuccess(1, resultMap);
    }
}
