/*
 * Asks Unity to hide the system navigation bar once the window layout settles.
 * addSystemNavigationBars attaches one global-layout listener to the current Unity activity's
 * decor view. Each layout pass cancels and reposts a single 3-second task on the main looper, so
 * only the last task of a burst runs. That task calls sendHideSystemNavigationBars, which also
 * drops any call within 2000 ms of the previous send. All state is static and is touched from the
 * main thread.
 */
package com.alvelor.mysdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer1;

import java.util.Hashtable;

public class NavUtils
{
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Runnable pendingDispatchRunnable = null;

    private static long lastAutoTriggerTime = 0L;
    private static final long AUTO_TRIGGER_INTERVAL_MS = 2000;
    /**
     * Set only after the activity and decor view checks pass, so an early call with no activity
     * can be retried later.
     */
    private static boolean _init=false;

    public static void addSystemNavigationBars()
    {
        UnityPlayerActivity1 unityPlayerActivity=JavaContext.unityActivity;
        if(unityPlayerActivity==null||unityPlayerActivity.isFinishing())
        {
            return;
        }
        View rootview = unityPlayerActivity.getWindow().getDecorView();
        if (rootview==null)
        {
            return;
        }
        //防止重复监听
        if(_init)
        {
            return;
        }
        _init=true;
        ViewTreeObserver viewTreeObserver = rootview.getViewTreeObserver();
        // 添加布局变化监听器
        viewTreeObserver.addOnGlobalLayoutListener(() -> {
            scheduleDispatchAfterDelay();
        });
        Log.v(JavaContext.TAG, "addSystemNavigationBars");
    }

    private static void scheduleDispatchAfterDelay() {
        Log.v(JavaContext.TAG, "scheduleDispatchAfterDelay-begin");
        // 取消之前可能存在的待执行延迟任务
        if (pendingDispatchRunnable != null) {
            // Debounce: layout passes at 0 s, 1 s and 2 s leave only the last task, which runs at
            // 5 s.
            mainHandler.removeCallbacks(pendingDispatchRunnable);
        }
        // 创建新任务
        pendingDispatchRunnable = () ->
        {
            sendHideSystemNavigationBars();
            pendingDispatchRunnable = null;
        };
        Log.v(JavaContext.TAG, "scheduleDispatchAfterDelay-wait-3000");
        // 延迟3秒执行
        mainHandler.postDelayed(pendingDispatchRunnable, 3000);
    }

    public static void sendHideSystemNavigationBars()
    {
        Log.v(JavaContext.TAG, "scheduleDispatchAfterDelay-sendToUnity");
        // 检查Unity相关依赖是否可用
        UnityPlayer1 player = JavaContext._unityPlayer;
        if(player == null || player.getContext() == null)
        {
            return;
        }
        //防抖逻辑 防止不间断发送数据给unity
        long nowTime = System.currentTimeMillis();
        // Throttle for direct callers of this public method: a call at 5.5 s after a send at 5 s
        // is dropped because 500 ms < 2000 ms. The timestamp is updated only when a message is
        // actually sent.
        if (nowTime - lastAutoTriggerTime < AUTO_TRIGGER_INTERVAL_MS)
        {
            return;
        }
        lastAutoTriggerTime = nowTime;
        // 构建消息参数
        Hashtable<String, String> message = new Hashtable<String, String>();
        message.put("reason", "isNavVisible");
        // The message is a one-entry map serialized to JSON and sent under the "HideSystemNav"
        // key.
        String SDK_message_json_Tmp = AndroidToUnity.JSONStringer(message);
        // 发送消息给Unity
        AndroidToUnity.instance().SendMySDKMessage("HideSystemNav", SDK_message_json_Tmp);
    }
}
