package com.valtelin.sdk;

public final class R {

    private R() {
    }
}
