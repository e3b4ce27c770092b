/*
 * Resolves an identifier for the stored Context through ActivityUtils.resolveId, run through
 * SafeRunner.
 */
package com.valtelin.sdk.hex;

import android.content.Context;

import com.valtelin.sdk.util.SafeRunner;
import com.valtelin.sdk.json.ActivityUtils;

import kotlin.Result;

public final class ContextIdProvider {
    private final Context context;

    public ContextIdProvider(Context context) {
        this.context = context;
    }

    private final String readId() {
        try {
            // Any Exception from resolveId is swallowed and becomes null, so getId can return null
            // as well as the empty string.
            return ActivityUtils.resolveId(context);
        } catch (Exception e) {
        }
        return null;
    }

    public final Context getContext() {
        return this.context;
    }

    public final String getId() {
        Object foundResult = SafeRunner.runWithDefaultTimeout(0L, () -> {
            return fetchId();
        }, 1, null);

        // A SafeRunner failure gives the empty string; otherwise readId's value is returned
        // unchanged, null included.
        return (String) ((foundResult instanceof Result.Failure) ? "" : foundResult);
    }

    private final String fetchId() {
        return readId();
    }
}
