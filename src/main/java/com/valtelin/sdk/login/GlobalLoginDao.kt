/*
 * Persists login state and per-account settings for the global login flow on top of LoginDao. It
 * does so through the base class's storage helpers and through PrefUtils files. Several getters
 * first ask the base store, then fall back once to the same key in the SP_NAME file, deleting it
 * there after reading. Passwords pass through AESWrapper on the way in and out. saveBindInfo and
 * updateUserProfile copy server JSON both into persisted keys and into the in-memory
 * GlobalUserInformation object, so the two stay in step only if writes go through these methods.
 */
package com.valtelin.sdk.login

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.login.model.UserInfo
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.login.dao.LoginDao
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.endpoints.PrefKeys
import com.valtelin.sdk.helper.AESWrapper
import com.valtelin.sdk.util.PrefUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.userinfo.UserInfoManager
import org.json.JSONObject

/**
 * Singleton, so every caller shares one set of overrides; state lives in the preference files, not
 * in fields.
 */
object GlobalLoginDao : LoginDao() {
    /**
     * Name of the PrefUtils file used for the age dialog, user mode, Google login lib, agreement
     * and migrate flags, and for the fallback keys that the migration getters delete after
     * reading.
     */
    private const val SP_NAME = "LAASGLOBAL_GLOBAL_LOGIN_SP_STORAGE"

    const val TAG = "GlobalLoginDao"

    /**
     * Any user type whose platform is GOOGLE_CREDENTIAL is stored as the single
     * UserType.GOOGLE_CREDENTIAL constant; all other types are passed through unchanged.
     */
    override fun saveUserType(context: Context, userType: UserType) {
        if (userType.platform == PlatformInfo.Platform.GOOGLE_CREDENTIAL) {
            super.saveUserType(context, UserType.GOOGLE_CREDENTIAL)
        } else {
            super.saveUserType(context, userType)
        }
    }

    /**
     * Same GOOGLE_CREDENTIAL mapping as saveUserType, applied to the current-user type slot.
     */
    override fun saveCurUserType(context: Context, userType: UserType) {
        if (userType.platform == PlatformInfo.Platform.GOOGLE_CREDENTIAL) {
            super.saveCurUserType(context, UserType.GOOGLE_CREDENTIAL)
        } else {
            super.saveCurUserType(context, userType)
        }
    }

    fun setDisplayName(context: Context, displayName: String) {
        super.saveRealtimeString(
            context,
            "PREF_DISPLAY_NAME", displayName
        )
    }

    /**
     * Reads the key written by setDisplayName and by updateUserProfile; returns "" when it was
     * never set.
     */
    fun getDisplayName(context: Context): String? {
        return super.getRealtimeString(context, "PREF_DISPLAY_NAME", "")
    }

    fun setAgeClassificationDialog(context: Context, state: Int) {
        PrefUtils.putInt(
            context, SP_NAME, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", state
        )
    }

    /**
     * The default of 1 means the dialog shows until some value is stored; any stored value other
     * than 1, such as 0, hides it.
     */
    fun isShowAgeClassificationDialog(context: Context): Boolean {
        val show = PrefUtils.getInt(
            context, SP_NAME, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", 1
        )
        return show == 1
    }

    fun setUserMode(context: Context, userMode: String) {
        PrefUtils.putString(
            context, SP_NAME, "PREF_USER_MODE", userMode
        )
    }

    /**
     * Returns "2" when no mode has been stored.
     */
    fun getUserMode(context: Context): String {
        return PrefUtils.getString(context, SP_NAME, "PREF_USER_MODE", "2")
    }

    fun setGoogleLoginLib(context: Context, loginLib: String?) {
        PrefUtils.putString(
            context, SP_NAME, "PREF_CURR_GOOGLE_LOGIN_LIB", loginLib
        )
    }

    /**
     * Returns "1" when no value has been stored.
     */
    fun getGoogleLoginLib(context: Context): String {
        return PrefUtils.getString(
            context,
            SP_NAME,
            "PREF_CURR_GOOGLE_LOGIN_LIB",
            "1"
        )
    }

    fun setAgreementState(context: Context, state: Boolean) {
        PrefUtils.putBoolean(
            context, SP_NAME, "PREF_AGREEMENT_STATE", state
        )
    }

