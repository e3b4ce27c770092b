/*
 * Korean login flow that shows a KoreaPrivacyLoginDialog before the regular global login. The
 * constructor maps each supported UserType to a button entry holding two resource-name strings.
 * getThirdLoginDialogs turns the configured third-party login types into an ordered button list
 * without repeats, which always contains the account and guest buttons. startLogin shows the
 * dialog with a LoginCallback: result code 37100 reruns the parent's startLogin with HIDE_PRIVACY
 * set, and any other code goes to the callback's normal handling.
 */
package com.valtelin.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;

import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.global.login.view.GlobalLoginView;
import com.valtelin.sdk.global.login.view.dialog.KoreaPrivacyLoginDialog;
import com.valtelin.sdk.loginui.LoginViewFactory;
import com.valtelin.sdk.login.presenter.LoginPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * 韩国第三方登录流程
 *
 */

public final class KoreaThirdPartyLogin extends GlobalBaseLoginManager {

    /**
     * Filled with seven entries in the constructor and only read afterwards; a configured type
     * that has no entry here never gets a button.
     */
    private final ArrayMap<UserType, KoreaPrivacyLoginDialog.LoginButtonInfo> buttonInfoMap = new ArrayMap<>();

    public KoreaThirdPartyLogin() {
        buttonInfoMap.put(UserType.GOOGLE_TYPE, new KoreaPrivacyLoginDialog.LoginButtonInfo(
                UserType.GOOGLE_TYPE, "g1_sdk_google_login_round_icon", "g1_sdk_google"));
        buttonInfoMap.put(UserType.FACEBOOK_TYPE, new KoreaPrivacyLoginDialog.LoginButtonInfo(
                UserType.FACEBOOK_TYPE, "g1_sdk_fb_login_iv", "g1_sdk_fb"));
        buttonInfoMap.put(UserType.ANYNOMOUS_TYPE, new KoreaPrivacyLoginDialog.LoginButtonInfo(
                UserType.ANYNOMOUS_TYPE, "g1_sdk_guest_login_for_korea_iv", "g1_sdk_guest"));
        buttonInfoMap.put(UserType.NORMAL_TYPE, new KoreaPrivacyLoginDialog.LoginButtonInfo(
                UserType.NORMAL_TYPE, "g1_sdk_login_avatar", "g1_sdk_account"));
        buttonInfoMap.put(UserType.TWITTER_TYPE, new KoreaPrivacyLoginDialog.LoginButtonInfo(
                UserType.TWITTER_TYPE, "g1_sdk_tw_login_icon", "g1_sdk_twitter"));
        buttonInfoMap.put(UserType.LINE_TYPE, new KoreaPrivacyLoginDialog.LoginButtonInfo(
                UserType.LINE_TYPE, "g1_sdk_line_login_icon", "g1_sdk_line"));
        buttonInfoMap.put(UserType.NAVER_TYPE, new KoreaPrivacyLoginDialog.LoginButtonInfo(
                UserType.NAVER_TYPE, "g1_sdk_naver_login_icon", "g1_sdk_naver"));
    }

    /**
     * 获取第三方登录选项
     */
    private List<KoreaPrivacyLoginDialog.LoginButtonInfo> getThirdLoginDialogs(Activity activity) {
        // The same LoginButtonInfo instances come from the map each time, so a repeated type
        // appears once, at its first position in the list.
        Set<KoreaPrivacyLoginDialog.LoginButtonInfo> toShowList = new LinkedHashSet<>();
        List<String> thirdLoginList = LoginViewFactory.Companion.getThirdLoginTypeArray(activity);
        boolean isTypeEmpty = thirdLoginList == null || thirdLoginList.isEmpty();
        if (!isTypeEmpty) {
            Collection<KoreaPrivacyLoginDialog.LoginButtonInfo> collection = new ArrayList<>();
            for (String type : thirdLoginList) {
                // A type whose UserType has no entry in the map gives null and is skipped.
                KoreaPrivacyLoginDialog.LoginButtonInfo dialog = buttonInfoMap.get(UserType.toUserType(type));
                if (dialog != null) {
                    collection.add(dialog);
                }
            }
            toShowList.addAll(collection);
        }
        // The account and guest buttons are appended unless they are already present. For example,
        // configured Facebook and guest types give the order Facebook, guest, account: guest keeps
        // its earlier place and account is added at the end.
        toShowList.addAll(CollectionsKt.listOf(buttonInfoMap.get(UserType.NORMAL_TYPE),
                buttonInfoMap.get(UserType.ANYNOMOUS_TYPE)));
        return CollectionsKt.toList(toShowList);
    }

    @Override
    public void startLogin(final Activity activity, final Bundle extraData) {
        List<KoreaPrivacyLoginDialog.LoginButtonInfo> dialogList = getThirdLoginDialogs(activity);
        // Raw: in Java the Kotlin LoginCallback is a ResultCallback2<Map<String, ? extends String>>.
        ResultCallback2 callback = new GlobalLoginView.LoginCallback(activity, new LoginPresenter(), false, null) {
            @Override
            public void onSuccess(int mType, Map<String, String> data) {
                if (mType == 37100) {//打开第三方登录
                    // A non-null extraData is reused, so HIDE_PRIVACY is also written into the
                    // caller's Bundle; only a null one is replaced with a fresh Bundle.
                    Bundle bundle = extraData;
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putBoolean("HIDE_PRIVACY", true);
                    // The qualified super call runs GlobalBaseLoginManager.startLogin and skips
                    // this override, which would otherwise show the privacy dialog again.
                    KoreaThirdPartyLogin.super.startLogin(activity, bundle);
                } else {
                    super.onSuccess(mType, data);
                }
            }
        };
        new KoreaPrivacyLoginDialog(activity, dialogList, callback).show();
    }
}
