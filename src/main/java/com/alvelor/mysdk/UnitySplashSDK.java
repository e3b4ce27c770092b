/*
 * Lays a view inflated from the activity_splash layout, with a black background, over the Unity
 * player, and removes it on request. A single lazily created instance keeps the player and the
 * view between calls. onCreate must run first to store the player, because both showing and hiding
 * use it.
 */
package com.alvelor.mysdk;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayer1;

/**
 * Unity闪屏SDK
 */

public class UnitySplashSDK {
    private static UnitySplashSDK mInstance;
    /**
     * Non-null while the splash view is attached or its removal is still pending, which stops a
     * second copy from being added.
     */
    private View bgView = null;
    private UnityPlayer mUnityPlayer = null;

    public static UnitySplashSDK getInstance() {
        if (mInstance == null) {
            synchronized (UnitySplashSDK.class) {
                if (mInstance == null) {
                    mInstance = new UnitySplashSDK();
                }
            }
        }
        return mInstance;
    }

    public void onCreate(UnityPlayer mUnityPlayer, Bundle savedInstanceState) {
        this.mUnityPlayer = mUnityPlayer;
        onShowSplash();
    }

    public void onShowSplash() {
        if (bgView != null) {
            return;
        }
        try {
            bgView = LayoutInflater.from(UnityPlayer.currentActivity).inflate(UnityPlayer1.getLayoutId(UnityPlayer.currentActivity, "activity_splash"), null);
            bgView.setBackgroundColor(Color.parseColor("#000000"));
            mUnityPlayer.addView(bgView);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Unity", "[onShowSplash]" + e.toString());
        }
    }

    public void onHideSplash() {
        try {
            if (bgView == null) {
                return;
            }
            // Removal is posted to the UI thread so callers off that thread can use it. bgView is
            // cleared only when the task runs.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUnityPlayer.removeView(bgView);
                    bgView = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Unity", "[onHideSplash]" + e.toString());
        }
    }
}
