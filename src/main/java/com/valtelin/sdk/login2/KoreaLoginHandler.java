/*
 * Shows a privacy login dialog before the shared login flow. The constructor maps each supported
 * user type to its button icon and label resource names. buildLoginButtons turns the configured
 * third-party types into buttons through that map, and login hands them to
 * KoreaPrivacyLoginDialog. When the dialog reports code 37100, login continues in
 * GlobalBaseLoginManager with the privacy flag set; other results go to the standard login
 * callback.
 */
package com.valtelin.sdk.login2;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.global.login.view.GlobalLoginView;
import com.valtelin.sdk.global.login.view.dialog.KoreaPrivacyLoginDialog;
import com.valtelin.sdk.global.login.view.dialog.KoreaPrivacyLoginDialog.LoginButtonInfo;
import com.valtelin.sdk.login3.LoginHelper;
import com.valtelin.sdk.loginview.LoginViewController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class KoreaLoginHandler extends GlobalBaseLoginManager {

    /**
     * Fixed button data per user type, filled once in the constructor; types missing here get no
     * button.
     */
    private final ArrayMap<UserType, LoginButtonInfo> loginButtons;

    public KoreaLoginHandler() {
        this.loginButtons = new ArrayMap<>();
        this.loginButtons.put(UserType.GOOGLE_TYPE, new LoginButtonInfo(UserType.GOOGLE_TYPE, "g1_sdk_google_login_round_icon", "g1_sdk_google"));
        this.loginButtons.put(UserType.FACEBOOK_TYPE, new LoginButtonInfo(UserType.FACEBOOK_TYPE, "g1_sdk_fb_login_iv", "g1_sdk_fb"));
        this.loginButtons.put(UserType.ANYNOMOUS_TYPE, new LoginButtonInfo(UserType.ANYNOMOUS_TYPE, "g1_sdk_guest_login_for_korea_iv", "g1_sdk_guest"));
        this.loginButtons.put(UserType.NORMAL_TYPE, new LoginButtonInfo(UserType.NORMAL_TYPE, "g1_sdk_login_avatar", "g1_sdk_account"));
        this.loginButtons.put(UserType.TWITTER_TYPE, new LoginButtonInfo(UserType.TWITTER_TYPE, "g1_sdk_tw_login_icon", "g1_sdk_twitter"));
        this.loginButtons.put(UserType.LINE_TYPE, new LoginButtonInfo(UserType.LINE_TYPE, "g1_sdk_line_login_icon", "g1_sdk_line"));
        this.loginButtons.put(UserType.NAVER_TYPE, new LoginButtonInfo(UserType.NAVER_TYPE, "g1_sdk_naver_login_icon", "g1_sdk_naver"));
    }

    private final List<LoginButtonInfo> buildLoginButtons(Activity activity) {
        // A LinkedHashSet keeps the first position of each button and drops repeats; the map hands
        // out the same instances, so repeats compare equal.
        Set<LoginButtonInfo> buttons = new LinkedHashSet<>();
        final List<String> thirdLoginTypes = LoginHelper.Companion.getThirdLoginTypeArray(activity);

        boolean isEmpty = thirdLoginTypes == null || thirdLoginTypes.isEmpty();
        if (!isEmpty) {
            Collection<LoginButtonInfo> available = new ArrayList<>();
            for (String type : thirdLoginTypes) {
                LoginButtonInfo loginBtnItem = this.loginButtons.get(UserType.toUserType(type));
                // Configured types with no entry in the map are skipped.
                if (loginBtnItem != null)
                    available.add(loginBtnItem);
            }
            buttons.addAll(available);
        }
        // Account and guest login are always offered, after any third-party ones
        buttons.addAll(CollectionsKt.listOf(this.loginButtons.get(UserType.NORMAL_TYPE), this.loginButtons.get(UserType.ANYNOMOUS_TYPE)));
        // Example: configured types mapping to NAVER_TYPE then ANYNOMOUS_TYPE give naver, guest,
        // account, since the later guest entry is a duplicate.
        return CollectionsKt.toList(buttons);
    }

    @Override
    public void login(Activity activity, Bundle extraData) {
        List<LoginButtonInfo> list = this.buildLoginButtons(activity);
        new KoreaPrivacyLoginDialog(activity, list, (RequestCallback) (new GlobalLoginView.LoginCallback(activity, new LoginViewController(), false) {
            @Override
            public void onSuccess(int code, Map<String, String> userInfo) {
                // 37100: continue the login flow with the privacy notice hidden
                if (code == 37100) {
                    // The caller's bundle is changed in place when given; otherwise a new one
                    // carries the flag.
                    Bundle bundle = extraData != null ? extraData : new Bundle();
                    bundle.putBoolean("HIDE_PRIVACY", true);
                    KoreaLoginHandler.super.login(activity, bundle);
                } else {
                    // Any other code follows the standard callback handling.
                    super.onSuccess(code, userInfo);
                }
            }
        })).show();
    }
}
