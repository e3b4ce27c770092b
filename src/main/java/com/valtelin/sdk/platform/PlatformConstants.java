/*
 * Key names under which the factories and AdPlatformManager attach public data to a plugin through
 * addPublicData.
 */
package com.valtelin.sdk.platform;

public class PlatformConstants {

    public static final String APPS_KEY = "apps";
    public static final String ANDROID_ID_KEY = "androidId";
    public static final String DEVICE_MODEL_KEY = "deviceModel";
    public static final String DEVICE_TYPE_KEY = "deviceType";
    public static final String BRAND_KEY = "brand";
    public static final String GP_ID_KEY = "gpId";

}
