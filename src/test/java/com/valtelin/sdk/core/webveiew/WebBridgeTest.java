/*
 * Opens a link through the SDK API and starts the WebViewActivity intent it produces. The test
 * finds the SDKWebView in that window and takes the object registered as its sdkCtrl JavaScript
 * interface. JS calls then go through callSDKMethodWithParameters with a method name and a JSON
 * string. The main looper is idled after each call before its effect is checked.
 */
package com.valtelin.sdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod;
import com.valtelin.sdk.factory2.SdkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page opened by sqSDKOpenLink gets the SDK's JS bridge; a JS call by name reaches its handler. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @Test
    public void jsCallsByNameReachTheirHandlers() {
        SDKApi api = SdkFactory.createApi("global");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle ext = new Bundle();
        ext.putBoolean("NEED_LOGIN_STATUS", false);
        api.sqSDKOpenLink(game, "https://example.com/event", ext, new ShowViewCallback() {
            @Override public void onViewDismiss() { }
            @Override public void onViewShow() { }
        });
        // Idling runs whatever the call posted to the main looper, so the started intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();

        // The page is built from that intent, so the URL it loads comes from the extras
        // sqSDKOpenLink put there.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        SDKWebView webView = TestUi.find(page.getWindow().getDecorView(), SDKWebView.class);
        assertNotNull(webView);
        assertEquals("https://example.com/event", shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("sdkCtrl");
        // When the interface is not an SDKJSMethod, the assertion message shows what was
        // registered instead.
        assertTrue(String.valueOf(bridge), bridge instanceof SDKJSMethod);
        SDKJSMethod js = (SDKJSMethod) bridge;

        js.callSDKMethodWithParameters("copyText", "{\"content\":\"CODE-42\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // copyText takes the content field of its JSON and puts it on the clipboard as the first
        // item of the primary clip.
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        js.callSDKMethodWithParameters("openWebView", "{\"url\":\"https://example.com/next\",\"pageOrientation\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/next", next.getStringExtra("URL"));
        // openWebView carries url into the URL extra and pageOrientation into
        // WEB_VIEW_ORIENTATION. The default of 0 passed here means reading 1 proves the extra was
        // set.
        assertEquals(1, next.getIntExtra("WEB_VIEW_ORIENTATION", 0));

        // an unknown name is dropped
        js.callSDKMethodWithParameters("noSuchMethod", "{}");
        // This passes as long as the unknown name throws nothing while the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
