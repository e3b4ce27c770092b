/*
 * Runs the global purchase flow on top of BasePurchaseBusiness. Order creation, delivery,
 * third-payment status, delivery parameters and delivery URLs are handed to a
 * GlobalPurchaseRequestUtils order processor built in the constructor. A purchase first requests
 * the third-payment status and saves the purchase bundle. It then either opens the recharge-mode
 * selection web view or goes straight to the purchase activity. Third-payment results are written
 * into the inherited preRegisterRecorder, which is the same object the processor receives, so both
 * read and write one shared record.
 */
package com.valtelin.sdk.aptoide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.agreement.WebViewHelper;
import com.valtelin.sdk.billing.DeliverInfo;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.purchase2.BasePurchaseBusiness;
import com.valtelin.sdk.purchase2.PurchaseTracker;
import com.valtelin.sdk.purchase2.PurchaseUtils;
import com.valtelin.sdk.purchaselistener.PurchaseListener;

import java.util.Map;

import org.json.JSONObject;

public class GlobalPurchaseBusinessImpl extends BasePurchaseBusiness {
    /**
     * Tag for the info, warning and error logs; the debug log at the start of each method uses the
     * literal class name instead.
     */
    private final String logTag = "GlobalPurchaseBusiImpl";

    /**
     * The processor is given the same preRegisterRecorder that the getThirdPaymentStatus callbacks
     * write to, so the stored status, srtl and page version are shared between them.
     */
    public GlobalPurchaseBusinessImpl() {
        this.orderProcessor = new GlobalPurchaseRequestUtils(this.preRegisterRecorder);
    }

