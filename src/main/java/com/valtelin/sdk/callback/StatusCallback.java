/*
 * Abstract base whose onResult does nothing, so subclasses override it only when needed.
 */
package com.valtelin.sdk.callback;

import java.util.Map;

public abstract class StatusCallback implements ResultCallback3 {

    @Override
    public void onResult(int statusCode, Map<String, String> info) {}
}
