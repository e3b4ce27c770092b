/*
 * Declares a plugin that has a name and is initialized with an Android context.
 */
package com.valtelin.sdk.plugin;

import android.content.Context;

public interface Plugin {
    String getName();
    void initialize(Context context);
}
