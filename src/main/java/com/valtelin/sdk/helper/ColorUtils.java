/*
 * Darkens an ARGB int by multiplying red, green and blue by factor, keeping alpha unchanged.
 */
package com.valtelin.sdk.helper;

public final class ColorUtils {
    public static final int darkenColor(int color, float factor) {
        int a = (color >> 24 & 255);//透明度
        int r = (int)((float)(color >> 16 & 255) * factor);//红色
        int g = (int)((float)(color >> 8 & 255) * factor);//绿色
        int b = (int)((float)(color & 255) * factor);//蓝色
        return a << 24 | r << 16 | g << 8 | b;
    }
}
