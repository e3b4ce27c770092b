/*
 * Creates an object from a class name. The result from GlobalObjectFactory is preferred, then the
 * one from GlobalViewFactory, and ReflectUtil reflection is used only when both return null. Both
 * factories are called every time, even when the first one succeeds.
 */
package com.valtelin.sdk.helper;

import com.valtelin.sdk.factory.GlobalObjectFactory;
import com.valtelin.sdk.factory.GlobalViewFactory;
import com.valtelin.sdk.util.ReflectUtil;

public class ReflectUtils {
    public static Object createInstance(String className) {
        Object targetObject1 = GlobalObjectFactory.createByName(className);
        Object targetObject2 = GlobalViewFactory.createByName(className);
        if (targetObject1 != null) {
            return targetObject1;
        } else if (targetObject2 != null) {
            return targetObject2;
        } else {
            return ReflectUtil.createObject(className);
        }

    }

    /**
     * Uses the same precedence with constructor argument types and values, which are passed
     * unchanged to all three creators.
     */
    public static Object createInstance(String className, Class<?>[] types, Object[] parameters) {
        Object targetObject1 = GlobalObjectFactory.createWithArgs(className, types, parameters);
        Object targetObject2 = GlobalViewFactory.createWithArgs(className, types, parameters);

        if (targetObject1 != null) {
            return targetObject1;
        } else if (targetObject2 != null) {
            return targetObject2;
        } else {
            return ReflectUtil.createObjectWithArgs(className, types, parameters);
        }
    }
}
