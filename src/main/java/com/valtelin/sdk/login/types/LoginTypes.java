/*
 * Lists the login type codes "1" to "3" as a source-only annotation, and repeats the same values
 * in LoginTypeValues, whose single instance is exposed as TYPES.
 */
package com.valtelin.sdk.login.types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Source retention: the annotation is dropped at compile time and never seen at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface LoginTypes {

    String TYPE_ONE = "1";
    String TYPE_TWO = "2";
    String TYPE_THREE = "3";

    final class LoginTypeValues {

        public static final String TYPE_ONE = "1";

        public static final String TYPE_TWO = "2";

        public static final String TYPE_THREE = "3";

        static final LoginTypeValues INSTANCE;

        private LoginTypeValues() {
        }

        static {
            INSTANCE = new LoginTypeValues();
        }
    }
    LoginTypeValues TYPES = LoginTypeValues.INSTANCE;
}
