/*
 * Stores the SDK's login data in two Android SharedPreferences files through PrefUtils.
 * LOGIN_SP_FILE holds values kept across sessions, such as locale, saved credentials, the
 * remembered-account list and flags. REALTIME_SP_FILE holds the state of the current login, such
 * as user id, tokens, role, logon and bind status. The PreferenceStore overrides all target the
 * login file, while the protected getRealtime and saveRealtime helpers and saveBundle target the
 * realtime file. updateUserProfile and saveRoleInfo write the UserInformation singleton and the
 * realtime file together, and clearRealtimeLogin empties only the realtime file.
 */
package com.valtelin.sdk.core.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.PreferenceStore;
import com.valtelin.sdk.core.login.model.UserInfo;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The PreferenceStore contract is met entirely against LOGIN_SP_FILE; any key read through
 * getString and friends comes from that file, never from the realtime one.
 */
public class LoginDao implements PreferenceStore {

    public static final String TAG = "LoginDao";
    // SP file for persistent login settings
    protected static String LOGIN_SP_FILE = "LAASGLOBAL_LOGIN_SP_STORAGE";
    // SP file for the state of the current login
    protected static String REALTIME_SP_FILE = "LAASGLOBAL_REALITIME_LOGIN_SP_STORAGE";

    /**
     * Cap on entries kept in PREF_ACCOUNTS by rememberAccount: when six or more are already
     * stored, adding a new name pushes out everything past the first five old entries.
     */
    public static final int MAX_ACCOUNTS = 6;
    /**
     * Every override below passes LOGIN_SP_FILE, so a key written with saveRealtimeString is not
     * visible here even under the same name.
     */
    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return PrefUtils.getBoolean3(context, LOGIN_SP_FILE, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return PrefUtils.getInt3(context, LOGIN_SP_FILE, key, defValue);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return PrefUtils.getLong2(context, LOGIN_SP_FILE, key, defValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return PrefUtils.getString3(context, LOGIN_SP_FILE, key, defValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PrefUtils.putBoolean(context, LOGIN_SP_FILE, key, value);
    }

    /**
     * Writes every entry of the bundle into the login file in one call; saveDmmGamesId relies on
     * this to store its two values together.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        PrefUtils.putBundle(context, LOGIN_SP_FILE, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefUtils.putInt(context, LOGIN_SP_FILE, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PrefUtils.putLong(context, LOGIN_SP_FILE, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PrefUtils.putString(context, LOGIN_SP_FILE, key, value);
    }

    public void saveAppLocale(Context context, int appLocale) {
        setInt(context, "PREF_APP_LOCALE", appLocale);
    }

    public void saveStoreArea(Context context, String area) {
        setString(context, "PRE_STORE_AREA", area);
    }

    public void saveAppLanguage(Context context, String appLanguage) {
        setString(context, "PREF_APPLANGUAGE", appLanguage);
    }

    public void saveApps(Context context, String apps) {
        setString(context, "PREF_APPS", apps);
    }

    public void saveScreenOrientation(Context context, int screenOrientation) {
        setInt(context, "PREF_SCREEN_ORIENTATION", screenOrientation);
    }

    public void saveUsername(Context context, String username) {
        setString(context, "PREF_USERNAME", username);
    }

    /**
     * Same key as saveUsername but in the realtime file, so the session copy and the persistent
     * copy are separate values that can differ.
     */
    public void saveUsernameRealtime(Context context, String username) {
        saveRealtimeString(context, "PREF_USERNAME", username);
    }

    public void savePassword(Context context, String password) {
        setString(context, "PREF_PWD", password);
    }

    public void saveDmaAgreementState(Context context, String dmaAgreementState) {
        setString(context, "PREF_DMA_AGREEMENT_STATE", dmaAgreementState);
    }

    public void saveCustomUserId(Context context, String customUserId) {
        setString(context, "PREF_CUSTOM_USERID", customUserId);
    }

    public void saveDmaTypeState(Context context, String dmaTypeState) {
        setString(context, "PREF_DMA_TYPE_STATE", dmaTypeState);
    }

    public void saveDeeplinkUrl(Context context, String deeplinkUrl) {
        setString(context, "PREF_DEEPLINK_URL", deeplinkUrl);
    }

    public void saveDeeplinkFlag(Context context, int deeplinkFlag) {
        setInt(context, "PREF_DEEPLINK_FLAG", deeplinkFlag);
    }

    public void saveThirdPlatform(Context context, String platform) {
        setString(context, "PREF_THRID_PLATFORM", platform);
    }

    public String getAppLanguage(Context context) {
        return getString(context, "PREF_APPLANGUAGE", "");
    }

    public int getAppLocale(Context context) {
        return this.getInt(context, "PREF_APP_LOCALE", 0);
    }
    public String getApps(Context context) {
        return getString(context, "PREF_APPS", "");
    }

    public String getThirdPlatform(Context context) {
        return this.getString(context, "PREF_THRID_PLATFORM", "");
    }

    /**
     * Returns -1 when nothing was ever saved, which callers can tell apart from any stored
     * orientation.
     */
    public int getScreenOrientation(Context context) {
        return this.getInt(context, "PREF_SCREEN_ORIENTATION", -1);
    }

    /**
     * Reads the realtime file; when the key is absent the default is NULL_TYPE's string form,
     * which toUserType converts back. updateUserProfile writes the same key.
     */
    public UserType getCurUserType(Context context) {
        return UserType.toUserType(getRealtimeString(context, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString()));
    }

    /**
     * A null type is ignored, leaving whatever type was stored before.
     */
    public void saveCurUserType(Context context, UserType userType) {
        if(userType!=null) {
            saveRealtimeString(context, "PREF_CUR_USERTYPE", userType.toString());
        }
    }

    /**
     * Updates the in-memory singleton first, then writes all four values in one bundle to the
     * realtime file, where getRoleId, getServerCode, getRoleName and getRoleLevel read them;
     * clearRealtimeLogin therefore wipes them.
     */
    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        UserInformation.getInstance().setServerId(serverCode);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);
        Bundle bundle = new Bundle(4);
        bundle.putString("PREF_SERVER_CODE", serverCode);
        bundle.putString("PREF_ROLE_ID", roleId);
        bundle.putString("PREF_ROLE_NAME", roleName);
        bundle.putString("PREF_ROLE_LEVEL", roleLevel);
        saveBundle(context, bundle);
    }

