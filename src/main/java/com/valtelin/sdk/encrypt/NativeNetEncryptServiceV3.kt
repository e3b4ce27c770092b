/*
 * Plugs native crypto into the V3 request-encryption flow: the AES key comes from NativeCryptoMgr
 * per URL, parameters are AES-encrypted natively, and that key is wrapped by the native RSA
 * routine using the global application context. needEncrypt gates the path, requiring both an
 * EncryptionRules match for the request and a securityLevel of "2" in the SDK settings.
 * buildRequestInfo only logs before deferring to the base class, and buildEncryptedParams adds the
 * X-Encrypt-Native flag to the parameters the base class built.
 */
package com.valtelin.sdk.encrypt

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.network.encrypt.EncryptedResult
import com.valtelin.sdk.network.encrypt.EncryptionRules
import com.valtelin.sdk.nativecrypto.NativeCryptoMgr
import com.valtelin.sdk.util.StringUtils

class NativeNetEncryptServiceV3 : NetEncryptServiceV3() {
    override fun generateEncryptKey(
        url: String?,
        httpMethod: String?,
        headers: MutableMap<String, String>?
    ): String {
        // The key depends only on the URL, and httpMethod and headers are ignored.
        return NativeCryptoMgr.INSTANCE.generateAesKey(url)
    }

    override fun buildRequestInfo(
        url: String?,
        host: String?,
        path: String?,
        httpMethod: String?,
        encryptKey: String?,
        params: MutableMap<String, String>,
        headers: MutableMap<String, String>?
    ): EncryptedResult {
        LogHelper.d(
            TAG11,
            "encryptV3 url=" + url + " host=" + host + " path=" + path +
                    " httpMethod=" + httpMethod +
                    " params=" + params + " headers=" + headers
        )
        return super.buildRequestInfo(
            url,
            host,
            path,
            httpMethod,
            encryptKey,
            params,
            headers
        )
    }

    override fun encryptParamsAes(
        url: String?,
        paramsEncode: String?,
        encryptKey: String?
    ): String {
        return NativeCryptoMgr.INSTANCE.encryptForNet(
            url,
            paramsEncode,
            encryptKey
        )
    }

    /**
     * Returns an empty string, never null, when no application context is available or the native
     * call returns null, so an empty result marks a key that was not wrapped.
     */
    override fun encryptKeyRsa(
        url: String?,
        encryptContent: String?
    ): String {
        val context = LAASGlobalApplicationProxy.getContext()
        if (context != null) {
            val encryptAesKey =
                NativeCryptoMgr.INSTANCE.encryptAesKey(
                    context,
                    encryptContent
                )
            if (encryptAesKey != null) {
                return encryptAesKey
            }
        }
        return ""
    }

    override fun encryptBody(
        url: String?,
        host: String?,
        path: String?,
        httpMethod: String?,
        encryptKey: String?,
        body: String?
    ): String? {
        LogHelper.d(
            TAG11,
            "decryptV3 url=" + url + " host=" + host + " path=" + path +
                    " httpMethod=" + httpMethod + " body=" + body
        )
        if (StringUtils.isEmpty(encryptKey)) {
            return body
        }

        if ("failed".equals(body, ignoreCase = true)) {
            return body
        }

        LogHelper.i(TAG11, "decryptV3 encryptParams:$body")
        return NativeCryptoMgr.INSTANCE.decryptForNet(url, body, encryptKey)
    }

    override fun needEncrypt(
        url: String?,
        httpMethod: String?,
        dataMap: MutableMap<String, String>?,
        queryMap: MutableMap<String, String>?
    ): Boolean {
        val context = LAASGlobalApplicationProxy.getContext()
        val settings = SDKInformation.getInstance().getRiverSDKSettings(context)
        val securityLevel = settings.securityLevel
        // Both conditions must hold, so a request that EncryptionRules accepts still yields false
        // under securityLevel "1", and queryMap is never consulted.
        return EncryptionRules.shouldEncrypt(
            url,
            httpMethod,
            dataMap
        ) && ("2" == securityLevel)
    }

    override fun buildEncryptedParams(
        url: String?,
        httpMethod: String?,
        encryptKey: String
    ): MutableMap<String, String> {
        // The base class builds the map first, and the flag written below overwrites any entry it
        // already had under the same key.
        val params = super.buildEncryptedParams(
            url,
            httpMethod,
            encryptKey
        )
        params[HEADER_ENCRYPT_NATIVE] = "1"
        return params
    }

    companion object {
        const val TAG11: String = "NativeNetEncryptServiceV3"

        /**
         * Parameter key that buildEncryptedParams sets to "1".
         */
        const val HEADER_ENCRYPT_NATIVE: String = "X-Encrypt-Native"
    }
}
