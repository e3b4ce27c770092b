/*
 * Int constants FIRST and SECOND, holding 1 and 2 respectively.
 */
package com.valtelin.sdk.constants;

public class TypeConstants {

    public static final int FIRST = 1;
    public static final int SECOND = 2;
}
