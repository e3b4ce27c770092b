package com.valtelin.sdk.global.login.view;

import static com.valtelin.sdk.TestUi.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.bind.GlobalLoginManager;
import com.valtelin.sdk.core.login.activity.SDKLoginActivity;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.login.view.platform.BaseAuthorizedLoginButton;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.standin.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's login screen, for a game whose server sets userMode "1" (and the phone among the login
 * buttons): opened by sqSDKPresentLoginView and by an auto login with no stored account, and closed
 * by the login made on it. Runs init, so it shares the sandbox of the other tests that do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class LoginScreenTest {

    private static GameServerStandIn server;

    private SDKApi sdk;
    private Activity game;
    /**
     * These reflected fields and the saved old values exist only so tearDown can undo what setUp
     * and init change in the shared singletons.
     */
    private Field managerField;
    private Object oldManager;
    private Field settingsField;
    private Object oldSettings;
    private boolean oldLoginStatus;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServerStandIn.startFromRes();
        server.setUserMode("1");
        server.setThirdLoginList("EMAIL_TYPE,GOOGLE_TYPE,FACEBOOK_TYPE,PHONE_TYPE");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp(RuntimeEnvironment.getApplication());
        ActivityUtils.clearFastClick();
        sdk = SdkFactory.createApi("global");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the login flow is chosen anew from the settings this init brings; both go back afterwards
        managerField = GlobalLoginManager.class.getDeclaredField("loginManagerInstance");
        managerField.setAccessible(true);
        oldManager = managerField.get(null);
        // The previous instance was saved above, so tearDown can restore it after the test.
        managerField.set(null, null);
        settingsField = SDKInformation.class.getDeclaredField("settings");
        settingsField.setAccessible(true);
        // Saved before init replaces the settings, so later tests in the same sandbox get back
        // what they had.
        oldSettings = settingsField.get(SDKInformation.getInstance());
        oldLoginStatus = UserInformation.getInstance().getLoginStatus();
        ResultRecorder init = new ResultRecorder();
        sdk.sqSDKInit(game, init);
        await(() -> !init.codes.isEmpty() && "1".equals(SDKInformation.getInstance().getRiverSDKSettings(game).getUserMode()));
        // Init must report exactly one result, code 1. A second callback or a different code fails
        // here.
        assertEquals(List.of(1), init.codes);
    }

    @After
    public void tearDown() throws Exception {
        // Restores in reverse of what setUp changed: manager, settings, then the login status a
        // login in the test may have changed.
        managerField.set(null, oldManager);
        settingsField.set(SDKInformation.getInstance(), oldSettings);
        UserInformation.getInstance().setLoginStatus(oldLoginStatus);
    }

    /** The login screen the game's activity started, built; its buttons by login type. */
    private Activity loginScreen(List<BaseAuthorizedLoginButton> buttons) throws InterruptedException {
        // A one-element array, because the lambda below cannot assign a local variable but can
        // store into an array slot.
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait. If the wait
        // runs out first, started[0] stays null and the next line fails with "no login screen".
        await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertNotNull("no login screen", started[0]);
        assertEquals(SDKLoginActivity.class.getName(), started[0].getComponent().getClassName());
        // Built from the captured intent, so the screen gets the extras the SDK put on it.
        Activity login = Robolectric.buildActivity(SDKLoginActivity.class, started[0]).setup().get();
        collect(login.getWindow().getDecorView(), buttons);
        return login;
    }

    /**
     * Depth-first, in view-tree order. A matched button's own children are not searched, so nested
     * buttons are not counted twice.
     */
    private static void collect(View view, List<BaseAuthorizedLoginButton> out) {
        if (view instanceof BaseAuthorizedLoginButton) {
            out.add((BaseAuthorizedLoginButton) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Clicks the rl_login child view rather than the button itself, on the first button of that
     * type. It then idles the looper so the click's posted work runs. A missing type fails at
     * once.
     */
    private static void tap(List<BaseAuthorizedLoginButton> buttons, UserType type, Activity login) {
        for (BaseAuthorizedLoginButton button : buttons) {
            if (button.getLoginType() == type) {
                button.findViewById(id(login, "rl_login")).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + type + " button");
    }

    private static int id(Activity activity, String name) {
        // Looks up the id by name in the activity's own package, since the SDK's layouts are
        // loaded through it.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void presentLoginViewOpensTheLoginScreenWhoseGuestButtonLogsIn() throws Exception {
        ResultRecorder result = new ResultRecorder();
        sdk.sqSDKPresentLoginView(game, result);
        List<BaseAuthorizedLoginButton> buttons = new ArrayList<>();
        Activity login = loginScreen(buttons);
        List<UserType> types = new ArrayList<>();
        for (BaseAuthorizedLoginButton button : buttons) {
            types.add(button.getLoginType());
        }
        // Checks that phone and email are present without fixing their order. The list is the
        // failure message.
        assertTrue(types.toString(), types.contains(UserType.PHONE_TYPE) && types.contains(UserType.EMAIL_TYPE));

        tap(buttons, UserType.ANYNOMOUS_TYPE, login);
        await(() -> !result.codes.isEmpty());
        assertEquals(List.of(1), result.codes);
        // The userId in the result must match the id the SDK now holds for the logged-in user.
        assertEquals(UserInformation.getInstance().getUserId(), result.params.get(0).get("userId"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginWithNoStoredAccountOpensTheLoginScreenWhichAnEmailCodeLoginCloses() throws Exception {
        ResultRecorder result = new ResultRecorder();
        sdk.sqSDKAutoLogin(game, result);
        List<BaseAuthorizedLoginButton> buttons = new ArrayList<>();
        Activity login = loginScreen(buttons);

        tap(buttons, UserType.EMAIL_TYPE, login);
        // The email dialog is found by the et_account field it shows.
        Dialog emailDialog = TestUi.shownWith("et_account");
        ((EditText) emailDialog.findViewById(id(login, "et_account"))).setText("screen@example.com");
        emailDialog.findViewById(id(login, "btn_login")).performClick();
        await(() -> server.mailedCode("screen@example.com") != null && TestUi.shownWith("et_verify_code") != null);
        Dialog codeDialog = TestUi.shownWith("et_verify_code");
        ((EditText) codeDialog.findViewById(id(login, "et_verify_code"))).setText(server.mailedCode("screen@example.com"));
        // The privacy terms are ticked first; without them the login click is rejected with a
        // toast (see VerifyCodeDialogTest).
        codeDialog.findViewById(id(login, "iv_agree_privacy")).performClick();
        codeDialog.findViewById(id(login, "btn_login")).performClick();
        await(() -> !result.codes.isEmpty());

        assertEquals(List.of(1), result.codes);
        // The result carries the login type as the string form of EMAIL_TYPE.
        assertEquals(UserType.EMAIL_TYPE.toString(), result.params.get(0).get("userType"));
        assertTrue("the login screen stays open", login.isFinishing());
    }
}
