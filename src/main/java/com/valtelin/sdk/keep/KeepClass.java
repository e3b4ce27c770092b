/*
 * Declares a marker annotation for types, kept in class files but not readable through runtime
 * reflection.
 */
package com.valtelin.sdk.keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface KeepClass {
}
