/*
 * Calls initialize with the application context on each plugin of a fixed list, logging and
 * skipping any plugin that throws an Exception.
 */
package com.valtelin.sdk.plugin;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.http.HttpTask;

import java.util.Arrays;
import java.util.List;

/**
 * Initializes the SDK's plugins at start, each on its own; one failing does not stop the rest.
 */
public final class PluginInitializer {

    private static final String TAG = "PluginInitializer";

    private static final List<Plugin> PLUGINS = Arrays.<Plugin>asList(HttpTask.instance);

    private PluginInitializer() {
    }

    public static void init(Context context) {
        // A null context initializes nothing and logs nothing.
        if (context == null) {
            return;
        }
        for (Plugin plugin : PLUGINS) {
            try {
                plugin.initialize(context.getApplicationContext());
            } catch (Exception e) {
                LogHelper.w(TAG, "plugin " + plugin.getName() + " init failed: " + e.getMessage());
            }
        }
    }
}
