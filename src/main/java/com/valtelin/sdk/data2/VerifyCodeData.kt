/*
 * Carries an account, area code, optional verify code and sub-email flag together.
 */
package com.valtelin.sdk.data2

data class VerifyCodeData(val account: String, val areaCode: String, val verifyCode: String?, val isSubEmail: Boolean) {
}
