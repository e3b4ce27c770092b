/*
 * Every lookup goes through getIdentifier with the context's own package name. It returns 0 when
 * the context or name is null or no such resource exists. The typed getters differ only in the
 * type string they pass. getString and getColor turn that 0 into "" or 0 rather than pass an
 * invalid id to Resources. forbidFontChange stands apart: it rewrites the font scale of the
 * Resources it is given.
 */
package com.valtelin.sdk.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Looks resources up by name (Resources.getIdentifier in the app's package), so SDK code can
 * reach layouts, views, strings and styles that the game's build supplies.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // name is the bare entry name, for example "sdk_title" rather than "R.string.sdk_title".
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    /** @return the string named, or "" when the app has no such string */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        // The id was found, so getString here returns the string for the current configuration.
        return context.getString(id);
    }

    /** @return the string named, formatted with the arguments, or "" when the app has none */
    public static String getString(Context context, String name, Object... formatArgs) {
        // formatArgs fill the string's format specifiers, for example %1$s. An empty argument list
        // still returns the string.
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        return context.getString(id, formatArgs);
    }

    /** @return the colour value named, or 0 when the app has no such colour */
    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        if (id == 0) {
            return 0;
        }
        // A colour of 0 is also transparent black, so callers cannot tell a missing colour from a
        // transparent one.
        return context.getResources().getColor(id, context.getTheme());
    }

    /**
     * Keeps the SDK's layouts at their designed size whatever font scale the system sets:
     * resets fontScale to 1 on the resources given.
     */
    @SuppressWarnings("deprecation")
    public static Resources forbidFontChange(Application application, Resources resources) {
        // A null Resources gives null rather than an exception.
        if (resources == null) {
            return null;
        }
        Configuration configuration = resources.getConfiguration();
        // When the scale is already 1, the configuration is not touched and no update is made.
        if (configuration.fontScale != 1.0f) {
            // The configuration is copied so the object from getConfiguration is not changed
            // before updateConfiguration applies the new one. A scale of 1.3 becomes 1.0.
            Configuration newConfig = new Configuration(configuration);
            newConfig.fontScale = 1.0f;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        // The same Resources instance is returned, now holding the updated configuration.
        return resources;
    }
}
