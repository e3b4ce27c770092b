/*
 * Static helpers that give the Robolectric process what the SDK reads from a real device. setUp
 * adds a signing certificate, an ANDROID_ID and an active Wi-Fi network with internet capability.
 * noNetwork and restoreNetwork swap the JVM's proxy properties. They share savedProxy, so
 * restoreNetwork must follow exactly one noNetwork call: a second noNetwork would overwrite the
 * saved values with the closed proxy.
 */
package com.valtelin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * What an installed app on a device has and Robolectric leaves out: a signed package, an ANDROID_ID and internet access.
 * And for the tests that run without the game's server: no network at all.
 */
public final class TestDevice {

    /**
     * The keys alternate host, port, host, port, and noNetwork relies on that order to choose each
     * value.
     */
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    /**
     * Each slot holds the previous value of the key at the same index, or null when that property
     * was unset.
     */
    private static final String[] savedProxy = new String[4];

    private TestDevice() {
    }

    public static void setUp(Context context) {
        // the signing certificate's bytes; the SDK only hashes them (key hash, signature digests)
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
            .signatures = new Signature[] {new Signature("308201a43082010da003020102020101300d06092a864886f70d0101050500")};
        // A fixed ANDROID_ID gives every run the same device identifier.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e8c1a9b3d7e60");
        // on Wi-Fi with internet access
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities are attached to the network reported as active, so checks on the active
        // network see Wi-Fi with internet.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** For @BeforeClass: every request goes to a closed local port (127.0.0.1:9), so it fails at once. */
    public static void noNetwork() {
        for (int i = 0; i < 4; i++) {
            savedProxy[i] = System.getProperty(PROXY_KEYS[i]);
            System.setProperty(PROXY_KEYS[i], i % 2 == 0 ? "127.0.0.1" : "9");
        }
    }

    /** For @AfterClass: the proxy settings noNetwork replaced, back as they were. */
    public static void restoreNetwork() {
        for (int i = 0; i < 4; i++) {
            // setProperty rejects a null value, so a key that was unset before is cleared instead.
            if (savedProxy[i] == null) System.clearProperty(PROXY_KEYS[i]); else System.setProperty(PROXY_KEYS[i], savedProxy[i]);
        }
    }
}
