/*
 * Wraps an SDKCallback so each result reaches it first. Then, if the result map has a msg entry
 * and the activity is still usable, it shows a guide dialog when a caption is found for the error.
 * Captions come from ErrorMessages, matched first by the result code and then by a number in
 * square brackets inside the message.
 */
package com.valtelin.sdk.callback;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valtelin.sdk.config2.ErrorMessages;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.view.DynamicGuideDialog;
import com.valtelin.sdk.json.ActivityUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Forwards results to the wrapped SDKCallback and shows a guide dialog
 * for error codes that have a known caption.
 */

public class ProxyCallback extends SDKCallback {

    public static final String TAG = "SDKCallbackProxy";

    protected SDKCallback callback;
    /**
     * Held weakly so a pending callback does not keep the activity alive; it may be null by the
     * time a result arrives.
     */
    protected WeakReference<Activity> activityRef;

    public ProxyCallback(SDKCallback realCallback, Activity operateActivity) {
        callback = realCallback;
        activityRef = new WeakReference<>(operateActivity);
    }

    private String getErrorMessage(int errorCode, String errorMessage) {
        SparseArray<String> errorCaption = ErrorMessages.errorMessages;
        if (!TextUtils.isEmpty(errorCaption.get(errorCode))) {
            return errorCaption.get(errorCode);
        }
        // Example: for the message "timeout [121005]" with no caption for 121005, the bracketed
        // number is parsed and, being above 121000, the caption stored under 121000 is returned.
        if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("[") && errorMessage
                .contains("]")) {
            try {
                int appendErrorCode = Integer.parseInt(errorMessage.substring(
                        errorMessage.indexOf("[") + 1, errorMessage.indexOf("]")));
                if (!TextUtils.isEmpty(errorCaption.get(appendErrorCode))) {
                    return errorCaption.get(appendErrorCode);
                } else {
                    if (appendErrorCode > 121000) {
                        return errorCaption.get(121000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public void onResult(int resultCode, Map<String, String> data) {
        callback.onResult(resultCode, data);
        Activity targetActivity = activityRef.get();
        if (data != null && data.containsKey("msg") && ActivityUtils.isActivityAvailable(targetActivity)) {
            showErrorDialog(targetActivity, resultCode, data.get("msg"));
        }
    }

    public void showErrorDialog(Activity activity, int errorCode, String errorMessage) {
        String caption = getErrorMessage(errorCode, errorMessage);
        if (!TextUtils.isEmpty(caption)) {
            String errorTitle = "错误码：" + errorCode;
            new DynamicGuideDialog(activity).setText(errorTitle, errorMessage, caption).show();
        }
    }
}
