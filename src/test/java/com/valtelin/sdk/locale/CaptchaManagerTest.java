/*
 * Checks two parts of CaptchaManager: the language code picked for a numeric locale id, and how a
 * captcha result answers the LOGIN callback held in SDKCallbackInstance. For results, the test
 * registers a callback that records each code and "msg" value, passes a result to
 * handleCaptchaResult, and idles the main looper before asserting, because the answer arrives only
 * once the looper runs. After each answer the callback must be gone, so it is registered again
 * before the next result, and a result that arrives with none registered must reach nobody.
 */
package com.valtelin.sdk.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.data2.CaptchaVerifyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The captcha step of a login: the captcha page's language and how a failed or cancelled check ends the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptchaManagerTest {

    @Test
    public void captchaLanguageFollowsTheSdkLocaleCountry() {
        CaptchaManager captcha = CaptchaManager.getInstance();
        // Ids 1, 3, 15, 16 and 18 have fixed codes; the ids checked after them take the
        // language-code path instead.
        assertEquals("zh-cn", captcha.getLocaleCode(1));
        assertEquals("zh-tw", captcha.getLocaleCode(3));
        assertEquals("ar", captcha.getLocaleCode(15));
        assertEquals("id", captcha.getLocaleCode(16));
        assertEquals("en", captcha.getLocaleCode(18));
        // Other locales use their language code.
        assertEquals("ja", captcha.getLocaleCode(8));
        assertEquals("ko", captcha.getLocaleCode(6));
        // Id 2 also ends as "en", but through its language code and not through the fixed case
        // used for 18.
        assertEquals("en", captcha.getLocaleCode(2));
    }

    @Test
    public void failedOrCancelledCaptchaAnswersThePendingLoginOnce() {
        // A fully set-up activity is passed, since handleCaptchaResult takes an Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        List<String> msgs = new ArrayList<>();
        SDKCallback login = new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                codes.add(code);
                msgs.add(params.get("msg"));
            }
        };

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, login);
        // As the asserted codes show, a result built with 2 is answered as a failure (code 0) and
        // one built with 0 as a cancel (code -1).
        CaptchaVerifyResult fail = new CaptchaVerifyResult(2);
        fail.setSessionId("app1");
        fail.setSignature("E7");
        fail.setExtraData("bad ticket");
        CaptchaManager.INSTANCE.handleCaptchaResult(activity, fail);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(0), codes);
        // The message is built from the signature ("E7") and the extra data ("bad ticket"), so
        // both must come through unchanged.
        assertEquals("doCaptchaVerifyFail,errorCode:E7,errorMessage:bad ticket", msgs.get(0));
        // The callback is removed once it has answered, which is why it must be registered again
        // before the cancel case.
        assertFalse(SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN));

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, login);
        CaptchaVerifyResult cancel = new CaptchaVerifyResult(0);
        cancel.setSessionId("app1");
        CaptchaManager.INSTANCE.handleCaptchaResult(activity, cancel);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(0, -1), codes);
        // Only a non-empty message is required for a cancel; its wording is not pinned.
        assertTrue(msgs.get(1).length() > 0);
        assertFalse(SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN));

        // With no login waiting, a cancel answers nobody.
        CaptchaManager.INSTANCE.handleCaptchaResult(activity, cancel);
        ShadowLooper.idleMainLooper();
        // Still two entries: the third result found no callback and answered nobody.
        assertEquals(2, codes.size());
    }
}
