/*
 * Single-method contract for objects that can be told to dispose.
 */
package com.valtelin.sdk.viewsize;

public interface Disposable {

    void dispose();
}
