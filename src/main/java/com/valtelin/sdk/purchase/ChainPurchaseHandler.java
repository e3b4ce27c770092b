/*
 * Sends purchase, query and billing requests to the purchase handler registered for the request's
 * platform. Simple calls such as the alt-billing and external-link methods pass straight to that
 * PurchaseHandler. Purchase, restore, consume and query flows instead build an ordered list of
 * BaseAction steps and hand it to an ActionChain subclass, starting at index 0 with the platform's
 * config from PlatformInfo.apiKeyConfigs. Every public entry point first asks the purchase
 * component checker whether the platform is available. When it is not, the failure goes to the
 * request's listener or to the callback that was passed in, and no chain starts.
 */
package com.valtelin.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtelin.sdk.action.AcknowledgeAction;
import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.action.ConsumeAction;
import com.valtelin.sdk.action.ConsumeListAction;
import com.valtelin.sdk.action.DeliverAction;
import com.valtelin.sdk.action.GetBillingConfigAction;
import com.valtelin.sdk.action.GetOrderIdAction;
import com.valtelin.sdk.action.InAppPurchaseAction;
import com.valtelin.sdk.action.InitAction;
import com.valtelin.sdk.action.QueryAction;
import com.valtelin.sdk.action.QueryProductListAction;
import com.valtelin.sdk.action.QueryPurchases2Action;
import com.valtelin.sdk.action.QueryPurchasesAction;
import com.valtelin.sdk.action.ShowInAppMsgsAction;
import com.valtelin.sdk.action.SubsAckListAction;
import com.valtelin.sdk.action.SubsInitAction;
import com.valtelin.sdk.action.SubsPurchaseAction;
import com.valtelin.sdk.action.SubsQueryAction;
import com.valtelin.sdk.deliver.DeliverAsyncAction;
import com.valtelin.sdk.deliver.DeliverPutExtAction;
import com.valtelin.sdk.deliver.GetOrderIdAsyncAction;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.chain.AsyncActionChain;
import com.valtelin.sdk.chain.AsyncSubmitActionChain;
import com.valtelin.sdk.chain.ConsumeActionChain;
import com.valtelin.sdk.chain.RestoreActionChain;
import com.valtelin.sdk.chain.SyncActionChain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.ComponentType;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.handler.ComponentHandler;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.registry.PlatformHandlerRegistry;

import java.util.ArrayList;
import java.util.List;

public class ChainPurchaseHandler extends PlatformHandlerRegistry {
    private static final String TAG = "RiverPurchaseHandler";

    /**
     * Holds the single shared instance. It is volatile so that a thread reading it outside the
     * lock in getInstance sees a fully built object, not one still being constructed.
     */
    private volatile static ChainPurchaseHandler instance;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private ChainPurchaseHandler() {
    }

