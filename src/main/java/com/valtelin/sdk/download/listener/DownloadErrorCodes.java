package com.valtelin.sdk.download.listener;

/**
 * Codes passed as the first argument of DownloadListener.onError. The chunk handler raises only
 * 100003, when a chunk fails after all its retries.
 */
public final class DownloadErrorCodes {

    public static final int ERROR_CODE_100000 = 100000;

    public static final int ERROR_CODE_100001 = 100001;

    public static final int ERROR_CODE_100002 = 100002;

    //Processing multiple file resources: An exception occurred during the chunk download failed.
    public static final int ERROR_CODE_100003 = 100003;

    public static final int ERROR_CODE_100004 = 100004;

    public static final int ERROR_CODE_100005 = 100005;

    public static final int ERROR_CODE_100006 = 100006;

    public static final int ERROR_CODE_100007 = 100007;

}
