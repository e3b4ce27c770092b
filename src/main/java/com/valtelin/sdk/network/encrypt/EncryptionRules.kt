/*
 * Holds process-wide rules that decide whether a POST request is encrypted, plus a small one-shot
 * key/value cache. Callers register paths, URLs and skip keys with the add methods, then call
 * shouldEncrypt once per request. The rule sets and the cache are concurrent collections, so
 * registration and lookup can run on different threads.
 */
package com.valtelin.sdk.network.encrypt

import android.net.Uri
import android.text.TextUtils
import com.valtelin.sdk.callback4.CallbackProcessorRegistry
import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.util.StringUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

object EncryptionRules : CallbackProcessorRegistry.CallbackKeys {

    private val excludeUrls = CopyOnWriteArraySet<String>()

    private val encryptUrls = CopyOnWriteArraySet<String>()

    private val includePaths = CopyOnWriteArraySet<String>()

    private val excludePaths = CopyOnWriteArraySet<String>()

    private val skipKeys = CopyOnWriteArraySet<String>()

    private val encryptHosts = CopyOnWriteArraySet<String>()

    private val excludeHosts = CopyOnWriteArraySet<String>()

    private val cachedValues = ConcurrentHashMap<String, String>()

    private const val POST_METHOD = "POST"

    const val AES_IV = "1234567890123456"

    fun addSkipKey(paramsKey: String) {
        if (StringUtils.isNotEmpty(paramsKey)) skipKeys.add(paramsKey)
    }

    fun addExcludePath(path: String) {
        if (StringUtils.isNotEmpty(path)) excludePaths += path
    }

    fun addExcludeUrl(url: String) {
        if (StringUtils.isNotEmpty(url)) excludeUrls += url
    }

    fun addIncludePath(path: String) {
        if (StringUtils.isNotEmpty(path)) includePaths += path
    }

    fun removeIncludePath(path: String) {
        includePaths -= path
    }

    /**
     * Reads and removes in one step, so each cached value is handed out only once; a null, empty
     * or unknown key returns an empty string rather than null.
     */
    fun takeCachedValue(key: String?): String {
        var value: String = ""
        if (!key.isNullOrEmpty() && cachedValues.containsKey(key)) {
            value = cachedValues.remove(key)!!
        }
        return value
    }

    fun addEncryptUrl(url: String) {
        if (StringUtils.isNotEmpty(url)) encryptUrls += url
    }

    /**
     * Empty keys count as skipped, so addSkipKey has no need to store them.
     */
    fun isSkipKey(key: String) = TextUtils.isEmpty(key) || skipKeys.contains(key)

    fun shouldEncrypt(
        url: String?,
        method: String?,
        headers: Map<String, String>?,
    ): Boolean {
        // Anything other than POST, compared case-insensitively, is never encrypted.
        if (!POST_METHOD.equals(method, true)) return false

        return try {
            val uri = Uri.parse(url)
            var path = uri.path
            // Path rules are compared without the leading slash, so "/v1/login" is matched as
            // "v1/login".
            if (path != null && path.startsWith("/")) path = path.substring(1)

            var host = uri.host
            // When the URL targets a raw IP, the host comes from the Host header; if that header
            // is missing, the request is not encrypted.
            if (host?.let { NetworkUtils.isIpAddress(it) } == true) {
                host = headers?.get("Host")
                if (host.isNullOrEmpty()) return false
            }
            // Only the first label is compared: host "api.a.b" becomes "api".
            if (host != null && host.contains(".")) {
                host = host.split(".")[0]
            }

            // Rules run in order and later ones override earlier ones. The host sets give the base
            // value, include paths and encrypt URLs can turn it on, and exclude paths and exclude
            // URLs turn it off. Exclude URLs run last, so they always win. URL rules compare the
            // whole string, query included.
            var encrypt = !(excludeHosts.contains(host)) && (encryptHosts.contains(host))

            if (includePaths.isNotEmpty()) encrypt = encrypt || (includePaths.contains(path))

            if (excludePaths.isNotEmpty()) encrypt = encrypt && (!excludePaths.contains(path))

            if (encryptUrls.isNotEmpty()) {
                encrypt = encrypt || (encryptUrls.contains(url))
            }

            if (excludeUrls.isNotEmpty()) {
                encrypt = encrypt && (!excludeUrls.contains(url))
            }

            encrypt
        } catch (_: Exception) {
            false
        }
    }

    fun cacheValue(key: String?, value: String?) {
        if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) cachedValues[key] = value
    }

    fun getRsaSecretKey(): String = SDKInformation.getInstance().configMap.getStringData("RSA_SECRETKEY")

}
