/*
 * Holds a single Gson built once when the class loads, so every caller shares one serializer with
 * Gson's default settings.
 */
package com.valtelin.sdk.util;

import com.google.gson.Gson;

/**
 * The one shared Gson instance (Gson is thread-safe), reachable as the field {@code gson} or
 * through {@link #getGson()}.
 */
public final class GsonProvider {

    public static final Gson gson = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return gson;
    }
}
