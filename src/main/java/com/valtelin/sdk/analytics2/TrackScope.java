/*
 * Declares a marker annotation for methods or types that is recorded in class files but cannot be
 * read through runtime reflection.
 */
package com.valtelin.sdk.analytics2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface TrackScope {

}
