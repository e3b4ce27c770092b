// Stand-in for Google Play Licensing (com.google.android.vending.licensing, the LVL library),
// which no Maven registry serves. Only what the app calls is here.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Asks the licence server whether the user holds a licence. This stand-in has no licence server:
 * it always answers NOT_LICENSED, so the callback is told the app is not licensed and access is
 * never allowed.
 */
public class LicenseChecker {
    private final Context context;
    private final Policy policy;
    private final String publicKey;

    public LicenseChecker(Context context, Policy policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // The answer is fixed and the callback runs at once on the calling thread, while LVL
        // answers later from the licensing service.
        int response = Policy.NOT_LICENSED;
        if (policy instanceof ServerManagedPolicy) {
            ((ServerManagedPolicy) policy).processServerResponse(response);
        }
        if (policy.allowAccess()) {
            callback.allow(Policy.LICENSED);
        } else {
            callback.dontAllow(response);
        }
    }
}
