/*
 * Runs the global SDK end to end: init, then a guest login, then an email login confirmed with the
 * code the server mailed. It checks that the welcome dialog then names the email account, not the
 * guest. The UI is driven by finding shown dialogs through the view ids they contain and clicking
 * their buttons, and await polls until each asynchronous step has shown its result. The finally
 * block clears the login flag and UserInfoManager, so later tests in the same JVM start logged
 * out.
 */
package com.valtelin.sdk.global;

import static com.valtelin.sdk.TestUi.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.loginui.LoginViewFactory;
import com.valtelin.sdk.standin.GameServerStandIn;
import com.valtelin.sdk.userinfo.UserInfoManager;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The welcome after a switch of accounts names the account now logged in. Runs init, so it shares
 * the sandbox of ServerJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class WelcomeAfterSwitchTest {

    /**
     * Shared by the class: started once from resources before any test and stopped after all of
     * them.
     */
    private static GameServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServerStandIn.startFromRes();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The text of the latest welcome shown (a prompt may follow it), or "". */
    private static String welcome(Activity activity) {
        // Scans from the newest shown dialog back, because a prompt may be shown after the
        // welcome. Only a WelcomeDialog that is still showing counts. The empty result keeps await
        // conditions false until a welcome appears.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof WelcomeDialog && dialog.isShowing()) {
                TextView text = dialog.findViewById(activity.getResources().getIdentifier("tv_welcome", "id", activity.getPackageName()));
                return text.getText().toString();
            }
        }
        return "";
    }

    private static int id(Activity activity, String name) {
        // Resolves a view id by name in the activity's own package, as the layouts are looked up
        // by name here.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void afterAGuestThenAnEmailLoginTheWelcomeNamesTheEmailAccount() throws Exception {
        // Prepares the application before any SDK call, as init runs against it.
        TestDevice.setUp(RuntimeEnvironment.getApplication());
        ActivityUtils.clearFastClick();
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            ResultRecorder init = new ResultRecorder();
            sdk.sqSDKInit(activity, init);
            // Waits until init has reported a result and the email login is offered; otherwise the
            // email login later would have no dialog to drive.
            await(() -> !init.codes.isEmpty() && LoginViewFactory.Companion.isShowEmailLogin(activity));

            ResultRecorder guest = new ResultRecorder();
            sdk.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, guest);
            // The guest's welcome contains "player", and the guest login reports exactly one
            // result, code 1.
            await(() -> welcome(activity).contains("player"));
            assertEquals(List.of(1), guest.codes);

            ResultRecorder email = new ResultRecorder();
            sdk.sqSDKPlatformLogin(activity, UserType.EMAIL_TYPE, email);
            // The email dialog is recognised by its et_account field, not by its class.
            await(() -> TestUi.shownWith("et_account") != null);
            Dialog emailDialog = TestUi.shownWith("et_account");
            ((EditText) emailDialog.findViewById(id(activity, "et_account"))).setText("switch@example.com");
            emailDialog.findViewById(id(activity, "btn_login")).performClick();
            // Waits for both the server to have recorded a code for the address and the code
            // dialog to be shown, since the code typed next is read back from the server.
            await(() -> server.mailedCode("switch@example.com") != null && TestUi.shownWith("et_verify_code") != null);
            Dialog codeDialog = TestUi.shownWith("et_verify_code");
            ((EditText) codeDialog.findViewById(id(activity, "et_verify_code"))).setText(server.mailedCode("switch@example.com"));
            // The privacy agreement is ticked before the login button is clicked.
            codeDialog.findViewById(id(activity, "iv_agree_privacy")).performClick();
            codeDialog.findViewById(id(activity, "btn_login")).performClick();
            // An "@" in the welcome tells the new email welcome apart from the guest welcome still
            // on record.
            await(() -> !email.codes.isEmpty() && welcome(activity).contains("@"));

            assertEquals(List.of(1), email.codes);
            assertEquals("switch@example.com", UserInformation.getInstance().getLoginAccount());
            assertEquals("Welcome back, switch@example.com", welcome(activity));
        } finally {
            // Runs even when an assertion fails, so the logged-in state never leaks into other
            // tests.
            UserInformation.getInstance().setLoginStatus(false);
            UserInfoManager.INSTANCE.clear();
        }
    }
}
