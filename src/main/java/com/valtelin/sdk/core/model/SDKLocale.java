/*
 * Defines integer codes for languages and regions as constants; the codes run without gaps from 1
 * to 19 and each is distinct, so 0 matches none.
 */
package com.valtelin.sdk.core.model;

public final class SDKLocale {
    public final static int SIMPLIFIED_CHINESE = 1;
    public final static int US = 2;
    public final static int TRADITIONAL_CHINESE = 3;
    public final static int VIETNAM = 4;
    public final static int THAILAND = 5;
    public final static int KOREA = 6;
    public final static int TURKEY = 7;
    public final static int JAPAN = 8;
    public final static int FRANCE = 9;
    public final static int GERMANY = 10;
    public final static int PORTUGAL = 11;
    public final static int SPAIN = 12;
    public final static int RUSSIA= 13;
    public final static int ITALY = 14;
    public final static int ARABIC = 15;
    public final static int INDONESIA = 16;
    public final static int MALAYSIA = 17;
    public final static int DUTCH = 18;
    /**
     * POLAND holds the highest code, 19, so the next unused value is 20.
     */
    public final static int POLAND = 19;
}
