/*
 * A checked exception, so callers must catch or declare it. The constructors mirror Exception's,
 * and one of them keeps the underlying cause.
 */
package com.valtelin.sdk.common.encrypt;

/**
 * Base64 数据无法解码时抛出
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String message) {
        super(message);
    }

    public Base64DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
