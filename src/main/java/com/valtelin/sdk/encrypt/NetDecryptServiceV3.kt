/*
 * Decrypts AES-encrypted bodies for requests the encryption rules cover. decrypt filters out empty
 * or excluded bodies. decryptBody then finds the AES key cached under the request's sign,
 * Base64-decodes the body and AES-decrypts it. Every failure path returns the body unchanged.
 */
package com.valtelin.sdk.encrypt

import android.text.TextUtils
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.net.encrypt.utils.NetEncryptUtils
import com.valtelin.sdk.network.encrypt.EncryptionRules
import com.valtelin.sdk.util.StringUtils
import java.nio.charset.Charset

open class NetDecryptServiceV3 :NetDecryptor{
    override fun decrypt(url: String?, host: String?, path: String?, httpMethod: String?, requestHeaders: MutableMap<String, String>?, requestParams: MutableMap<String, String>?, keySign: String?, body: String?): String? {
        //判断是否需要加密处理
        if (TextUtils.isEmpty(body) || !EncryptionRules.shouldEncrypt(url, httpMethod, requestHeaders)) {
            return body
        }
        return try {
            return decryptBody(url,body, keySign)
        } catch (e : Exception){
            e.printStackTrace()
            body
        }
    }

    /**
     * AES解密
     */
    open fun decryptBody(url: String?,encryptContent: String?, keySign: String?): String? {
        if (StringUtils.isEmpty(keySign)) {
            return encryptContent;
        }
        // This reads the AES key that NetEncryptServiceV3.generateSign cached under this same
        // sign.
        val key = EncryptionRules.takeCachedValue(keySign);
        try {
            if (StringUtils.isEmpty(encryptContent)) {
                return encryptContent;
            }

            if (StringUtils.isEmpty(key)) {
                return encryptContent
            }

            LogHelper.i(TAG,"decryptBody encryptParams:$encryptContent,keySign:$keySign")
            // It uses the same UTF-8 handling and IV string as
            // NetEncryptServiceV3.encryptParamsAes.
            return String(NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(encryptContent!!.toByteArray(Charset.forName("UTF-8"))), key!!, "1234567890123456"), Charset.forName("UTF-8"))
        } catch (ee: Exception) {
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, encryptContent, key, ee.message ?: "")
            LogHelper.e(TAG,"decryptBody error:${ee.message}")
            return encryptContent
        }
    }

    companion object{
        const val TAG = "NetDecryptServiceV3"
    }
}
