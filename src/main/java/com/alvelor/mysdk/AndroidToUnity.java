/*
 * Carries text results from Android code into the Unity game and offers small JSON helpers.
 * instance() lazily makes one shared sender; SendMySDKMessage logs each call and hands the
 * function name and message to UnityPlayer.UnitySendMessage, always addressed to the
 * UNITY_RECEIVER object. The static helpers turn a map into JSON text, or parse text into a
 * JSONObject or JSONArray, returning null on null, empty or malformed input instead of throwing.
 */
package com.alvelor.mysdk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the shell's results to the game: each message goes to the method named by the function on
 * the game object that receives the SDK's messages. Also holds the JSON helpers the shell uses.
 */
public class AndroidToUnity {
    private static final String TAG = "AndroidToUnity";
    /** Game object in the Unity scene that receives the shell's messages. */
    public static final String UNITY_RECEIVER = "MySDK";

    private static AndroidToUnity sInstance;

    /**
     * Synchronized so two threads making the first call at once still share one instance.
     */
    public static synchronized AndroidToUnity instance() {
        if (sInstance == null) {
            sInstance = new AndroidToUnity();
        }
        return sInstance;
    }

    public void SendMySDKMessage(String funcName, String message) {
        Log.v(TAG, "SendMySDKMessage " + funcName + ":" + message);
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER, funcName, message == null ? "" : message);
    }

    public static String JSONStringer(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static JSONObject StringToJsonObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            Log.e(TAG, "StringToJsonObject: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the text is not a JSON array.
     */
    public static JSONArray StringToJsonArray(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            Log.e(TAG, "StringToJsonArray: " + e.getMessage());
            return null;
        }
    }
}
