/*
 * Singleton entry point that turns purchase, query and configuration requests into work on the
 * PurchaseTaskPool. Each request method sets up a new PurchaseAction and wraps it in a named
 * PurchaseTask whose run chooses the action's entry method, then submits the task. The three
 * purchase variants also attach hooks for activity results and cancellation, plus a background
 * hook on most platforms, and schedule a timeout. Cancellation, activity results and the app going
 * to background are forwarded to the pool, which relays them to the tasks it holds.
 */
package com.valtelin.sdk.purchase2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.action.PreRegisterEndAction;
import com.valtelin.sdk.action.ResupplyAction;
import com.valtelin.sdk.billing.EapInAppMsgsResult;
import com.valtelin.sdk.billing.ProductCacheSettings;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.billing.UserBillingConfig;
import com.valtelin.sdk.chain.PurchaseActionChain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.listener2.PurchaseActionListener;
import com.valtelin.sdk.listener2.PurchaseActionListener2;
import com.valtelin.sdk.purchase.PurchaseAction;
import com.valtelin.sdk.purchase.PurchaseServer;
import com.valtelin.sdk.purchase.callback.ActivityResultListener;
import com.valtelin.sdk.purchase.callback.AppBackgroundListener;
import com.valtelin.sdk.purchase.callback.CancelListener;
import com.valtelin.sdk.purchase.callback.PurchaseEventAdapter;
import com.valtelin.sdk.purchase.callback.PurchaseHandler2;
import com.valtelin.sdk.purchaselistener.PurchaseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PurchaseInstrumentation {

    private static final String TAG = "PInstrumentation";

    /**
     * volatile makes the double-checked locking in getInstance publish the instance only after its
     * constructor has finished.
     */
    private static volatile PurchaseInstrumentation instance;

    private PurchaseInstrumentation() {
        // The app-status listener is registered once, when the singleton is built. Going to
        // background is forwarded to the pool with whichever activity is current at that moment,
        // and foreground changes are ignored.
        LAASGlobalApplicationProxy.registerAppStatusListener(new LAASGlobalApplicationProxy.AppStatusListener() {
            @Override
            public void onForeground(boolean launch) {

            }

            @Override
            public void onBackground() {
                PurchaseTaskPool.getInstance().onAppIntoBackground(LAASGlobalApplicationProxy.getCurrentActivity());
            }
        });
    }

    public static PurchaseInstrumentation getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from building two instances, which would register the
        // app-status listener twice.
        if (instance == null) {
            synchronized (PurchaseInstrumentation.class) {
                if (instance == null) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }
        return instance;
    }

    public void purchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseServer serverAction,
                         ResupplyAction.ContactServiceCallback contactServiceAction, PurchaseHandler2 limitedStrategy,
                         PurchaseListener<Bundle> purchaseListener, ProductCacheSettings productCacheSettings,
                         BasePurchaseBusiness business) {
        LogHelper.d("PurchaseInstrumentation",
                "purchase activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                        " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction +
                        " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener +
                        " productCacheSettings=" + productCacheSettings + " business=" + business);

        // Routing depends on the mode string: "3" goes to purchaseAsync, "2" goes to
        // purchaseAsyncSubmit, and anything else goes to purchaseNormal, for example "1" or a null
        // mode. A null mode works because equals is called on the literal.
        if ("3".equals(purchaseInfo.getPurchaseMode())) {
            purchaseAsync(activity, platform, purchaseInfo, serverAction, contactServiceAction,
                    limitedStrategy, productCacheSettings, purchaseListener, business);
            return;
        }

        if ("2".equals(purchaseInfo.getPurchaseMode())) {
            purchaseAsyncSubmit(activity, platform, purchaseInfo, serverAction, contactServiceAction,
                    limitedStrategy, productCacheSettings, purchaseListener, business);
            return;
        }

        purchaseNormal(activity, platform, purchaseInfo, serverAction, contactServiceAction,
                limitedStrategy, productCacheSettings, purchaseListener, business);
    }

    public void purchaseNormal(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                               PurchaseServer serverAction, ResupplyAction.ContactServiceCallback contactServiceAction,
                               PurchaseHandler2 limitedStrategy, ProductCacheSettings productCacheSettings,
                               PurchaseListener<Bundle> purchaseListener, BasePurchaseBusiness business) {
        LogHelper.d("PurchaseInstrumentation",
                "purchaseNormal activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                        " serverAction=" + serverAction +
                        " contactServiceAction=" + contactServiceAction +
                        " limitedStrategy=" + limitedStrategy +
                        " productCacheSettings=" + productCacheSettings +
                        " purchaseListener=" + purchaseListener +
                        " business=" + business);

        // Unlike the two async variants, this one uses PurchaseActionListener2, and it registers
        // ResupplyAction with contactServiceAction as a pre-action.
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new PurchaseActionListener2(activity.getApplicationContext(),
                        platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setPreActions(new ResupplyAction("ResupplyAction", contactServiceAction));

        // The anonymous task captures the caller's activity, and its run enters the flow through
        // startFromActivity.
        PurchaseTask task = new PurchaseTask("purchase", purchaseAction, false) {
            @Override
            public void run() {
                purchaseAction.startFromActivity(activity);
            }
        };

        // The hooks go on before submitTask, so they are already in place whenever the pool starts
        // the task. The timeout is scheduled only after the task is submitted.
        setPurchaseCallbacks(platform, task);
        PurchaseTaskPool.getInstance().submitTask(task);
        PurchaseTaskPool.getInstance().scheduleTimeout(task);
    }

    public void purchaseAsync(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                              PurchaseServer serverAction, ResupplyAction.ContactServiceCallback contactServiceAction,
                              PurchaseHandler2 limitedStrategy, ProductCacheSettings productCacheSettings,
                              PurchaseListener<Bundle> purchaseListener, BasePurchaseBusiness business) {
        LogHelper.d("PurchaseInstrumentation",
                "purchaseAsync activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                        " serverAction=" + serverAction +
                        " contactServiceAction=" + contactServiceAction +
                        " limitedStrategy=" + limitedStrategy +
                        " productCacheSettings=" + productCacheSettings +
                        " purchaseListener=" + purchaseListener +
                        " business=" + business);

        // Same setup as purchaseNormal except that it uses PurchaseActionListener and registers no
        // pre-actions, so contactServiceAction is not used on this path. The task enters through
        // recoverFromActivity instead of startFromActivity.
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new PurchaseActionListener(activity.getApplicationContext(),
                        platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings);

        PurchaseTask task = new PurchaseTask("purchaseAsync", purchaseAction, false) {
            @Override
            public void run() {
                purchaseAction.recoverFromActivity(activity);
            }
        };

        setPurchaseCallbacks(platform, task);
        PurchaseTaskPool.getInstance().submitTask(task);
        PurchaseTaskPool.getInstance().scheduleTimeout(task);
    }

    public void purchaseAsyncSubmit(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                                    PurchaseServer serverAction, ResupplyAction.ContactServiceCallback contactServiceAction,
                                    PurchaseHandler2 limitedStrategy, ProductCacheSettings productCacheSettings,
                                    PurchaseListener<Bundle> purchaseListener, BasePurchaseBusiness business) {
        LogHelper.d("PurchaseInstrumentation",
                "purchaseAsyncSubmit activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                        " serverAction=" + serverAction +
                        " contactServiceAction=" + contactServiceAction +
                        " limitedStrategy=" + limitedStrategy +
                        " productCacheSettings=" + productCacheSettings +
                        " purchaseListener=" + purchaseListener +
                        " business=" + business);

        // Like purchaseAsync, but ResupplyAction is registered as a pre-action and the task enters
        // through dispatchFromActivity.
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new PurchaseActionListener(activity.getApplicationContext(),
                        platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setPreActions(new ResupplyAction("ResupplyAction", contactServiceAction));

        PurchaseTask task = new PurchaseTask("purchaseAsyncSubmit", purchaseAction, false) {
            @Override
            public void run() {
                purchaseAction.dispatchFromActivity(activity);
            }
        };

        setPurchaseCallbacks(platform, task);
        PurchaseTaskPool.getInstance().submitTask(task);
        PurchaseTaskPool.getInstance().scheduleTimeout(task);
    }

    private void setPurchaseCallbacks(PlatformInfo.Platform platform, final PurchaseTask task) {

        LogHelper.d("PurchaseInstrumentation", "setOnlyPurchaseCallback platform=" + platform + " task=" + task);

        // Each hook calls task.getAction() when it fires instead of capturing the action, so
        // events reach whichever action the task holds at that time.
        task.setOnPurchaseActivityLifeCycleCallback(new ActivityResultListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                task.getAction().handleActivityResult(activity, requestCode, resultCode, data);
            }
        });

        // Cancelling only sets a flag on the action; nothing is interrupted or removed from the
        // pool here.
        task.setOnPurchaseCancelCallback(new CancelListener() {
            @Override
            public void onCancel() {
                task.getAction().setCancelled(true);
            }
        });

        // For HUAWEI, SAMSUNG and APTOIDE no background hook is set, so going to background never
        // triggers recoverFromContext on their tasks.
        if (isAppStatusCallbackRegistered(platform)) {
            task.setOnPurchaseAppStatusCallback(new AppBackgroundListener() {
                @Override
                public void onAppIntoBackground(Context context) {
                    task.getAction().recoverFromContext(context);
                }
            });
        }
    }

    public void getBillingConfig(final Context context, PlatformInfo.Platform platform,
                                 PurchaseListener<UserBillingConfig> listener) {
        LogHelper.d("PurchaseInstrumentation", "getBillingConfig context=" + context + " platform=" + platform + " listener=" + listener);

        // Needs no purchase info or activity. The task enters through recoverFromContext2 with the
        // given context and reports to listener, and unlike the purchase variants it gets no hooks
        // or timeout.
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseListener(listener);

        PurchaseTask task = new PurchaseTask("getUserBillingConfig", purchaseAction) {
            @Override
            public void run() {
                purchaseAction.recoverFromContext2(context);
            }
        };

        PurchaseTaskPool.getInstance().submitTask(task);
    }

    private boolean isAppStatusCallbackRegistered(PlatformInfo.Platform platform) {
        LogHelper.d("PurchaseInstrumentation", "isRegisterAppStatusCallback platform=" + platform);

        // A null platform throws NullPointerException at this switch, because switching on an enum
        // calls ordinal(). Any platform not listed, such as THIRD_PARTY, falls through to true.
        switch (platform) {
            case HUAWEI:
            case SAMSUNG:
            case APTOIDE:
                return false;
        }
        return true;
    }

    public void queryProductDetails(
            final Context context, PlatformInfo.Platform platform,
            final int type, final List<String> productIds,
            ProductCacheSettings productCacheSettings,
            PurchaseListener<JSONObject> listener) {
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context + " platform=" + platform
                + " type=" + type + " productIds=" + productIds + " productCacheSettings=" + productCacheSettings
                + " listener=" + listener);

        // type and productIds are passed unchanged to queryProducts; productCacheSettings is the
        // only extra setting on the action.
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setProductCacheSettings(productCacheSettings)
                .setPurchaseListener(listener);

        PurchaseTask task = new PurchaseTask("queryProductIdDetails", purchaseAction) {
            @Override
            public void run() {
                purchaseAction.queryProducts(context, type, productIds);
            }
        };

        PurchaseTaskPool.getInstance().submitTask(task);
    }

    @Deprecated
    public void getPreRegisterReward(
            Activity activity,
            PlatformInfo.Platform platform,
            PurchaseInfo purchaseInfo,
            StorePurchaseData prePurchaseData,
            PurchaseServer serverAction,
            ResupplyAction.ContactServiceCallback contactServiceAction,
            PurchaseListener<Bundle> listener) {
        LogHelper.d("PurchaseInstrumentation",
                "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo +
                        " prePurchaseData=" + prePurchaseData +
                        " serverAction=" + serverAction +
                        " contactServiceAction=" + contactServiceAction +
                        " listener=" + listener);

        // Instead of launching a store purchase, it submits the already obtained prePurchaseData.
        // PreRegisterEndAction and a ResupplyAction built with false are registered as
        // pre-actions, in that order.
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setServerAction(serverAction)
                .setPurchaseListener(listener)
                .setPreActions(
                        new PreRegisterEndAction("PreRegisterEndAction"),
                        new ResupplyAction("ResupplyAction", contactServiceAction, false));

        PurchaseTask task = new PurchaseTask("getPreRegisterReward", purchaseAction) {
            @Override
            public void run() {
                // Capacity 1 because the list always carries exactly the single prePurchaseData.
                List<StorePurchaseData> purchaseList = new ArrayList<>(1);
                purchaseList.add(prePurchaseData);
                purchaseAction.submitPurchases(activity, purchaseList);
            }
        };

        PurchaseTaskPool.getInstance().submitTask(task);
    }

    public void checkPurchaseHistory(
            final Context context, PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
            PurchaseEventAdapter actionListener, PurchaseListener<List<StorePurchaseData>> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context=" + context + " purchaseInfo=" + purchaseInfo + " platform=" + platform
                + " actionListener=" + actionListener + " listener=" + listener);

        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction
                .setPurchaseInfo(purchaseInfo)
                .setPlatform(platform)
                .setPurchaseListener(listener)
                .setActionListener(actionListener);

        // The extra pre-action ends the chain by reporting the purchase list it receives as
        // success, so listener gets that List<StorePurchaseData>. The cast assumes the chain
        // passed to run is a PurchaseActionChain; any other Chain type would throw
        // ClassCastException.
        BaseAction<List<StorePurchaseData>, PurchaseResult<Object>> checkPurchasesLastAction =
                new BaseAction<List<StorePurchaseData>, PurchaseResult<Object>>("CheckPurchasesLastAction") {
                    @Override
                    public void run(BaseAction.Chain chain, List<StorePurchaseData> storePurchaseDatas) {
                        ((PurchaseActionChain) chain).notifySuccess(storePurchaseDatas);
                    }
                };
        purchaseAction.setPreActions(checkPurchasesLastAction);

        PurchaseTask task =
                new PurchaseTask("checkPurchaseHistory", purchaseAction) {
                    @Override
                    public void run() {
                        purchaseAction.startFromContext(context);
                    }
                };

        PurchaseTaskPool.getInstance().submitTask(task);
    }

    public void checkShowInAppMessages(final Context context, PlatformInfo.Platform platform,
                                       PurchaseListener<EapInAppMsgsResult> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkShowInAppMessages context=" + context + " platform=" + platform + " listener=" + listener);

        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseListener(listener);

        // Like getBillingConfig, it needs only a context and platform, and it enters through
        // dispatchFromContext without hooks or a timeout.
        PurchaseTask task = new PurchaseTask("checkShowInAppMessages", purchaseAction) {
            @Override
            public void run() {
                purchaseAction.dispatchFromContext(context);
            }
        };

        PurchaseTaskPool.getInstance().submitTask(task);
    }

    public void cancel() {
        LogHelper.d("PurchaseInstrumentation", "cancel");

        // Cancellation is handled by the pool; on the task side, the CancelListener set in
        // setPurchaseCallbacks is what flags the action.
        PurchaseTaskPool.getInstance().onCancel();
    }

    public void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity + " requestCode=" + requestCode +
                " resultCode=" + resultCode + " data=" + data);
        // Forwards to the pool. On the task side, the ActivityResultListener set in
        // setPurchaseCallbacks passes such results to the action's handleActivityResult.
        PurchaseTaskPool.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    private void destroy(Context context) {
        LogHelper.d("PurchaseInstrumentation", "destroy context=" + context);
        // Disposes tasks named "purchase" and "purchaseAsync", the names used by purchaseNormal
        // and purchaseAsync. Tasks named "purchaseAsyncSubmit" are not disposed here.
        PurchaseTaskPool.getInstance().disposeTask("purchase");
        PurchaseTaskPool.getInstance().disposeTask("purchaseAsync");
    }
}
