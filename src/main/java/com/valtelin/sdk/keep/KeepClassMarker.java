/*
 * Declares a second type-level marker annotation with class-file retention, not readable through
 * runtime reflection.
 */
package com.valtelin.sdk.keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface KeepClassMarker {
}
