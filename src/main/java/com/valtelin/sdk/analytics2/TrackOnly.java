/*
 * Declares a method annotation with no members, kept at runtime so reflection can detect its
 * presence.
 */
package com.valtelin.sdk.analytics2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TrackOnly {

}