    /**
     * Written by updateUserProfile; returns an empty string before any login is recorded or after
     * clearRealtimeLogin.
     */
    public String getLoginToken(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TOKEN", "");
    }

    public String getPreUid(Context context) {
        return getString(context, "PREF_PRE_UID", "");
    }

    public void savePreUid(Context context, String preUid) {
        setString(context, "PREF_PRE_UID", preUid);
    }


    public String getGpid(Context context) {
        return this.getString(context, "PREF_GPID", "");
    }

    public void saveGpid(Context context, String Gpid) {
        setString(context, "PREF_GPID", Gpid);
    }

    public String getFirstLoginAccount(Context context) {
        return getString(context, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public void saveFirstLoginAccount(Context context, String firstLoginAccount) {
        setString(context, "PREF_FIRST_LOGINACCOUNT", firstLoginAccount);
    }

    public String getFirstUserId(Context context) {
        return getString(context, "PREF_FIRST_USERID", "");
    }

    public void saveFirstUserId(Context context, String firstUserId) {
        setString(context, "PREF_FIRST_USERID", firstUserId);
    }

    public String getCustomUserId(Context context) {
        return getString(context, "PREF_CUSTOM_USERID", "");
    }

    public String getDeeplinkUrl(Context context) {
        return getString(context, "PREF_DEEPLINK_URL", "");
    }

    public int getDeeplinkFlag(Context context) {
        return getInt(context, "PREF_DEEPLINK_FLAG", 0);
    }

    /**
     * Defaults to 1 when the flag has never been saved.
     */
    public int getFirstLogonFlag(Context context) {
        return getInt(context, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public void saveFirstLogonFlag(Context context,int firstLogonFlag) {
        setInt(context, "PREF_FIRST_LOGON_FLAG", firstLogonFlag);
    }

    /**
     * Defaults to "0" when nothing was saved; getDmaAgreementState below defaults to "2" instead.
     */
    public String getDmaTypeState(Context context) {
        return getString(context, "PREF_DMA_TYPE_STATE", "0");
    }

    public String getDmaAgreementState(Context context) {
        return getString(context, "PREF_DMA_AGREEMENT_STATE", "2");
    }

    public String getDmmGamesIdSignature(Context context) {
        return getString(context, "PREF_DMM_GAMESID_SIGNATURE", "");
    }

    public String getDmmGamesId(Context context) {
        return getString(context, "PREF_DMM_GAMESID", "");
    }

    /**
     * The id and its signature go into one bundle so both are written by a single setBundle call
     * to the login file; they are read back separately by the two getters above.
     */
    public void saveDmmGamesId(final Context context, String gamesId, String dataSignature) {
        Bundle bundle = new Bundle(4);
        bundle.putString("PREF_DMM_GAMESID", gamesId);
        bundle.putString("PREF_DMM_GAMESID_SIGNATURE", dataSignature);
        setBundle(context,bundle);
    }




    public void saveAutoLogon(Context context, boolean autoLogon) {
        setBool(context, "PREF_AUTO_LOGON_FLAG", autoLogon);
    }

    public String getRoleId(Context context) {
        return getRealtimeString(context, "PREF_ROLE_ID", "");
    }

    public String getServerCode(Context context) {
        return getRealtimeString(context, "PREF_SERVER_CODE", "");
    }

    public String getRoleLevel(Context context) {
        return getRealtimeString(context, "PREF_ROLE_LEVEL", "");
    }

    public String getRoleName(Context context) {
        return getRealtimeString(context, "PREF_ROLE_NAME", "");
    }

    public String getGameToken(Context context) {
        return getRealtimeString(context, "PREF_GAME_TOKEN", "");
    }

    public String getUsername(Context context) {
        return getString(context, "PREF_USERNAME", "");
    }
    public String getUsernameRealtime(Context context) {
        return getRealtimeString(context, "PREF_USERNAME", "");
    }
    public String getPassword(Context context) {
        return getString(context, "PREF_PWD", "");
    }
    public String getAuthLogin(Context context) {
        return getString(context, "PREF_AUTH_LOGIN", "");
    }

    public void saveAuthLogin(Context context, String authLogin) {
        setString(context, "PREF_AUTH_LOGIN", authLogin);
    }

    /**
     * Removes the key, so getAuthLogin returns an empty string again afterwards.
     */
    public void clearAuthLogin(Context context) {
        PrefUtils.removeFromFile(context, LOGIN_SP_FILE, "PREF_AUTH_LOGIN");
    }

    /**
     * Stored in the login file under PREF_USERTYPE, unlike saveCurUserType which uses the realtime
     * file; a null type writes nothing.
     */
    public void saveUserType(Context context, UserType userType) {
        if(userType!=null) {
            setString(context, "PREF_USERTYPE", userType.toString());
        }
    }

    public String getUserTypeString(Context context) {
        return getString(context, "PREF_USERTYPE", "");
    }

    public String getUserId(Context context) {
        return getRealtimeString(context, "PREF_USERID", "");
    }

    public void saveUserId(Context context, String userId) {
        saveRealtimeString(context, "PREF_USERID", userId);
    }

    /**
     * True only after updateUserProfile or saveLogonStatus(true); clearRealtimeLogin returns it to
     * the false default.
     */
    public boolean isLogon(Context context) {
        return getRealtimeBool(context, "PREF_LOGON_STATUS", false);
    }
    public boolean isBind(Context context) {
        return getRealtimeBool(context, "PREF_ISBIND", false);
    }
    public String getLoginTimestamp(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TIMESTAMP", "");
    }


    /**
     * saveLoginCredentials sets this to true for every user type.
     */
    public boolean isAutoLogon(Context context) {
        return getBool(context, "PREF_AUTO_LOGON_FLAG", false);
    }

    public boolean isAutoLoginV2(Context context) {
        return getBool(context, "PREF_AUTOLOGIN_V2", false);
    }

    public void saveAutoLoginV2(Context context, boolean isAutoLoginV2) {
        setBool(context, "PREF_AUTOLOGIN_V2", isAutoLoginV2);
    }


    //是否绑定
    public void saveIsBind(Context context, boolean isBind) {
        saveRealtimeBool(context, "PREF_ISBIND", isBind);
    }

    //用户登录成功标识
    public void saveLogonStatus(Context context, boolean isLogon) {
        saveRealtimeBool(context, "PREF_LOGON_STATUS", isLogon);
    }
    public String getStoreArea(Context context) {
        return getString(context, "PRE_STORE_AREA", "");
    }


    /**
     * PREF_ACCOUNTS is a comma-separated list of "name-password" entries, newest first, ending
     * with a comma; String.split drops that trailing empty piece. Each entry is split on "-", the
     * first piece becoming the name and the second the password. Example: "amy-pw1,bob-pw2,"
     * yields two UserInfo objects, amy/pw1 then bob/pw2.
     */
    public List<UserInfo> getAccountList(Context mContext) {
        String accounts = getString(mContext, "PREF_ACCOUNTS", "");
        List<UserInfo> userList = new ArrayList<>();
        // An empty or missing value gives an empty list rather than null.
        if (!StringUtils.isNotEmpty(accounts)) return userList;

        String[] accountArray = accounts.split(",");
        if (accountArray != null && accountArray.length != 0) {
            for (int i = 0; i < accountArray.length; i++) {
                String[] str = accountArray[i].split("-");
                userList.add(new UserInfo(str[0], str[1]));
            }
        }
        return userList;
    }

    public void clearAccounts(Context mContext) {
        PrefUtils.removeFromFile(mContext, LOGIN_SP_FILE, "PREF_ACCOUNTS");
    }

    /**
     * Empty name or password leaves the list untouched. A known name with a new password is
     * rewritten in place, keeping its position; a known name with the same password changes
     * nothing. A new name is put at the front. Example: stored "a-1,b-2," plus c/3 becomes
     * "c-3,a-1,b-2,".
     */
    public void rememberAccount(Context mContext, String account, String password) {
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) return;
        String accounts = getString(mContext, "PREF_ACCOUNTS", "");
        String save = accounts;
        String newAccount = account + "-" + password;
        if (StringUtils.isNotEmpty(accounts)) {
            String[] accountArray = accounts.split(",");
            if (accountArray == null || accountArray.length == 0) return;
            int i = 0;
            boolean contained = false;
            while (i < accountArray.length) {
                String oldAccount = accountArray[i];
                // split at the last "-": a name may hold one, the stored password holds none
                String[] str = oldAccount.split("-(?=[^-]*$)");
                String oldName = str[0];
                String oldPwd = str[1];
                // Names are compared exactly, so names differing only in case count as different
                // accounts.
                if (oldName.equals(account)) {
                    if (!oldPwd.equals(password)) {
                        // The replaced entry keeps its position in the list.
                        save = accounts.replace(oldAccount, newAccount);
                    }
                    contained = true;
                    break;
                }
                i++;
            }
            if (!contained) {
                // Under the cap the new entry is simply prepended with the old string, trailing
                // comma and all.
                if (accountArray.length < MAX_ACCOUNTS) {
                    save = newAccount + "," + accounts;
                } else {
                    // Rebuilds the list from the new entry plus the first MAX_ACCOUNTS - 1 old
                    // ones. Example: six stored e1..e6 and new n give "n,e1,e2,e3,e4,e5,", so e6
                    // is dropped and the count stays at six.
                    StringBuffer sb = new StringBuffer();
                    sb.append(newAccount).append(",");
                    for (int j = 0; j < MAX_ACCOUNTS - 1; j++) {
                        sb.append(accountArray[j]).append(",");
                    }
                    save = sb.toString();
                }
            }
        } else {
            // The first entry also ends with a comma, matching the format the branches above
            // extend.
            save = newAccount + ",";
        }

        setString(mContext, "PREF_ACCOUNTS", save);
    }

    /**
     * Keeps every entry whose name, the text before its last "-", differs from the given account,
     * each followed by a comma. Example: "a-1,b-2," without a becomes "b-2,"; removing the only
     * entry stores an empty string.
     */
    public void removeAccount(Context mContext, String account) {
        String accounts = getString(mContext, "PREF_ACCOUNTS", "");
        if (!StringUtils.isNotEmpty(accounts)) return;
        String[] accountArray = accounts.split(",");
        if (accountArray == null || accountArray.length == 0) return;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < accountArray.length; i++) {
            if (!accountArray[i].split("-(?=[^-]*$)")[0].equals(account)) {
                sb.append(accountArray[i]).append(",");
            }
        }
        setString(mContext, "PREF_ACCOUNTS", sb.toString());
    }

    /**
     * Username, password and the remembered list are saved only for NORMAL_TYPE with both values
     * non-empty. The user type and the auto-logon flag are saved for any type, though saveUserType
     * skips a null type.
     */
    public void saveLoginCredentials(Context context, String userName, String password, UserType userType) {
        if(UserType.NORMAL_TYPE == userType) {
            if(StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)) {
                saveUsername(context, userName);
                savePassword(context, password);
                rememberAccount(context, userName, password);
            }
        }
        saveUserType(context, userType);
        saveAutoLogon(context, true);
    }

    /**
     * Copies the server's login fields into the UserInformation singleton, then into the realtime
     * file, so the two stay in step. org.json optString turns missing fields into empty strings,
     * and optInt turns them into 0.
     */
    public void updateUserProfile(Context context, UserType userType, JSONObject dataObject) {
        if (dataObject == null) {
            return;
        }
        if (dataObject.optString("ID") == null || dataObject.optString("LOGIN_ACCOUNT") == null) {
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }
        LogHelper.i(TAG, "updateUserProfile dataObject:" + dataObject);
        String userId = dataObject.optString("ID");
        UserInformation.getInstance().setUserId(userId);
        UserInformation.getInstance().setFirstLoginUid(userId);
        String bindingUser = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setBingingUser(bindingUser);
        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setLoginAccount(loginAccount);
        UserInformation.getInstance().setFirstLoginAccount(loginAccount);
        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInformation.getInstance().setGameToken(gameToken);
        UserInformation.getInstance().setLoginToken(loginToken);
        String loginTimeStamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setLoginTimeStamp(loginTimeStamp);
        UserInformation.getInstance().setLoginStatus(true);
        if (userType != null) {
            UserInformation.getInstance().setCurUserType(userType);
        }
        boolean isBind = false;
        // IS_BINDING equal to 1 marks the user bound and replaces the login account with
        // BINDING_USER, both in the singleton and in the stored PREF_LOGINACCOUNT. Otherwise
        // USER_TYPE 0 also counts as bound, keeping the login account. Because optInt yields 0 for
        // a missing field, an object with neither field is treated as bound.
        if (dataObject.optInt("IS_BINDING") == 1) {
            isBind = true;
            UserInformation.getInstance().setLoginAccount(bindingUser);
            loginAccount = bindingUser;
        }else if (dataObject.optInt("USER_TYPE") == 0) {
            isBind = true;
        } else {
            isBind = false;
        }
        UserInformation.getInstance().setBind(isBind);
        // record the user's last 'logon' id,name and tokens
        Bundle bundle = new Bundle();
        bundle.putString("PREF_USERID", userId);
        bundle.putString("PREF_BINDINGUSER", bindingUser);
        bundle.putString("PREF_LOGINACCOUNT", loginAccount);
        bundle.putBoolean("PREF_LOGON_STATUS", true);
        bundle.putString("PREF_LOGIN_TOKEN", loginToken);
        bundle.putString("PREF_GAME_TOKEN", gameToken);
        bundle.putString("PREF_LOGIN_TIMESTAMP", loginTimeStamp);
        // With a null type the stored PREF_CUR_USERTYPE is left as it was.
        if (userType != null) {
            bundle.putString("PREF_CUR_USERTYPE", userType.toString());
        }
        bundle.putBoolean("PREF_ISBIND", isBind);
        // All session values go to the realtime file in one bundle write, where getUserId,
        // getLoginToken, getGameToken, isLogon and isBind read them.
        saveBundle(context, bundle);
    }

    /**
     * Generic write to the login file; the value type decides which PrefUtils setter saveToFile
     * uses.
     */
    public void saveValue(Context context, String key, Object value) {
        saveToFile(context, LOGIN_SP_FILE, key, value);
    }

    public void saveRealtimeValue(Context context, String key, Object value) {
        saveToFile(context, REALTIME_SP_FILE, key, value);
    }
    /**
     * Only String, Integer and Boolean values are written. A null value or any other type, for
     * example a Long, is ignored without an error, leaving the old value in place.
     */
    protected void saveToFile(Context context, String file, String key, Object value) {
        if(value!=null) {
            if (value instanceof String) {
                PrefUtils.putString(context, file, key, value.toString());
            } else if (value instanceof Integer) {
                PrefUtils.putInt(context, file, key, (Integer) value);
            } else if (value instanceof Boolean) {
                PrefUtils.putBoolean(context, file, key, (Boolean) value);
            }
        }
    }


    /**
     * Realtime counterpart of setString, used for the session keys such as PREF_USERID and
     * PREF_CUR_USERTYPE.
     */
    protected void saveRealtimeString(final Context context, String key, String value) {
        PrefUtils.putString(context, REALTIME_SP_FILE, key, value);
    }

    /**
     * @param context 安卓上下文信息，读写SP存储的时候必须提供此参数
     * @param key SP存储的键
     * @param value SP存储的值
     */
    protected void saveRealtimeInt(final Context context, String key, int value) {
        PrefUtils.putInt(context, REALTIME_SP_FILE, key, value);
    }

    /**
     * @param context 安卓上下文信息，读写SP存储的时候必须提供此参数
     * @param key SP存储的键
     * @param value SP存储的值
     */
    protected void saveRealtimeLong(final Context context, String key, long value) {
        PrefUtils.putLong(context, REALTIME_SP_FILE, key, value);
    }


    /**
     * @param context 安卓上下文信息，读写SP存储的时候必须提供此参数
     * @param key SP存储的键
     * @param value SP存储的值
     */
    protected void saveRealtimeBool(final Context context, String key, boolean value) {
        PrefUtils.putBoolean(context, REALTIME_SP_FILE, key, value);
    }

    /**
     * Realtime counterpart of setBundle; saveRoleInfo and updateUserProfile store their values
     * through it.
     */
    protected void saveBundle(Context context, Bundle bundle) {
        PrefUtils.putBundle(context, REALTIME_SP_FILE, bundle);
    }


    /**
     * Reads only REALTIME_SP_FILE, so a key saved with setString is not found here and the default
     * is returned.
     */
    protected String getRealtimeString(final Context context, String key, String defaultValue) {
        return PrefUtils.getString3(context, REALTIME_SP_FILE, key, defaultValue);
    }

    /**
     * @param context 安卓上下文信息，读写SP存储的时候必须提供此参数
     * @param key SP存储的键
     * @param defaultValue 没有此键值存储时候的默认值
     */
    protected int getRealtimeInt(final Context context, String key, int defaultValue) {
        return PrefUtils.getInt3(context, REALTIME_SP_FILE, key, defaultValue);
    }

    /**
     * @param context 安卓上下文信息，读写SP存储的时候必须提供此参数
     * @param key SP存储的键
     * @param defaultValue 没有此键值存储时候的默认值
     * @return long类型的SP存值
     */
    protected long getRealtimeLong(final Context context, String key, long defaultValue) {
        return PrefUtils.getLong2(context, REALTIME_SP_FILE, key, defaultValue);
    }

    /**
     * @param context 安卓上下文信息，读写SP存储的时候必须提供此参数
     * @param key SP存储的键
     * @param defaultValue 没有此键值存储时候的默认值
     * @return 键值存储的结果
     */
    protected boolean getRealtimeBool(final Context context, String key, boolean defaultValue) {
        return PrefUtils.getBoolean3(context, REALTIME_SP_FILE, key, defaultValue);
    }

    /**
     * 清理实时存储
     * @param context
     */
    public void clearRealtimeLogin(final Context context) {
        // Only the realtime file is cleared: afterwards isLogon and isBind return false, the id,
        // token and role getters return empty strings, and getCurUserType falls back to its
        // default. The saved credentials, the account list and the auto-logon flag stay in the
        // login file.
        PrefUtils.clear(context, REALTIME_SP_FILE);
    }
}
