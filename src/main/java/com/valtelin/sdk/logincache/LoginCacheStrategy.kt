/*
 * Declares the operations LoginCacheHelper forwards to, plus a default check that compares a
 * cache's login result with a user id.
 */
package com.valtelin.sdk.logincache

import android.content.Context
import com.valtelin.sdk.core.login.model.UserType

/**
 * 登录缓存策略
 */
internal interface LoginCacheStrategy {
    fun saveCache(context: Context, loginType: UserType, loginCache: LoginCache)

    /**
     * 获取登录缓存
     */
    fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache?

    /**
     * 删除登录缓存
     */
    fun removeCache(context: Context, loginType: UserType)

    /**
     * 判断当前登录方式是否有缓存
     */
    fun hasCache(context: Context, loginType: UserType): Boolean

    /**
     * 根据用户id查找登录方式
     */
    fun findTypesForUser(context: Context, uid2: String): List<UserType>

    /**
     * 判断用户id 与 缓存中的是否一致
     */
    fun LoginCache.isValidUid(uid: String): Boolean {
        // A missing data object compares null and fails. A missing UID gives optString's empty
        // string, which matches only an empty uid.
        val data = loginResult.optJSONObject("data")
        return data?.optString("UID") == uid
    }
}
