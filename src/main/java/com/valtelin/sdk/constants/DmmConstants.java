/*
 * Key strings for a DMM user id and its signature.
 */
package com.valtelin.sdk.constants;

public class DmmConstants {

    public static final String UID = "DMM_UID";

    public static final String UID_SIGNATURE = "DMM_UID_SIGNATURE";
}
