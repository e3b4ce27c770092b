/*
 * Records touch events on a game view inside the current activity and uploads them in batches of
 * ten, under a per-uid daily cap kept in shared preferences. collectForUid runs shouldCollect,
 * which resets or reloads todayCount. It then calls attachTouchListener, which searches the decor
 * view for a matching view class and installs a touch listener on it. Each touch becomes a map
 * that enqueueBehavior hands to an executor task. Once more than ten events are queued, ten are
 * polled into a JSON array and uploaded, and the uid's stored count rises by one. The singleton's
 * queue and counter are shared by every uid and activity.
 */
package com.valtelin.sdk.behavior;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.PrefUtils;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchBehaviorCollector {
  //每个uid每日上报次数上限
  private static final int MAX_DAILY_COUNT = 500;
  private static final String SP_STORAGE_NAME = "LAASGLOBAL_BEHAVIOR_SP_STORAGE";
  private static final String LAST_DAY_KEY = "LAST_DAY";

  /**
   * In-memory copy of the current uid's stored upload count; shouldCollect overwrites it from
   * preferences and each upload increments it.
   */
  private AtomicInteger todayCount = null;
  private AtomicInteger reportCount = null;
  private LinkedBlockingQueue<Map<String, Object>> eventQueue = new LinkedBlockingQueue<>(40);
  private static final String LOG_TAG = "PPAction";
  /**
   * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
   * other threads.
   */
  private static volatile TouchBehaviorCollector instance;

  private TouchBehaviorCollector() {
    todayCount = new AtomicInteger(0);
    reportCount = new AtomicInteger(0);
  }

  public static TouchBehaviorCollector getInstance() {
    if (instance == null) {
      synchronized (TouchBehaviorCollector.class) {
        if (instance == null) {
          instance = new TouchBehaviorCollector();
        }
      }
    }
    return instance;
  }

  /**
   * A day of year different from the stored one resets every uid's count; otherwise the stored
   * count is reloaded. Only the day of year is compared, so the same date a year later counts as
   * the same day.
   */
  private boolean shouldCollect(Context context, String uid) {
    // DAY_OF_YEAR runs from 1 to 366 while getLastDay defaults to 0, so the first call on a device
    // always takes the reset branch.
    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    boolean shouldCollect;
    if (today != getLastDay(context)) {
      todayCount.set(0);
      shouldCollect = true;
      // Clearing the whole store drops every uid's count and the stored day, which is why the day
      // and this uid's zero are written back right after.
      PrefUtils.clear(context, SP_STORAGE_NAME);
      saveLastDay(context, today);
      saveUidCount(context, uid, 0);
    } else {
      // e.g. a stored count of 500 makes isUnderDailyLimit false, so no listener is attached for
      // this uid today.
      todayCount.set(getUidCount(context, uid));
      shouldCollect = isUnderDailyLimit();
    }
    return shouldCollect;
  }

  //======== APIs ==========
  public void collectForUid(Context context, String uid) {
    if (context == null || !StringUtils.isNotEmpty(uid)) {
      return;
    }
    // A later call under the cap replaces the listener on the same view, since a view holds one
    // touch listener.
    if (shouldCollect(context, uid)) {
      LogHelper.i(LOG_TAG, "today always need collect uid:" + uid + " operation");
      attachTouchListener(context, uid);
    }
  }

  private boolean isUnderDailyLimit() {
    return MAX_DAILY_COUNT > todayCount.get();
  }


  /**
   * Expects at least ten queued events; the only caller checks for more than ten under the queue
   * lock first. A key whose value JSONObject rejects is skipped with a stack trace, and the rest
   * of that event is kept.
   */
  private JSONArray pollEventsAsJson() {
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < 10; i++) {
      Map<String, Object> event = eventQueue.poll();
      JSONObject jsonObject = new JSONObject();
      for (Map.Entry<String, Object> objectEntry : event.entrySet()) {
        try {
          jsonObject.put(objectEntry.getKey(), objectEntry.getValue());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      jsonArray.put(jsonObject);
    }

    return jsonArray;
  }

  private View findViewByClassRegex(ViewGroup viewGroup, String clazzRegexName) {
    return findViewByClassRegex(viewGroup, clazzRegexName, 0);
  }

  /**
   * Pre-order depth-first search: the group itself is tested, then each child in order, descending
   * into child groups before the next sibling; the first match wins. Pattern.matches must match
   * the whole class name. level only sets the tab indent of the log line.
   */
  private View findViewByClassRegex(ViewGroup viewGroup, String clazzRegexName, int level) {
    if (Pattern.matches(clazzRegexName, viewGroup.getClass().getName())) {
      return viewGroup;
    }
    int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = viewGroup.getChildAt(i);
      StringBuilder tabLevel = new StringBuilder();
      for (int j = 0; j < level; j++) {
        tabLevel.append("\t");
      }
      LogHelper.i(LOG_TAG, "View " + tabLevel + child.getClass() + "@" + child.hashCode());
      if (Pattern.matches(clazzRegexName, child.getClass().getName())) {
        return child;
      } else if (child instanceof ViewGroup) {
        View view = findViewByClassRegex((ViewGroup) child, clazzRegexName, level + 1);
        if (view != null) {
          return view;
        }
      }
    }
    return null;
  }

  private void logMaxCountReached() {
    LogHelper.i(LOG_TAG, "report reach max count,need dispose");
  }

  ////////////////////////////////  数据上报 ///////////////////////////////

  private void enqueueBehavior(Context context, String uid, Map<String, Object> behaviorParams) {
    // The cap is checked on the touch thread; events past it are dropped with a log line.
    if (isUnderDailyLimit()) {
      ExecutorManager.getInstance().submitTask(() -> {
        eventQueue.add(behaviorParams);
        // With fewer than ten events queued the task stops here without taking the lock.
        if (eventQueue.size() < 10) {
          return;
        }
        synchronized (eventQueue) {
          // Strictly more than ten is required, so the eleventh event triggers the upload: 11
          // queued, 10 polled, 1 left behind. The lock stops two tasks from both polling after one
          // size check.
          if (eventQueue.size() > 10) {
            Map<String, Object> behaviors = new HashMap<>();
            behaviors.put("TouchMapList", pollEventsAsJson());
            uploadBehaviors(behaviors);
            // Persisting the new count lets a restart on the same day resume from it in
            // shouldCollect.
            saveUidCount(context, uid, todayCount.incrementAndGet());
          }
        }
      });
    } else {
      logMaxCountReached();
    }
  }

  private void uploadBehaviors(Map<String, Object> behaviors) {
    RiverDataMonitor.getInstance().trackOperationEvent("game_record", behaviors);
  }


  //==================Touch Log Helper =================

  private void attachTouchListener(final Context context, final String uid) {
    // Only an Activity has a window whose decor view can be searched; any other context is
    // ignored.
    if (!(context instanceof Activity)) {
      return;
    }
    final Activity activity = (Activity) context;
    View view = activity.getWindow().getDecorView();
    if (!(view instanceof ViewGroup)) {
      return;
    }
    ViewGroup decorView = (ViewGroup) view;
    // Four class-name patterns are tried in order, each with a full tree search; if none match,
    // nothing is collected.
    View integrateTargetView = findViewByClassRegex(decorView, "com\\.alvelor\\.mysdk\\.UnityPlayer1");
    if (integrateTargetView == null) {
      integrateTargetView = findViewByClassRegex(decorView, "com\\.alvelor\\.kylin\\.mysdk\\.UnityPlayerNew");
    }
    if (integrateTargetView == null) {
      integrateTargetView = findViewByClassRegex(decorView, "org\\.cocos2d\\.opengl\\.CCGLSurfaceView");
    }
    if (integrateTargetView == null) {
      integrateTargetView = findViewByClassRegex(decorView, "layaair\\.game\\.browser\\.\\S+");
    }

    if (integrateTargetView == null) {
      return;
    }

    integrateTargetView.setOnTouchListener((touchedView, motionEvent) -> {
      Map<String, Object> behaviorParams = new HashMap<>();
      behaviorParams.put("timestamp", CommonUtils.currentTimestamp());
      // e.g. a touch at x 12.5, y 40.0 within the view gives "12.5,40.0"; the screen pair uses raw
      // coordinates.
      behaviorParams.put("coordinate_view", motionEvent.getX() + "," + motionEvent.getY());
      behaviorParams.put("coordinate_screen", motionEvent.getRawX() + "," + motionEvent.getRawY());
      behaviorParams.put("pressure", String.valueOf(motionEvent.getPressure()));
      behaviorParams.put("range", String.valueOf(motionEvent.getSize()));
      behaviorParams.put("machine_time", String.valueOf(motionEvent.getEventTime()));
      behaviorParams.put("machine_press_time", String.valueOf(motionEvent.getDownTime()));
      // getAction keeps pointer-index bits, and only down, up and move set click_event_type; other
      // actions, such as cancel, are still queued without that key.
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          behaviorParams.put("click_event_type", "press_event");
          break;
        case MotionEvent.ACTION_UP:
          behaviorParams.put("click_event_type", "lift_event");
          break;
        case MotionEvent.ACTION_MOVE:
          behaviorParams.put("click_event_type", "move_event");
          break;
      }
      enqueueBehavior(touchedView.getContext().getApplicationContext(), uid, behaviorParams);
      // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
      return false;
    });
  }


  //==================Shared Preference Helper =================


  private int getUidCount(Context context, String uid) {
    return PrefUtils.getInt(context, SP_STORAGE_NAME, uid, 0);
  }

  private void saveUidCount(Context context, String uid, int count) {
    PrefUtils.putInt(context, SP_STORAGE_NAME, uid, count);
  }

  private int getLastDay(Context context) {
    return PrefUtils.getInt(context, SP_STORAGE_NAME, LAST_DAY_KEY, 0);
  }

  private void saveLastDay(Context context, int day) {
    PrefUtils.putInt(context, SP_STORAGE_NAME, LAST_DAY_KEY, day);
  }
}
