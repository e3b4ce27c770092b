/*
 * Wraps an SDKCallback: each result is forwarded unchanged, then, when the map has a "msg" entry
 * and the remembered Activity is still valid, a guide dialog may appear. Its text comes from
 * ErrorMessages.errorMessages, looked up by status code or by a bracketed number in the message;
 * no text, no dialog.
 */
package com.valtelin.sdk.callback;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valtelin.sdk.config2.ErrorMessages;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.view.DynamicGuideDialog;
import com.valtelin.sdk.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * wraps an SDKCallback and shows a guide dialog for known error codes
 */
public class SdkCallbackProxy extends SDKCallback {

    public static final String TAG = "SDKCallbackProxy";
    protected SDKCallback callback;
    protected WeakReference<Activity> activityRef;

    public SdkCallbackProxy(SDKCallback callback, Activity activity) {
        this.callback = callback;
        // Weak, so the proxy does not keep a finished Activity alive; get() may return null later.
        activityRef = new WeakReference<Activity>(activity);
    }

    private String resolveMessage(int errorCode, String msg) {
        SparseArray<String> map = ErrorMessages.errorMessages;
        // use message config first
        if (!TextUtils.isEmpty(map.get(errorCode))) {
            return map.get(errorCode);
        }

        if (!TextUtils.isEmpty(msg) && msg.contains("[") && msg.contains("]")) {
            try {
                int startIndex = msg.indexOf("[");
                int endIndex = msg.indexOf("]");
                // Takes the text between the first '[' and first ']': "failed [121005]" gives
                // 121005, while "[abc]" or a ']' before '[' throws and ends in the empty result.
                int code = Integer.parseInt(msg.substring(startIndex + 1, endIndex));
                if (!TextUtils.isEmpty(map.get(code))) {
                    return map.get(code);
                } else if (code > 121000) {
                    // Codes above 121000 without their own entry share the 121000 text; if that
                    // entry is missing this returns null, which showErrorDialog also treats as
                    // empty.
                    return map.get(121000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    @Override
    public void onResult(int statusCode, Map<String, String> info) {
        // Forwarded before any dialog work, so the wrapped callback sees every result even when
        // the Activity is gone.
        callback.onResult(statusCode, info);

        Activity activity = activityRef.get();
        if (info != null && info.containsKey("msg")) {
            if (CommonUtils.isValidActivity(activity)) {
                showErrorDialog(activity, statusCode, info.get("msg"));
            }
        }
    }

    public void showErrorDialog(Activity activity, int resultCode, String msg) {
        String resolveMsg = resolveMessage(resultCode, msg);
        if (!TextUtils.isEmpty(resolveMsg)) {
            String title = "错误码："+resultCode;
            new DynamicGuideDialog(activity)
                    .setText(title, msg, resolveMsg)
                    .show();
        }
    }
}
