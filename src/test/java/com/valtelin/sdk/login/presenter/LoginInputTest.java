/*
 * Drives LoginPresenter's register and email-code entry points with bad input and checks two
 * things: the toast that is shown, and that the callback never fires. toastAfter() clears the
 * toast record, runs one call, idles the main looper so a posted toast appears, and returns the
 * latest toast text. text() looks the expected string resource up by name. Every callback method
 * appends to answers, so an empty list at the end shows that no request outcome was reported for
 * any of the rejected inputs.
 */
package com.valtelin.sdk.login.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valtelin.sdk.callback.ResultCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The input rules of the register and email-code screens: bad input is told with a toast and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class LoginInputTest {

    /**
     * Set at the start of each test and read by text() and the presenter calls.
     */
    private Activity activity;
    private final List<String> answers = new ArrayList<>();
    private final ResultCallback2<Map<String, String>> callback = new ResultCallback2<Map<String, String>>() {
        @Override
        public void onSuccess(int code, Map<String, String> params) {
            answers.add("success " + code);
        }

        @Override
        public void onFailure(int code, String msg) {
            answers.add("failure " + code);
        }

        @Override
        public void onError(int code, String msg) {
            answers.add("error " + code);
        }
    };

    /**
     * Looks the resource id up by name in the activity's package at runtime, then reads that
     * string.
     */
    private String text(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /**
     * Returns null when the action showed no toast, which would fail the string comparisons.
     */
    private String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerChecksAccountThenBothPasswordsThenThatTheyMatch() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginPresenter presenter = new LoginPresenter();

        // A null account and an empty one both get the account prompt; in the all-empty case the
        // account is checked before the passwords.
        assertEquals(text("g1_sdk_enter_account_text"),
                toastAfter(() -> presenter.registerAccount(activity, null, "pw1", "pw1", callback)));
        assertEquals(text("g1_sdk_enter_account_text"),
                toastAfter(() -> presenter.registerAccount(activity, "", "", "", callback)));
        // An empty confirmation gets the password prompt even though the first password is set.
        assertEquals(text("g1_sdk_enter_pwd_text"),
                toastAfter(() -> presenter.registerAccount(activity, "player1", "pw1", "", callback)));
        // Both passwords filled but different ("pw1" and "pw2") gives the mismatch prompt.
        assertEquals(text("g1_sdk_password_not_match"),
                toastAfter(() -> presenter.registerAccount(activity, "player1", "pw1", "pw2", callback)));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void emailCodeIsSentOnlyForAWellFormedAddress() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginPresenter presenter = new LoginPresenter();

        // An address without an "@" is rejected with the same tip as an empty one.
        assertEquals(text("g1_sdk_email_error_tip"), toastAfter(() -> presenter.loginWithEmail(activity, "player.example", callback)));
        assertEquals(text("g1_sdk_email_error_tip"), toastAfter(() -> presenter.loginWithEmail(activity, "", callback)));
        assertTrue(answers.isEmpty());
    }
}
