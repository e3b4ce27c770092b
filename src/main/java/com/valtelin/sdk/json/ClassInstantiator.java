/*
 * A thin static facade over ReflectUtil. The first two methods pass straight through, while
 * getStaticFieldMap filters ReflectUtil's name-to-value map down to the entries whose value is a
 * String.
 */
package com.valtelin.sdk.json;

import com.valtelin.sdk.util.ReflectUtil;

import java.lang.reflect.AccessibleObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflection helpers: create a class by name, open a member for access, and read a class's
 * static String constants.
 */
public final class ClassInstantiator {

    private ClassInstantiator() {
    }

    /** A new instance made with the class's no-argument constructor; null when it can't be made. */
    public static Object instantiate(String className) {
        return ReflectUtil.createObject(className);
    }

    public static <T extends AccessibleObject> T makeAccessible(T member) {
        return ReflectUtil.makeAccessible(member);
    }

    /**
     * Name -> value of the class's static String fields; empty when the class can't be read.
     */
    public static Map<String, String> getStaticFieldMap(String className) {
        Map<String, String> result = new HashMap<>();
        // A null map from ReflectUtil ends in an empty, mutable result, so the result is never
        // null.
        HashMap<String, Object> fields = ReflectUtil.getAllStaticFields(className);
        if (fields == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            // instanceof drops null values and non-String constants such as ints, so a field
            // holding null is left out.
            if (entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }
}
