/*
 * Keeps each UserType's login cache in an in-memory map that is backed by LoginFileCache. The
 * constructor starts a background task that loads every type from file into the map. Until that
 * task has finished, getCache falls back to a file read on the executor and waits at most 3
 * seconds for it. saveCache and removeCache update the map and then the file store. hasCache and
 * findTypesForUser look only at the map.
 */
package com.valtelin.sdk.logincache

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.util.ExecutorManager
import com.valtelin.sdk.util.StringUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 悠闲模式下的登录缓存策略
 */
internal class LeisureModeStrategy(context: Context) : LoginCacheStrategy {

    companion object {
        private const val TAG = "LeisureModeStrategy"

        // 初始缓存Map
        private fun newCacheMap(): MutableMap<UserType, LoginCache> = linkedMapOf()

        // 读取登录缓存数据
        private fun fetchLoginCache(appContext: Context, loginType: UserType): LoginCache? {
            return LoginFileCache.getLoginCacheSync(appContext, loginType)
        }
    }

    // Type - Map
    private val cacheMap: MutableMap<UserType, LoginCache> by lazy {
        // A linked map keeps insertion order, so findTypesForUser lists types in the order they
        // were first loaded or saved.
        newCacheMap()
    }

    init {
        ExecutorManager.getInstance().submitTask {
            populateCache(context)
        }
    }

    private fun loadLoginCache(appContext: Context, loginType: UserType): LoginCache? {
        // Blocks the caller for up to 3000 ms. A timeout, a cancellation or any other exception is
        // logged and gives null, and so does a null task from submitWithTimeout.
        return try {
            // 在线程池中执行耗时操作
            ExecutorManager.getInstance().submitWithTimeout(
                { fetchLoginCache(appContext, loginType) },
                null
            )?.get(3000L, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            LogHelper.exception(TAG, e)
            null
        } catch (e: CancellationException) {
            LogHelper.exception(TAG, e)
            null
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
            null
        }
    }

    /**
     * Returns every type whose cached data UID equals uid2. For example, uid2 "42" matches a cache
     * whose data is {"UID":"42"}. An empty map gives an empty list.
     */
    override fun findTypesForUser(context: Context, uid2: String): List<UserType> {
        return cacheMap.entries.filter { (_, loginCache) ->
            loginCache.isValidUid(uid2)
        }.map {
            it.key
        }.toList()
    }

    override fun hasCache(context: Context, loginType: UserType): Boolean {
        return cacheMap.containsKey(loginType)
    }

    /**
     * 用本地缓存填充缓存Map
     */
    private fun populateCache(context: Context) {
        // Runs on the executor thread, and types that have no file cache never enter the map.
        val typeList = UserType.values()
        typeList.forEach { type ->
            LoginFileCache.getLoginCacheSync(context, type)?.let { cache ->
                cacheMap[type] = cache
            }
        }
    }

    override fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache? {
        val appContext = context.applicationContext ?: return null
        // A value read from file on a miss is not stored in the map, so the next miss reads the
        // file again.
        val cachedLoginRecord = cacheMap[loginType] ?: loadLoginCache(appContext, loginType)

        return cachedLoginRecord
            ?.takeIf { checkUniqueId(it, appContext, loginType, uniqueId) }
    }

    private fun checkUniqueId(
        loginCache: LoginCache,
        appContext: Context,
        loginType: UserType,
        uniqueId: String,
    ): Boolean {
        // An empty uniqueId skips the check. A non-empty one must equal loginUniqueId exactly, so
        // "a" against "b" gives false.
        if (StringUtils.isNotEmpty(uniqueId) && uniqueId != loginCache.loginUniqueId) {
            // id不匹配
            LogHelper.d(TAG, "The cache login id does not match!! UniqueId=" + loginCache.loginUniqueId)
            LogHelper.d(TAG, "Current UniqueId=$uniqueId")
            return false
        }
        return true
    }

    override fun saveCache(context: Context, loginType: UserType, loginCache: LoginCache) {
        // 更新Map
        cacheMap[loginType] = loginCache
        // 异步缓存到文件
        LoginFileCache.saveCacheAsync(context.applicationContext, loginCache)
    }

    override fun removeCache(context: Context, loginType: UserType) {
        cacheMap.remove(loginType)
        LoginFileCache.deleteCacheByLoginType(context.applicationContext, loginType)
    }
}
