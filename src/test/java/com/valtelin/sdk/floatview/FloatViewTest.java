/*
 * Drives GlobalFloatViewManager through FloatViewAction. onTriggerData hands over the function
 * info that riverSdk builds, and init attaches the float view to an activity. The main looper is
 * then idled so that posted view work runs before the decor view is searched. The manager
 * singleton and the user's role id are shared by both tests. Each test therefore starts by calling
 * init and ends by calling init and clearing the role id, so that neither test sees state left by
 * the other.
 */
package com.valtelin.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.action3.FloatViewAction;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.global.floatview.view.GlobalFloatView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The float view: the server's "riverSdk" function info (TCA action refreshRiverSdk ->
 * GlobalFloatViewManager) shows it only when the state is open and a menu entry exists; a
 * business float hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    /**
     * Builds a payload with result 1 whose data holds the given sdk_state and one FAQ function
     * entry. The data goes in as a JSON string, not as a nested object, so the action has to parse
     * it a second time.
     */
    private static JSONObject riverSdk(String state) throws Exception {
        JSONObject data = new JSONObject().put("sdk_state", state)
            .put("function_lists", new org.json.JSONArray("[{\"FUNCTION_TYPE\":\"faq\",\"FUNCTION_NAME\":\"FAQ\"}]"));
        return new JSONObject().put("riverSdk", new JSONObject().put("result", 1).put("data", data.toString()));
    }

    @Test
    public void floatViewShowsOnlyWhenOpenAndHidesForABusinessFloat() throws Exception {
        // Clears whatever an earlier test left in the singleton before any trigger arrives.
        GlobalFloatViewManager.INSTANCE.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The role id is set to the same value as the RoleData passed with each trigger.
        UserInformation.getInstance().setRoleId("r1");
        RoleData role = new RoleData("s1", "r1", "hero");
        FloatViewAction action = new FloatViewAction("refreshRiverSdk");

        // sdk_state "0": the info is kept but no view is added.
        action.onTriggerData(2, riverSdk("0"), role);
        action.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestUi.find(activity.getWindow().getDecorView(), GlobalFloatView.class));
        assertEquals("0", GlobalFloatViewManager.INSTANCE.getFunctionInfo().getSdk_state());

        // The same action now gets state "1", and the next init must add a view that is visible.
        action.onTriggerData(2, riverSdk("1"), role);
        action.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        GlobalFloatView view = TestUi.find(activity.getWindow().getDecorView(), GlobalFloatView.class);
        assertNotNull(view);
        assertEquals(View.VISIBLE, view.getVisibility());

        // A business float taking the screen hides it (kept for reuse).
        GlobalFloatViewManager.INSTANCE.onActivityStart(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The view is still found but set to GONE, which is why the same reference can be checked
        // here.
        assertEquals(View.GONE, view.getVisibility());
        // Resets the singleton and the role id so the other test starts from the same blank state.
        GlobalFloatViewManager.INSTANCE.init();
        UserInformation.getInstance().setRoleId("");
    }

    @Test
    public void floatViewShowsOnTheNewActivityAfterTheFirstIsDestroyed() throws Exception {
        GlobalFloatViewManager.INSTANCE.init();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        UserInformation.getInstance().setRoleId("r1");
        RoleData role = new RoleData("s1", "r1", "hero");
        FloatViewAction action = new FloatViewAction("refreshRiverSdk");
        action.onTriggerData(2, riverSdk("1"), role);
        action.init(first.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(TestUi.find(first.get().getWindow().getDecorView(), GlobalFloatView.class));

        // The first activity goes through pause, stop and destroy before the second activity is
        // set up.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // onTriggerData is not called again: the info kept from the first trigger is enough for
        // init to show the view in the second activity's decor view.
        action.init(second);
        shadowOf(Looper.getMainLooper()).idle();
        GlobalFloatView view = TestUi.find(second.getWindow().getDecorView(), GlobalFloatView.class);
        assertNotNull(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        GlobalFloatViewManager.INSTANCE.init();
        UserInformation.getInstance().setRoleId("");
    }
}
