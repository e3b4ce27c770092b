/*
 * Turns activity lifecycle callbacks into app foreground and background notifications for an
 * AppStatusListener. onActivityStarted counts started activities up and onActivityStopped counts
 * them down, and onBackground fires when the count reaches zero. Foreground is reported from
 * onActivityResumed, only while a switch is pending and the screen is interactive; the first
 * report passes true, later ones false. A stop caused by a configuration change skips the
 * decrement, and the next start skips its increment, so recreation leaves the count unchanged. The
 * fields are not synchronized; Android delivers these callbacks on the main thread.
 */
package com.valtelin.sdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.valtelin.sdk.common.log.LogHelper;

@Deprecated
public class RiverDataLifeCallback implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "RiverDataLifeCallback";
    private AppStatusListener mAppStatusListener;
    /**
     * Started activities not yet stopped, leaving out stops caused by configuration changes.
     */
    private  int foregroundActivityCount=0;
    /**
     * Set by a configuration-change stop and consumed by the next start.
     */
    private boolean isChangingConfigActivity=false;
    /**
     * Pending foreground report: set on start and cleared on a resume once foreground is reached.
     */
    private boolean willSwitchToForeground=false;
    private boolean isForegroundNow=false;;
    /**
     * True until the first foreground report, which passes it as isFirst.
     */
    private boolean isLaunch=true;


    public RiverDataLifeCallback(AppStatusListener listener) {
        mAppStatusListener = listener;
        LogHelper.i(TAG,"RiverDataLifeCallback init thread id="+Thread.currentThread());
    }

    //用来得到Activity的名字
    private String getActivityName(final Activity activity) {
        return activity.getClass().getCanonicalName();
    }
    private boolean isInteractive(Context context){
        // A resume while the screen is off or not interactive is not treated as a foreground
        // switch.
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogHelper.d(TAG,"onActivityCreated"+getActivityName(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogHelper.d(TAG,"onActivityStarted "+getActivityName(activity));
        int count=foregroundActivityCount;
        // A switch is pending when nothing is started yet or the app is currently in the
        // background.
        if(foregroundActivityCount==0 ||!isForegroundNow){
            willSwitchToForeground=true;
        }
        // Rotation example: the stop sets the flag and the count stays at 1; the recreated
        // activity's start clears the flag and the count remains 1.
        if(isChangingConfigActivity){
            isChangingConfigActivity=false;
        }else{
            foregroundActivityCount=count+1;
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogHelper.d(TAG,"onActivityResumed "+getActivityName(activity));
        // If the screen is not interactive, the pending flag survives, so a later resume can still
        // report foreground.
        if(willSwitchToForeground && isInteractive(activity)) {
            isForegroundNow=true;
            LogHelper.d(TAG,"switch to foreground");
            mAppStatusListener.onForeground(isLaunch);
            isLaunch=false;
        }
        // The flag is cleared only after foreground is reached, so a resume with the screen off
        // keeps it pending.
        if(isForegroundNow) {
            willSwitchToForeground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogHelper.d(TAG,"onActivityPaused "+getActivityName(activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogHelper.d(TAG,"onActivityStopped "+getActivityName(activity));
        if(activity.isChangingConfigurations()) {
            isChangingConfigActivity=true;
        }else{
            // Example: A starts B, giving a count of 2; A stops, giving 1; B stops, giving 0,
            // which reports background.
            foregroundActivityCount--;
            if(foregroundActivityCount==0) {
                isForegroundNow=false;
                mAppStatusListener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogHelper.d(TAG,"onActivitySaveInstanceState "+getActivityName(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogHelper.d(TAG,"onActivityDestroyed "+getActivityName(activity));
    }

    @Deprecated
    public interface AppStatusListener {
        void onForeground(boolean isFirst);
        void onBackground();
    }
}
