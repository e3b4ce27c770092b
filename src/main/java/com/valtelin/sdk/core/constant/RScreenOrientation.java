/*
 * Integer codes for a requested screen orientation, where the default, UNSPECIFIED, is 0 and UNSET
 * is -1, so a value that was never set differs from the default.
 */
package com.valtelin.sdk.core.constant;

public final class RScreenOrientation {
    /**
     * 未设置
     */
    public final static int UNSET = -1;
    /**
     * 横屏模式
     */
    public final static int LANDSCAPE = 1;
    /**
     * 竖屏模式
     */
    public final static int PORTRAIT = 2;
    /**
     * 横竖屏模式
     */
    public final static int SENSOR = 3;
    /**
     * 默认
     */
    public final static int UNSPECIFIED = 0;
}
