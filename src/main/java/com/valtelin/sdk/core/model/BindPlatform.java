/*
 * Integer codes for bindable platforms: Facebook 1, Google Play 2, Twitter 3.
 */
package com.valtelin.sdk.core.model;

/**
 *
* @ClassName: BindPlatform
* @Description: 平台类型
 */
public class BindPlatform {
    public static final int GOOGLEPLAY = 2;
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 3;
}
