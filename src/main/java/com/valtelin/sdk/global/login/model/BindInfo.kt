package com.valtelin.sdk.global.login.model

/**
 * The bind page's data sent to the web page: every platform's bind state, the login page url,
 * the user, the platforms that can be bound, the error code and popup status of a failed bind;
 * or, for a bind or share result, only the social type.
 */
data class BindInfo(
    val platBindInfos: List<PlatBindInfo>? = null,
    val loginUrl: String? = null,
    val userInfo: JsUserInfo? = null,
    val supportBindType: List<String>? = null,
    val errorCode: String? = null,
    val sdkPopStatus: String? = null,
    val socialType: String? = null,
)
