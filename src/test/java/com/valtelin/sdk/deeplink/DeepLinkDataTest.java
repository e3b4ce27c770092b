/*
 * Goes through the SDK API that SdkFactory builds for global. onNewIntent records a VIEW intent's
 * link in UserInformation. sqSDKGetDeepLinkData reports to a ResultRecorder either code 1 with the
 * URL, or code 0 with No deep link. The stored link lives in a singleton, so the test clears it
 * first.
 */
package com.valtelin.sdk.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A deep link the game was opened with is kept and handed to the game by sqSDKGetDeepLinkData. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkDataTest {

    @Test
    public void deepLinkIntentIsStoredAndReturned() {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // nothing stored yet: failure
        UserInformation.getInstance().setDeepLinkURL(activity, "");
        ResultRecorder empty = new ResultRecorder();
        api.sqSDKGetDeepLinkData(activity, new Intent(), empty);
        assertEquals(0, (int) empty.codes.get(0));
        assertEquals("No deep link", empty.params.get(0).get("msg"));

        String link = "mygame://open/event?id=3&from=line";
        api.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Idling runs what onNewIntent posted to the main looper before the stored link and flag
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, UserInformation.getInstance().getDeepLinkURL());
        assertEquals(3, UserInformation.getInstance().getDeeplinkFlag());

        // an intent without data gets the stored link
        ResultRecorder stored = new ResultRecorder();
        api.sqSDKGetDeepLinkData(activity, new Intent(), stored);
        assertEquals(1, (int) stored.codes.get(0));
        assertEquals(link, stored.params.get(0).get("deeplink_url"));
        assertEquals("Deep link read", stored.params.get(0).get("msg"));

        // the intent's own data wins
        ResultRecorder own = new ResultRecorder();
        api.sqSDKGetDeepLinkData(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://shop")), own);
        assertEquals("mygame://shop", own.params.get(0).get("deeplink_url"));

        // no intent: failure
        ResultRecorder none = new ResultRecorder();
        // A null intent is answered with failure even though a link is stored at this point.
        api.sqSDKGetDeepLinkData(activity, null, none);
        assertEquals(0, (int) none.codes.get(0));
        assertEquals("No deep link", none.params.get(0).get("msg"));
    }
}
