/*
 * Turns the configured list of third-party login types into login buttons, platform login views,
 * bind codes and show/hide flags. Each method reads that list again through
 * GlobalUserInformation.loadGlobalSettings(context), and nothing is cached between calls. Phone
 * login is also gated by PhoneEntranceManager.isAllowPhoneLogin(). Twitter binding is gated by
 * PgsManager.hasHpeFeature(context). Callers should treat null results as "not supported" rather
 * than as errors.
 */
package com.valtelin.sdk.login3

import android.app.Activity
import android.content.Context
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.entrance.PhoneEntranceManager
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
import com.valtelin.sdk.loginview.LoginViewController
import com.valtelin.sdk.pgs.PgsManager

class LoginHelper {
    companion object {
        /**
         * Config entries are compared with the enum constant's name, so GOOGLE_TYPE matches only
         * the exact string "GOOGLE_TYPE". A null list gives false.
         */
        fun containSupportLoginType(context: Context, userType: UserType): Boolean {
            return getThirdLoginTypeArray(context)?.filter {
                it == userType.name
            }?.isNotEmpty() ?: false
        }

        fun createLoginButton(
            userType: UserType?,
            context: Context,
            presenter: LoginViewController,
            callback: RequestCallback<Map<String, String>>?
        ): BaseAuthorizedLoginButton? {
            // Each listed type gets its own button class. A null type or any other type, such as
            // MIGRATE_CODE or VK_TYPE, yields null, so callers must skip null before adding a
            // button.
            return when (userType) {
                UserType.EMAIL_TYPE -> EmailAuthorizedLoginBtn(context, presenter, callback)
                UserType.GOOGLE_TYPE -> GoogleAuthrizedLoginBtn(context, presenter, callback)
                UserType.PHONE_TYPE -> PhoneAuthorizedLoginBtn(context, presenter, callback)
                UserType.NAVER_TYPE -> NaverAuthorizedLoginBtn(context, presenter, callback)
                UserType.ANYNOMOUS_TYPE -> GuestAuthorizedLoginBtn(context, presenter, callback)
                UserType.FACEBOOK_TYPE -> FbAuthorizedLoginBtn(context, presenter, callback)
                UserType.TWITTER_TYPE -> TWAuthorizedLoginBtn(context, presenter, callback)
                UserType.LINE_TYPE -> LineAuthorizedLoginBtn(context, presenter, callback)
                UserType.HUAWEI_TYPE -> HuaweiAuthorizedLoginBtn(context, presenter, callback)
                else -> null
            }
        }

        fun createPlatformLoginView(
            userType: UserType?,
            context: Activity,
            presenter: LoginViewController
        ): BasePlatformLoginView? {
            // Only email and phone have a dedicated input view. Every other type, including null,
            // returns null.
            return when (userType) {
                UserType.EMAIL_TYPE -> GlobalEmailLoginView(context, presenter)
                UserType.PHONE_TYPE -> GlobalPhoneLoginView(context, presenter)
                else -> null
            }
        }

        fun getPhoneAreaCodeArray(context: Context): List<String>? {
            // Returns null when the settings carry no area code list.
            return GlobalUserInformation.loadGlobalSettings(context).phoneAreaCodeList
        }

        fun getSupportBindType(context: Context): List<String> {
            // Codes come out in config order and repeat if the config repeats an entry. An entry
            // that toUserType maps to no case below is dropped. Example: ["GOOGLE_TYPE",
            // "TWITTER_TYPE", "PHONE_TYPE"], with the HPE feature present and phone disallowed,
            // gives ["gp"]. A null or empty config gives an empty list.
            val list = mutableListOf<String>()
            getThirdLoginTypeArray(context)?.forEach {
                when (UserType.toUserType(it)) {
                    UserType.FACEBOOK_TYPE -> list.add("fb")
                    UserType.LINE_TYPE -> list.add("ln")
                    UserType.NAVER_TYPE -> list.add("nv")
                    UserType.HUAWEI_TYPE -> list.add("hw")
                    UserType.GOOGLE_TYPE -> list.add("gp")
                    // Twitter is left out whenever the HPE feature is present.
                    UserType.TWITTER_TYPE -> if (!PgsManager.hasHpeFeature(context)) {
                        list.add("tw")
                    }
                    UserType.EMAIL_TYPE -> list.add("em")
                    // Phone binding is offered only when phone login is globally allowed.
                    UserType.PHONE_TYPE -> if (PhoneEntranceManager.isAllowPhoneLogin()) list.add("ph")
                    UserType.MIGRATE_CODE -> list.add("mg")
                    UserType.VK_TYPE -> list.add("vk")
                    else -> {}
                }
            }
            return list
        }

        //\/第三方登入排列表
        fun getThirdLoginTypeArray(context: Context): MutableList<String>? {
            // Settings are reloaded on every call. The order of this list drives the order of the
            // bind codes above.
            return GlobalUserInformation.loadGlobalSettings(context).thirdLoginList
        }

        fun isShowEmailLogin(context: Context): Boolean {
            // Uses the literal enum-name spelling, the same convention containSupportLoginType
            // relies on.
            return getThirdLoginTypeArray(context)?.contains("EMAIL_TYPE") ?: false
        }

        fun isShowPhoneLogin(context: Context): Boolean {
            // Phone needs both the global allow flag and a "PHONE_TYPE" entry. The flag is checked
            // first, so settings are not loaded when phone login is disallowed.
            return if (PhoneEntranceManager.isAllowPhoneLogin()) {
                getThirdLoginTypeArray(context)?.contains("PHONE_TYPE") ?: false
            } else false
        }
    }
}
