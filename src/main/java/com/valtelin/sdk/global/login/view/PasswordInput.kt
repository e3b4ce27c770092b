/*
 * A null field is ignored. The input type makes the keyboard treat the text as a password, and the
 * transformation draws each character masked.
 */
package com.valtelin.sdk.global.login.view

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.widget.EditText

/**
 * Makes a password field of the login and register views: its text is entered as a password and
 * shown masked.
 */
internal fun setEditTextPwdInputType(editText: EditText?) {
    editText?.apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        transformationMethod = PasswordTransformationMethod.getInstance()
    }
}
