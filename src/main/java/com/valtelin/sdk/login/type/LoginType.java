/*
 * Annotation with source retention, so it is absent from class files. It holds the login type
 * codes "1", "2" and "3" both as its own constants and in the Values holder, whose single instance
 * is exposed as VALUES.
 */
package com.valtelin.sdk.login.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface LoginType {
    String typeOne = "1";
    String typeTwo = "2";
    String typeThree = "3";

    Values VALUES = Values.INSTANCE;

    final class Values {
        public static final String TYPE_ONE = "1";
        public static final String TYPE_TWO = "2";
        public static final String TYPE_THREE = "3";
        static final Values INSTANCE = new Values();

        private Values() {}
    }
}
