/*
 * Wraps java.lang.reflect calls that load a class by name, build instances through public or
 * declared constructors, and read static or instance fields, private ones included after
 * setAccessible. Most methods log their inputs through LogHelper, print and log the reflection
 * exceptions they catch, and return null instead of throwing.
 */
package com.valtelin.sdk.util;

import com.valtelin.sdk.common.log.LogHelper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ReflectUtil {
    public static final String TAG = "ReflectUtil";

    /** Same as createObject: a new instance from the no-argument constructor, or null. */
    public static Object newInstance(String classPath) {
        return createObject(classPath);
    }

    /** Same as createObjectWithArgs: a new instance from the matching constructor, or null. */
    public static Object newInstance(String classPath, Class<?>[] classType, Object[] args) {
        return createObjectWithArgs(classPath, classType, args);
    }

    /**
     * Looks up clazzPath, finds the public constructor whose parameter types exactly match
     * classType, and invokes it with object. A blank path returns null. classType and object must
     * be non-null, because their lengths are logged before any check.
     */
    public static Object createObjectWithArgs(String clazzPath, Class<?> classType[], Object object[]) {
        LogHelper.i(TAG, "getObject classPath = " + clazzPath + " type length = "
                + classType.length + " params length = " + object.length);
        if (StringUtils.isBlank(clazzPath)) {
            return null;
        }
        Class<?> clazz = null;
        try {
            clazz = Class.forName(clazzPath);
            // getConstructor sees only public constructors, so a private or package-private one
            // gives NoSuchMethodException and a null result; getDeclaredConstructor below reaches
            // those.
            Constructor<?> con = clazz.getConstructor(classType);
            con.setAccessible(true);
            // An argument count or type that does not fit the constructor raises
            // IllegalArgumentException, which none of the catches below handle, so it reaches the
            // caller; an exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException.
            return con.newInstance(object);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject ClassNotFoundException:" + e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:" + e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
        }
        return null;
    }

    /**
     * Uses Class.newInstance, which needs a no-argument constructor the caller can access;
     * abstract classes and interfaces end in InstantiationException and a null result.
     */
    public static Object createObject(String classPath) {
        LogHelper.i(TAG, "getObject classPath = " + classPath);
        if (StringUtils.isBlank(classPath)) {
            return null;
        }
        Class<?> clazz = null;
        try {
            clazz = Class.forName(classPath);
            return clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject ClassNotFoundException:", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:", e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:", e);
        }
        return null;
    }

    /**
     * Does the same constructor lookup and call as createObjectWithArgs, but for a Class already
     * in hand, so there is no name lookup or blank check. clazz, classType and object must be
     * non-null because the log line reads them.
     */
    @SuppressWarnings("unchecked")
    public static Object createObjectFromClass(Class clazz, Class<?> classType[], Object object[]) {
        LogHelper.i(TAG, "getObject clazz = " + clazz.getCanonicalName() + " type length = "
                + classType.length + " params length = " + object.length);
        try {
            Constructor con = clazz.getConstructor(classType);
            con.setAccessible(true);
            return con.newInstance(object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:" + e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
        }
        return null;
    }

    /**
     * Unlike getConstructor, getDeclaredConstructor finds private and protected constructors
     * declared by clazz itself, though not inherited ones. The setAccessible call lets the caller
     * invoke a private one directly. Returns null when no constructor matches classType.
     */
    public static Constructor getDeclaredConstructor(Class clazz, Class<?> classType[]) {
        LogHelper.i(TAG, "getConstructor clazz = " + clazz.getCanonicalName());
        try {
            Constructor con = clazz.getDeclaredConstructor(classType);
            con.setAccessible(true);
            return con;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getConstructor NoSuchMethodException:" + e);
        }
        return null;
    }

    public static String getStaticFieldValue(String clazzPath, String fieldName) {
        LogHelper.i(TAG, "reflectGetStaticValue clazzPath = " + clazzPath + " fieldName=" + fieldName);
        String fieldValue = null;
        if (StringUtils.isBlank(clazzPath)) {
            return null;
        }
        try {
            Class<?> spClass = Class.forName(clazzPath);
            Field field = spClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            // field.get(null) works only for static fields. String.valueOf turns the value into
            // text, so an int field of 5 gives "5", and a field holding null gives the string
            // "null" rather than a null return.
            fieldValue = String.valueOf(field.get(null));
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException
                | IllegalArgumentException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reflectGetStaticValue error", e);
        }
        return fieldValue;
    }

    public static Object getFieldValue(Object target, String fieldName) {
        LogHelper.i(TAG, "reflectGetValue clazz = " + target.getClass().getCanonicalName()
                + " fieldName=" + fieldName);
        Object fieldValue = null;
        try {
            // Only fields declared by the target's runtime class are searched. A field declared in
            // a superclass throws NoSuchFieldException and yields null, which callers cannot tell
            // apart from a field whose value is null.
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldValue = field.get(target);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reflectGetValue error", e);
        }
        return fieldValue;
    }

    public static HashMap<String, Object> getAllStaticFields(String clazzPath) {
        LogHelper.e(TAG, "getAllFieldAndValue clazzPath = " + clazzPath);
        HashMap<String, Object> map = new HashMap<>();
        // A blank path returns null even though the map was already built; a class with no static
        // fields gives an empty map.
        if (StringUtils.isBlank(clazzPath)) {
            return null;
        }
        try {
            Class<?> spClass = Class.forName(clazzPath);
            Field[] fields = spClass.getDeclaredFields();
            for (Field item : fields) {
                if (!Modifier.isStatic(item.getModifiers())) {
                    continue;
                }
                String fieldName = item.getName();
                // Only static fields are read, after setAccessible and with a null receiver.
                // Instance fields are skipped.
                item.setAccessible(true);
                Object fieldValue = item.get(null);
                LogHelper.w(TAG, "fieldName = " + fieldName + " fieldValue = " + fieldValue);
                map.put(fieldName, fieldValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getAllFileldAndValue error:", e);
            // Any failure, whether on one field or on the class lookup, discards the fields
            // gathered so far and returns null rather than a partial map.
            return null;
        }
        return map;
    }

    public static <T extends AccessibleObject> T makeAccessible(T o) {
        if (o == null) {
            return null;
        }
        if ((o instanceof Member)) {
            Member m = (Member) o;
            // A public member of a public class is returned untouched. Anything else, such as a
            // private field or a public method of a package-private class, gets
            // setAccessible(true) unless it is already accessible.
            if ((Modifier.isPublic(m.getModifiers())) &&
                    (Modifier.isPublic(m.getDeclaringClass().getModifiers()))) {
                return o;
            }
        }
        if (!o.isAccessible()) {
            o.setAccessible(true);
        }
        return o;
    }
}
