/*
 * Defines a string annotation that is dropped after compilation for both Java and Kotlin. Its
 * constants "1" and "2" are copied from the nested SourceKindValues holder.
 */
package com.valtelin.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE )
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface SourceKind {
    final class SourceKindValues{
        private SourceKindValues(){}
        public static final String ONE = "1";
        public static final String TWO = "2";
        static final SourceKindValues INSTANCE = new SourceKindValues();
    }

    /**
     * Holds the holder's single instance, not either of the string values.
     */
    SourceKindValues DEFAULT_KIND = SourceKindValues.INSTANCE;
    String VALUE_ONE = SourceKindValues.ONE;
    String VALUE_TWO = SourceKindValues.TWO;
}
