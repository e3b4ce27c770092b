/*
 * An OkHttp Dns that also exposes a name, a priority and an enabled flag.
 */
package com.valtelin.sdk.dns5;

import okhttp3.Dns;

public interface PrioritizedDns extends Dns {
    String getName();

    int getPriority();

    boolean isEnabled();
}
