/*
 * Source-retained annotation for the int flag values 0, 1 and 2, kept in the nested Values holder
 * and mirrored as annotation constants; the private Values constructor leaves INSTANCE, exposed as
 * VALUES, as the only instance.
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
public @interface IntFlags {

    int ZERO = Values.ZERO;

    int ONE = Values.ONE;

    int TWO = Values.TWO;

    Values VALUES = Values.INSTANCE;

    final class Values {
        static final Values INSTANCE = new Values();

        private Values() {
        }

        public static final int ZERO = 0x0;

        public static final int ONE = 0x1;

        public static final int TWO = 0x2;
    }
}
