/*
 * Opens the system picker for any image MIME type and turns its reply into the chosen Uri, or into
 * null when the user cancels or no intent comes back.
 */
package com.zenravik.piccropper.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.zenravik.piccropper.utils.LogUtils

class SelectPhotoContract : ActivityResultContract<Unit, Uri?>() {

    companion object {
        const val TAG = "SelectPhotoContract"
    }

    override fun createIntent(context: Context, input: Unit): Intent {
        return Intent(Intent.ACTION_PICK).setType("image/*")
    }

    // 对intent中的data进行解析
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        LogUtils.d(TAG, "resultCode: $resultCode pick photo result: ${intent?.data}")
        // A non-OK result code or a missing intent both give null, and an OK reply without data
        // also yields null through intent.data.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null
        }
        return intent.data
    }
}
