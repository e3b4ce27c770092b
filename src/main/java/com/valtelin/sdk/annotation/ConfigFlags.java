/*
 * Source-retained annotation whose string constants are defined once in the nested Values holder
 * and re-exposed on the annotation itself, so VALUE_ONE and VALUE_TWO read through Values and
 * VALUES hands out its single instance.
 */
package com.valtelin.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * 枚举注解
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ConfigFlags {

    String VALUE_ONE = Values.VALUE_ONE;

    String VALUE_TWO = Values.VALUE_TWO;

    Values VALUES = Values.INSTANCE;

    final class Values {
        static final Values INSTANCE = new Values();

        private Values() {
        }

        public static final String VALUE_ONE = "1";

        public static final String VALUE_TWO = "2";
    }
}
