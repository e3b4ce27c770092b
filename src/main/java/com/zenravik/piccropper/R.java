package com.zenravik.piccropper;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int piccropper_provider_paths = 2132017159;
    }
}
