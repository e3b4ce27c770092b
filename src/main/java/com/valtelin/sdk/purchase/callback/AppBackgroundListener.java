/*
 * Single-method callback interface that receives a Context for an app-into-background event.
 */
package com.valtelin.sdk.purchase.callback;

import android.content.Context;

public interface AppBackgroundListener {
    void onAppIntoBackground(Context context);
}
