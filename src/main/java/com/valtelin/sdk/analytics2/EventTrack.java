/*
 * Declares a method annotation kept at runtime, so reflection can read its event name, key and
 * properities text, which defaults to "{}".
 */
package com.valtelin.sdk.analytics2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventTrack {

    /**
     * event name
     */
    String eventName() default "";

    String key() default "";

    /**
     * eventProperities
     */
    String properities() default "{}";

}
