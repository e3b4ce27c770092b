/*
 * Implements LoginCacheStrategy on top of LoginFileCache, reading the cached login for a type on
 * an ExecutorManager worker while the caller waits at most three seconds. hasCache only compares
 * the stored login type, whereas getCache also rejects expired entries and entries whose login id
 * differs from the current one, and it deletes expired entries in the background. Saves and
 * removals go straight to LoginFileCache's async methods, and per-user type lookup always returns
 * an empty list.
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

class NormalModeStrategy : LoginCacheStrategy {

    companion object {
        private const val TAG = "NormalModeStrategy"
        private fun loadLoginCache(appContext: Context, loginType: UserType): LoginCache? {
            return LoginFileCache.getLoginCacheSync(appContext, loginType)
        }

        private fun loadLoginCacheAsync(appContext: Context, loginType: UserType): LoginCache? {
            return LoginFileCache.getLoginCacheSync(appContext, loginType)
        }
    }

    /**
     * Expiry is not checked here, and a timeout or failure from future.get is not caught, so it
     * propagates to the caller instead of producing false.
     */
    override fun hasCache(context: Context, loginType: UserType): Boolean {
        val appContext = context.applicationContext ?: return false
        val future = ExecutorManager.getInstance().submitWithTimeout<LoginCache?>({
            loadLoginCacheAsync(appContext, loginType)
        }, null)
        // Blocks the calling thread for up to 3000 ms.
        val result = future.get(3000L, TimeUnit.MILLISECONDS)
        return result != null && result.loginType == loginType
    }

    override fun getCache(
        context: Context,
        loginType: UserType,
        currentLoginId: String
    ): LoginCache? {
        val appContext = context.applicationContext ?: return null
        return try {
            val future = ExecutorManager.getInstance().submitWithTimeout<LoginCache?>({
                loadLoginCache(appContext, loginType)
            }, null)
            val result = future.get(3000L, TimeUnit.MILLISECONDS)
            if (result != null && isCacheValid(result, appContext, loginType, currentLoginId)) {
                result
            } else {
                null
            }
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
     * Expiry is tested first, so an expired entry is deleted even if its login id also mismatches,
     * whereas an id mismatch only rejects the entry and leaves the stored file in place. An empty
     * currentLoginId skips the id comparison entirely.
     */
    private fun isCacheValid(
        result: LoginCache,
        appContext: Context,
        loginType: UserType,
        currentLoginId: String
    ): Boolean {
        if (result.isExpired) {
            LogHelper.d(TAG, "The cache is expired!! Timestamp=" + result.timestamp)
            LogHelper.d(TAG, "Current timestamp=" + System.currentTimeMillis() / 1000)
            LoginFileCache.deleteCacheAsync(appContext, loginType)
        } else if (StringUtils.isNotEmpty(currentLoginId) && currentLoginId != result.loginUniqueId) {
            LogHelper.d(TAG, "The cache login id does not match!! UniqueId=" + result.loginUniqueId)
            LogHelper.d(TAG, "Current UniqueId=" + currentLoginId)
        } else {
            return true
        }
        return false
    }

    override fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        // The loginType argument is unused, because LoginFileCache receives only the cache object
        // itself.
        LoginFileCache.saveCacheAsync(context.applicationContext, currLoginCache)
    }

    override fun removeCache(context: Context, loginType: UserType) {
        LoginFileCache.deleteCacheAsync(context.applicationContext, loginType)
    }

    override fun findTypesForUser(context: Context, userId: String): List<UserType> {
        return emptyList<UserType>()
    }
}