    /**
     * False until setAgreementState(true) has been called.
     */
    fun getAgreementState(context: Context): Boolean {
        return PrefUtils.getBoolean(
            context, SP_NAME, "PREF_AGREEMENT_STATE", false
        )
    }

    /**
     * The privacy getters and setters use the PrefUtils overload without a file name, so these
     * keys are not read from or written to SP_NAME.
     */
    fun getPrivacySwitch(context: Context): Int {
        return PrefUtils.getInt(context, "PREF_SHOW_PRIVACY_SWITCH", 0)
    }

    fun setPrivacySwitch(context: Context, rule: Int) {
        PrefUtils.putInt(context, "PREF_SHOW_PRIVACY_SWITCH", rule)
    }

    fun getPrivacyRule(context: Context): Int {
        return PrefUtils.getInt(context, "PREF_SHOW_PRIVACY_RULE", 0)
    }

    fun setPrivacyRule(context: Context, rule: Int) {
        PrefUtils.putInt(context, "PREF_SHOW_PRIVACY_RULE", rule)
    }

    fun setPrivacyConfig(context: Context, ruleConfig: String?) {
        PrefUtils.putString(
            context,
            "PREF_SHOW_PRIVACY_CONFIG", ruleConfig
        )
    }

    fun getPrivacyConfig(context: Context): String? {
        return PrefUtils.getString(
            context,
            "PREF_SHOW_PRIVACY_CONFIG", ""
        )
    }

    /**
     * A null status is stored as "" rather than skipped, which overwrites any earlier value.
     */
    fun setEmailBindStatus(context: Context, bindStatus: String?) {
        PrefUtils.putString(
            context,
            REALTIME_SP_FILE, "PREF_IS_BIND_EMAIL", bindStatus ?: ""
        )
    }

    /**
     * Returns "0" when the key is missing; an empty string stored by setEmailBindStatus(null) is
     * returned as "".
     */
    fun getEmailBindStatus(context: Context): String? {
        return PrefUtils.getString(
            context,
            REALTIME_SP_FILE, "PREF_IS_BIND_EMAIL", "0"
        )
    }

    fun getEmailName(context: Context): String? {
        return PrefUtils.getString(
            context,
            REALTIME_SP_FILE, "PREF_EMAIL_NAME", ""
        )
    }

    /**
     * Reads the key produced by PrefKeys.bindKeys, paired with setDmaAgreementState; false when
     * never set.
     */
    fun getDmaAgreementState2(context: Context): Boolean {
        return PrefUtils.getBoolean(
            context,
            SP_NAME, PrefKeys.bindKeys.getPREF_DMA_AGREEMENT_STATE(), false
        )
    }

    fun setDmaAgreementState(context: Context, state: Boolean) {
        PrefUtils.putBoolean(
            context,
            SP_NAME, PrefKeys.bindKeys.getPREF_DMA_AGREEMENT_STATE(), state
        )
    }

    fun setFirstMigrateCodeLogin(context: Context, first: Boolean) {
        PrefUtils.putBoolean(
            context, SP_NAME, "PREF_FIRST_MIGRATE_CODE_LOGIN", first
        )
    }

    fun isFirstMigrateCodeLogin(context: Context): Boolean {
        return PrefUtils.getBoolean(
            context,
            SP_NAME, "PREF_FIRST_MIGRATE_CODE_LOGIN", false
        )
    }

    /**
     * A value in the base store wins. Only when it is empty and SP_NAME still has PREF_PWD is the
     * legacy value read and removed. Non-empty results are decrypted, while an empty string is
     * returned untouched, mirroring savePassword.
     */
    override fun getPassword(context: Context): String {
        var tempPwd: String? = super.getPassword(context)
        // The !! assumes the base getter never returns null; an empty string is the "absent"
        // signal here.
        if (tempPwd!!.isEmpty() && PrefUtils.contains(
                context,
                SP_NAME, "PREF_PWD"
            )
        ) {
            tempPwd = PrefUtils.getString(
                context, SP_NAME, "PREF_PWD", ""
            )
            PrefUtils.removeFromFile(context, SP_NAME, "PREF_PWD")
        }
        return if (StringUtils.isNotEmpty(tempPwd)) {
            AESWrapper.getInstance().decrypt(tempPwd)
        } else {
            tempPwd
        }
    }

