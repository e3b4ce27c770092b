/*
 * Receives a status code together with a Bundle of result data.
 */
package com.valtelin.sdk.callback;

import android.os.Bundle;

public interface BundleCallback {
    void onBundleResult(int statusCode, Bundle bundle);
}
