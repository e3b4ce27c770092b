package com.valtelin.sdk.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A deep link the game was opened with is kept and handed to the game by sqSDKGetDeepLinkData. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkDataTest {

    private static class Recorder extends SDKCallback {
        final List<Integer> codes = new ArrayList<>();
        final List<Map<String, String>> params = new ArrayList<>();

        @Override
        public void onResult(int statusCode, Map<String, String> p) {
            codes.add(statusCode);
            params.add(p);
        }
    }

    @Test
    public void deepLinkIntentIsStoredAndReturned() {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // nothing stored yet: failure
        UserInformation.getInstance().setDeepLinkURL(activity, "");
        Recorder empty = new Recorder();
        api.sqSDKGetDeepLinkData(activity, new Intent(), empty);
        assertEquals(0, (int) empty.codes.get(0));
        assertEquals("No deep link", empty.params.get(0).get("msg"));

        String link = "mygame://open/event?id=3&from=line";
        api.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, UserInformation.getInstance().getDeepLinkURL());
        assertEquals(3, UserInformation.getInstance().getDeeplinkFlag());

        // an intent without data gets the stored link
        Recorder stored = new Recorder();
        api.sqSDKGetDeepLinkData(activity, new Intent(), stored);
        assertEquals(1, (int) stored.codes.get(0));
        assertEquals(link, stored.params.get(0).get("deeplink_url"));
        assertEquals("Deep link read", stored.params.get(0).get("msg"));

        // the intent's own data wins
        Recorder own = new Recorder();
        api.sqSDKGetDeepLinkData(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://shop")), own);
        assertEquals("mygame://shop", own.params.get(0).get("deeplink_url"));

        // no intent: failure
        Recorder none = new Recorder();
        api.sqSDKGetDeepLinkData(activity, null, none);
        assertEquals(0, (int) none.codes.get(0));
        assertEquals("No deep link", none.params.get(0).get("msg"));
    }
}
