/*
 * Gives the login code a single place for the stored login state; every function delegates to
 * GlobalLoginDao, so storage keys and format live there and nothing is cached here. Prefs holds
 * the calls the login managers make, many of them aliases of one another, and the outer functions
 * wrap Prefs or the DAO again under the names the views use. String reads that the DAO may return
 * as null come back as "" so callers test for empty, not null.
 */
package com.valtelin.sdk.account

import android.content.Context
import com.valtelin.sdk.core.login.model.UserInfo
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.login.GlobalLoginDao
import org.json.JSONObject

/**
 * The stored account and login state, kept by [GlobalLoginDao]: last user type, remembered
 * accounts, auto-login, privacy and DMA agreement. [Prefs] holds the login managers' reads and
 * writes; the functions on AccountStore itself serve the login views and the reports.
 */
object AccountStore {

    object Prefs {

        /** The stored user type name, "" when none. */
        fun getUserType(context: Context): String = GlobalLoginDao.getUserTypeString(context) ?: ""

        /**
         * getLoginType, getLastLoginType, getSavedUserType and the outer getLastUserType all read
         * the same stored type through getUserType.
         */
        fun getLoginType(context: Context): String = getUserType(context)

        fun getLastLoginType(context: Context): String = getUserType(context)

        fun getSavedUserType(context: Context): String = getUserType(context)

        fun saveUserType(context: Context, userType: UserType) {
            GlobalLoginDao.saveUserType(context, userType)
        }

        /** Auto-login with the server-side login cache (set after a platform login). */
        fun isAutoLogin(context: Context): Boolean = GlobalLoginDao.isAutoLoginV2(context)

        /**
         * isAutoLogin, isAutoLoginEnabled, hasLoginCache and the outer isCachePending read this
         * one flag, and setAutoLoginEnabled and setCachePending write it too, so clearing it here
         * also ends a pending cache.
         */
        fun setAutoLogin(context: Context, autoLogin: Boolean) {
            GlobalLoginDao.saveAutoLoginV2(context, autoLogin)
        }

        fun isAutoLoginEnabled(context: Context): Boolean = isAutoLogin(context)

        fun setAutoLoginEnabled(context: Context, enabled: Boolean) {
            setAutoLogin(context, enabled)
        }

        /** True when a login can be replayed from the server cache. */
        fun hasLoginCache(context: Context): Boolean = isAutoLogin(context)

        /** The logon flag written with every saved login. */
        fun setLoginFlag(context: Context, logon: Boolean) {
            GlobalLoginDao.saveAutoLogon(context, logon)
        }

        /** True while the last login is still stored as logged on. */
        fun hasLogin(context: Context): Boolean = GlobalLoginDao.isLogon(context)

        fun setMigrateLogin(context: Context, migrate: Boolean) {
            GlobalLoginDao.setFirstMigrateCodeLogin(context, migrate)
        }

        /** The stored device login id, used when no advertising id is known. */
        fun getLoginId(context: Context): String = GlobalLoginDao.getGpid(context) ?: ""

        /** Stores the user id, tokens and display name of a login result. */
        fun saveUserInfo(context: Context, userType: UserType, data: JSONObject?) {
            GlobalLoginDao.updateUserProfile(context, userType, data)
        }

        /** Stores a login result: the user's profile and the bind states it carries. */
        fun saveLoginData(context: Context, userType: UserType, data: JSONObject?) {
            // Profile first, then bind states, both from the same data object; saveUserInfo does
            // only the first step.
            GlobalLoginDao.updateUserProfile(context, userType, data)
            GlobalLoginDao.saveBindInfo(context, userType, data)
        }

        /**
         * Unlike saveLoginData, takes a nullable user type and writes only the bind states.
         */
        fun saveBindResult(context: Context, userType: UserType?, data: JSONObject?) {
            GlobalLoginDao.saveBindInfo(context, userType, data)
        }

        /** Saves the user type, and for a normal account its username and password. */
        fun saveAccount(context: Context, username: String, password: String, userType: UserType) {
            GlobalLoginDao.saveLoginCredentials(context, username, password, userType)
        }

        /** Clears the stored login of the current user. */
        fun clearLoginData(context: Context) {
            GlobalLoginDao.clearRealtimeLogin(context)
        }

        fun saveRoleInfo(context: Context, serverCode: String?, roleId: String?, roleName: String?, roleLevel: String?) {
            GlobalLoginDao.saveRoleInfo(context, serverCode, roleId, roleName, roleLevel)
        }

        /** 1 opens pages without the privacy flow. */
        fun getPrivacyMode(context: Context): Int = GlobalLoginDao.getPrivacySwitch(context)

        fun isDmaAgreed(context: Context): Boolean = GlobalLoginDao.getDmaAgreementState2(context)

        fun setDmaAgreed(context: Context, agreed: Boolean) {
            GlobalLoginDao.setDmaAgreementState(context, agreed)
        }

        fun getAccountList(context: Context): List<UserInfo> = GlobalLoginDao.getAccountList(context)

        fun removeAccount(context: Context, username: String?) {
            // A null username returns before the DAO is called, so nothing is removed.
            GlobalLoginDao.removeAccount(context, username ?: return)
        }

        fun getUsername(context: Context): String = GlobalLoginDao.getUsername(context)

        fun getPassword(context: Context): String = GlobalLoginDao.getPassword(context)

        /**
         * Same value as getUsername and the outer getLastUsername; getSavedPassword likewise
         * matches getPassword and getLastPassword.
         */
        fun getSavedUsername(context: Context): String = getUsername(context)

        fun getSavedPassword(context: Context): String = getPassword(context)

        fun saveUsername(context: Context, username: String) {
            GlobalLoginDao.saveUsername(context, username)
        }

        fun savePassword(context: Context, password: String) {
            GlobalLoginDao.savePassword(context, password)
        }
    }

    /**
     * Same stored type as Prefs.getUserType, "" when none is stored.
     */
    fun getLastUserType(context: Context): String = Prefs.getUserType(context)

    fun saveLastUserType(context: Context, userType: UserType) {
        Prefs.saveUserType(context, userType)
    }

    /** A cached login waits to be confirmed by the server. */
    fun isCachePending(context: Context): Boolean = Prefs.isAutoLogin(context)

    /**
     * Writes the same flag as Prefs.setAutoLogin, so isAutoLogin and hasLoginCache change with it.
     */
    fun setCachePending(context: Context, pending: Boolean) {
        Prefs.setAutoLogin(context, pending)
    }

    fun getAccounts(context: Context): List<UserInfo> = Prefs.getAccountList(context)

    fun removeAccount(context: Context, username: String?) {
        Prefs.removeAccount(context, username)
    }

    fun getLastUsername(context: Context): String = Prefs.getUsername(context)

    fun getLastPassword(context: Context): String = Prefs.getPassword(context)

    fun saveUsername(context: Context, username: String) {
        Prefs.saveUsername(context, username)
    }

    fun savePassword(context: Context, password: String) {
        Prefs.savePassword(context, password)
    }

    /** True when the user agreed to the old agreement. */
    fun isOldAgreed(context: Context): Boolean = GlobalLoginDao.getAgreementState(context)

    /**
     * A null DMA type from the DAO becomes "".
     */
    fun getDmaType(context: Context): String = GlobalLoginDao.getDmaTypeState(context) ?: ""

    /**
     * Passed through unchanged from GlobalLoginDao.getPrivacyRule; unlike getPrivacyMode it is not
     * read from the privacy switch.
     */
    fun getPrivacyRule(context: Context): Int = GlobalLoginDao.getPrivacyRule(context)
}
