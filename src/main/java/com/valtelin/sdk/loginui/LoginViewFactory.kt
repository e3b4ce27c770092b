/*
 * Turns the login types listed in the global settings into login buttons, platform login views and
 * short bind codes, and decides whether email or phone login is shown. Every query reloads the
 * settings through UserInfoManager. The list holds type names as strings, which are compared with
 * UserType names. Phone entries are also gated by FeatureFlags.isPhoneLoginEnabled. Twitter
 * binding is gated by PgsManager's Play Games check.
 */
package com.valtelin.sdk.loginui

import android.app.Activity
import android.content.Context

import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.global.login.view.BasePlatformLoginView
import com.valtelin.sdk.global.login.view.GlobalEmailLoginView
import com.valtelin.sdk.global.login.view.GlobalPhoneLoginView
import com.valtelin.sdk.global.login.view.platform.BaseAuthorizedLoginButton
import com.valtelin.sdk.global.login.view.platform.EmailAuthorizedLoginBtn
import com.valtelin.sdk.global.login.view.platform.FbAuthorizedLoginBtn
import com.valtelin.sdk.global.login.view.platform.GoogleAuthrizedLoginBtn
import com.valtelin.sdk.global.login.view.platform.GuestAuthorizedLoginBtn
import com.valtelin.sdk.global.login.view.platform.HuaweiAuthorizedLoginBtn
import com.valtelin.sdk.global.login.view.platform.LineAuthorizedLoginBtn
import com.valtelin.sdk.global.login.view.platform.NaverAuthorizedLoginBtn
import com.valtelin.sdk.global.login.view.platform.PhoneAuthorizedLoginBtn
import com.valtelin.sdk.global.login.view.platform.TWAuthorizedLoginBtn
import com.valtelin.sdk.login.presenter.LoginPresenter
import com.valtelin.sdk.config.FeatureFlags
import com.valtelin.sdk.pgs.PgsManager
import com.valtelin.sdk.userinfo.UserInfoManager

internal class LoginViewFactory {
    companion object {
        // True when the configured list holds the given login type
        fun containSupportLoginType(context: Context, type: UserType): Boolean {
            // A null or empty list gives false.
            return getThirdLoginTypeArray(context)?.any { it == type.name } ?: false
        }

        /**
         * Builds one button subclass per supported type, and every button shares the same
         * presenter and callback. A null type, or any type not matched here (for example
         * MIGRATE_CODE or VK_TYPE), yields null, so callers must handle a missing button.
         */
        fun createLoginButton(
            _loginType: UserType?,
            context: Context,
            presenter: LoginPresenter,
            callbackCenter: ResultCallback2<Map<String, String>>
        ): BaseAuthorizedLoginButton? {
            when (_loginType) {
                UserType.ANYNOMOUS_TYPE ->  {
                    return GuestAuthorizedLoginBtn(context, presenter, callbackCenter)
                }
                UserType.FACEBOOK_TYPE -> {
                    return FbAuthorizedLoginBtn(context, presenter, callbackCenter)
                }
                UserType.LINE_TYPE -> {
                    return LineAuthorizedLoginBtn(context, presenter, callbackCenter)
                }
                UserType.NAVER_TYPE -> {
                    return NaverAuthorizedLoginBtn(context, presenter, callbackCenter)
                }
                UserType.TWITTER_TYPE -> {
                    return TWAuthorizedLoginBtn(context, presenter, callbackCenter)
                }
                UserType.GOOGLE_TYPE -> {
                    return GoogleAuthrizedLoginBtn(context, presenter, callbackCenter)
                }
                UserType.HUAWEI_TYPE -> {
                    return HuaweiAuthorizedLoginBtn(context, presenter, callbackCenter)
                }
                UserType.EMAIL_TYPE -> {
                    return EmailAuthorizedLoginBtn(context, presenter, callbackCenter)
                }
                UserType.PHONE_TYPE -> {
                    return PhoneAuthorizedLoginBtn(context, presenter, callbackCenter)
                }
                else -> {
                    return null
                }
            }
        }

        /**
         * Only email and phone have full login views. Every other type, including null, returns
         * null.
         */
        fun createPlatformLoginView(
            _loginType: UserType?,
            context: Activity,
            presenter: LoginPresenter
        ): BasePlatformLoginView? {
            when (_loginType) {
                UserType.EMAIL_TYPE -> {
                    return GlobalEmailLoginView(context, presenter)
                }
                UserType.PHONE_TYPE -> {
                    return GlobalPhoneLoginView(context, presenter)
                }
                else -> {
                    return null
                }
            }
        }

        /**
         * Hands back the settings' area-code list as stored, which may be null.
         */
        fun getPhoneAreaCodeArray(context: Context): MutableList<String>? {
            val globalSetting = UserInfoManager.loadGlobalSettings(context)
            return globalSetting.phoneAreaCodeList
        }

        /**
         * Maps each configured name through UserType.toUserType to a two-letter code, keeping
         * config order and any duplicates. Unmatched names are skipped, and a null list gives an
         * empty result rather than null. Example: ["FACEBOOK_TYPE", "PHONE_TYPE", "TWITTER_TYPE"],
         * with the phone flag off and Play Games present, yields ["fb"].
         */
        fun getSupportBindType(context: Context): List<String>? {
            val typeList = mutableListOf<String>()
            getThirdLoginTypeArray(context)?.let { types ->
                types.forEach {
                    when (UserType.toUserType(it)) {
                        UserType.FACEBOOK_TYPE -> typeList.add("fb")
                        UserType.LINE_TYPE -> typeList.add("ln")
                        UserType.NAVER_TYPE -> typeList.add("nv")
                        UserType.HUAWEI_TYPE -> typeList.add("hw")
                        UserType.GOOGLE_TYPE -> typeList.add("gp")
                        UserType.TWITTER_TYPE -> {
                            // Twitter binding is offered only when PgsManager reports no Play
                            // Games feature.
                            if (!PgsManager.hasPlayGamesFeature(context)) {
                                typeList.add("tw")
                            }
                        }
                        UserType.EMAIL_TYPE -> typeList.add("em")
                        UserType.PHONE_TYPE -> {
                            // Uses the same flag gate as isShowPhoneLogin, so phone binding and
                            // phone login stay consistent.
                            if (FeatureFlags.isPhoneLoginEnabled) {
                                typeList.add("ph")
                            }
                        }
                        UserType.MIGRATE_CODE -> typeList.add("mg")
                        UserType.VK_TYPE -> typeList.add("vk")
                        else -> {}
                    }
                }
            }
            return typeList
        }

        /**
         * Holds the raw type names, such as "EMAIL_TYPE", that the other methods match against.
         */
        fun getThirdLoginTypeArray(context: Context): MutableList<String>? {
            val globalSetting = UserInfoManager.loadGlobalSettings(context)
            return globalSetting.thirdLoginList
        }

        fun isShowEmailLogin(context: Context): Boolean {
            // Needs an exact string match. A null list means email login is hidden.
            return getThirdLoginTypeArray(context)?.contains("EMAIL_TYPE") ?: false
        }

        fun isShowPhoneLogin(context: Context): Boolean {
            // The flag is checked first, so the settings are not loaded when phone login is
            // disabled.
            if (!FeatureFlags.isPhoneLoginEnabled) {
                return false
            }
            return getThirdLoginTypeArray(context)?.contains("PHONE_TYPE") ?: false
        }
    }
}
