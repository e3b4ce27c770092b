/*
 * Singleton login manager for the PGS flow. loginWithPgs reads the PGS user profile and the last
 * stored login type, and passes the profile to handleCallbackSuccess only when a profile exists.
 * buildLoginResultMap, an override of the base hook, copies a fixed set of profile fields into a
 * string map and delivers it to the callback with code 1. Login status changes are forwarded to
 * GlobalPgsManager.
 */
package com.valtelin.sdk.globalpgs;

import android.app.Activity;

import com.valtelin.sdk.account.AccountStore;
import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.login.BaseLoginManager;
import com.valtelin.sdk.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PGS登录
 *
 */
public final class PgsLoginManager extends BaseLoginManager {

    /**
     * The single shared instance; the private constructor prevents any others.
     */
    public static final PgsLoginManager INSTANCE = new PgsLoginManager();

    private PgsLoginManager() {
    }

    @Override
    public void onLoginStatus(final Activity activity, int status) {
        GlobalPgsManager.INSTANCE.handlePgsLoginStatus(activity, status);
    }

    /**
     * 使用PGS登录流程
     */
    public final void loginWithPgs(final Activity activity, final ResultCallback2<Map<String, String>> callback) {
        JSONObject json = GlobalPgsManager.INSTANCE.getUserProfile();
        String loginType = AccountStore.Prefs.INSTANCE.getLastLoginType(activity);
        // When TextUtil.isNotEmpty rejects the stored type, NULL_TYPE is used instead of calling
        // UserType.toUserType.
        UserType userType = TextUtil.isNotEmpty(loginType) ? UserType.toUserType(loginType) : UserType.NULL_TYPE;
        LogHelper.i("GlobalBaseLoginManager", "PGSManager LOGIN:" + (json != null) + "，userType:" + loginType);
        // With no profile the method returns without calling the callback, so the caller gets
        // neither success nor failure.
        if (json != null) {
            // A PGS login has no login unique id, so an empty one is passed.
            INSTANCE.handleCallbackSuccess(activity, userType, "", json, callback, false, true);
        }
    }

    @Override
    public void buildLoginResultMap(final Activity activity, final UserType typeUser, final String text,
                                    final JSONObject json, final ResultCallback2<Map<String, String>> callback) {
        Map<String, String> parameters = new HashMap<>();
        // org.json's optString returns "" for an absent key, so every value in the map is non-null
        // even when the profile lacks that field.
        String uid = json.optString("UID");
        String timestamp = json.optString("TIMESTAMP");
        String account = json.optString("LOGIN_ACCOUNT");
        String token = json.optString("GAME_TOKEN");
        String loginToken = json.optString("LOGIN_TOKEN");
        String sid = json.optString("SID");
        String pid = json.optString("PID");
        String bind = json.optString("NEED_COMPLETE");
        String remark = json.optString("REMARK");
        String isUp = json.optString("IS_UPGRADE");
        String upName = json.optString("UPGRADE_NAME");
        String isBindPgs = json.optString("IS_BIND_PGS");

        // typeUser must be non-null, while msg takes text as given and may be null.
        parameters.put("USER_TYPE", typeUser.toString());
        parameters.put("UID", uid);
        parameters.put("msg", text);
        parameters.put("TIMESTAMP", timestamp);
        parameters.put("LOGIN_ACCOUNT", account);
        parameters.put("GAME_TOKEN", token);
        parameters.put("LOGIN_TOKEN", loginToken);
        parameters.put("SID", sid);
        parameters.put("PID", pid);
        parameters.put("NEED_COMPLETE", bind);
        parameters.put("REMARK", remark);
        parameters.put("IS_UPGRADE", isUp);
        parameters.put("UPGRADE_NAME", upName);
        parameters.put("IS_BIND_PGS", isBindPgs);
        // The map always holds 14 entries, because all of its keys are distinct.
        callback.onSuccess(1, parameters);
    }
}
