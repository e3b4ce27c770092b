/*
 * Declares static JNI entry points, each taking a Context and a String-to-String map and returning
 * a String. Their bodies are native, so the native library must be loaded before any call.
 */
package com.valtelin.sdk.peninksdk;

import android.content.Context;

import java.util.Map;

public class PenInkSDKNative {

    public static native String cm(Context context, Map<String, String> params);

    public static native String ce(Context context, Map<String, String> params);

    public static native String cda(Context context, Map<String, String> params);

    public static native String cf(Context context, Map<String, String> params);

    public static native String cr(Context context, Map<String, String> params);

    public static native String crep(Context context, Map<String, String> params);

    public static native String cosp(Context context, Map<String, String> params);
}
