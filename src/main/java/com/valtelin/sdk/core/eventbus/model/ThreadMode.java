/*
 * Declares three thread modes and keeps them in a Kotlin EnumEntries list, built once from
 * values() and returned by getEntries.
 */
package com.valtelin.sdk.core.eventbus.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ThreadMode {
    POSTING,
    MAIN,
    BACKGROUND;

    private static final EnumEntries<ThreadMode> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ThreadMode> getEntries() {
        return ENTRIES;
    }
}
