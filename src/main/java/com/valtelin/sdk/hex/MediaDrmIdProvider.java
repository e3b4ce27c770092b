/*
 * Derives a device identifier from a MediaDrm's deviceUniqueId property by hashing it with SHA-256
 * and hex-encoding the digest, run under a SafeRunner timeout taken from HexUtils.
 */
package com.valtelin.sdk.hex;

import android.media.MediaDrm;
import android.os.Build;

import com.valtelin.sdk.util.SafeRunner;

import java.security.MessageDigest;
import java.util.UUID;

import kotlin.Result;

public final class MediaDrmIdProvider {
    private final String readDeviceUniqueId() {
        try {
            // Widevine DRM scheme
            UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            MediaDrm drm = new MediaDrm(uuid);
            byte[] id = drm.getPropertyByteArray("deviceUniqueId");
            // The MediaDrm is closed right after the raw bytes are read and before hashing; only
            // the digest leaves this method.
            closeDrm(drm);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(id);
            return HexUtils.toHexString(messageDigest.digest());
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, is rethrown unchanged so SafeRunner sees the
            // failure.
            throw sneakyThrow(thrown);
        }
    }

    public final String getDrmId() {
        Object foundResult = SafeRunner.runWithTimeout(HexUtils.getTimeoutMillis(), () -> {
            return fetchDrmId();
        });

        // Unlike the Android ID providers, a failure here yields null instead of the empty string.
        return (String) ((foundResult instanceof Result.Failure) ? null : foundResult);
    }

    private final String fetchDrmId() {
        return readDeviceUniqueId();
    }

    private final void closeDrm(MediaDrm mediaDrm) {
        // MediaDrm.close() exists from API 28; older releases offer only release().
        if (Build.VERSION.SDK_INT >= 28) {
            mediaDrm.close();
        } else {
            mediaDrm.release();
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type parameter is unchecked, so the original Throwable propagates
        // as-is; the method never returns, and its RuntimeException return type lets callers write
        // throw sneakyThrow(...) to end the path.
        throw (T) thrown;
    }
}
