/*
 * Carries a captcha outcome code plus mutable detail strings that default to empty.
 */
package com.valtelin.sdk.data2

data class CaptchaVerifyResult(val code: Int) {
    var ticket: String = ""
    var randStr: String = ""
    var sessionId: String = ""
    var signature: String = ""
    var extraData: String =
        ""

    /**
     * Data-class equality compares only code and ignores the fields declared in the body.
     */
    companion object {
        val SUCCESS: CaptchaVerifyResult = CaptchaVerifyResult(1)
        val FAIL: CaptchaVerifyResult = CaptchaVerifyResult(2)
        val CANCEL: CaptchaVerifyResult = CaptchaVerifyResult(0)
    }
}