    /**
     * Creates the singleton lazily with double-checked locking. The first null test avoids taking
     * the lock once the instance exists, and the second test inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static ChainPurchaseHandler getInstance() {
        if (instance == null) {
            synchronized (ChainPurchaseHandler.class) {
                if (instance == null) {
                    instance = new ChainPurchaseHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Starts an asynchronous purchase. After the platform check, the request's purchase type and
     * consume mode pick the chain. Type 1 with consume mode 2 runs the acknowledge-based chain,
     * type 1 with any other mode runs the consume-based chain, and type 2 runs the subscription
     * chain. Any other type returns without starting a chain or calling the listener.
     */
    public void purchaseAsync(Activity activity, final PurchaseRequest purchaseAction) {
        // Fails fast when the platform's purchase component does not pass the checker or the
        // activity is no longer usable. One message covers both cases, and it is reported with
        // code 0 through the request's own listener.
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !ActivityUtils.isActivityAvailable(activity)) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }

        // The config and handler are looked up by the same platform key. The chain receives the
        // config through proceed and the handler through its constructor.
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        // For example, a request with purchase type 1 and consume mode 0 reaches
        // purchaseAsyncChain, while type 1 with mode 2 reaches nonConsumablePurchaseAsyncChain.
        if (purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
            if (purchaseAction.getPurchaseInfo().getConsumeMode() == 2) {
                nonConsumablePurchaseAsyncChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else {
                purchaseAsyncChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        } else if (purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
            subscriptionPurchaseChain(activity, platformConfig, purchaseHandler, purchaseAction);
        }
    }

    /**
     * Works like purchaseAsync but picks the submit variants. Those end with DeliverPutExtAction
     * and pass the consume or acknowledge step as an after action. Subscriptions (type 2) still
     * use the same synchronous subscription chain as the other two entry points.
     */
    public void purchaseAsyncSubmit(Activity activity, final PurchaseRequest purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !ActivityUtils.isActivityAvailable(activity)) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }

        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        if (purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
            if (purchaseAction.getPurchaseInfo().getConsumeMode() == 2) {
                nonConsumablePurchaseAsyncSubmitChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else {
                purchaseAsyncSubmitChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        } else if (purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
            subscriptionPurchaseChain(activity, platformConfig, purchaseHandler, purchaseAction);
        }
    }

    /**
     * Synchronous counterpart of purchaseAsync. It applies the same type and consume-mode routing
     * but builds SyncActionChain-based chains, in which the order id is fetched after the product
     * query and not as the first step.
     */
    public void purchase(Activity activity, final PurchaseRequest purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !ActivityUtils.isActivityAvailable(activity)) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }

        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        if (purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
            if (purchaseAction.getPurchaseInfo().getConsumeMode() == 2) {
                nonConsumablePurchaseChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else {
                purchaseChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        } else if (purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
            subscriptionPurchaseChain(activity, platformConfig, purchaseHandler, purchaseAction);
        }
    }

    /**
     * Runs InitAction and then ShowInAppMsgsAction on a plain ActionChain. Only the platform is
     * checked here, so a non-Activity Context is accepted.
     */
    public void showInAppMessages(Context activity, PurchaseRequest purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }

        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        // The list order is the execution order, and the chain starts at index 0. InitAction must
        // come first so the handler is set up before the in-app message step uses it.
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new InitAction("InitAction"));
        callableList.add(new ShowInAppMsgsAction("ShowInAppMsgsAction"));
        ActionChain actionChain = new ActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.proceed(platformConfig);
    }


    /**
     * Builds the same two-step Init-then-action chain as showInAppMessages, with
     * GetBillingConfigAction as the second step. Results go to the request's listener through the
     * chain.
     */
    public void queryBillingConfig(final Context activity, PurchaseRequest purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }

        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new InitAction("InitAction"));
        callableList.add(new GetBillingConfigAction("GetBillingConfigAction"));
        ActionChain actionChain = new ActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.proceed(platformConfig);
    }

    /**
     * Delegates directly to the platform handler with the caller's timeout, without running a
     * chain. Unlike the chain-based methods, every outcome here, including the platform-check
     * failure, is reported to the separate callback and not to the request's listener.
     */
    public void checkExternalContentLinkAvailable(Context context,
                                                  final PurchaseRequest purchaseAction,
                                                  PurchaseListener<Integer> callback,
                                                  long timeoutMillis) {
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            // A registered handler that is not a PurchaseHandler gets an "Unsupported" failure
            // with code 0 in place of a ClassCastException.
            if (purchaseHandler instanceof PurchaseHandler) {
                ((PurchaseHandler) purchaseHandler).checkExternalContentLinkAvailable(context, callback, timeoutMillis);
            } else {
                callback.onFailure(0, "Unsupported checkExternalContentLinkAvailable.");
            }
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            callback.onFailure(0, errorMsg);
        }
    }

    /**
     * Asks the platform handler for an external content link token. The token or the error arrives
     * through the given String callback, and the request is used only to pick the platform.
     */
    public void createExternalContentLinkToken(final Context context, final PurchaseRequest purchaseAction,
                                               final PurchaseListener<String> callback) {
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            if (purchaseHandler instanceof PurchaseHandler) {
                ((PurchaseHandler) purchaseHandler).createExternalContentLinkToken(context, callback);
            } else {
                callback.onFailure(0, "Unsupported createExternalContentLinkToken.");
            }
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            callback.onFailure(0, errorMsg);
        }
    }

    /**
     * Passes the link, its type, launch mode and extra parameter through unchanged to the
     * handler's launchExternalContentLink. The integer result is delivered to the callback, and
     * this method does no work of its own on the arguments.
     */
    public void launchExternalContentLink(final Activity activity, final PurchaseRequest purchaseAction,
                                          Uri externalContentLink, int linkType,
                                          int launchMode, String extraParam,
                                          PurchaseListener<Integer> callback) {
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            if (purchaseHandler instanceof PurchaseHandler) {
                ((PurchaseHandler) purchaseHandler).launchExternalContentLink(activity, externalContentLink, linkType, launchMode, extraParam, callback);
            } else {
                callback.onFailure(0, "Unsupported launchExternalContentLink.");
            }
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            callback.onFailure(0, errorMsg);
        }
    }

    /**
     * Consumes purchases the caller already holds. The given list is handed to
     * QueryPurchases2Action inside consumePurchaseChain, so no new purchase flow is started. It
     * needs a usable Activity, just as the purchase entry points do.
     */
    public void consumePurchases(Activity activity, List<StorePurchaseData> purchasesList,
                                 PurchaseRequest purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !ActivityUtils.isActivityAvailable(activity)) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }

        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());

        consumePurchaseChain(activity, platformConfig, purchasesList, purchaseHandler, purchaseAction);
    }

    /**
     * Calls the platform handler's onDispose. A null request or a platform that fails the check is
     * ignored silently, with no callback, because there is no listener to report to.
     */
    public void prepare(PurchaseRequest purchaseAction) {
        if (purchaseAction == null) {
            return;
        }

        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            if (purchaseHandler instanceof PurchaseHandler) {
                ((PurchaseHandler) purchaseHandler).onDispose();
            }
        }
    }

    /**
     * Calls setup on the platform handler with the given context. Null requests and unchecked
     * platforms are skipped silently.
     */
    public void initHandler(Context context, PurchaseRequest purchaseAction) {
        if (purchaseAction == null) {
            return;
        }

        // There is no instanceof guard here, unlike prepare and release, so the registered handler
        // must be a PurchaseHandler when the platform passes the check.
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            ((PurchaseHandler) purchaseHandler).setup(context);
        }
    }

    /**
     * Restores purchases through RestoreActionChain. Only the platform is checked, and the chain
     * is given the application context, so it does not keep a reference to the caller's Activity
     * or short-lived context.
     */
    public void restorePurchases(final Context context, final PurchaseRequest purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }

        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());

        restorePurchaseChain(context.getApplicationContext(), platformConfig, purchaseHandler, purchaseAction);
    }

    /**
     * Queries product details for the given ids and type through an
     * Init-then-QueryProductListAction chain. The type is passed into the action as-is.
     */
    public void queryProductList(Context context, int type, List<String> productIds,
                                 PurchaseRequest purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            // The failure code depends on the requested type. For example, type 2 reports 20011,
            // while type 1 or any other value reports 20010.
            int errorCode = (type == 2 ? 20011 : 20010);
            purchaseAction.getPurchaseListener().onFailure(errorCode, errorMsg);
            return;
        }

        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryProductListAction("QueryProductListAction", type, productIds));
        ActionChain actionChain = new ActionChain(context, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.proceed(platformConfig);
    }

    /**
     * Checks availability of alternative billing directly on the handler with the caller's
     * timeout. Results and failures go only to the callback.
     */
    public void checkAltBillingAvailable(Context context, final PurchaseRequest purchaseAction,
                                         PurchaseListener<Integer> callback, long timeoutMillis) {
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            if (purchaseHandler instanceof PurchaseHandler) {
                ((PurchaseHandler) purchaseHandler).checkAltBillingAvailable(context, callback, timeoutMillis);
            } else {
                callback.onFailure(0, "Unsupported checkAltBillingAvailable.");
            }
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            callback.onFailure(0, errorMsg);
        }
    }

    /**
     * Shows the handler's alternative billing dialog for the given Activity. Unlike the purchase
     * methods, the activity is not checked for availability before the call.
     */
    public void showAltBillingDialog(Activity activity, final PurchaseRequest purchaseAction,
                                     PurchaseListener<Integer> callback) {
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            if (purchaseHandler instanceof PurchaseHandler) {
                ((PurchaseHandler) purchaseHandler).showAltBillingDialog(activity, callback);
            } else {
                callback.onFailure(0, "Unsupported showAltBillingDialog.");
            }
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            callback.onFailure(0, errorMsg);
        }
    }

    /**
     * Requests an alternative billing token from the handler. The result string or the error goes
     * to the callback, and the request only selects the platform.
     */
    public void createAltBillingToken(final Context context, final PurchaseRequest purchaseAction,
                                      final PurchaseListener<String> callback) {
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            if (purchaseHandler instanceof PurchaseHandler) {
                ((PurchaseHandler) purchaseHandler).createAltBillingToken(context, callback);
            } else {
                callback.onFailure(0, "Unsupported createAltBillingToken.");
            }
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            callback.onFailure(0, errorMsg);
        }
    }

    /**
     * Calls the platform handler's onClear. Like prepare, it ignores null requests, failed
     * platform checks and handlers that are not PurchaseHandler.
     */
    public void release(PurchaseRequest purchaseAction) {
        if (purchaseAction == null) {
            return;
        }
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            if (purchaseHandler instanceof PurchaseHandler) {
                ((PurchaseHandler) purchaseHandler).onClear();
            }
        }
    }

    /**
     * Forwards an activity result to the platform handler without a chain. A null request or a
     * failed platform check drops the result silently.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PurchaseRequest purchaseAction) {
        if (purchaseAction == null) {
            return;
        }
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ComponentHandler purchaseHandler = purchaseHandlers.get(purchaseAction.getPlatform());
            ((PurchaseHandler) purchaseHandler).handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Consumable asynchronous purchase. GetOrderIdAsyncAction runs first, even before InitAction,
     * and then come init, the existing-purchase query, the product query, the purchase, the
     * consume and the async deliver. The request's own pre- and after-actions are attached before
     * proceed starts the chain.
     */
    private void purchaseAsyncChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChainAsync activity=" + activity + " config=" + config +
                " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);

        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        callableList.add(new QueryAction("QueryAction"));
        callableList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        callableList.add(new ConsumeAction("ConsumeAction"));
        callableList.add(new DeliverAsyncAction("DeliverAsyncAction"));
        // AsyncActionChain runs this list, unlike the SyncActionChain used by purchaseChain. Index
        // 0 means execution starts at GetOrderIdAsyncAction.
        ActionChain actionChain = new AsyncActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        // Pre- and after-actions must be set before proceed, since proceed begins running the
        // chain with the given config.
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * Synchronous consumable purchase. The order id is fetched after QueryPurchasesAction and
     * QueryAction, just before InAppPurchaseAction, instead of first as in the async chains, and
     * delivery uses DeliverAction.
     */
    private void purchaseChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChain activity=" + activity + " config=" + config +
                " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        callableList.add(new QueryAction("QueryAction"));
        callableList.add(new GetOrderIdAction("GetOrderIdAction"));
        callableList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        callableList.add(new ConsumeAction("ConsumeAction"));
        callableList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new SyncActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * Consumable submit variant. The main list ends with DeliverPutExtAction and has no consume
     * step; ConsumeAction is passed instead through setAfterActions on an AsyncSubmitActionChain.
     */
    private void purchaseAsyncSubmitChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChainAsyncSubmit activity=" + activity + " config=" + config +
                " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);

        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        callableList.add(new QueryAction("QueryAction"));
        callableList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        callableList.add(new DeliverPutExtAction("DeliverPutExtAction"));
        ActionChain actionChain = new AsyncSubmitActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());

        // A one-element array is built so the consume step is handed to the chain as an after
        // action, not added to the main list.
        BaseAction[] actions = new BaseAction[1];
        actions[0] = new ConsumeAction("ConsumeAction");
        actionChain.setAfterActions(actions);

        actionChain.proceed(config);
    }

    /**
     * Non-consumable asynchronous purchase. It matches purchaseAsyncChain step for step, except
     * that AcknowledgeAction takes the place of ConsumeAction, so the purchase is acknowledged and
     * not consumed before the async delivery.
     */
    private void nonConsumablePurchaseAsyncChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        LogHelper.d(TAG, "nonConsumablePurchaseWithActionChainAsync activity=" + activity + " config=" + config +
                " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        callableList.add(new QueryAction("QueryAction"));
        callableList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        callableList.add(new AcknowledgeAction("AcknowledgeAction"));
        callableList.add(new DeliverAsyncAction("DeliverAsyncAction"));
        ActionChain actionChain = new AsyncActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * Non-consumable submit variant. It mirrors purchaseAsyncSubmitChain, but the single after
     * action passed through setAfterActions is AcknowledgeAction in place of ConsumeAction.
     */
    private void nonConsumablePurchaseAsyncSubmitChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        LogHelper.d(TAG, "nonConsumablePurchaseWithActionChainAsyncSubmit activity=" + activity + " config=" + config +
                " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);

        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        callableList.add(new QueryAction("QueryAction"));
        callableList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        callableList.add(new DeliverPutExtAction("DeliverPutExtAction"));
        ActionChain actionChain = new AsyncSubmitActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());

        // The acknowledge step goes in its own array so it is handed over as an after action,
        // after the main list that ends with DeliverPutExtAction.
        BaseAction[] actions = new BaseAction[1];
        actions[0] = new AcknowledgeAction("AcknowledgeAction");
        actionChain.setAfterActions(actions);

        actionChain.proceed(config);
    }

    /**
     * Synchronous non-consumable purchase. It has the same order as purchaseChain, with
     * GetOrderIdAction placed after the queries, and AcknowledgeAction in place of ConsumeAction
     * before DeliverAction.
     */
    private void nonConsumablePurchaseChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        LogHelper.d(TAG, "nonConsumablePurchaseWithActionChain activity=" + activity + " config=" + config +
                " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        callableList.add(new QueryAction("QueryAction"));
        callableList.add(new GetOrderIdAction("GetOrderIdAction"));
        callableList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        callableList.add(new AcknowledgeAction("AcknowledgeAction"));
        callableList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new SyncActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * Restore chain. It initialises, queries the purchases the store holds, consumes the in-app
     * ones through ConsumeListAction and acknowledges subscriptions through SubsAckListAction. It
     * sets no pre- or after-actions, so any that the request carries are not used here.
     */
    private void restorePurchaseChain(Context activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        callableList.add(new ConsumeListAction("ConsumeListAction"));
        callableList.add(new SubsAckListAction("SubsAckListAction"));
        ActionChain actionChain = new RestoreActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.proceed(config);
    }

    /**
     * Subscription purchase, reached from all three purchase entry points for type 2. After the
     * normal init and purchase query it runs SubsInitAction and SubsQueryAction, then gets the
     * order id, purchases, acknowledges and delivers, all on a SyncActionChain.
     */
    private void subscriptionPurchaseChain(Activity activity, PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        callableList.add(new SubsInitAction("SubsInitAction"));
        callableList.add(new SubsQueryAction("SubsQueryAction"));
        // The order id is fetched only after the subscription product query, matching the
        // placement in the synchronous in-app chains.
        callableList.add(new GetOrderIdAction("GetOrderIdAction"));
        callableList.add(new SubsPurchaseAction("SubsPurchaseAction"));
        callableList.add(new AcknowledgeAction("AcknowledgeAction"));
        callableList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new SyncActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * Consume-only chain. QueryPurchases2Action receives the caller's purchase list, and
     * ConsumeAction and DeliverAction then act on it inside a ConsumeActionChain, with the
     * request's pre- and after-actions attached.
     */
    private void consumePurchaseChain(Activity activity, PlatformInfo.PlatformConfig config, List<StorePurchaseData> purchaseDatas,
                                      PurchaseHandler purchaseHandler, PurchaseRequest purchaseAction) {
        ArrayList<BaseAction> callableList = new ArrayList<>();
        callableList.add(new InitAction("InitAction"));
        callableList.add(new QueryPurchases2Action("QueryPurchases2Action", purchaseDatas));
        callableList.add(new ConsumeAction("ConsumeAction"));
        callableList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new ConsumeActionChain(activity, callableList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }
}
