/*
 * Defines an integer mode annotation that is dropped after compilation for both Java and Kotlin.
 * Its constants 0, 1 and 2 are copied from the nested ModeValues holder.
 */
package com.valtelin.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModeKind {
    int MODE_ZERO = ModeValues.ZERO;
    int MODE_ONE = ModeValues.ONE;
    int MODE_TWO = ModeValues.TWO;

    final class ModeValues {
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;
        static final ModeValues INSTANCE = new ModeValues();
        private ModeValues() {
        }
    }

    /**
     * Holds the holder's single instance, not one of the integer modes.
     */
    ModeValues DEFAULT_MODE = ModeValues.INSTANCE;
}
