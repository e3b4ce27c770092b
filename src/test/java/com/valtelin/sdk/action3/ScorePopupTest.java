/*
 * Tests PopupScoreAction directly, without a server. onTriggerData hands it the popupScore config,
 * init binds it to an activity, and execute runs a trigger whose tcaActionId is matched against
 * the config's items. The first test points SDKInformation at a store whose rating page opens as
 * an ordinary started activity, so the launch can be asserted. SDKInformation is a singleton, so
 * @After puts the store and the config map back after every test. The second test checks that a
 * web-type item loads its page into the pooled web view tagged TAG_SCORE_WBVIEW.
 */
package com.valtelin.sdk.action3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.core.webveiew.SDKWebView;
import com.valtelin.sdk.core.webveiew.WebViewPool;
import com.valtelin.sdk.prefs.PrefKeys;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Score popups ("popupScore" TCA action -> popup2.PopupScoreManager): a flow starts only for a
 * configured trigger, from an activity; a store-rating flow that has ended lets the next one start;
 * a web-type item loads its score award page (appscore.AppScoreAwardManager).
 */
@RunWith(RobolectricTestRunner.class)
public class ScorePopupTest {

    /**
     * Only tcaActionId varies between triggers. The event "level_up" with value "3" and the
     * popupScore action are fixed.
     */
    private static Trigger trigger(int id) {
        return new Gson().fromJson("{\"tcaActionId\":" + id + ",\"eventName\":\"level_up\","
            + "\"eventValue\":\"3\",\"tcaAction\":\"popupScore\"}", Trigger.class);
    }

    @After
    public void restoreStore() {
        // This runs after every test, so a store set by one test never leaks into the next.
        SDKInformation.getInstance().getDataBundle().putStringData(PrefKeys.KEY_PUBLISH_STORE, "googlePlay");
        SDKInformation.getInstance().getConfigMap().remove("ONESTORE_APPID");
    }

    @Test
    public void storeRatingFlowStartsForItsTriggerOnlyAndAgainOnceEnded() throws Exception {
        // A store reached by a plain market link (ONESTORE), so the opened page is observable.
        SDKInformation.getInstance().getDataBundle().putStringData(PrefKeys.KEY_PUBLISH_STORE, "oneStore");
        SDKInformation.getInstance().getConfigMap().putData("ONESTORE_APPID", "OA7");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        PopupScoreAction action = new PopupScoreAction("popupScore");
        // One item with popupType "2" and tcaActionId "5", so only trigger(5) names a configured
        // entry.
        action.onTriggerData(2, new JSONObject("{\"popupScore\":[{\"popupType\":\"2\",\"tcaActionId\":\"5\","
            + "\"showInfo\":{\"rate_game\":\"Rate us\"}}]}"), null);
        // The action reports itself recordable once it holds config data.
        assertTrue(action.isRecordable());
        action.init(activity);

        // Not an activity: refused with 0. A trigger the config does not name starts nothing.
        action.execute(activity.getApplicationContext(), trigger(5), (c, m, a, t) -> results.add(c + m));
        // Trigger 6 still answers "1success" (the second entry below) but starts no activity, as
        // the null check confirms.
        action.execute(activity, trigger(6), (c, m, a, t) -> results.add(c + m));
        assertNull(shadowOf(activity).getNextStartedActivity());

        action.execute(activity, trigger(5), (c, m, a, t) -> results.add(c + m));
        assertEquals(List.of("0invalid activity", "1success", "1success"), results);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        // The started intent carries the store's product link for the configured app id.
        assertEquals("onestore://common/product/007", store.getDataString());

        // That flow has ended (the store is open), so the next trigger starts a new one.
        action.execute(activity, trigger(5), null);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webScorePopupLoadsTheAwardPageWithItsTrigger() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupScoreAction action = new PopupScoreAction("popupScore");
        // A popupType "3" item with tcaActionId "9" carries its own score award URL.
        action.onTriggerData(2, new JSONObject("{\"popupScore\":[{\"popupType\":\"3\",\"tcaActionId\":\"9\","
            + "\"eventName\":\"level_up\",\"scoreAwardUrl\":\"https://award.example/score\"}]}"), null);
        action.init(activity);

        action.execute(activity, trigger(9), null);
        // The award page is looked up in the shared WebViewPool by its tag.
        SDKWebView page = WebViewPool.Companion.getInstance().peekTaggedWebView("TAG_SCORE_WBVIEW");
        assertNotNull(page);
        // The URL is decoded so the forward target and its params can be matched as plain text.
        String url = URLDecoder.decode(shadowOf(page).getLastLoadedUrl(), "UTF-8");
        // the page goes through the dir-login forward, with the item's trigger among its params
        assertTrue(url, url.contains("forward=https://award.example/score?") && url.contains("tcaActionId=9"));
    }
}
