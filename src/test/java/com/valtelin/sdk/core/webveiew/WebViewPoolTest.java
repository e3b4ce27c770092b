/*
 * Works on the WebViewPool singleton, so trimMemory first empties whatever an earlier test left
 * pooled. obtainWebView takes a context, a tag and a flag for using the pool, and isReused tells a
 * pooled view from a new one. parkWebView sets a tagged view aside, hidden from peekTaggedWebView
 * and obtainWebView, until promoteWebView moves it to a new tag. After that it is handed out once.
 */
package com.valtelin.sdk.core.webveiew;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared WebView pool: recycled views are reused, capped, trimmed; parked views are not handed out until promoted. */
@RunWith(RobolectricTestRunner.class)
public class WebViewPoolTest {

    @Test
    public void releasedViewsAreReusedUpToThePoolSizeAndTrimEmptiesThePool() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewPool pool = WebViewPool.getInstance();
        pool.trimMemory();

        SDKWebView first = pool.obtainWebView(activity, "", true);
        assertFalse(first.isReused());
        pool.release(first);
        SDKWebView again = pool.obtainWebView(activity, "", true);
        assertSame(first, again);
        assertTrue(again.isReused());

        // a view made without the cache is never pooled
        SDKWebView once = pool.obtainWebView(activity, "", false);
        assertNotSame(first, once);
        pool.release(once);
        SDKWebView fresh = pool.obtainWebView(activity, "", true);
        assertNotSame(once, fresh);
        assertFalse(fresh.isReused());

        // at most two wait in the pool: the third released one is destroyed
        SDKWebView third = pool.obtainWebView(activity, "", true);
        pool.release(again);
        pool.release(fresh);
        pool.release(third);
        SDKWebView r1 = pool.obtainWebView(activity, "", true);
        SDKWebView r2 = pool.obtainWebView(activity, "", true);
        SDKWebView r3 = pool.obtainWebView(activity, "", true);
        assertTrue(r1.isReused());
        assertTrue(r2.isReused());
        // Two pooled views serve r1 and r2, and r3 is built new. third was released last, so it is
        // the one that was dropped.
        assertFalse(r3.isReused());
        assertNotSame(third, r1);
        assertNotSame(third, r2);

        pool.release(r1);
        pool.trimMemory();
        // trimMemory discards the released r1, so the next request gets a new view.
        assertFalse(pool.obtainWebView(activity, "", true).isReused());
    }

    @Test
    public void parkedViewIsHandedOutOnlyAfterPromotion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewPool pool = WebViewPool.getInstance();
        SDKWebView parked = pool.obtainWebView(activity, "", false);
        pool.parkWebView("pending-1", parked);

        assertNull(pool.peekTaggedWebView("pending-1"));
        assertFalse(pool.isTaggedWebViewAvailable("pending-1"));
        assertNotSame(parked, pool.obtainWebView(activity, "pending-1", true));

        assertTrue(pool.promoteWebView("pending-1", "popup-1"));
        // A promotion uses up the parked tag, so a second promotion from pending-1 fails.
        assertFalse(pool.promoteWebView("pending-1", "popup-2"));
        assertTrue(pool.isTaggedWebViewAvailable("popup-1"));
        SDKWebView out = pool.obtainWebView(activity, "popup-1", true);
        assertSame(parked, out);
        assertTrue(out.isReused());
        // Obtaining the promoted view removes it from its tag, so it is handed out only once.
        assertNull(pool.peekTaggedWebView("popup-1"));
    }
}
