// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2),
// which Maven Central does not serve. The Play Games service is not on this device, so there is
// nothing to start.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
