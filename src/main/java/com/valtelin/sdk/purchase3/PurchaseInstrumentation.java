/*
 * Turns each billing operation into a PurchaseRequest configured through chained setters, then
 * either calls a start method on it directly or wraps that call in a named PurchaseTask submitted
 * to the shared TaskManager. purchase() picks one of three purchase flows from the purchase mode.
 * Those flows install activity-result and cancel hooks on their task and make it TaskManager's
 * current task, which is the path cancel() and onActivityResult2() use to reach them. Query
 * operations submit tasks without hooks. Token, availability, dialog, dispose and deep-link calls
 * bypass TaskManager.
 */
package com.valtelin.sdk.purchase3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.action.ResupplyAction;
import com.valtelin.sdk.action.ResupplyAction.ContactServiceCallback;
import com.valtelin.sdk.action.PreRegisterEndAction;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import com.valtelin.sdk.purchase.callback.CancelListener;
import com.valtelin.sdk.purchase.callback.ActivityResultListener;
import com.valtelin.sdk.purchase.listener.PurchaseQueryListener;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.billing.BillingConfig2;
import com.valtelin.sdk.billing.InAppMessageData;
import com.valtelin.sdk.billing.ProductCacheSettings;
import com.valtelin.sdk.purchase.PurchaseRequest;
import com.valtelin.sdk.purchase.PurchaseService;
import com.valtelin.sdk.purchase2.PurchaseActionListener;
import com.valtelin.sdk.purchase2.PurchaseAsyncAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * purchase instrumentation
 */
public class PurchaseInstrumentation {
    private static final String TAG = "PInstrumentation";

    /**
     * volatile makes the double-checked locking in getInstance hold: a thread that reads a
     * non-null reference also sees the fully constructed object.
     */
    private static volatile PurchaseInstrumentation instance;

    private PurchaseInstrumentation() {
    }

