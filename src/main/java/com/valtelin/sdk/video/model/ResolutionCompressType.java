/*
 * Defines three fixed levels, each pairing a type number from 1 to 3 with an integer value,
 * exposed as Kotlin EnumEntries.
 */
package com.valtelin.sdk.video.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ResolutionCompressType {
    LOW(1, 960),
    MEDIUM(2, 1280),
    HIGH(3, 1920);

    /**
     * Built once from values(), so it lists LOW, MEDIUM, HIGH in declaration order.
     */
    private static final EnumEntries<ResolutionCompressType> ENTRIES = EnumEntriesKt.enumEntries(values());
    private int type;
    private int value;

    // 构造函数
    ResolutionCompressType(int type, int value) {
        this.type = type;
        this.value = value;
    }

    // 获取type的方法
    public final int getType() {
        return type;
    }

    // 获取value的方法
    public final int getValue() {
        return value;
    }

    /**
     * Each constant is one shared instance, so this change reaches every user of it.
     */
    public final void setType(int type) {
        this.type = type;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public static EnumEntries<ResolutionCompressType> getEntries() {
        return ENTRIES;
    }
}
