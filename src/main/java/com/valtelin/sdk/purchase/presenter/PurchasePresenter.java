/*
 * Unpacks purchase info and platform from a Bundle and hands them to a business object from
 * PurchaseBusinessFactory. Listener outcomes become callback maps through the base notifySuccess
 * and notifyError. After a success or an error, the host activity is closed if it is a
 * GooglePlayV3Activity. Cancel, activity results and destroy are also forwarded to the business
 * object. processSoap extracts a bracketed segment from callback data.
 */
package com.valtelin.sdk.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.purchase.activity.GooglePlayV3Activity;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.purchase3.BasePurchaseBusiness;
import com.valtelin.sdk.purchase2.PurchaseBusinessFactory;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchasePresenter extends BasePurchasePresenter {

    public static final String TAG = "PurchasePresenter";
    /**
     * Set once in the constructor and checked for null by each forwarding method; if it is null,
     * startPurchase does nothing and the callback is never called.
     */
    private final BasePurchaseBusiness purchaseManager;

    public PurchasePresenter() {
        purchaseManager = PurchaseBusinessFactory.getDefaultBusiness();
    }

    @Override
    public void cancelPurchase() {
        super.cancelPurchase();
        if (purchaseManager != null) {
            purchaseManager.disconnectBilling();
        }
    }

    public boolean isNotCancelled(Activity activity) {
        // canShowPurchase returns true for any context, so this returns false.
        return !canShowPurchase(activity);
    }

    private boolean canShowPurchase(Context context) {
        return true;
    }


    /**
     * onActivityResult
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (purchaseManager != null) {
            purchaseManager.onBillingActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (purchaseManager != null) {
            purchaseManager.onActivityAttached(activity);
        }
    }

    @Override
    public void startPurchase(Activity activity, Bundle bundle, SDKCallback purchaseCallback) {
        // A missing key yields null, which is passed on unchecked; bundle itself must be non-null.
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable("PURCHASEINFO");
        PlatformInfo.Platform platform = (PlatformInfo.Platform) bundle.getSerializable("PURCHASE_PLATFORM");
        launchPurchase(activity, purchaseInfo, platform, purchaseCallback);
    }

    private void launchPurchase(final Activity activity, final PurchaseInfo purchaseInfo, final PlatformInfo.Platform platform,
            final SDKCallback purchaseCallback) {
        LogHelper.d(TAG, "startPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " platform=" + platform +
                " purchaseCallback=" + purchaseCallback);
        if (purchaseManager != null) {
            // purchaseCallback goes to both notifySuccess and notifyError, so SDKCallback must be
            // both a StatusCallback and a ResultCallback3.
            purchaseManager.launchPlatformPurchase(activity, platform, purchaseInfo, new PurchaseListener<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    LogHelper.i(TAG, "purchaseSuccess result:" + StringUtils.bundleToString(result));
                    notifySuccess(purchaseInfo, null, result, purchaseCallback);
                    // First-purchase tracking runs only until the monitor has a first_purchase
                    // event.
                    if (!RiverDataMonitor.getInstance().hasReportedEvent("first_purchase")) {
                        RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
                    }
                    finishGooglePlayActivity(activity);
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> ext) {
                    String logMsg = "[ code = " + errorCode + " ] " + msg;
                    LogHelper.w(TAG, "purchase onError msg = " + logMsg);
                    notifyError(purchaseInfo, errorCode, msg, ext, purchaseCallback);
                    finishGooglePlayActivity(activity);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Reuses the error path with null ext, so the order ids, ext and purchaseStep
                    // come out empty.
                    onError(errorCode, msg, null);
                }

                @Override
                public void onCancel() {
                    // Cancellation is reported as code -1 with the localized r1_gp_user_canceled
                    // string.
                    onError(-1, ResourceUtils.getString(activity, "r1_gp_user_canceled"), null);
                }
            });
        }
    }

    private void finishGooglePlayActivity(Activity activity) {
        // Only a valid GooglePlayV3Activity is finished; other host activities stay open.
        if (CommonUtils.isValidActivity(activity)) {
            if (activity instanceof GooglePlayV3Activity) {
                activity.finish();
            }
        }
    }

    @Override
    public String processSoap(String callbackData) {
        // Matches '[' then the shortest run of characters up to ':]'. For "[abc:]def", group 1 is
        // "abc". With no match the result is empty, not the input as in the base class.
        String regEx = "\\[(.*?)\\:]";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(callbackData);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

}
