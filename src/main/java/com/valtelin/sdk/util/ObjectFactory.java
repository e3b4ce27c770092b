/*
 * Forwards to ReflectUtil.createObject, so both share one instantiation rule and one failure
 * result.
 */
package com.valtelin.sdk.util;

/**
 * Creates an object from its class name with the no-argument constructor (null when it can't).
 */
public class ObjectFactory {

    private ObjectFactory() {
    }

    public static Object createObject(String className) {
        return ReflectUtil.createObject(className);
    }
}