    /**
     * Empty passwords are stored as-is, so getPassword can tell "no password" apart without
     * decrypting.
     */
    override fun savePassword(context: Context, password: String) {
        super.setString(
            context, "PREF_PWD", if (StringUtils.isNotEmpty(password)) {
                AESWrapper.getInstance().encrypt(password)
            } else {
                password
            }
        )
    }

    fun setPhoneBindStatus(context: Context, bindStatus: String?) {
        PrefUtils.putString(
            context,
            REALTIME_SP_FILE,
            PrefKeys.bindKeys.getPREF_IS_BIND_PHONE(), bindStatus
        )
    }

    /**
     * Returns "0" when the phone bind key has never been written.
     */
    fun getPhoneBindStatus(context: Context): String? {
        return PrefUtils.getString(
            context,
            REALTIME_SP_FILE,
            PrefKeys.bindKeys.getPREF_IS_BIND_PHONE(), "0"
        )
    }

    /**
     * Migration read: true from the base store returns at once. Otherwise the SP_NAME flag is
     * consulted once and deleted even when it is false. The value is not written back here, so a
     * later call sees only the base store.
     */
    override fun isAutoLogon(context: Context): Boolean {
        val autoLogon = super.isAutoLogon(context)
        if (autoLogon) {
            return true
        }
        //新版本，从老的SP里取数据
        if (PrefUtils.contains(
                context,
                SP_NAME, "PREF_AUTO_LOGON_FLAG"
            )
        ) {
            val tmpautoLogon = PrefUtils.getBoolean(
                context,
                SP_NAME, "PREF_AUTO_LOGON_FLAG", false
            )
            PrefUtils.removeFromFile(context, SP_NAME, "PREF_AUTO_LOGON_FLAG")
            return tmpautoLogon
        }
        return false
    }

    /**
     * Falls back to SP_NAME's PREF_USERTYPE only when the base string is empty, removing that key
     * after reading; with neither present the empty base string is returned.
     */
    override fun getUserTypeString(context: Context): String? {
        val userTypeString = super.getUserTypeString(context)
        if (userTypeString!!.isNotEmpty()) {
            return userTypeString
        }
        if (PrefUtils.contains(
                context,
                SP_NAME, "PREF_USERTYPE"
            )
        ) {
            val tmpStr = PrefUtils.getString(
                context,
                SP_NAME, "PREF_USERTYPE", ""
            )
            PrefUtils.removeFromFile(context, SP_NAME, "PREF_USERTYPE")
            return tmpStr
        }
        return userTypeString
    }

    /**
     * Same one-time fallback as getUserTypeString: a non-empty base username wins, otherwise
     * SP_NAME's PREF_USERNAME is read, deleted and returned.
     */
    override fun getUsername(context: Context): String {
        val username = super.getUsername(context)
        if (username.isNotEmpty()) {
            return username
        }
        if (PrefUtils.contains(
                context,
                SP_NAME, "PREF_USERNAME"
            )
        ) {
            val tmpUsername = PrefUtils.getString(
                context,
                SP_NAME, "PREF_USERNAME", ""
            )
            PrefUtils.removeFromFile(context, SP_NAME, "PREF_USERNAME")
            return tmpUsername
        }
        return username
    }

    /**
     * Same one-time fallback as isAutoLogon, using the PREF_AUTOLOGIN_V2 key in SP_NAME.
     */
    override fun isAutoLoginV2(context: Context): Boolean {
        val autoLoginV2 = super.isAutoLoginV2(context)
        if (autoLoginV2) {
            return true
        }
        if (PrefUtils.contains(
                context,
                SP_NAME, "PREF_AUTOLOGIN_V2"
            )
        ) {
            val autoLoginTemp = PrefUtils.getBoolean(
                context,
                SP_NAME,
                "PREF_AUTOLOGIN_V2", false
            )
            PrefUtils.removeFromFile(context, SP_NAME, "PREF_AUTOLOGIN_V2")
            return autoLoginTemp
        }
        return false
    }

