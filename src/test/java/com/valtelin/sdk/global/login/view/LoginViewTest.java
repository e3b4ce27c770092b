package com.valtelin.sdk.global.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.bind.GlobalLoginManager;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.core.login.activity.SDKLoginActivity;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.login.view.platform.BaseAuthorizedLoginButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's own login screen, as sqSDKPresentLoginView opens it for a game in account mode ("1"). */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    @Test
    public void loginViewShowsGuestFirstThenTheConfiguredLoginButtons() throws Exception {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LAASGlobalSettings settings = SDKInformation.getInstance().getRiverSDKSettings(game);
        Field managerField = GlobalLoginManager.class.getDeclaredField("loginManagerInstance");
        managerField.setAccessible(true);
        Object oldManager = managerField.get(null);
        String oldMode = settings.getUserMode();
        List<String> oldTypes = settings.getThirdLoginList();
        // The game runs in account mode with this login config; the login flow is chosen anew.
        managerField.set(null, null);
        settings.setUserMode("1");
        settings.setThirdLoginList(new ArrayList<>(Arrays.asList(
                "LINE_TYPE", "PHONE_TYPE", "EMAIL_TYPE", "GOOGLE_TYPE", "FACEBOOK_TYPE", "VK_TYPE")));
        try {
            sdk.sqSDKPresentLoginView(game, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> params) {
                }
            });
            ShadowLooper.idleMainLooper();

            Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
            assertNotNull(intent);
            assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
            assertFalse(intent.getBooleanExtra("IS_CLOSE", true));

            Activity login = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
            List<UserType> buttons = new ArrayList<>();
            collectButtons(login.getWindow().getDecorView(), buttons);
            // The app's custom UI: guest first, then the configured types sorted; VK has no button.
            assertEquals(Arrays.asList(UserType.ANYNOMOUS_TYPE, UserType.EMAIL_TYPE, UserType.FACEBOOK_TYPE,
                    UserType.GOOGLE_TYPE, UserType.LINE_TYPE, UserType.PHONE_TYPE), buttons);
        } finally {
            managerField.set(null, oldManager);
            settings.setUserMode(oldMode);
            settings.setThirdLoginList(oldTypes);
        }
    }

    private static void collectButtons(View view, List<UserType> out) {
        if (view instanceof BaseAuthorizedLoginButton) {
            out.add(((BaseAuthorizedLoginButton) view).getLoginType());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i), out);
            }
        }
    }
}
