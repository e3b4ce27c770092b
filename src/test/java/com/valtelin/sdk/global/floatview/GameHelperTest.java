/*
 * Tests the global float logo and the helper page it leads to. showFloatLogo feeds FloatViewAction
 * a trigger payload carrying the MENU function list for role r1; init on the activity then adds a
 * GlobalFloatView to its decor view. Taps are sent as raw down/up touch events, and the main
 * looper is idled so posted work runs. The helper test builds GameHelperActivity from the Intent
 * that DefaultUIAdapter starts, and lays out its RecyclerView by hand so its rows exist. After
 * each test, reset restores the manager, the role id and the fast-click guard, since all three are
 * shared singletons.
 */
package com.valtelin.sdk.global.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.action3.FloatViewAction;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.floatview.model.FunctionInfo;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.floatview.GlobalFloatViewManager;
import com.valtelin.sdk.global.floatview.view.GlobalFloatView;
import com.valtelin.sdk.global.resources.DefaultUIAdapter;
import com.valtelin.sdk.json.ActivityUtils;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The float logo's tap opens the UI adapter's helper page; the default adapter's page is
 * GameHelperActivity, whose menu list shows the function info's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    /**
     * Three entries. faq is a webview entry with a link and red point "1". bind_award has no open
     * mode or link and is expected to be left out of the list. user_center has red point "0". The
     * rows show FUNCTION_LANG_NAME_CHOOSE, so the first row reads "Help", not "FAQ".
     */
    private static final String MENU = "[{\"FUNCTION_TYPE\":\"faq\",\"FUNCTION_NAME\":\"FAQ\","
        + "\"FUNCTION_LANG_NAME_CHOOSE\":\"Help\",\"FUNCTION_OPEN\":\"webview\",\"FORWARD_LINK\":\"https://example.com/faq\","
        + "\"HAS_RED_POINT\":\"1\",\"FUNCTION_CONFIG_ID\":\"9\"},"
        + "{\"FUNCTION_TYPE\":\"bind_award\",\"FUNCTION_NAME\":\"Bind\",\"FUNCTION_LANG_NAME_CHOOSE\":\"Bind\"},"
        + "{\"FUNCTION_TYPE\":\"user_center\",\"FUNCTION_NAME\":\"Account\",\"FUNCTION_LANG_NAME_CHOOSE\":\"Account\","
        + "\"HAS_RED_POINT\":\"0\"}]";

    @After
    public void reset() {
        // Resets the manager's state so the next test starts without this test's menu or logo.
        GlobalFloatViewManager.INSTANCE.init();
        UserInformation.getInstance().setRoleId("");
        ActivityUtils.clearFastClick();
    }

    /** The float view action, given the helper's menu for role r1, shows its logo on the activity. */
    private static GlobalFloatView showFloatLogo(Activity activity) throws Exception {
        GlobalFloatViewManager.INSTANCE.init();
        UserInformation.getInstance().setRoleId("r1");
        // The menu goes in as a JSON string under riverSdk.data with result 1. It is paired with
        // RoleData for role r1, matching the role id set just above.
        JSONObject data = new JSONObject().put("sdk_state", "1").put("function_lists", new JSONArray(MENU));
        FloatViewAction action = new FloatViewAction("refreshRiverSdk");
        action.onTriggerData(2, new JSONObject().put("riverSdk",
            new JSONObject().put("result", 1).put("data", data.toString())), new RoleData("s1", "r1", "hero"));
        action.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Null if no GlobalFloatView was added to the decor view, which the first test asserts
        // against.
        return TestUi.find(activity.getWindow().getDecorView(), GlobalFloatView.class);
    }

    @Test
    public void floatLogoTapOpensTheHelperPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalFloatView view = showFloatLogo(activity);
        assertNotNull(view);

        // Down and up at the same point, 50 ms apart, read as a tap; x of 5 lies next to the left
        // edge.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 300f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 300f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // This build's UI variant (custom) opens the account page in the SDK's web view.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertNotNull(page.getParcelableExtra("WEBVIEW_OPTIONS"));
    }

    @Test
    public void aTapOnTheLogoClungToTheEdgeOnlyBringsItBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalFloatView view = showFloatLogo(activity);
        // left alone for 5 s, the logo clings to the edge
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 300f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 300f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap on the clung logo only brings it back and opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second tap 100 ms later, with the logo back in place, opens the page.
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5f, 300f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 5f, 300f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void helperListsTheMenuWithoutBindAwardAndATapOpensItsLink() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new DefaultUIAdapter().launchGameHelper(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GameHelperActivity.class.getName(), intent.getComponent().getClassName());

        GlobalFloatViewManager.INSTANCE.setFunctionInfo(new Gson().fromJson(
            "{\"sdk_state\":\"1\",\"function_lists\":" + MENU + "}", FunctionInfo.class));
        GameHelperActivity helper = Robolectric.buildActivity(GameHelperActivity.class, intent).setup().get();
        RecyclerView list = helper.findViewById(ResourceUtils.getResourceId(helper, "rv_funtions"));
        // Measures at an exact width of 1080 and at most 1920 high, then lays out. Without this
        // the RecyclerView creates no child views and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Two of the three MENU entries: bind_award is dropped.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Help", ((TextView) first.findViewById(ResourceUtils.getResourceId(helper, "tv_funciton_name"))).getText().toString());
        assertEquals("Account", ((TextView) second.findViewById(ResourceUtils.getResourceId(helper, "tv_funciton_name"))).getText().toString());
        // Red point "1" shows the dot; "0" hides it with GONE.
        assertEquals(View.VISIBLE, first.findViewById(ResourceUtils.getResourceId(helper, "iv_red_point")).getVisibility());
        assertEquals(View.GONE, second.findViewById(ResourceUtils.getResourceId(helper, "iv_red_point")).getVisibility());

        // Tapping the web entry clears its red point and opens its link.
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cleared red point is written back into the manager's shared function info, not only
        // into the row.
        assertEquals("0", GlobalFloatViewManager.INSTANCE.getFunctionInfo().getFunction_lists().get(0).getHAS_RED_POINT());
        Intent page = shadowOf(helper).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // through the passport's direct login, forwarding to the entry's link
        String forward = Uri.parse(page.getStringExtra("URL")).getQueryParameter("forward");
        // The faq link had no query, so the forwarded link gains a "?" with appended parameters.
        assertTrue(forward, forward.startsWith("https://example.com/faq?"));
    }
}
