// Stand-in for Google Play Licensing (com.google.android.vending.licensing, the LVL library),
// which no Maven registry serves. Only what the app calls is here.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Policy that follows the licence server's last answer. The stand-in server never licenses, so
 * this policy never allows access.
 */
public class ServerManagedPolicy implements Policy {
    private final Context context;
    private final Obfuscator obfuscator;
    private int lastResponse = RETRY;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }

    void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        // Only LICENSED allows access here, while LVL's policy also allows a RETRY within its
        // retry limits.
        return lastResponse == LICENSED;
    }
}
