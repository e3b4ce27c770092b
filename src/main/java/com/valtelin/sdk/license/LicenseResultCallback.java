/*
 * Declares the three outcomes of a license check that LicenseManager relays one to one from
 * LicenseChecker, plus nine integer result codes kept as plain constants beside them.
 */
package com.valtelin.sdk.license;

/**
 * 许可校验结果回调及结果码
 */
public interface LicenseResultCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);


    public static final int REASON_CODE_1 = 1;

    public static final int REASON_CODE_2 = 2;

    public static final int REASON_CODE_3 = 3;

    public static final int REASON_CODE_4 = 4;

    public static final int REASON_CODE_5 = 5;

    public static final int REASON_CODE_6 = 6;

    public static final int REASON_CODE_7 = 561;

    public static final int REASON_CODE_8 = 256;

    public static final int REASON_CODE_9 = 291;
}