    /**
     * Does nothing for a null dataObject. Otherwise every field is read with optString, which
     * yields "" for a missing key, so absent fields overwrite earlier values with "". Each value
     * goes both into GlobalUserInformation and into a Bundle saved in one saveBundle call.
     */
    fun saveBindInfo(context: Context?, userType: UserType?, dataObject: JSONObject?) {
        if (dataObject != null) {
            val isBindThird = dataObject.optString("IS_BIND_THIRD")
            val globalUserInformation = GlobalUserInformation
            globalUserInformation.bindStatus = isBindThird
            val isBindGp = dataObject.optString("IS_BIND_GP")
            globalUserInformation.googlePlayId = isBindGp
            val gpName = dataObject.optString("GP_NAME")
            globalUserInformation.googleName = gpName
            val gpAccount = dataObject.optString("GP_ACCOUNT")
            globalUserInformation.googleAccount = gpAccount
            val isBindFb = dataObject.optString("IS_BIND_FB")
            globalUserInformation.facebookId = isBindFb
            val fbName = dataObject.optString("FB_NAME")
            globalUserInformation.facebookName = fbName
            val fbAccount = dataObject.optString("FB_ACCOUNT")
            globalUserInformation.facebookAccount = fbAccount
            val isBindTw = dataObject.optString("IS_BIND_TW")
            globalUserInformation.twitterId = isBindTw
            val twName = dataObject.optString("TW_NAME")
            globalUserInformation.twitterName = twName
            val twAccount = dataObject.optString("TW_ACCOUNT")
            globalUserInformation.twitterAccount = twAccount
            val isBindLine = dataObject.optString("IS_BIND_LINE")
            globalUserInformation.lineId = isBindLine
            val lineName = dataObject.optString("LINE_NAME")
            globalUserInformation.lineName = lineName
            val lineAccount = dataObject.optString("LINE_ACCOUNT")
            globalUserInformation.lineAccount = lineAccount
            val isBindNaver = dataObject.optString("IS_BIND_NAVER")
            globalUserInformation.naverId = isBindNaver
            val naverName = dataObject.optString("NAVER_NAME")
            globalUserInformation.naverName = naverName
            val naverAccount = dataObject.optString("NAVER_ACCOUNT")
            globalUserInformation.naverAccount = naverAccount
            // The JSON key is IS_BIND_HW but the persisted key is PREF_IS_BIND_HUAWEI, which
            // getHuaweiBindStatus reads.
            val isBindHuawei = dataObject.optString("IS_BIND_HW")
            globalUserInformation.huaweiId = isBindHuawei
            val huaweiName = dataObject.optString("HUAWEI_NAME")
            globalUserInformation.huaweiName = huaweiName
            val huaweiAccount = dataObject.optString("HUAWEI_ACCOUNT")
            globalUserInformation.huaweiAccount = huaweiAccount
            // PGS gets only a bind status: there is no name or account field for it.
            val isBindPgs = dataObject.optString("IS_BIND_PGS")
            globalUserInformation.pgsId = isBindPgs
            val isBindVk = dataObject.optString("IS_BIND_VK")
            globalUserInformation.vkId = isBindVk
            val vkName = dataObject.optString("VK_NAME")
            globalUserInformation.vkName = vkName
            val vkAccount = dataObject.optString("VK_ACCOUNT")
            globalUserInformation.vkAccount = vkAccount
            val isBindEmail = dataObject.optString("IS_BIND_EMAIL")
            globalUserInformation.emailBinding = isBindEmail
            val isBindPhone = dataObject.optString("IS_BIND_PHONE")
            globalUserInformation.phoneId = isBindPhone
            // 25 entries are added below, within the 32 slots the Bundle is sized for; the key
            // names must match what the getters below ask getRealtimeString for.
            val map = Bundle(32)
            map.putString(PrefKeys.bindKeys.getPREF_IS_BIND_THIRD(), isBindThird)
            map.putString("PREF_IS_BIND_GP", isBindGp)
            map.putString("PREF_GP_NAME", gpName)
            map.putString("PREF_GP_ACCOUNT", gpAccount)
            map.putString("PREF_IS_BIND_FB", isBindFb)
            map.putString("PREF_FB_NAME", fbName)
            map.putString("PREF_FB_ACCOUNT", fbAccount)
            map.putString("PREF_IS_BIND_TW", isBindTw)
            map.putString("PREF_TW_NAME", twName)
            map.putString("PREF_TW_ACCOUNT", twAccount)
            map.putString("PREF_IS_BIND_LINE", isBindLine)
            map.putString("PREF_LINE_NAME", lineName)
            map.putString("PREF_LINE_ACCOUNT", lineAccount)
            map.putString("PREF_IS_BIND_NAVER", isBindNaver)
            map.putString("PREF_NAVER_NAME", naverName)
            map.putString("PREF_NAVER_ACCOUNT", naverAccount)
            map.putString("PREF_IS_BIND_HUAWEI", isBindHuawei)
            map.putString("PREF_HUAWEI_NAME", huaweiName)
            map.putString("PREF_HUAWEI_ACCOUNT", huaweiAccount)
            map.putString("PREF_IS_BIND_VK", isBindVk)
            map.putString("PREF_VK_NAME", vkName)
            map.putString("PREF_VK_ACCOUNT", vkAccount)
            map.putString("PREF_IS_BIND_EMAIL", isBindEmail)
            map.putString(PrefKeys.bindKeys.getPREF_IS_BIND_PHONE(), isBindPhone)
            map.putString("PREF_IS_BIND_PGS", isBindPgs)

            // The nullable context is handed straight to the base class.
            super.saveBundle(context, map)
        }
    }

