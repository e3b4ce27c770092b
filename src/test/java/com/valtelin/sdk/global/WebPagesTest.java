/*
 * Drives the global SDK's web-page entry points from a Robolectric activity and checks what each
 * one opens: an Intent for WebViewActivity or for the browser, read from the activity's shadow, or
 * a CommonDialogWebView popup, read through ShadowDialog. Every test gets a fresh SDK and activity
 * from setUp. setUp also resets the login flag and the fast-click guard, because both are
 * process-wide singletons that another test may have changed. Launches are read only through
 * nextStarted, which first idles the main looper so that posted work has run before the shadow is
 * queried.
 */
package com.valtelin.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.valtelin.sdk.TestUi.NoopViewCallback;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.core.webveiew.model.WebviewOptions;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.webview.view.CommonDialogWebView;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.login.GlobalLoginDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's web calls (sqSDKOpenLink, sqSDKPresent*View) start the SDK's web view with the page built for them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Built fresh for each test by SdkFactory for the "global" variant, so no test sees another
     * test's SDK object.
     */
    private SDKApi api;
    private Activity activity;

    @Before
    public void setUp() {
        api = SdkFactory.createApi("global");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // state other tests of this JVM may have left behind
        UserInformation.getInstance().setLoginStatus(false);
        // Clears the fast-click guard so the first entry call of a test is not refused for coming
        // too soon after a call in an earlier test.
        ActivityUtils.clearFastClick();
    }

    /**
     * Runs every task pending on the main looper, then pops the next started Intent, or null if
     * nothing was started. Tests rely on that null to prove a call opened no page. Each call
     * consumes one Intent, so a second call sees only a later launch.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openLinkStartsWebViewActivityWithUrlOptionsAndCallbackTag() {
        Bundle ext = new Bundle();
        // NEED_LOGIN_STATUS false lets the page open even though setUp left the user logged out.
        ext.putBoolean("NEED_LOGIN_STATUS", false);
        // IS_REFUSED_CLOSED true should come back in WEBVIEW_OPTIONS as hideCloseButton true and
        // backToFinish false, and PAGE_ORIENTATION 2 as the WEB_VIEW_ORIENTATION extra.
        ext.putBoolean("IS_REFUSED_CLOSED", true);
        ext.putInt("PAGE_ORIENTATION", 2);
        api.sqSDKOpenLink(activity, "https://example.com/event?id=7", ext, new NoopViewCallback());

        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/event?id=7", intent.getStringExtra("URL"));
        assertEquals(2, intent.getIntExtra("WEB_VIEW_ORIENTATION", 0));
        WebviewOptions options = intent.getParcelableExtra("WEBVIEW_OPTIONS");
        assertFalse(options.isBackToFinish());
        assertTrue(options.isHideCloseButton());
        String tag = intent.getStringExtra("WEBVIEW_CALLBACK_TAG");
        assertTrue(tag, tag.startsWith("open_link_"));
        // The game's callback is registered in SDKCallbackInstance under the same open_link_ tag
        // the Intent carries, so the web view can look it up from the tag alone.
        assertNotNull(SDKCallbackInstance.getInstance().getWebViewCallback2(tag));
    }

    @Test
    public void popupStyleLinkOpensTheDialogWebViewWithItsBars() {
        Bundle ext = new Bundle();
        ext.putBoolean("NEED_LOGIN_STATUS", false);
        // OPEN_WEBVIEW_STYLE 2 selects the popup dialog instead of an activity, which is why
        // nextStarted must return null here.
        ext.putInt("OPEN_WEBVIEW_STYLE", 2);
        ext.putBoolean("HIDE_CLOSE_ICON", true);
        api.sqSDKOpenLink(activity, "https://example.com/popup", ext, new NoopViewCallback());
        assertNull(nextStarted());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialogWebView);
        assertTrue(dialog.isShowing());
        // HIDE_CLOSE_ICON hides the close icon as INVISIBLE rather than GONE, while the back icon
        // stays visible.
        assertEquals(View.INVISIBLE, dialog.findViewById(ResourceUtils.getResourceId(activity, "iv_close")).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceUtils.getResourceId(activity, "iv_back")).getVisibility());
    }

    @Test
    public void popupStyleLinkTellsTheGameItOpenedAndClosedAndAnEmptyLinkShowsNoPopup() {
        // Records callback names in the order they fire, so the test checks both which callbacks
        // ran and their order.
        List<String> heard = new ArrayList<>();
        ShowViewCallback game = new ShowViewCallback() {
            @Override public void onViewDismiss() { heard.add("dismiss"); }
            @Override public void onViewShow() { heard.add("show"); }
        };
        Bundle ext = new Bundle();
        ext.putBoolean("NEED_LOGIN_STATUS", false);
        ext.putInt("OPEN_WEBVIEW_STYLE", 2);
        api.sqSDKOpenLink(activity, "https://example.com/popup", ext, game);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(List.of("show"), heard);
        // A tap on the close icon dismisses the popup, and the game hears dismiss after the
        // earlier show.
        popup.findViewById(ResourceUtils.getResourceId(activity, "iv_close")).performClick();
        assertFalse(popup.isShowing());
        assertEquals(List.of("show", "dismiss"), heard);

        heard.clear();
        // Reuses the popup-style bundle with an empty link: no new dialog appears, so the latest
        // dialog is still the closed one, yet the game still gets onViewDismiss without
        // onViewShow.
        api.sqSDKOpenLink(activity, "", ext, game);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertEquals(List.of("dismiss"), heard);
    }

    @Test
    public void openLinkWithoutCallbackOrWithOpenBrowserGoesToTheBrowser() {
        // The overload without a callback opens the link in the browser: an ACTION_VIEW Intent
        // whose data is the link itself.
        api.sqSDKOpenLink(activity, "https://example.com/news", null);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());

        Bundle ext = new Bundle();
        ext.putBoolean("NEED_LOGIN_STATUS", false);
        // OPEN_BROWSER true sends the link to the browser even when a callback is given.
        ext.putBoolean("OPEN_BROWSER", true);
        api.sqSDKOpenLink(activity, "https://example.com/a", ext, new NoopViewCallback());
        intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    @Test
    public void faqPageOpensWithoutLoginAndUserCenterNeedsLogin() {
        // FAQ opens while logged out, and its URL carries a gameId parameter.
        api.sqSDKPresentFAQView(activity, new NoopViewCallback());
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("URL");
        assertTrue(url, url.contains("gameId="));
        assertTrue(intent.getStringExtra("WEBVIEW_CALLBACK_TAG").startsWith("faq_"));

        // The user center refuses while logged out: nothing is started and a toast is shown
        // instead.
        api.sqSDKPresentUserCenterView(activity, new NoopViewCallback());
        assertNull(nextStarted());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void faqPageTellsThePageThePlayersCountry() {
        api.sqSDKPresentFAQView(activity, new NoopViewCallback());
        Uri url = Uri.parse(nextStarted().getStringExtra("URL"));
        // The country query parameter equals the country of the JVM's default Locale.
        assertEquals(Locale.getDefault().getCountry(), url.getQueryParameter("country"));
    }

    @Test
    public void localFaqOpensTheGamesFaqPageFromTheAssets() {
        // The local FAQ URL is built from the GAMECODE string resource and a language folder under
        // the assets.
        api.sqSDKPresentLocalFAQView(activity, new NoopViewCallback());
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // no page in the app's language: the en-US one
        assertEquals("file:///android_asset/faq/" + ResourceUtils.getString(activity, "GAMECODE") + "/en-US/index.html",
            intent.getStringExtra("URL"));
        assertTrue(intent.getStringExtra("WEBVIEW_CALLBACK_TAG").startsWith("local_faq_"));
    }

    @Test
    public void onlineChatOpensTheSupportCenterOnTheServer() {
        // The page lives on the server named by the g1_sdk_server_url resource: the support page
        // with a query, ending in the #/mylist fragment.
        api.sqSDKPresentOnlineChatView(activity);
        String url = nextStarted().getStringExtra("URL");
        assertTrue(url, url.startsWith(server() + "/platform/support.html?"));
        assertTrue(url, url.endsWith("#/mylist"));
    }

    @Test
    public void webFloatViewOpensTheGamesUrlBehindTheDirectLogin() {
        // The game's link is not opened directly.
        api.sqSDKOpenWebFloatView(activity, "https://example.com/event?id=7", "Event", "leftTop");
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Uri url = Uri.parse(intent.getStringExtra("URL"));
        // Scheme, authority and path are rebuilt without the query, so only the dirLogin endpoint
        // is compared.
        assertEquals(server() + "/login/dirLogin", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        // The forward parameter starts with the game's link followed by "&", so extra parameters
        // are appended after the link's own query.
        assertTrue(url.getQueryParameter("forward").startsWith("https://example.com/event?id=7&"));
    }

    @Test
    public void bindCenterOpensTheUserCenterPageOnceLoggedIn() {
        api.sqSDKPresentUserBindCenter(activity, new NoopViewCallback());
        // Logged out, the bind center starts nothing and shows a toast.
        assertNull(nextStarted());
        assertNotNull(ShadowToast.getLatestToast());

        // Clears the guard again, because the second call follows the first at once and could
        // otherwise be refused as a repeat.
        ActivityUtils.clearFastClick();
        UserInformation.getInstance().setLoginStatus(true);
        // Login status true and privacy switch 1 together let the bind center open the
        // officialPassport page.
        GlobalLoginDao.INSTANCE.setPrivacySwitch(activity, 1);
        api.sqSDKPresentUserBindCenter(activity, new NoopViewCallback());
        Intent intent = nextStarted();
        String url = intent.getStringExtra("URL");
        assertTrue(url, url.startsWith(server() + "/platform/officialPassport.html?"));
        assertTrue(intent.getStringExtra("WEBVIEW_CALLBACK_TAG").startsWith("user_center_"));
    }

    /**
     * Server base URL read from the string resource, so the expected paths follow whatever server
     * the build is configured with.
     */
    private String server() {
        return ResourceUtils.getString(activity, "g1_sdk_server_url");
    }
}
