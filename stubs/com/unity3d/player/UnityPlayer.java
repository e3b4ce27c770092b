// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which ships only
// inside the Unity runtime and no registry serves. It is a plain FrameLayout: it keeps the current
// activity, takes the lifecycle calls the activity forwards, and logs the messages sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    private boolean paused = true;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * Delivers a message to a method of a game object. The stand-in has no game to deliver to, so
     * the message is logged.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        paused = true;
        removeAllViews();
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    public void newIntent(Intent intent) {
        if (getContext() instanceof Activity) {
            currentActivity = (Activity) getContext();
        }
    }

    /**
     * This is empty here, while Unity's player passes focus changes on to the engine.
     */
    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void lowMemory() {
    }

    public boolean injectEvent(InputEvent event) {
        // This always returns false and leaves the event unused, while Unity's player hands the
        // event to the engine.
        return false;
    }
}