    /**
     * The bind-status getters default to "0" and the name and account getters default to "" when
     * saveBindInfo has not stored the key.
     */
    fun getThirdBindStatus(context: Context): String? {
        return super.getRealtimeString(context, PrefKeys.bindKeys.getPREF_IS_BIND_THIRD(), "0")
    }

    fun getGoogleBindStatus(context: Context): String? {
        return super.getRealtimeString(context, "PREF_IS_BIND_GP", "0")
    }

    fun getGoogleName(context: Context): String? {
        return super.getRealtimeString(context, "PREF_GP_NAME", "")
    }

    fun getGoogleAccount(context: Context): String? {
        return super.getRealtimeString(context, "PREF_GP_ACCOUNT", "")
    }

    fun getFacebookBindStatus(context: Context): String? {
        return super.getRealtimeString(context, "PREF_IS_BIND_FB", "0")
    }

    fun getFacebookName(context: Context): String? {
        return super.getRealtimeString(context, "PREF_FB_NAME", "")
    }

    fun getFacebookAccount(context: Context): String? {
        return super.getRealtimeString(context, "PREF_FB_ACCOUNT", "")
    }

    fun getTwitterBindStatus(context: Context): String? {
        return super.getRealtimeString(context, "PREF_IS_BIND_TW", "0")
    }

    fun getTwitterName(context: Context): String? {
        return super.getRealtimeString(context, "PREF_TW_NAME", "")
    }

    fun getTwitterAccount(context: Context): String? {
        return super.getRealtimeString(context, "PREF_TW_ACCOUNT", "")
    }

    fun getLineBindStatus(context: Context): String? {
        return super.getRealtimeString(context, "PREF_IS_BIND_LINE", "0")
    }

    fun getLineName(context: Context): String? {
        return super.getRealtimeString(context, "PREF_LINE_NAME", "")
    }

    fun getLineAccount(context: Context): String? {
        return super.getRealtimeString(context, "PREF_LINE_ACCOUNT", "")
    }

    fun getNaverBindStatus(context: Context): String? {
        return super.getRealtimeString(context, "PREF_IS_BIND_NAVER", "0")
    }

    fun getNaverName(context: Context): String? {
        return super.getRealtimeString(context, "PREF_NAVER_NAME", "")
    }

    fun getNaverAccount(context: Context): String? {
        return super.getRealtimeString(context, "PREF_NAVER_ACCOUNT", "")
    }

    fun getHuaweiBindStatus(context: Context): String? {
        return super.getRealtimeString(context, "PREF_IS_BIND_HUAWEI", "0")
    }

    fun getHuaweiName(context: Context): String? {
        return super.getRealtimeString(context, "PREF_HUAWEI_NAME", "")
    }

