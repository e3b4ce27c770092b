/*
 * Holds a captcha outcome code plus mutable detail strings; data-class equality compares only the
 * code.
 */
package com.valtelin.sdk.userinfo

data class CaptchaVerifyResult(val code: Int) {

    var ticket = ""

    var randStr = ""

    var validate = ""

    var message = ""

    var extra = ""

    companion object {

        val CANCEL = CaptchaVerifyResult(0)
        val SUCCESS = CaptchaVerifyResult(1)
        val FAIL = CaptchaVerifyResult(2)
    }
}
