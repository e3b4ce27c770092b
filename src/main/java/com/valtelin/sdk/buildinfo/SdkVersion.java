/*
 * Holds the SDK version code, and the private constructor leaves INSTANCE as the only instance.
 */
package com.valtelin.sdk.buildinfo;

public final class SdkVersion {

    public static final SdkVersion INSTANCE = new SdkVersion();

    public static final int VERSION_CODE = 140002;

    private SdkVersion() {}

}
