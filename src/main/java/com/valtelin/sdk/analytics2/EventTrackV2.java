/*
 * Declares a runtime-retained method annotation with the same three members and defaults as
 * EventTrack, read by reflection as a separate annotation type.
 */
package com.valtelin.sdk.analytics2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventTrackV2 {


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
