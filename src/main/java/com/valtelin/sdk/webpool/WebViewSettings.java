/*
 * Exposes three mode constants, 0, 1 and 2, on an interface, copied from a nested final class
 * whose only instance is available as VALUES_INSTANCE.
 */
package com.valtelin.sdk.webpool;

public interface WebViewSettings {

    public final Values VALUES_INSTANCE = Values.INSTANCE;

    int MODE_FIRST = Values.MODE_FIRST;
    int MODE_SECOND = Values.MODE_SECOND;
    int MODE_THIRD = Values.MODE_THIRD;

    final class Values {

        public static final int MODE_FIRST = 0;
        public static final int MODE_SECOND = 1;
        public static final int MODE_THIRD = 2;

        static final Values INSTANCE = new Values();

        private Values() {
        }
    }
}
