/*
 * Holds product cache settings, where a memory or file tier counts as enabled only when
 * isOpenCache is true and that tier's expiry time is above zero.
 */
package com.valtelin.sdk.billing

data class ProductCacheSettings(
    val isOpenCache: Boolean = false,
    val memoryExpiredTime: Long = 0,
    val fileExpiredTime: Long = 0,
) {
    fun isFileCacheEnabled(): Boolean {
        return isOpenCache && fileExpiredTime > 0
    }

    fun isMemoryCacheEnabled(): Boolean {
        return isOpenCache && memoryExpiredTime > 0
    }

    companion object {
        const val ONE_HOUR_MS: Long = (1000 * 60 * 60).toLong()
        const val HALF_HOUR_MS: Long = (1000 * 30 * 60).toLong()
    }
}
