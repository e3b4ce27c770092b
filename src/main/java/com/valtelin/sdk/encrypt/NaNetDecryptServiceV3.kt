/*
 * Decrypts a network response body with NativeCryptoMgr, using the AES key that EncryptionRules
 * has cached under the key sign, and returns the body unchanged when the sign, body or cached key
 * is empty.
 */
package com.valtelin.sdk.encrypt

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.network.encrypt.EncryptionRules
import com.valtelin.sdk.nativecrypto.NativeCryptoMgr
import com.valtelin.sdk.util.StringUtils

open class NaNetDecryptServiceV3 : NetDecryptServiceV3() {
    override fun decryptBody(
        url: String?,
        body: String?,
        keySign: String?
    ): String? {
        if (StringUtils.isEmpty(keySign)) {
            return body
        }

        var aesKey = EncryptionRules.takeCachedValue(keySign)
        if (StringUtils.isEmpty(body) || StringUtils.isEmpty(aesKey)) {
            return body
        }

        // A body equal to "failed" in any letter case is passed through as is, never handed to the
        // native decryptor.
        if ("failed".equals(body, ignoreCase = true)) {
            return body
        }

        LogHelper.i(TAG10, "decryptBody encryptParams:$body")
        return NativeCryptoMgr.INSTANCE.decryptForNet(url, body, aesKey)
    }

    companion object {
        const val TAG10: String = "NaNetDecryptServiceV3"
    }

}
