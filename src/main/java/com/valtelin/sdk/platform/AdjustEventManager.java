/*
 * Maps event names to tokens read from the asset event_types.json, whose "events" array holds
 * objects with "name" and "token", and reports events through AdPlatformManager under the
 * AdjustPlatformFactory key. init stores the application context, starts loading tokens on an
 * executor and creates a dedicated handler thread. Both track methods post to that handler, so
 * init must run before them, and posted events run one at a time in order. Each task resolves a
 * token and passes it on as the event name to track.
 */
package com.valtelin.sdk.platform;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.util.AssetUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjustEventManager {

    public static final String EVENT_TYPES_FILE = "event_types.json";
    public static final String LOG_TAG = "AdjustEventManager";

    public static final String NAME_KEY = "name";
    public static final String TOKEN_KEY = "token";
    public static final String EVENTS_KEY = "events";

    private static volatile AdjustEventManager instance;
    /**
     * Guards the tokens map; getToken takes it too, so a lookup waits for an asynchronous load
     * already running instead of reading a half-filled map.
     */
    private Object lock = new Object();
    /**
     * 内置的sdk事件类型
     */
    public static final String SDK_EVENT_TYPE = "sdk_event";
    /**
     * 游戏事件总定义，较大的分类型。
     */
    public static final String GAME_EVENT_TYPE = "game_event";

    private HandlerThread handlerThread;
    private Handler handler;

    private AdjustEventManager() {
    }

    private final Map<String, String> tokens = new HashMap<>();
    private Context appContext;

    /**
     * Loads only while the map is empty, so a missing or empty asset leaves it empty and the load
     * is tried again on each later getToken. Entries with an empty name are skipped, a missing
     * token is stored as "", a repeated name keeps its last token, and a parse error keeps the
     * entries read before it.
     */
    private void loadTokens(Context context) {
        synchronized (lock) {
            if (tokens.keySet().isEmpty()) {
                String json = AssetUtils.readAssetText(EVENT_TYPES_FILE, context);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray array = object.getJSONArray(EVENTS_KEY);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String name = obj.optString(NAME_KEY);
                        String token = obj.optString(TOKEN_KEY);
                        if (!TextUtils.isEmpty(name)) {
                            tokens.put(name, token);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadTokensAsync(final Context context) {
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                loadTokens(context);
            }
        });
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static AdjustEventManager getInstance() {
        if (instance == null) {
            synchronized (AdjustEventManager.class) {
                if (instance == null) {
                    instance = new AdjustEventManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        loadTokensAsync(appContext);

        handlerThread = new HandlerThread("track-adjust-event-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns null for an empty or unknown name; when the map is still empty a synchronous load is
     * tried first.
     */
    public String getToken(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String token = null;
        synchronized (lock) {
            if (tokens.isEmpty()) {
                loadTokens(appContext);
            }
        }
        token = tokens.get(name);
        LogHelper.i(LOG_TAG, "getTransformedEventName token=" + token);
        return token;
    }

    public void trackSdkEvent(final String eventName, final Map<String, Object> data) {
        trackSdkEvent(eventName, data, null);
    }

    public void trackSdkEvent(final String eventName, final Map<String, Object> data,
                              final EventTrackListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every SDK event is tracked under the single token configured for sdk_event.
                String token = getToken(SDK_EVENT_TYPE);
                if (!TextUtils.isEmpty(token)) {
                    AdPlatformManager.getInstance().trackEvent2(AdjustPlatformFactory.class,
                            token, data, listener);
                } else {
                    LogHelper.e(LOG_TAG, SDK_EVENT_TYPE + " token has not been config on the adjust platform! ");
                }
            }
        });
    }

    /**
     * 上报游戏事件：按事件名查找 token，找不到时使用 game_event 的 token。
     *
     * @param sourceName 未使用
     * @param eventName  游戏事件名
     * @param data       数据
     */
    public void trackGameEvent(final String sourceName, final String eventName,
                               final Map<String, Object> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A name with no token of its own falls back to game_event's token, e.g. an event
                // name absent from event_types.json; if neither exists only an error is logged.
                String token = getToken(eventName);
                // case of custom event
                if (TextUtils.isEmpty(token)) {
                    token = getToken(GAME_EVENT_TYPE);
                }
                if (!TextUtils.isEmpty(token)) {
                    AdPlatformManager.getInstance().trackEvent3(AdjustPlatformFactory.class,
                            token, data);
                } else {
                    LogHelper.e(LOG_TAG, String.format("%s or %s could not macth any adjust event token",
                            eventName, GAME_EVENT_TYPE));
                }
            }
        });
    }

}
