/*
 * Encrypts outgoing request parameters and builds the headers and key that go with them.
 * generateEncryptKey makes an AES key from the current timestamp. encryptRequest or
 * buildRequestInfo then URL-encodes the parameters into a query string, AES-encrypts it,
 * Base64-encodes it, and RSA-encrypts the AES key with the rule set's key. The ciphertext goes
 * into a fresh set of common parameters as encData, and the wrapped key travels in the version and
 * key headers. generateSign caches the AES key under a sign for the decrypt side, and any failed
 * step falls back to the original parameters.
 */
package com.valtelin.sdk.encrypt

import android.text.TextUtils
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.net.encrypt.utils.NetEncryptUtils
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.network.encrypt.EncryptedResult
import com.valtelin.sdk.network.encrypt.EncryptionRules
import com.valtelin.sdk.platform.AdSdkManager
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.StringUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * 请求加密 服务 V3
 */
open class NetEncryptServiceV3 : BaseNetEncryptor() {
    /**
     * 加密参数，对外提供用
     */
    override fun encryptRequest(url: String?, host: String?, path: String?, httpMethod: String?, encryptKey: String?, params: MutableMap<String, String>, headers: MutableMap<String, String>): MutableMap<String, MutableMap<String, String>> {
        // key_params is always set, but key_headers is set only when every encryption step
        // succeeds.
        val infoMap = HashMap<String, MutableMap<String, String>>()
        // Unencrypted requests keep the caller's own map and get no headers.
        if(params.isNullOrEmpty() || !needEncrypt(url,httpMethod)){
            infoMap["key_params"] = params
            return infoMap
        }
        val encryptParams = HashMap(params)
        val commonParams = getCommonParams()
        val encryptParamsStr = encryptParamsAes(url, buildQueryString(encryptParams),encryptKey)
        if (TextUtils.isEmpty(encryptParamsStr)) {
            infoMap["key_params"] = params
            return infoMap
        }

        // 对Key进行加密
        val encryptKey = encryptKeyRsa(url, encryptKey)
        // If RSA wrapping fails, the AES ciphertext is dropped, so encData is never sent without
        // its wrapped key.
        if (TextUtils.isEmpty(encryptKey)) {
            infoMap["key_params"] = params
            return infoMap
        }
        // Only the common parameters plus encData are sent, so the original parameters exist only
        // inside the ciphertext.
        commonParams["encData"] = encryptParamsStr
        infoMap["key_params"] = commonParams
        infoMap["key_headers"] = buildEncryptedParams(url,httpMethod,encryptKey)
        return infoMap
    }

    override fun generateSign(url: String?, httpMethod: String?, encryptKey: String?): String? {
        // A missing key returns an empty sign and nothing is cached.
        if (encryptKey.isNullOrEmpty()) {
            return ""
        }
        // The signed content is the url, timestamp and key joined with no separator. For example,
        // "/a", "123" and "k" give "/a123k".
        val content = "$url${CommonUtils.currentTimestamp()}$encryptKey"
        val sign = SignUtil.sign(content)
        // The AES key is cached under the sign so that NetDecryptServiceV3.decryptBody can look it
        // up by this sign.
        EncryptionRules.cacheValue(sign, encryptKey)
        return sign
    }

    /**
     * AES 加密
     * @param mTagUrl 加密地址（日志用）
     */
    open fun encryptParamsAes(mTagUrl: String?, paramsEncode: String?, key: String?): String {
        // An empty result signals failure, and callers test for it with TextUtils.isEmpty to fall
        // back to plain params.
        var encryptParams = ""
        try {
            // A null paramsEncode throws at !!, and any cipher error throws here too. Both are
            // caught below and leave the result empty.
            val encryptedBytes: ByteArray = NetEncryptUtils.encryptAES(paramsEncode!!.toByteArray(charset("UTF-8")), key, "1234567890123456")
            encryptParams = String(NetEncryptUtils.base64Encode(encryptedBytes), Charset.forName("UTF-8"))
        } catch (ee: Exception) {
            ee.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("aes", mTagUrl, paramsEncode, key, ee.message ?: "")
        }
        return encryptParams
    }

    override fun encryptHeaders(url: String?, host: String?, path: String?, httpMethod: String?, params: MutableMap<String, String>?, headers: MutableMap<String, String>?): MutableMap<String, String>? {
        // Headers come only from buildEncryptedParams; this method contributes none.
        return null
    }

    override fun buildRequestInfo(url: String?, host: String?, path: String?, httpMethod: String?, encryptKey: String?, params: MutableMap<String, String>, headers: MutableMap<String, String>?): EncryptedResult {
        LogHelper.d(TAG,"encryptV3 url=$url host=$host path=$path httpMethod=$httpMethod params=$params headers=$headers")
        // defaultResult wraps the untouched params and is returned on every failure path.
        val defaultResult = EncryptedResult(params = params)
        if (params.isNullOrEmpty()) {
            return defaultResult
        }
        // This checks only for a key and not needEncrypt. The empty key from generateEncryptKey is
        // what skips encryption here.
        if (StringUtils.isEmpty(encryptKey)) {
            return defaultResult
        }
        val encryptParams = HashMap(params)
        val commonParams = getCommonParams()
        val encryptParamsStr = encryptParamsAes(url, buildQueryString(encryptParams),encryptKey)
        if (TextUtils.isEmpty(encryptParamsStr)) {
            return defaultResult
        }
        val encryptKey = encryptKeyRsa(url, encryptKey)
        if (TextUtils.isEmpty(encryptKey)) {
            return defaultResult
        }
        val requestHeaders = buildEncryptedParams(url, httpMethod, encryptKey)
        commonParams["encData"] = encryptParamsStr
        // The true flag marks the result as encrypted, and it carries the common params with
        // encData plus the version and key headers.
        return EncryptedResult(true, commonParams, requestHeaders)
    }

