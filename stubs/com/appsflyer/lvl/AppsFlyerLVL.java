// Stand-in for AppsFlyer's optional licence-verification module (com.appsflyer:lvl), which no
// registry here serves: the AppsFlyer library links against its listener type. Like every
// licence-server stand-in here, the check always refuses.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    /**
     * nonce and context are unused, and onLvlResult is never called.
     */
    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("licence verification is not available"));
    }
}