    public static PurchaseInstrumentation getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the class
        // lock, keeps two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (PurchaseInstrumentation.class) {
                if (null == instance) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }
        return instance;
    }

    /**
     * 购买商品
     *
     * @param activity                 activity
     * @param platform                 platform
     * @param purchaseInfo             purchaseInfo 业务商品信息
     * @param serverAction             server action
     * @param resupplyResourceCallback resupplyResourceCallback
     * @param limitedStrategy          限制策略
     * @param purchaseProductListener  purchaseProductListener
     */
    public void purchase(Activity activity,
                         PlatformInfo.Platform platform,
                         PurchaseInfo purchaseInfo,
                         PurchaseService serverAction,
                         ContactServiceCallback resupplyResourceCallback,
                         PurchaseQueryListener limitedStrategy,
                         PurchaseListener<Bundle> purchaseProductListener,
                         ProductCacheSettings productCacheSettings,
                         BasePurchaseBusiness purchaseBusiness) {
        LogHelper.d("PurchaseInstrumentation", "purchase activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" + resupplyResourceCallback + " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseProductListener + " productCacheSettings=" + productCacheSettings + " business=" + purchaseBusiness);
        // purchaseInfo must be non-null. Mode "3" goes to purchaseAsync, "2" to
        // purchaseAsyncSubmit, and any other value to purchaseNormal, including null, since the
        // constant-first equals cannot throw.
        if ("3".equals(purchaseInfo.getPurchaseMode())) {
            // The callees take productCacheSettings before the listener, so the argument order
            // here differs from this method's own parameter order.
            purchaseAsync(activity, platform, purchaseInfo, serverAction, resupplyResourceCallback, limitedStrategy, productCacheSettings, purchaseProductListener, purchaseBusiness);

        } else if ("2".equals(purchaseInfo.getPurchaseMode())) {
            purchaseAsyncSubmit(activity, platform, purchaseInfo, serverAction, resupplyResourceCallback, limitedStrategy, productCacheSettings, purchaseProductListener, purchaseBusiness);

        } else {// 购买类型：Normal
            purchaseNormal(activity, platform, purchaseInfo, serverAction, resupplyResourceCallback, limitedStrategy, productCacheSettings, purchaseProductListener, purchaseBusiness);
        }
    }

    public void purchaseNormal(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                               PurchaseService serverAction,
                               ContactServiceCallback resupplyResourceCallback,
                               PurchaseQueryListener limitedStrategy, ProductCacheSettings productCacheSettings,
                               PurchaseListener<Bundle> purchaseListener, BasePurchaseBusiness purchaseBusiness) {
        LogHelper.d("PurchaseInstrumentation", "purchaseNormal activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" +
                resupplyResourceCallback + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings + " purchaseListener=" + purchaseListener + " business=" + purchaseBusiness);
        // activity must be non-null because its application context builds the
        // PurchaseActionListener status listener. A ResupplyAction wrapping
        // resupplyResourceCallback runs as the after-action.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setStatusListener(new PurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, purchaseBusiness))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setAfterActions(
                        new ResupplyAction("ResupplyAction",
                                resupplyResourceCallback));

        // run() launches the purchase with the Activity captured from this call, so the task keeps
        // that reference until it runs.
        PurchaseTask task = new PurchaseTask("purchase", request, false) {
            @Override
            public void run() {
                request.launchPurchase(activity);
            }
        };
        // Hooks are attached before the task is handed to TaskManager, then the task is marked
        // current. The same three steps end each of the three purchase flows.
        setOnlyPurchaseCallback(platform, task);
        TaskManager.getInstance().submit(task);
        TaskManager.getInstance().setCurrentTask(task);

    }


    /**
     * 获取支付类型
     *
     * @param context          context
     * @param platform         platform
     * @param purchaseListener purchaseListener
     */
    public void getBillingConfig(Context context, PlatformInfo.Platform platform,
                                 PurchaseListener<BillingConfig2> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "getBillingConfig context=" + context + " platform=" + platform + " listener=" + purchaseListener);
        // Only the platform and listener are set. The task uses the two-argument PurchaseTask
        // constructor, runs startQueryContext with the given context, and is never made the
        // current task.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseListener(purchaseListener);
        PurchaseTask task = new PurchaseTask("getUserBillingConfig", request) {
            @Override
            public void run() {
                request.startQueryContext(context);
            }
        };
        TaskManager.getInstance().submit(task);
    }

    public void purchaseAsync(Activity activity, PlatformInfo.Platform platform,
                              PurchaseInfo purchaseInfo,
                              PurchaseService serverAction,
                              ContactServiceCallback resupplyResourceCallback,
                              PurchaseQueryListener limitedStrategy,
                              ProductCacheSettings productCacheSettings,
                              PurchaseListener<Bundle> purchaseProductListener,
                              BasePurchaseBusiness purchaseBusiness) {
        LogHelper.d("PurchaseInstrumentation", "purchaseAsync activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" +
                resupplyResourceCallback + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings + " purchaseListener=" + purchaseProductListener + " business=" + purchaseBusiness);
        // Same setup as purchaseNormal, except the status listener is a PurchaseAsyncAction and no
        // after-action is set, so resupplyResourceCallback is only logged. run() calls
        // startWithListener.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseProductListener)
                .setStatusListener(new PurchaseAsyncAction(activity.getApplicationContext(), platform, purchaseInfo, purchaseBusiness))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings);
        PurchaseTask task = new PurchaseTask("purchaseAsync", request, false) {
            @Override
            public void run() {
                request.startWithListener(activity);
            }
        };
        setOnlyPurchaseCallback(platform, task);
        TaskManager.getInstance().submit(task);
        TaskManager.getInstance().setCurrentTask(task);
    }

    public void purchaseAsyncSubmit(Activity activity, PlatformInfo.Platform platform,
                                    PurchaseInfo purchaseInfo,
                                    PurchaseService serverAction,
                                    ContactServiceCallback resupplyResourceCallback,
                                    PurchaseQueryListener limitedStrategy,
                                    ProductCacheSettings productCacheSettings,
                                    PurchaseListener<Bundle> purchaseProductListener,
                                    BasePurchaseBusiness purchaseBusiness) {
        LogHelper.d("PurchaseInstrumentation", "purchaseAsyncSubmit activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" +
                resupplyResourceCallback + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings + " purchaseListener=" + purchaseProductListener + " business=" + purchaseBusiness);
        // Uses purchaseAsync's PurchaseAsyncAction status listener but adds the ResupplyAction
        // after-action as purchaseNormal does. run() calls startRestore.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseProductListener)
                .setStatusListener(new PurchaseAsyncAction(activity.getApplicationContext(), platform, purchaseInfo, purchaseBusiness))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setAfterActions(
                        new ResupplyAction("ResupplyAction",
                                resupplyResourceCallback));
        PurchaseTask task = new PurchaseTask("purchaseAsyncSubmit", request, false) {
            @Override
            public void run() {
                request.startRestore(activity);
            }
        };
        setOnlyPurchaseCallback(platform, task);
        TaskManager.getInstance().submit(task);
        TaskManager.getInstance().setCurrentTask(task);
    }

    private boolean isRegisterAppStatusCallback(PlatformInfo.Platform platform) {
        LogHelper.d("PurchaseInstrumentation", "isRegisterAppStatusCallback platform=" + platform);
        // platform must be non-null, since a switch on a null enum throws NullPointerException.
        // The four listed platforms return false and every other platform falls through to true.
        switch (platform) {
            case HUAWEI:
            case SAMSUNG:
            case APTOIDE:
            case RUSTORE:
                return false;
        }
        return true;
    }

    /**
     *
     * 创建 External Content Link token
     *
     * @param context
     * @param platform        平台
     * @param purchaseListener
     */
    public void createExternalContentLinkToken(Context context, PlatformInfo.Platform platform, PurchaseListener<String> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "createExternalContentLinkToken context=" + context + " platform=" + platform + " listener=" + purchaseListener);
        // Runs directly on the request rather than through a task. The same listener is both set
        // on the request and passed to startTokenRequest.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseListener(purchaseListener);
        request.startTokenRequest(context, purchaseListener);
    }

    /**
     * set purchase activityLifeCycle and cancel callback
     *
     * @param platform
     * @param task
     */
    private void setOnlyPurchaseCallback(PlatformInfo.Platform platform, PurchaseTask task) {
        LogHelper.d("PurchaseInstrumentation", "setOnlyPurchaseCallback platform=" + platform + " task=" + task);
        // Both hooks call task.getAction() when they fire, not when they are installed, so they
        // act on whatever action the task holds at that moment.
        task.setOnPurchaseActivityLifeCycleCallback(new ActivityResultListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // Passes the activity result through unchanged, all four arguments included.
                task.getAction().handleActivityResult(activity, requestCode, resultCode, data);
            }
        });

        task.setOnPurchaseCancelCallback(new CancelListener() {
            @Override
            public void onCancel() {
                // Cancelling only sets a flag on the action. Nothing here clears that flag or
                // removes the task.
                task.getAction().setCancelled(true);
            }
        });
    }

    /**
     *
     * 创建 Alternative Billing token
     *
     * @param context
     * @param platform        平台
     * @param purchaseListener
     */
    public void createAltBillingToken(Context context, PlatformInfo.Platform platform, PurchaseListener<String> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "createAltBillingToken context=" + context + " platform=" + platform + " listener=" + purchaseListener);
        // Like createExternalContentLinkToken, this bypasses TaskManager and passes the listener
        // to startWithCallback as well as setting it on the request.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseListener(purchaseListener);
        request.startWithCallback(context, purchaseListener);
    }

    /**
     *
     * 检测 External Content Link 是否可用
     *
     * @param context
     * @param platform        平台
     * @param purchaseListener
     * @param timeout
     */
    public void checkExternalContentLinkAvailable(Context context, PlatformInfo.Platform platform,
                                           PurchaseListener<Integer> purchaseListener, long timeout) {
        LogHelper.d("PurchaseInstrumentation", "checkExternalContentLinkAvailable context=" + context + " platform=" + platform + " listener=" + purchaseListener + " timeoutMs=" + timeout);
        // timeout is passed unchanged to startAvailabilityQuery. The log labels it in
        // milliseconds.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseListener(purchaseListener);
        request.startAvailabilityQuery(context, purchaseListener, timeout);
    }

    /**
     *
     * 查询商品详情
     *
     * @param context
     * @param platform        平台
     * @param productsType  商品类型
     * @param productsList  商品id列表
     * @param  productCacheSettings  缓存策略
     * @param consumeListener
     */
    public void queryProductIdDetails(Context context, PlatformInfo.Platform platform,
                                      int productsType, List<String> productsList, ProductCacheSettings productCacheSettings,
                                      PurchaseListener<JSONObject> consumeListener) {
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context + " platform=" + platform + " type=" + productsType + " productIds=" + productsList + " productCacheSettings=" + productCacheSettings + " listener=" + consumeListener);
        // The cache settings are set on the request. The product type and id list reach
        // purchaseProducts when the task runs; the list is used as given, with no copy or
        // emptiness check here.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setProductCacheSettings(productCacheSettings)
                .setPurchaseListener(consumeListener);
        PurchaseTask task = new PurchaseTask("queryProductIdDetails", request) {
            @Override
            public void run() {
                request.purchaseProducts(context, productsType, productsList);
            }
        };
        TaskManager.getInstance().submit(task);
    }

    /**
     *
     * 释放 External Content Link
     *
     * @param platform        平台
     */
    public void disposeExternalContentLink(PlatformInfo.Platform platform) {
        LogHelper.d("PurchaseInstrumentation", "disposeExternalContentLink platform=" + platform);
        // Only the platform is set, and startDefault runs at once with no listener attached.
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform);
        request.startDefault();
    }

    /**
     * get pre-register reward
     *
     * @param activity                 activity
     * @param platform                 platform
     * @param purchaseInfo             purchaseInfo
     * @param preRegisterPurchaseData  client preRegisterPurchaseData
     * @param serverAction             server action
     * @param contactServiceAction     contactServiceAction
     * @param resupplyResourceCallback resupplyResourceCallback
     */
    @Deprecated
    public void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform,
                                     PurchaseInfo purchaseInfo, StorePurchaseData preRegisterPurchaseData,
                                     PurchaseService serverAction,
                                     ContactServiceCallback contactServiceAction,
                                     PurchaseListener<Bundle> resupplyResourceCallback) {
        LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " prePurchaseData=" + preRegisterPurchaseData + " serverAction=" + serverAction + " contactServiceAction=" +
                contactServiceAction + " listener=" + resupplyResourceCallback);
        PurchaseRequest request = new PurchaseRequest();
        // After-actions are given in order: PreRegisterEndAction, then a ResupplyAction built from
        // contactServiceAction and false. The parameter named resupplyResourceCallback is the
        // request's result listener.
        request.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setServerAction(serverAction)
                .setPurchaseListener(resupplyResourceCallback)
                .setAfterActions(
                        new PreRegisterEndAction("PreRegisterEndAction"),
                        new ResupplyAction("ResupplyAction",
                                contactServiceAction ,false));
        PurchaseTask task = new PurchaseTask("getPreRegisterReward", request) {
            @Override
            public void run() {
                // consumePurchases takes a list, so the single pre-registered purchase is wrapped
                // in a one-element list. A null preRegisterPurchaseData is added as a null
                // element.
                List<StorePurchaseData> data = new ArrayList<>(1);
                data.add(preRegisterPurchaseData);
                request.consumePurchases(activity, data);
            }
        };
        TaskManager.getInstance().submit(task);
    }

    /**
     * 查询支付历史
     *
     * @param actionListener
     * @param purchaseInfo
     * @param context
     * @param pushPurchaseCallback
     */
    public void checkPurchaseHistory(Context context, PurchaseInfo purchaseInfo,
                                     PlatformInfo.Platform platform, com.valtelin.sdk.purchase.listener.PurchaseListener actionListener,
                                     PurchaseListener<List<StorePurchaseData>> pushPurchaseCallback) {
        LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context=" + context + " purchaseInfo=" + purchaseInfo + " platform=" + platform + " actionListener=" + actionListener + " listener=" + pushPurchaseCallback);
        PurchaseRequest request = new PurchaseRequest();
        // The status listener here is the purchase.listener.PurchaseListener type, not the
        // callback2 type used for the result callback.
        request.setPurchaseInfo(purchaseInfo)
                .setPlatform(platform)
                .setPurchaseListener(pushPurchaseCallback)
                .setStatusListener(actionListener);
        // This final after-action ends the chain by passing the purchase list unchanged to
        // notifySuccess(). The cast assumes the chain handed in is an ActionChain; any other Chain type
        // throws ClassCastException.
        request.setAfterActions(new BaseAction<List<StorePurchaseData>, PurchaseResult<Object>>("CheckPurchasesLastAction") {
            @Override
            public void run(BaseAction.Chain actionChain, List<StorePurchaseData> storePurchaseDatas) {
                ((ActionChain) actionChain).notifySuccess(storePurchaseDatas);
            }
        });
        PurchaseTask task = new PurchaseTask("checkPurchaseHistory", request) {
            @Override
            public void run() {
                // launchFlow receives only the context. The purchase info, platform and listeners
                // all come from the request configured above.
                request.launchFlow(context);
            }
        };
        TaskManager.getInstance().submit(task);
    }

    /**
     *
     * 检测是否展示 In-App Messages
     *
     * @param context
     * @param platform
     * @param purchaseListener
     */
    public void checkShowInAppMessages(Context context, PlatformInfo.Platform platform,
                                       PurchaseListener<InAppMessageData> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "checkShowInAppMessages context=" + context + " platform=" + platform + " listener=" + purchaseListener);
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseListener(purchaseListener);
        // startQuery receives the context captured from this call when TaskManager runs the task.
        PurchaseTask task = new PurchaseTask("checkShowInAppMessages", request) {
            @Override
            public void run() {
                request.startQuery(context);
            }
        };
        TaskManager.getInstance().submit(task);
    }

    /**
     *
     * 检测 Alternative Billing 是否可用
     *
     * @param context
     * @param platform        平台
     * @param purchaseListener
     * @param timeout
     */
    public void checkAltBillingAvailable(Context context, PlatformInfo.Platform platform,
                                         PurchaseListener<Integer> purchaseListener, long timeout) {
        LogHelper.d("PurchaseInstrumentation", "checkAltBillingAvailable context=" + context + " platform=" + platform + " listener=" + purchaseListener + " timeoutMs=" + timeout);
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseListener(purchaseListener);
        // startWithTimeout gets the context, listener and timeout directly, with no task and no
        // hooks.
        request.startWithTimeout(context, purchaseListener, timeout);
    }

    /**
     * 显示交替计费对话框
     * @param activity
     * @param platform        平台
     * @param purchaseListener
     */
    public void showAltBillingDialog(Activity activity, PlatformInfo.Platform platform,
                                     PurchaseListener<Integer> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "showAltBillingDialog activity=" + activity + " platform=" + platform + " listener=" + purchaseListener);
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseListener(purchaseListener);
        // The dialog is launched from the given Activity without a task, so
        // setOnlyPurchaseCallback installs no cancel or activity-result hook for it.
        request.launchWithListener(activity, purchaseListener);
    }

    /**
     * 释放 Alternative Billing
     * @param platform        平台
     */
    public void disposeAltBilling(PlatformInfo.Platform platform) {
        LogHelper.d("PurchaseInstrumentation", "disposeAltBilling platform=" + platform);
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform);
        // Only the platform is set before launch(), and no listener is attached.
        request.launch();
    }
    /**
     * External Content Link handle deeplink
     *
     * @param activity
     * @param platform        平台
     * @param finalUri deeplink 原始的回调链接
     * @param linkType externalContentLink的链接类型
     * @param launchMode
     * @param token
     * @param listener
     */
    public void launchExternalContentLink(Activity activity, PlatformInfo.Platform platform, Uri finalUri, int linkType, int launchMode, String token, PurchaseListener<Integer> listener) {
        // A non-null token is logged as "***" so its value never reaches the log. A null token is
        // logged as null.
        LogHelper.d("PurchaseInstrumentation", "launchExternalContentLink activity=" + activity + " platform=" + platform + " finalUri=" + finalUri + " linkType=" + linkType + " launchMode=" + launchMode + " token=" + (token == null ? null : "***") + " listener=" + listener);
        PurchaseRequest request = new PurchaseRequest();
        request.setPlatform(platform)
                .setPurchaseListener(listener);
        // The raw deep-link Uri, link type, launch mode and token all go to handleDeepLink without
        // a task.
        request.handleDeepLink(activity, finalUri, linkType, launchMode, token, listener);
    }

    public void cancel() {
        LogHelper.d("PurchaseInstrumentation", "cancel");
        // Delegates to TaskManager. In the code shown here, only the cancel hook from
        // setOnlyPurchaseCallback marks an action as cancelled.
        TaskManager.getInstance().onCancel();
    }

    public void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // Delegates to TaskManager. The activity-result hook from setOnlyPurchaseCallback is where
        // a purchase task's action handles the result.
        TaskManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    private void destroy(Context context) {
        LogHelper.d("PurchaseInstrumentation", "destroy context=" + context);
        // 仅释放 purchase，purchaseAsync 任务
        TaskManager.getInstance().release("purchase");
        TaskManager.getInstance().release("purchaseAsync");
    }

}