    override fun needEncrypt(url: String?, httpMethod: String?, headers: MutableMap<String, String>?, params: MutableMap<String, String>?): Boolean {
        // 仅当安全等级为 "1" 时才加密
        val securityLevel: String? = SDKInformation.getInstance().getRiverSDKSettings(LAASGlobalApplicationProxy.getContext()).getSecurityLevel()
        // The rules and the SDK setting must both allow encryption. A null or any other security
        // level returns false.
        return EncryptionRules.shouldEncrypt(url, httpMethod, headers) && "1".equals(securityLevel)
    }

    override fun buildEncryptedParams(url: String?, httpMethod: String?, encryptAesKey: String): MutableMap<String, String> {
        val params = HashMap<String, String>(4)
        // The headers carry the scheme version "3.0" and, from both callers, the RSA-wrapped key
        // rather than the plain AES key.
        params[ENCRYPT_VERSION_HEADER] = "3.0"
        params[ENCRYPT_KEY_HEADER] = encryptAesKey
        return params
    }

    override fun generateEncryptKey(url: String?, httpMethod: String?, headers: MutableMap<String, String>?): String? {
        if (!needEncrypt(url, httpMethod, headers)) {
            // It returns an empty string rather than null, which buildRequestInfo's isEmpty check
            // treats as no encryption.
            return ""
        }

        // 生成AES的密钥
        return NetEncryptUtils.generateAesKey(CommonUtils.currentTimestamp())
    }

    /**
     * AES解密
     */
    override fun encryptBody(url: String?, host: String?, path: String?, httpMethod: String?, encryptKey: String?, body: String?): String? {
        // This reverses encryptParamsAes by Base64-decoding body and AES-decrypting it with
        // encryptKey and the same IV string. It returns body unchanged on an empty key or any
        // error, including a null body.
        LogHelper.d(TAG,"decryptV3 url=$url host=$host path=$path httpMethod=$httpMethod body=$body")
        try {
            if (StringUtils.isEmpty(encryptKey)) {
                return body;
            }
            LogHelper.i(TAG,"decryptV3 encryptParams:$body")
            return String(NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(body!!.toByteArray(Charset.forName("UTF-8"))), encryptKey, "1234567890123456"), Charset.forName("UTF-8"))
        } catch (ee: Exception) {
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, body, encryptKey, ee.message ?: "")
            LogHelper.e(TAG,"decryptV3 error:${ee.message}")
            return body
        }
    }

    /**
     * RSA 加密
     * @param mTagUrl 加密地址（日志用）
     */
    open fun encryptKeyRsa(mTagUrl: String?, encryptContent: String?): String {
        try {
            if (encryptContent.isNullOrEmpty()) {
                return "";
            }

            // The key string's bytes (UTF-8, Kotlin's default) are encrypted with the rule set's
            // RSA key, and the result is Base64-encoded.
            val encryptedBytes: ByteArray = NetEncryptUtils.encryptRSA(encryptContent.toByteArray(), EncryptionRules.getRsaSecretKey())
            return String(NetEncryptUtils.base64Encode(encryptedBytes), Charset.forName("UTF-8"))
        } catch (ee: Exception) {
            ee.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("rsa", mTagUrl, encryptContent, EncryptionRules.getRsaSecretKey(), ee.message ?: "")
        }
        // This is reached only after an exception, and the empty string tells callers to send
        // plain params.
        return ""
    }

    /**
     * 构建发送的参数
     */
    protected fun buildQueryString(params: MutableMap<String, String>?): String {
        // Pairs follow the map's iteration order. For example, {a="x y", b=null} gives "a=x+y&b=",
        // with the pairs possibly in another order.
        val keys: MutableIterator<String> = params!!.keys.iterator()
        val sb = StringBuilder()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = params[key]
            sb.append(key).append("=")
            try {
                if (value == null) {
                    // A null value is sent as an empty value, as in "b=".
                    sb.append("")
                } else {
                    val strTemp = URLEncoder.encode(value, "UTF-8")
                    sb.append(strTemp)
                }
            } catch (e: UnsupportedEncodingException) {
                sb.append(value)
            }

            // Every pair ends with '&', and the final one is deleted after the loop. This relies
            // on callers passing a non-empty map.
            sb.append("&")
        }
        //删除最后一个“&”
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    /**
     * 获取公共参数
     */
    protected fun getCommonParams(): MutableMap<String, String> {
        // A new map is built on each call, so adding encData to it never alters shared state.
        val params = HashMap<String, String>()
        params["gameId"] = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID")
        params["ptCode"] = SDKInformation.getInstance().getConfigMap().getStringData("PTCODE")
        params["apps"] = AdSdkManager.getInstance().getApps()
        params["devicePlate"] = "android"
        params["packageName"] = SDKInformation.getInstance().getPackageName()
        params["sdkVersion"] = SDKInformation.getInstance().getPlatformVersionCode()
        params["sdkVersionName"] = SDKInformation.getInstance().getPlatformVersionName()
        params["gpid"] = SDKInformation.getInstance().getUuid()
        params["androidid"] = SDKInformation.getInstance().getClientKeyHash()
        params["ueAndroidId"] = SDKInformation.getInstance().getDeviceUuid()
        return params
    }

    companion object {
        const val TAG = "NetEncryptServiceV3"
        const val ENCRYPT_VERSION_HEADER = "X-Encrypt-Version"
        const val ENCRYPT_KEY_HEADER = "X-Encrypt-Key"
    }
}
