/*
 * Acts as the single entry point for login caches. init chooses a strategy once, and the cache
 * calls then forward to it after null checks. init keeps the first non-null application context
 * and reads OPEN_LEISURE_MODE at that moment to build either LeisureModeStrategy or
 * NormalModeStrategy. Later init calls never replace either of them. Until init succeeds, the
 * cache calls return null, false or an empty list, or do nothing. reportCacheUse does not depend
 * on init and sends an offline-login event to RiverDataMonitor.
 */
package com.valtelin.sdk.logincache

import android.content.Context
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.constants.CallLoginType

/**
 * 登录缓存统一管理类
 */
internal object LoginCacheHelper {

    private var appContext: Context? = null
    private var strategy: LoginCacheStrategy? = null

    /**
     * 初始化辅助类
     */
    fun init(context: Context?) {
        if (appContext == null) {
            appContext = context?.applicationContext
        }

        // If no context is known yet, strategy stays null, so a later init with a non-null context
        // can still create it.
        if (strategy == null) {
            strategy = if (appContext != null) {
                if (isCacheEnabled()) {
                    // 悠闲模式
                    LeisureModeStrategy(appContext!!)
                } else {
                    // 普通模式
                    NormalModeStrategy()
                }
            } else {
                null
            }
        }
    }

    /**
     * 获取登录缓存
     */
    fun getCache(loginType: UserType?, uniqueId: String?): LoginCache? {
        if (loginType == null || uniqueId == null) {
            return null
        }
        val context = appContext ?: return null
        return strategy?.getCache(context, loginType, uniqueId)
    }

    /**
     * 保存登录缓存
     */
    fun saveCache(loginType: UserType?, currLoginCache: LoginCache?) {
        if (loginType == null || currLoginCache == null) {
            return
        }
        val context = appContext ?: return
        strategy?.saveCache(context, loginType, currLoginCache)
    }

    /**
     * 移除登录缓存
     */
    fun removeCache(context: Context?, loginType: UserType?) {
        if (loginType == null) {
            return
        }
        // This local shadows the context argument, so the stored application context is what gets
        // passed on.
        val context = appContext ?: return
        strategy?.removeCache(context, loginType)
    }

    /**
     * 离线登录，上报日志
     * reason 离线登录的原因
     */
    fun reportCacheUse(uid: String?, loginType: UserType?, reason: String?, cache: LoginCache?) {
        if (loginType == null || cache == null) {
            return
        }
        val map: MutableMap<String, Any?> = HashMap()
        // A null uid is sent as an empty string, and a null reason becomes "null" through
        // toString.
        map["uid"] = if (uid != null) uid else ""
        map["cacheTime"] = cache.timestamp
        map["reason"] = reason.toString()
        map["offlineLogin"] = "1"
        map["loginType"] = CallLoginType.get(loginType)
        RiverDataMonitor.getInstance().trackUseLoginCache("custom_login_cache", map)
    }

    /**
     * 判断当前登录方式是否有缓存
     */
    fun hasCache(loginType: UserType?): Boolean {
        if (loginType == null) {
            return false
        }
        val context = appContext ?: return false
        return strategy?.hasCache(context, loginType) ?: false
    }

    /**
     * 根据用户id查找登录方式
     */
    fun findTypesForUser(uid2: String): List<UserType> {
        val context = appContext ?: return emptyList()
        return strategy?.findTypesForUser(context, uid2) ?: emptyList()
    }

    /**
     * 是否开启缓存
     */
    fun isCacheEnabled(): Boolean {
        // Read on every call, with false as the default when the key is absent.
        return SDKInformation.getInstance().dataBundle
            .getBoolData(LaasGlobalKeys.OPEN_LEISURE_MODE, false)
    }

    /**
     * 拼接第三方方式
     */
    fun List<UserType>.toThirdPlatformLoginTypeString(): String {
        // Drops ANYNOMOUS_TYPE and joins the rest by enum name. For example, two other types X and
        // Y give "X,Y", and an empty list gives "".
        return filter { it != UserType.ANYNOMOUS_TYPE }.joinToString(",") { it.name }
    }
}