    fun getHuaweiAccount(context: Context): String? {
        return super.getRealtimeString(context, "PREF_HUAWEI_ACCOUNT", "")
    }

    fun getPgsBindStatus(context: Context): String? {
        return super.getRealtimeString(context, "PREF_IS_BIND_PGS", "0")
    }

    fun getVkBindStatus(context: Context): String? {
        return super.getRealtimeString(context, "PREF_IS_BIND_VK", "0")
    }

    fun getVkName(context: Context): String? {
        return super.getRealtimeString(context, "PREF_VK_NAME", "")
    }

    fun getVkAccount(context: Context): String? {
        return super.getRealtimeString(context, "PREF_VK_ACCOUNT", "")
    }

    /**
     * Rebuilds saved accounts from PREF_ACCOUNTS. Each comma-separated, non-empty entry is split
     * at its last hyphen into account and encrypted password, and the password is decrypted. A
     * blank string or one made only of commas gives an empty list.
     */
    override fun getAccountList(context: Context): List<UserInfo> {
        val accounts = super.getString(context, "PREF_ACCOUNTS", "")
        if (accounts.isBlank()) {
            return emptyList()
        }

        // Entries are stored as "account-encryptedPassword", separated by commas
        val accountList = accounts.split(",").filter { it.isNotEmpty() }
        if (accountList.isEmpty()) {
            return emptyList()
        }
        val list = mutableListOf<UserInfo>()
        accountList.forEach {
            LogHelper.e(GlobalLoginDao.TAG, "getAllAccountInfo accounts:${it.substringBefore("-")}")
            // Splitting at the last hyphen keeps hyphens in the account name: "a-b-XYZ" gives
            // account "a-b" and password text "XYZ". An entry with no hyphen yields the whole
            // entry for both parts.
            val accountsArr = listOf(it.substringBeforeLast("-"), it.substringAfterLast("-"))
            LogHelper.e(GlobalLoginDao.TAG, "getAllAccountInfo accountsArr:${accountsArr[0]}")
            val account = accountsArr[0]
            val encryptPwd = accountsArr[1]
            list.add(UserInfo(account, AESWrapper.getInstance().decrypt(encryptPwd)))
        }

        // Returns a read-only copy rather than the mutable builder list.
        return list.toList()
    }

    /**
     * Skips saving when either value is empty; the password is encrypted here, so callers must
     * pass plain text or it would be encrypted twice.
     */
    override fun rememberAccount(context: Context, account: String, pwd: String) {
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
            return
        }
        super.rememberAccount(context, account, AESWrapper.getInstance().encrypt(pwd))
    }


    /**
     * Username, password and the remembered-account entry are saved only for NORMAL_TYPE with both
     * values non-empty. Every type still gets its user type saved and auto logon set to true. The
     * plain pwd is given to both savePassword and rememberAccount, and each encrypts it once on
     * its own.
     */
    override fun saveLoginCredentials(context: Context, username: String, pwd: String, userType: UserType) {
        if (UserType.NORMAL_TYPE == userType) {
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(pwd)) {
                saveUsername(context, username)
                savePassword(context, pwd)
                rememberAccount(context, username, pwd)
            }
        }
        // Dispatches to this object's override, so GOOGLE_CREDENTIAL platforms are normalized.
        saveUserType(context, userType)
        saveAutoLogon(context, true)
    }


    /**
     * The base update runs first. DISPLAY_NAME, when present, is persisted and pushed to
     * GlobalUserInformation and UserInfoManager. AREA only updates GlobalUserInformation and is
     * not persisted here. Keys absent from data leave existing values unchanged.
     */
    override fun updateUserProfile(context: Context, userType: UserType, data: JSONObject?) {
        super.updateUserProfile(context, userType, data)
        if (data != null) {
            if (data.has("DISPLAY_NAME")) {
                val displayName = data.optString("DISPLAY_NAME")
                setDisplayName(context, displayName)
                GlobalUserInformation.displayName = displayName
                UserInfoManager.setDisplayName(displayName)
            }
        }

        if (data != null) {
            if (data.has("AREA")) {
                val area = data.optString("AREA")
                GlobalUserInformation.area = area
            }
        }
    }
}
