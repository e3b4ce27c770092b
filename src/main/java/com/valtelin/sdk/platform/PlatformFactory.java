/*
 * Contract for an ad platform: build its plugin and create its config.
 */
package com.valtelin.sdk.platform;

import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.SdkPlugin;

public interface PlatformFactory {
    SdkPlugin build();

    SdkConfig createConfig(String appToken, boolean enabled);
}
