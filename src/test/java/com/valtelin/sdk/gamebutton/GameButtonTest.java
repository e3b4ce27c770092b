/*
 * Tests GameButtonManager's per-role button configs: their delivery through sqSDKGetButtonList,
 * popup handling in sqSDKOpenLink, GameButtonAction2 activation by trigger batches, and clearing
 * on a LOGOUT event. setGameBtnConfig files a config under the current UserInformation role id.
 * Each test therefore sets the role first and resets it to empty at the end, and setUp clears the
 * singleton's configs so that no test sees another's lists. The main looper is idled where a
 * delivery could be delayed.
 */
package com.valtelin.sdk.gamebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.valtelin.sdk.action3.GameButtonAction2;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.floatpopup.GameButtonPopupManager;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.event.EventBus;
import com.valtelin.sdk.event2.SDKEvent;
import com.valtelin.sdk.event2.SdkEvent;
import com.valtelin.sdk.factory2.SdkFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game button list: sqSDKGetButtonList hands the game the config stored for the current role
 * (once, URLs tagged), and the TCA "gameButton" action (GameButtonAction2) decides when to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class GameButtonTest {

    /**
     * Two buttons: id 7 of type link with no query, and id 9 of type popup with a query and a
     * fragment. Only the popup one ends up in the role's popup map and gets the extra popup marker
     * in its URL.
     */
    private static final String CONFIG = "{\"result\":1,\"data\":{\"list\":["
        + "{\"id\":7,\"url\":\"https://example.com/shop\",\"type\":\"link\"},"
        + "{\"id\":9,\"url\":\"https://example.com/event?a=1#top\",\"type\":\"popup\"}]}}";

    /**
     * Every map the callback receives is appended here, so its size counts deliveries across the
     * calls of a test.
     */
    private final List<Map<String, String>> delivered = new ArrayList<>();

    /**
     * Builds a Trigger through Gson with a fixed action id and the gameButton action. Only the
     * event name varies between calls.
     */
    private static Trigger trigger(String eventName) {
        return new Gson().fromJson("{\"tcaActionId\":3,\"eventName\":\"" + eventName
            + "\",\"tcaAction\":\"gameButton\"}", Trigger.class);
    }

    @Before
    public void setUp() {
        GameButtonManager.INSTANCE.clearConfigs();
    }

    @Test
    public void buttonListReachesTheGameOncePerStoredConfigOfTheCurrentRole() throws Exception {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKCallback callback = new SDKCallback() {
            @Override public void onResult(int code, Map<String, String> data) {
                assertEquals(1, code);
                delivered.add(data);
            }
        };
        UserInformation.getInstance().setRoleId("r1");
        GameButtonManager.INSTANCE.setGameBtnConfig(GameButtonManager.FROM_SERVER_UPDATE, new JSONObject(CONFIG));
        // Storing the config delivers nothing by itself while no request is pending.
        assertTrue(delivered.isEmpty());

        api.sqSDKGetButtonList(activity, callback);
        assertEquals(1, delivered.size());
        // The buttons arrive as a JSON array string under the key "list".
        JSONArray list = new JSONArray(delivered.get(0).get("list"));
        assertEquals(7, list.getJSONObject(0).getInt("id"));
        // With no query in the stored URL, the tags start a query with "?":
        // cflaasglobalbiz=gameButton and sdkBizReportParam set to the button id, here 7.
        assertEquals("https://example.com/shop?cflaasglobalbiz=gameButton&sdkBizReportParam=7",
            list.getJSONObject(0).getString("url"));
        // With an existing query the tags are appended with "&", the popup type adds
        // cfriversdkpopup=popupMark, and the fragment is moved back to the very end.
        assertEquals("https://example.com/event?a=1&cflaasglobalbiz=gameButton&sdkBizReportParam=9"
            + "&cfriversdkpopup=popupMark#top", list.getJSONObject(1).getString("url"));
        // Of the two buttons, only id 9 (type popup) is recorded for r1.
        assertEquals(1, GameButtonManager.INSTANCE.getPopupButtonMap().get("r1").size());

        // Delivered once: asking again hands over nothing.
        api.sqSDKGetButtonList(activity, callback);
        assertEquals(1, delivered.size());

        // Another role with no config yet: nothing now, its config is pushed as soon as it comes.
        UserInformation.getInstance().setRoleId("r2");
        api.sqSDKGetButtonList(activity, callback);
        // Even after four seconds of main-looper time nothing is delivered for r2, neither r1's
        // list nor an empty one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, delivered.size());
        GameButtonManager.INSTANCE.setGameBtnConfig(GameButtonManager.FROM_DEFAULT, new JSONObject(CONFIG));
        // The pending request for r2 is answered as soon as r2's config is stored, even though it
        // comes from FROM_DEFAULT.
        assertEquals(2, delivered.size());
        UserInformation.getInstance().setRoleId("");
    }

    @Test
    public void tcaGameButtonActionRefreshesOnlyWhenActivatedAndNotOnServerAdd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        GameButtonAction2 action = new GameButtonAction2("gameButton");

        // Before any trigger batch the action answers code 0 with "unActivated!". The lambda
        // records the code and message joined, e.g. 0 and "cancel" give "0cancel".
        action.execute(activity, trigger("level_up"), (c, m, a, t) -> results.add(c + m));

        Trigger gameButtonTrigger = trigger("");
        // A batch with one trigger and a gameButton object activates the action, which
        // isRecordable then reports.
        action.onTriggerBatch(2, List.of(gameButtonTrigger), new JSONObject("{\"gameButton\":{}}"), null);
        assertTrue(action.isRecordable());
        // After activation, finish_add_server is answered "0cancel" with no refresh, while
        // level_up gets "1success".
        action.execute(activity, trigger("finish_add_server"), (c, m, a, t) -> results.add(c + m));
        action.execute(activity, trigger("level_up"), (c, m, a, t) -> results.add(c + m));
        assertEquals(List.of("0unActivated!", "0cancel", "1success"), results);

        // A batch with no triggers deactivates it.
        action.onTriggerBatch(2, List.of(), new JSONObject(), null);
        assertFalse(action.isRecordable());
    }

    @Test
    public void aTriggerBatchBeforeAnyRoleStillActivatesTheAction() throws Exception {
        GameButtonAction2 action = new GameButtonAction2("gameButton");
        // Called with 1 as the first argument instead of the 2 used elsewhere, the batch still
        // makes the action recordable.
        action.onTriggerBatch(1, List.of(trigger("level_up")), new JSONObject("{\"gameButton\":{}}"), null);
        assertTrue(action.isRecordable());
    }

    @Test
    public void aPopupButtonsLinkOpensAsAPopupOnlyForAButtonOfTheRolesPopupList() throws Exception {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInformation.getInstance().setRoleId("r1");
        GameButtonManager.INSTANCE.setGameBtnConfig(GameButtonManager.FROM_SERVER_UPDATE, new JSONObject(CONFIG));
        Bundle ext = new Bundle();
        // No login happens in this test; with NEED_LOGIN_STATUS false in the extras the popup link
        // still opens.
        ext.putBoolean("NEED_LOGIN_STATUS", false);
        ShowViewCallback callback = new ShowViewCallback() {
            @Override public void onViewDismiss() { }
            @Override public void onViewShow() { }
        };

        // Exactly the tagged URL that sqSDKGetButtonList hands out for button 9, popup marker
        // included.
        String popupLink = "https://example.com/event?a=1&cflaasglobalbiz=gameButton&sdkBizReportParam=9"
            + "&cfriversdkpopup=popupMark#top";
        api.sqSDKOpenLink(activity, popupLink, ext, callback);
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), popup.getComponent().getClassName());
        // The URL extra carries the link unchanged, fragment and tags included.
        assertEquals(popupLink, popup.getStringExtra("URL"));
        // The page is built by the popup content view the manager names.
        assertEquals("com.valtelin.sdk.global.popup.GlobalPopupWebContentViewV2", popup.getStringExtra("CONTENT_VIEW_PATH"));
        // Opening the link also records button 9 as the popup manager's current button.
        assertEquals(9, GameButtonPopupManager.INSTANCE.getCurrentGameButton().getId());

        // Button 7 is a plain link, not in the popup list: nothing is opened.
        api.sqSDKOpenLink(activity, "https://example.com/shop?cflaasglobalbiz=gameButton&sdkBizReportParam=7", ext, callback);
        // getNextStartedActivity is null, so sqSDKOpenLink started no activity for this link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        UserInformation.getInstance().setRoleId("");
    }

    @Test
    public void aButtonLinkWithAPercentSignDoesNotBreakOpenLink() throws Exception {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInformation.getInstance().setRoleId("r1");
        GameButtonManager.INSTANCE.setGameBtnConfig(GameButtonManager.FROM_SERVER_UPDATE, new JSONObject(
            "{\"result\":1,\"data\":{\"list\":[{\"id\":9,\"url\":\"https://example.com/sale?off=50%\",\"type\":\"popup\"}]}}"));
        Bundle ext = new Bundle();
        ext.putBoolean("NEED_LOGIN_STATUS", false);

        api.sqSDKOpenLink(activity, "https://example.com/sale?off=50%&cflaasglobalbiz=gameButton&sdkBizReportParam=9"
            + "&cfriversdkpopup=popupMark", ext, new ShowViewCallback() {
                @Override public void onViewDismiss() { }
                @Override public void onViewShow() { }
            });
        UserInformation.getInstance().setRoleId("");
    }

    @Test
    public void logoutAsTheLoginManagerPostsItDropsTheStoredButtonLists() throws Exception {
        UserInformation.getInstance().setRoleId("r1");
        GameButtonManager.INSTANCE.setGameBtnConfig(GameButtonManager.FROM_SERVER_UPDATE, new JSONObject(CONFIG));
        assertFalse(GameButtonManager.INSTANCE.getPopupButtonMap().isEmpty());

        // Posts the event in the shape the login manager uses, with status 1 and an empty map. The
        // assertion below shows that handling it empties the popup map at once.
        EventBus.INSTANCE.post(new SdkEvent<>("LOGOUT", new SDKEvent(1, "success", Map.of())));
        assertTrue(GameButtonManager.INSTANCE.getPopupButtonMap().isEmpty());
        UserInformation.getInstance().setRoleId("");
    }
}
