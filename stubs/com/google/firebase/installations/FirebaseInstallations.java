// Stand-in for Firebase Installations (com.google.firebase:firebase-installations), which Maven
// Central does not serve; its interface (firebase-installations-interop) is the real one. Firebase
// Messaging asks it for this app's installation id and auth token. The id is made on the device
// and kept in the app's preferences. The auth token comes from Firebase's installations server,
// which is not here, so getToken fails as it does without a network.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.internal.FidListenerHandle;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseInstallations implements FirebaseInstallationsApi {

    private static final String KEY_FID = "fid";

    private final SharedPreferences prefs;
    private final List<FidListener> listeners = new CopyOnWriteArrayList<>();

    FirebaseInstallations(FirebaseApp app) {
        prefs = app.getApplicationContext().getSharedPreferences(
                "firebase_installations." + app.getPersistenceKey(), Context.MODE_PRIVATE);
    }

    @Override
    public synchronized Task<String> getId() {
        String fid = prefs.getString(KEY_FID, null);
        if (fid == null) {
            // 16 random bytes, the first four bits 0111, as 22 url-safe base64 characters
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
            fid = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
            // The new id is only stored here, while Firebase then registers it with its
            // installations server.
            prefs.edit().putString(KEY_FID, fid).apply();
            for (FidListener listener : listeners) {
                listener.onFidChanged(fid);
            }
        }
        return Tasks.forResult(fid);
    }

    @Override
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forException(new IOException("Firebase Installations Service is unavailable"));
    }

    @Override
    public synchronized Task<Void> delete() {
        // Only the stored id is dropped here, while Firebase's delete also removes the
        // installation from its server.
        prefs.edit().remove(KEY_FID).apply();
        return Tasks.forResult(null);
    }

    @Override
    public FidListenerHandle registerFidListener(FidListener listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }
}
