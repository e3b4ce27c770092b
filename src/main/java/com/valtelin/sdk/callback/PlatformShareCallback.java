package com.valtelin.sdk.callback;

import android.os.Bundle;

import com.valtelin.sdk.callback7.ResultCallback;

/**
 * Result of sharing to a social platform: success with the platform's result bundle, failure,
 * error with details, or cancel.
 */
public interface PlatformShareCallback extends ResultCallback<Bundle> {
}
