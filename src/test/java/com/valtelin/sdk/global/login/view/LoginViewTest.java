/*
 * Tests the SDK's login screen without a server. setUp edits the live LAASGlobalSettings returned
 * by getRiverSDKSettings and clears GlobalLoginManager's static loginManagerInstance; tearDown
 * restores both. openLoginScreen asks the SDK to present the login view, checks the intent it
 * starts, builds that activity and lists its login buttons in view order. The email test swaps the
 * OkHttpClient held by NetRequestManager's config for one whose interceptor answers locally and
 * records every form. The test's own await helper polls the main looper until a probe gives a
 * value.
 */
package com.valtelin.sdk.global.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.bind.GlobalLoginManager;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.core.login.activity.SDKLoginActivity;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.login.view.platform.BaseAuthorizedLoginButton;
import com.valtelin.sdk.http2.NetRequestManager;
import com.valtelin.sdk.http3.HttpClientManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The SDK's own login screen, as sqSDKPresentLoginView opens it for a game in account mode ("1"). */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    private Activity game;
    /**
     * This is the object the SDK itself reads, not a copy, so changes to it take effect for the
     * SDK and must be undone in tearDown.
     */
    private LAASGlobalSettings settings;
    private Field managerField;
    private Object oldManager;
    /**
     * Saved values of userMode and the third-login list, put back after each test.
     */
    private String oldMode;
    private List<String> oldTypes;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        settings = SDKInformation.getInstance().getRiverSDKSettings(game);
        managerField = GlobalLoginManager.class.getDeclaredField("loginManagerInstance");
        managerField.setAccessible(true);
        oldManager = managerField.get(null);
        oldMode = settings.getUserMode();
        oldTypes = settings.getThirdLoginList();
        // The game runs in account mode with this login config; the login flow is chosen anew.
        managerField.set(null, null);
        settings.setUserMode("1");
        // Wrapped in an ArrayList so the settings get a list that can be modified. VK_TYPE is
        // included to show that it yields no button.
        settings.setThirdLoginList(new ArrayList<>(Arrays.asList(
                "LINE_TYPE", "PHONE_TYPE", "EMAIL_TYPE", "GOOGLE_TYPE", "FACEBOOK_TYPE", "VK_TYPE")));
    }

    @After
    public void tearDown() throws Exception {
        managerField.set(null, oldManager);
        settings.setUserMode(oldMode);
        settings.setThirdLoginList(oldTypes);
    }

    /** The game opens the login view; the login screen it starts is built and its buttons listed. */
    private Activity openLoginScreen(List<BaseAuthorizedLoginButton> buttons) {
        SDKApi sdk = SdkFactory.createApi("global");
        // The callback is empty because these tests check the screen, not the login result.
        sdk.sqSDKPresentLoginView(game, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
            }
        });
        // Runs any work the present call posted to the main looper, so the start request is
        // recorded before it is read.
        ShadowLooper.idleMainLooper();

        Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so this passes only when IS_CLOSE is present and false. A missing
        // extra fails, just as a true one does.
        assertFalse(intent.getBooleanExtra("IS_CLOSE", true));

        Activity login = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        collectButtons(login.getWindow().getDecorView(), buttons);
        return login;
    }

    @Test
    public void loginScreenWhoseViewCannotBeBuiltClosesItself() {
        // a view class this build does not hold, on a screen the back key may not close
        Intent intent = new Intent(game, SDKLoginActivity.class)
                .putExtra(SDKLoginActivity.IVIEW_CLASS_PATH, "com.valtelin.sdk.global.login.view.KoreaLoginView")
                .putExtra(SDKLoginActivity.IS_CLOSE, true);
        // setup() runs onCreate. The screen is expected to finish itself there when it cannot
        // build the named view.
        Activity login = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginViewShowsGuestFirstThenTheConfiguredLoginButtons() {
        List<BaseAuthorizedLoginButton> buttons = new ArrayList<>();
        openLoginScreen(buttons);
        List<UserType> types = new ArrayList<>();
        for (BaseAuthorizedLoginButton button : buttons) {
            types.add(button.getLoginType());
        }
        // The app's custom UI: guest first, then the configured types sorted; VK has no button.
        assertEquals(Arrays.asList(UserType.ANYNOMOUS_TYPE, UserType.EMAIL_TYPE, UserType.FACEBOOK_TYPE,
                UserType.GOOGLE_TYPE, UserType.LINE_TYPE, UserType.PHONE_TYPE), types);
    }

    @Test
    public void phoneButtonOpensThePhoneLoginDialog() {
        List<BaseAuthorizedLoginButton> buttons = new ArrayList<>();
        Activity login = openLoginScreen(buttons);
        tap(button(buttons, UserType.PHONE_TYPE), login);

        // tap() idles the looper, so the latest dialog is the one the phone button opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GlobalPlatformLoginDialog);
        assertTrue(dialog.isShowing());
        // The dialog class is shared by the login types. The tagged view inside it shows that this
        // one holds the phone login view.
        assertNotNull(dialog.getWindow().getDecorView().findViewWithTag(GlobalPhoneLoginView.TAG));
    }

    @Test
    public void emailCodeLoginSendsTheAddressTheCodeWasSentTo() throws Exception {
        List<BaseAuthorizedLoginButton> buttons = new ArrayList<>();
        Activity login = openLoginScreen(buttons);
        List<FormBody> sent = new ArrayList<>();
        // Reflection path: NetRequestManager's instance holds an httpConfig object, and its
        // okHttpClient field is the client that requests go through.
        Field clientField = HttpClientManager.class.getDeclaredField("okHttpClient");
        clientField.setAccessible(true);
        Field configField = NetRequestManager.class.getDeclaredField("httpConfig");
        configField.setAccessible(true);
        Object config = configField.get(NetRequestManager.getInstance());
        // Kept so the finally block can put the original client back even if an assert fails.
        OkHttpClient oldClient = (OkHttpClient) clientField.get(config);
        // In place of the game's server: each request is kept; the code is sent, the login refused.
        clientField.set(config, oldClient.newBuilder().addInterceptor(chain -> {
            // The interceptor runs on OkHttp's threads while the test thread reads sent inside
            // await, so both sides lock the same list.
            synchronized (sent) {
                sent.add((FormBody) chain.request().body());
            }
            // The size is read after the add, so the first request sees 1 and gets result 1. Every
            // later request gets result 0 with "refused".
            String body = sent.size() == 1 ? "{\"result\":1,\"data\":{}}" : "{\"result\":0,\"msg\":\"refused\"}";
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(body, MediaType.get("application/json"))).build();
        }).build());
        // The device is online: its active network has internet access.
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Gives the active network the internet capability, so the device counts as online while
        // the email flow runs.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        try {
            tap(button(buttons, UserType.EMAIL_TYPE), login);
            Dialog emailDialog = ShadowDialog.getLatestDialog();
            assertTrue(emailDialog instanceof GlobalPlatformLoginDialog);
            ((EditText) emailDialog.findViewById(id(login, "et_account"))).setText(" player@example.com ");
            emailDialog.findViewById(id(login, "btn_login")).performClick();
            // The probe returns null until the newest dialog is a GlobalVerifyCodeDialog, which
            // keeps await polling. After 5 s it gives back null, which the next assert reports.
            Dialog codeDialog = await(() -> ShadowDialog.getLatestDialog() instanceof GlobalVerifyCodeDialog
                    ? ShadowDialog.getLatestDialog() : null);
            assertNotNull("the code dialog did not open", codeDialog);

            codeDialog.findViewById(id(login, "iv_agree_privacy")).performClick();
            ((EditText) codeDialog.findViewById(id(login, "et_verify_code"))).setText("4821");
            codeDialog.findViewById(id(login, "btn_login")).performClick();
            // Waits for a second request, which is the login that follows the code request.
            FormBody loginForm = await(() -> {
                synchronized (sent) {
                    return sent.size() > 1 ? sent.get(1) : null;
                }
            });
            assertNotNull("no login request", loginForm);
            // The first request is the one that asked for the code. Both requests must carry the
            // same trimmed address.
            assertEquals("player@example.com", value(sent.get(0), "email"));
            assertEquals("player@example.com", value(loginForm, "email"));
            assertEquals("4821", value(loginForm, "code"));
        } finally {
            // The original client is restored here, whatever the outcome, so other tests do not
            // keep this interceptor.
            clientField.set(config, oldClient);
        }
    }

    /**
     * Returns null to mean "not yet"; any other value ends the wait.
     */
    private interface Probe<T> {
        T get();
    }

    /** Runs the main looper until the probe answers (at most 5 s). */
    private static <T> T await(Probe<T> probe) throws InterruptedException {
        // The probe is checked before any idling, so a ready value returns at once. Otherwise each
        // round idles the main looper and sleeps 20 ms so background threads can progress. Once
        // the 5000 ms deadline passes, it returns the last value, possibly null.
        long end = System.currentTimeMillis() + 5000;
        T found;
        while ((found = probe.get()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return found;
    }

    /**
     * Returns the value of the first field with exactly that name, or null when the form has none.
     */
    private static String value(FormBody form, String name) {
        for (int i = 0; i < form.size(); i++) {
            if (name.equals(form.name(i))) {
                return form.value(i);
            }
        }
        return null;
    }

    private static int id(Activity activity, String name) {
        // Ids here are resolved through the SDK's ResourceUtils, not through the getIdentifier
        // lookup the other tests use.
        return ResourceUtils.getResourceId(activity, name);
    }

    /**
     * Returns the first button of the type in view order, and fails the test when none matches.
     */
    private static BaseAuthorizedLoginButton button(List<BaseAuthorizedLoginButton> buttons, UserType type) {
        for (BaseAuthorizedLoginButton button : buttons) {
            if (button.getLoginType() == type) {
                return button;
            }
        }
        throw new AssertionError("no " + type + " button");
    }

    /**
     * Clicks the rl_login child inside the button, then idles the main looper so the dialog it
     * opens is already showing.
     */
    private static void tap(BaseAuthorizedLoginButton button, Activity activity) {
        button.findViewById(id(activity, "rl_login")).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first in view-tree order, which is the order the button-order test compares. A
     * button's own children are not searched.
     */
    private static void collectButtons(View view, List<BaseAuthorizedLoginButton> out) {
        if (view instanceof BaseAuthorizedLoginButton) {
            out.add((BaseAuthorizedLoginButton) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i), out);
            }
        }
    }
}
