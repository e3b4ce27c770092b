/*
 * Contract for a pluggable compression engine that the manager initializes, starts with a config
 * and listener, cancels and releases.
 */
package com.valtelin.sdk.video;

import android.content.Context;

public interface VideoCompressor2 {
    void init(Context context);

    void start(Context context, ConfigOptions videoCompressConfig, VideoCompressListener listener);

    void cancel();

    void release(Context context);
}
