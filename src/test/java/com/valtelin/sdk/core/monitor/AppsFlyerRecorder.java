/*
 * Test double for the AppsFlyer slot of AdPlatformManager. install() puts a recorder and an
 * enabled config into the manager's private platform and config maps, both under the
 * AppsFlyerConfigFactory class key. From then on every trackEvent the manager forwards to that
 * slot lands in a queue. Tests read the queue with await and awaitJson, which use up events in
 * arrival order and drop the ones that don't match. Install it before the code under test sends,
 * or its events go elsewhere.
 */
package com.valtelin.sdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.platform.AdPlatformManager;
import com.valtelin.sdk.platform.AppsFlyerConfigFactory;
import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.settings.SdkConfig;
import com.valtelin.sdk.settings.SdkPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: stands where the AppsFlyer SDK plugin sits in AdPlatformManager (under the
 * AppsFlyer factory's key, enabled) and keeps every event the analytics channel hands it.
 */
public class AppsFlyerRecorder implements SdkPlugin {

    /**
     * Each entry is {event name, copy of its data}. The queue is blocking and thread-safe, so
     * events sent from SDK threads can be waited for from the test thread.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    @SuppressWarnings("unchecked")
    public static AppsFlyerRecorder install() throws Exception {
        AppsFlyerRecorder recorder = new AppsFlyerRecorder();
        SdkConfig config = new SdkConfig("af-test-key");
        config.setEnabled(true);
        AdPlatformManager manager = AdPlatformManager.getInstance();
        // The manager gives no setter for these maps, so reflection writes into them directly. The
        // instance is a singleton, so the recorder stays installed for later tests in the same
        // JVM.
        Field platforms = AdPlatformManager.class.getDeclaredField("platforms");
        Field configs = AdPlatformManager.class.getDeclaredField("configs");
        platforms.setAccessible(true);
        configs.setAccessible(true);
        ((Map<Object, Object>) platforms.get(manager)).put(AppsFlyerConfigFactory.class, recorder);
        ((Map<Object, Object>) configs.get(manager)).put(AppsFlyerConfigFactory.class, config);
        return recorder;
    }

    /**
     * The data of the next event of that name whose data holds the given key, waiting up to
     * timeoutMs; null if none came.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> await(String name, String key, long timeoutMs) throws InterruptedException {
        // A single deadline covers the whole wait, so skipped events don't restart the clock. For
        // example, with 5000 ms and a wrong event at 1200 ms, the next poll waits about 3800 ms.
        long deadline = System.currentTimeMillis() + timeoutMs;
        long left;
        while ((left = deadline - System.currentTimeMillis()) > 0) {
            Object[] event = events.poll(left, TimeUnit.MILLISECONDS);
            // Events of another name, or without the key, are thrown away here. A later await
            // can't see them, so tests that wait in sequence must ask in the order the events are
            // sent.
            if (event != null && name.equals(event[0]) && ((Map<String, Object>) event[1]).containsKey(key)) {
                return (Map<String, Object>) event[1];
            }
        }
        return null;
    }

    /** The JSON the AppsFlyer rewrite stores under the event's one key. */
    public JSONObject awaitJson(String name, String key) throws InterruptedException, JSONException {
        Map<String, Object> data = await(name, key, 5000);
        if (data == null) {
            return null;
        }
        // The stored value is assumed to be a JSON string; any other type would throw a
        // ClassCastException here.
        return new JSONObject((String) data.get(key));
    }

    @Override public void init(Context context, SdkConfig sdkConfig) { }
    @Override public String getName() { return "recording"; }
    @Override public String getSDKVersion() { return ""; }
    @Override public void addPublicData(String name, String value) { }
    /**
     * A copy is stored, so the sender can change or reuse its map after the call without changing
     * what the test reads.
     */
    @Override public void trackEvent(String event, Map<String, Object> values) {
        events.add(new Object[]{event, new HashMap<>(values)});
    }
    /**
     * The listener is never called; these events only go into the queue.
     */
    @Override public void trackEvent(String event, Map<String, Object> values, EventTrackListener l) {
        trackEvent(event, values);
    }
    @Override public void onCreate(Activity activity) { }
    @Override public void onStart(Activity activity) { }
    @Override public void onResume(Activity activity) { }
    @Override public void onPause(Activity activity) { }
    @Override public void onStop(Activity activity) { }
    @Override public void onDestroy(Activity activity) { }
    @Override public String getUniqueId(Context context) { return ""; }
    @Override public void updateServerUninstallToken(Context context, String token) { }
}
