/*
 * Checks purchase data against a Base64-encoded X.509 RSA public key. verifyPurchase rejects empty
 * input, decodes the key with decodePublicKey, then calls verify, which decodes the Base64
 * signature and checks it with SHA1withRSA over the data's bytes. Most failures return false, a
 * bad key spec surfaces as IOException, and a missing algorithm surfaces as RuntimeException.
 */
package com.valtelin.sdk.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.valtelin.sdk.common.log.LogHelper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String TAG = "IABUtil/Security";

    public static boolean verifyPurchase(String b64PublicKey, String signedData, String signature)
            throws IOException {
        // TextUtils.isEmpty treats null and "" alike, so any null argument returns false here.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(b64PublicKey)
                || TextUtils.isEmpty(signature)) {
            LogHelper.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = decodePublicKey(b64PublicKey);
        return verify(key, signedData, signature);
    }

    public static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT; an IllegalArgumentException from malformed key text is not
            // caught here and reaches the caller.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            return KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Wrapped unchecked, since a missing RSA KeyFactory is not a per-input failure.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e2) {
            String msg = "Invalid key specification: " + e2;
            LogHelper.e(TAG, msg);
            throw new IOException(msg);
        }
    }

    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            LogHelper.e(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            if (sig.verify(signatureBytes)) {
                return true;
            }
            LogHelper.e(TAG, "Signature verification failed.");
            return false;
        } catch (NoSuchAlgorithmException e2) {
            throw new RuntimeException(e2);
        } catch (InvalidKeyException e3) {
            LogHelper.e(TAG, "Invalid key specification.");
            return false;
        } catch (SignatureException e4) {
            LogHelper.e(TAG, "Signature exception.");
            return false;
        }
    }
}