    /**
     * Opens the FAQ web page in a browser, with the URL built by the purchase view router and no
     * extra bundle.
     */
    @Override
    public void contactCS(Activity activity) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=" + activity);
        WebViewUtil.openBrowser(activity, WebViewHelper.PurchaseViewRouter.getWebUrl((Context) activity, WebViewUtil.WebType.FAQ, (Bundle) null));
    }

    /**
     * The status request and the bundle save happen before the routing decision, in that order,
     * and both use the same activity and purchase info.
     */
    @Override
    public void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback sdkCallback) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "purchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + sdkCallback);
        getThirdPaymentStatus(activity, purchaseInfo);
        savePurchaseBundle(activity, purchaseInfo);
        PlatformInfo.Platform publishPlatform = SDKInformation.getInstance().getPublishPlatform();
        boolean thirdPaymentEnabled = OrderInfo.isThirdPaymentEnabled(activity);
        boolean isRussiaPackage = PurchaseUtils.isRussiaPackage(activity);
        // The selection view is used only when the purchase is not for a third-party store
        // platform and at least one of these holds: it is a Russia package, third payment is
        // enabled, or the publish platform is outside SUPPORTED_PLATFORMS. For example, a
        // non-third-party-store purchase with third payment disabled, not a Russia package and on
        // a supported platform skips this branch and opens the purchase activity directly.
        if (!isThirdPartyStorePlatform(purchaseInfo) && (isRussiaPackage || thirdPaymentEnabled || !SUPPORTED_PLATFORMS.contains(publishPlatform))) {
            LogHelper.i(this.logTag, "purchase platform:" + publishPlatform + " isRussiaPck:" + isRussiaPackage);
            // The return after opening the selection page keeps the direct purchase activity below
            // from also starting; this path is tracked as purchase_select/open_page.
            showChooseRechargeModeDialog(activity, purchaseInfo, sdkCallback);
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "purchase_select", "open_page");
            return;
        }
        // The direct path is tracked under the google label before the purchase activity opens.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
        openPurchaseActivity(activity, purchaseInfo);
    }

    @Override
    public void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback sdkCallback) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + sdkCallback);
        // The dismiss callback is registered before the view is shown, so closing the view reports
        // code 20070 with the localized close message to sdkCallback.
        registerPurchaseViewDismissCallback(purchaseInfo, 20070, ResourceUtils.getString(activity, "r1_thrid_payment_close"), sdkCallback);
        WebViewHelper.PurchaseViewRouter.showPurchaseView(activity, purchaseInfo);
    }

    @Override
    public void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle bundle, PurchaseListener<OrderInfo> purchaseListener) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo + " productDetails=" + purchaseProductDetails + " ext=" + bundle + " listener=" + purchaseListener);
        // The base OrderIdCallback wraps the listener together with the purchase info and product
        // details for the order-id request.
        this.orderProcessor.purchaseProduct(activity, purchaseInfo, purchaseProductDetails, bundle, new BasePurchaseBusiness.OrderIdCallback(purchaseInfo, purchaseProductDetails, purchaseListener));
    }

    @Override
    public void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle bundle, PurchaseListener<DeliverInfo> purchaseListener) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "deliver activity=" + activity + " purchaseInfo=" + purchaseInfo + " storePurchaseData=" + storePurchaseData + " ext=" + bundle + " listener=" + purchaseListener);
        // Delivery of the store purchase goes to purchaseStore, and the base PurchaseDataCallback
        // wraps the listener that receives the DeliverInfo.
        this.orderProcessor.purchaseStore(activity, purchaseInfo, storePurchaseData, bundle, new BasePurchaseBusiness.PurchaseDataCallback(purchaseListener));
    }

    @Override
    public void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // With a null activity, no request is sent and nothing in preRegisterRecorder changes.
        if (activity == null) {
            LogHelper.w(this.logTag, "Activity is null, cannot get third payment status");
        } else {
            this.orderProcessor.getThirdPaymentStatus(activity, purchaseInfo, new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(int statusCode, JSONObject data) {
                    // A non-null body marks third payment as enabled and stores srtl and
                    // thirdPageVersion; each absent key is stored as an empty string.
                    if (data != null) {
                        GlobalPurchaseBusinessImpl.this.preRegisterRecorder.setThirdPaymentStatus(activity, true);
                        String srtl = data.optString("srtl", "");
                        String thirdPageVersion = data.optString("thirdPageVersion", "");
                        GlobalPurchaseBusinessImpl.this.preRegisterRecorder.setSrtlAndThirdPageVersion(activity, srtl, thirdPageVersion);
                        LogHelper.i(GlobalPurchaseBusinessImpl.this.logTag, "Third payment status set successfully: srtl=" + srtl);
                        return;
                    }
                    // A null body counts as disabled and clears any stored srtl and page version.
                    LogHelper.w(GlobalPurchaseBusinessImpl.this.logTag, "Third payment response data is null");
                    GlobalPurchaseBusinessImpl.this.preRegisterRecorder.setThirdPaymentStatus(activity, false);
                    GlobalPurchaseBusinessImpl.this.preRegisterRecorder.clearSrtlAndThirdPageVersion(activity);
                }

                @Override
                public void onError(int statusCode, String msg) {
                    // An error disables third payment and is reported to PurchaseTracker, but the
                    // stored srtl and page version stay as they were.
                    LogHelper.e(GlobalPurchaseBusinessImpl.this.logTag, "getThirdPaymentStatus error: statusCode=" + statusCode + ", msg=" + msg);
                    GlobalPurchaseBusinessImpl.this.preRegisterRecorder.setThirdPaymentStatus(activity, false);
                    PurchaseTracker.trackFailure(purchaseInfo, statusCode, msg);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // A failure disables third payment and clears the stored values, with no
                    // PurchaseTracker report.
                    LogHelper.w(GlobalPurchaseBusinessImpl.this.logTag, "getThirdPaymentStatus failed: statusCode=" + statusCode + ", errorMsg=" + errorMsg);
                    GlobalPurchaseBusinessImpl.this.preRegisterRecorder.setThirdPaymentStatus(activity, false);
                    GlobalPurchaseBusinessImpl.this.preRegisterRecorder.clearSrtlAndThirdPageVersion(activity);
                }
            });
        }
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle bundle) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams purchaseInfo=" + purchaseInfo + " storePurchaseData=" + storePurchaseData + " ext=" + bundle);
        return this.orderProcessor.getDeliverParams(purchaseInfo, storePurchaseData, bundle);
    }

    /**
     * Converts the order to purchase info and calls the three-argument overload with no extra
     * bundle, so both entry points build parameters through the processor.
     */
    @Override
    public Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams orderInfo=" + orderInfo + " storePurchaseData=" + storePurchaseData);
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, null);
    }

    /**
     * Both getDeliverURL overloads only delegate: this one to buildPlatformParam, the two-argument
     * form to getPlatformName together with the channel source.
     */
    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=" + platform);
        return this.orderProcessor.buildPlatformParam(platform);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform, String channelSource) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=" + platform + " channelSource=" + channelSource);
        return this.orderProcessor.getPlatformName(platform, channelSource);
    }

    /**
     * Returns a fixed, fully qualified class name for the purchase view.
     */
    @Override
    public String getPurchaseViewClassPath() {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath");
        return "com.valtelin.sdk.global.purchase.view.GlobalPurchaseView";
    }

}
