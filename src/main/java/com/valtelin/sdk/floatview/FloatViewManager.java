/*
 * Keeps one process-wide floating view on the current activity and decides when it may appear.
 * Callers first record the wanted state with setFloatViewState, then call show, which needs a
 * non-empty role id and a valid activity. show runs init lazily to read the enabled flag and
 * location from the SDK data bundle, checks canShowFloatView and posts the build-and-show work to
 * the UI thread. All state is static, so every call works on the same view. destroy drops the view
 * and clears initialized so the next show reads the configuration again; logout and account-switch
 * events trigger it through HideEventReceiver.
 */
package com.valtelin.sdk.floatview;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.event2.SDKEvent;
import com.valtelin.sdk.eventbus.EventBus;
import com.valtelin.sdk.eventbus.EventSubscriber;
import com.valtelin.sdk.floatwindow.FloatWindowHelper;
import com.valtelin.sdk.global.floatview.view.GlobalFloatView;
import com.valtelin.sdk.floatmenu.GlobalFloatViewPresenter;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

public final class FloatViewManager extends FloatViewController {

    public static final String TAG = "FloatViewManagerV2";

    public static final FloatViewManager INSTANCE;
    private static GlobalFloatView floatView;
    private static boolean initialized;
    private static boolean enabled;
    private static boolean shouldShowFloatView;
    private static boolean hasShowRedDot;
    private static FloatWindowHelper config;
    private static boolean isPendingShow;
    private static boolean showTracked;
    private static int floatViewStyle;
    private static final GlobalFloatViewPresenter eventTracker;

    static {
        INSTANCE = new FloatViewManager();
        enabled = true;
        // Starts from the controller's priority until init replaces it with the configured
        // location.
        floatViewStyle = INSTANCE.getPriority();
        eventTracker = new GlobalFloatViewPresenter();
        // Tear the float view down whenever the user logs out or switches account
        EventBus eventBus = EventBus.INSTANCE;
        eventBus.register(new HideEventReceiver("LOGOUT"));
        eventBus.register(new HideEventReceiver("SWITCH_ACCOUNT"));
    }

    private FloatViewManager() {
    }

    private final void createFloatView(Activity activity) {
        // The view is built on the activity it shows on and reused there until destroy sets it
        // back to null; a view left on another (finished) activity is destroyed first.
        if (floatView != null && floatView.getActivity() != activity) {
            floatView.destroy();
            floatView = null;
        }
        if (floatView == null) {
            // Only a newly built view is reported to the monitor; a reused one is not.
            floatView = new GlobalFloatView(activity, floatViewStyle, null);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview");
        }
    }

    private static final void showFloatView(Activity activity) {
        INSTANCE.createFloatView(activity);
        GlobalFloatView view = floatView;
        if (view != null) {
            view.show();
        }
        // Applied after show so a new or reused view reflects the red-dot flag last passed to
        // setFloatViewState.
        INSTANCE.onRedDotChanged(hasShowRedDot);
        // showTracked is static and destroy leaves it set, so the show click is reported once
        // while the class stays loaded, not once per view.
        if (!showTracked) {
            eventTracker.reportClick(activity, "1", "显示浮层", "show_window");
            showTracked = true;
        }
    }

    private final void showWhenAllowed(Activity activity) {
        // The check runs on the caller's thread at call time; only the view work is posted to the
        // UI thread.
        if (!canShowFloatView()) return;
        activity.runOnUiThread(() -> FloatViewManager.showFloatView(activity));
    }

    @Override
    public void init(Context context) {
        LogHelper.d("GlobalFloatViewManagerV2", "init context=" + context);
        config = new FloatWindowHelper(context.getApplicationContext());
        // Missing keys mean the view is enabled and uses location 0.
        enabled = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.SHOW_FLOAT_VIEW, true);
        floatViewStyle = SDKInformation.getInstance().getDataBundle().getIntData(LaasGlobalKeys.FLOAT_VIEW_LOCATION, 0);
        initialized = true;
    }

    @Override
    public void show(Activity activity) {
        LogHelper.d("GlobalFloatViewManagerV2", "show activity=" + activity);
        // Without a role id nothing happens, not even init.
        if (!StringUtils.isNotEmpty(UserInformation.getInstance().getRoleId())) {
            return;
        }
        if (CommonUtils.isValidActivity(activity)) {
            // The first call, and the first after destroy, initializes before showing.
            if (!initialized) {
                this.init(activity);
            }
            showWhenAllowed(activity);
        }
    }

    public final void saveInfoAndShow(Activity activity) {
        LogHelper.d("GlobalFloatViewManagerV2", "saveInfoAndShow activity=" + activity);
        try {
            show(activity);
        } catch (Exception e) {
            // Any exception from show is logged and swallowed, so the caller never sees it.
            LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!");
        }
    }

    private static final void hideFloatView() {
        GlobalFloatView view = floatView;
        if (view != null) {
            view.hide();
        }
    }

    @Override
    public void onRedDotChanged(boolean hasRedDot) {
        GlobalFloatView view = floatView;
        if (view != null) {
            view.setLogoRedPointState(hasRedDot);
        }
    }

    @Override
    public void hide(Activity activity) {
        LogHelper.i(TAG, "hide");
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (activity == null) {
            return;
        }

        // Hiding keeps the view object, so a later show on the same activity reuses it instead of
        // rebuilding.
        activity.runOnUiThread(FloatViewManager::hideFloatView);
    }

    private final boolean canShowFloatView() {
        // shouldShowFloatView starts false, so nothing appears until setFloatViewState(true, ...)
        // is called; for example enabled=true, hidden=false, shouldShow=false gives false.
        return enabled && !this.isHiddenUntilNextOpen() && shouldShowFloatView;
    }

    public final void setFloatViewState(boolean isShowFloatView, boolean showRedDot) {
        // Only stores the flags; a view already on screen changes only on the next show.
        shouldShowFloatView = isShowFloatView;
        hasShowRedDot = showRedDot;
    }

    @Override
    public void destroy() {
        LogHelper.d("GlobalFloatViewManagerV2", "destroy");
        GlobalFloatView view = floatView;
        if (view != null) {
            view.destroy();
        }
        setRoleData(null);
        floatView = null;
        initialized = false;
        // Cached click data is cleared too, though showTracked is left as it was.
        eventTracker.clearCache(LAASGlobalApplicationProxy.getContext());
    }

    public static final class HideEventReceiver extends EventSubscriber<SDKEvent> {
        public HideEventReceiver(Object eventType) {
            super(null, eventType, false, false, 0L, false, 61, null);
        }

        @Override
        public void onReceive(SDKEvent event) {
            // Tears down the shared instance for either event type it was registered with.
            FloatViewManager.INSTANCE.destroy();
        }
    }


}
