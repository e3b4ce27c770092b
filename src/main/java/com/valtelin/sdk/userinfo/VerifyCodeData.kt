/*
 * Carries an account, area code, optional verify code and sub-email flag.
 */
package com.valtelin.sdk.userinfo

data class VerifyCodeData(val account: String, val areaCode: String, val verifyCode: String?, val isSubEmail: Boolean)
