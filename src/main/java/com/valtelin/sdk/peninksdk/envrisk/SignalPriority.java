/*
 * Gives each priority an int code, from MINIMUM 1 to MAXIMUM 3, with REPORT_ONLY as 0, and exposes
 * the constants as Kotlin EnumEntries.
 */
package com.valtelin.sdk.peninksdk.envrisk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Priority levels for environment risk signals.
 */
public enum SignalPriority {
    MINIMUM(1),
    MEDIAN(2),
    MAXIMUM(3),
    REPORT_ONLY(0);

private static final EnumEntries $ENTRIES;

private final int intValue;

private SignalPriority(int value) {
      this.intValue = value;
   }

public final int getIntValue$riversdk_peninksdk_lib_release() {
      return this.intValue;
   }

public static EnumEntries<SignalPriority> getEntries() {
      return $ENTRIES;
   }

static {
      // Runs after all constants exist, so values() returns the full set.
      $ENTRIES = EnumEntriesKt.enumEntries(values());
   }
}
