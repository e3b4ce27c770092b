/*
 * Routes purchase-related requests for one platform to that platform's PurchaseHandler by building
 * an ordered list of actions and handing it to an ActionChain variant. Each public entry point
 * first asks the inherited PURCHASE checker whether the platform is available. The purchase flows
 * also check whether the Activity is usable, and most entry points report a failure through the
 * action's listener. The platform config from PlatformInfo.apiKeyConfigs and the handler from the
 * inherited purchaseHandlers map are looked up by the same platform key and passed into the chain
 * before proceed is called. One-time purchases and subscriptions take different chains, chosen by
 * the purchase type carried in the PurchaseInfo of the PurchaseAction.
 */
package com.valtelin.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valtelin.sdk.registry.PlatformHandlerRegistry;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.ComponentType;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.handler.ComponentHandler;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.deliver.DeliverAsyncAction;
import com.valtelin.sdk.deliver.DeliverPutExtAction;
import com.valtelin.sdk.deliver.GetOrderIdAsyncAction;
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
import com.valtelin.sdk.action.QueryPurchasesAction2;
import com.valtelin.sdk.action.ShowInAppMsgsAction;
import com.valtelin.sdk.action.SubsAckListAction;
import com.valtelin.sdk.action.SubsInitAction;
import com.valtelin.sdk.action.SubsPurchaseAction;
import com.valtelin.sdk.action.SubsQueryAction;
import com.valtelin.sdk.action.AcknowledgeAction;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.chain.AsyncActionChain;
import com.valtelin.sdk.chain.AsyncSubmitActionChain;
import com.valtelin.sdk.chain.RestoreActionChain;
import com.valtelin.sdk.chain.ConsumeActionChain;
import com.valtelin.sdk.chain.SyncActionChain;
import com.valtelin.sdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared instance is reached through getInstance. The checkers and handler map it reads
 * come from PlatformHandlerRegistry, so this class keeps no per-request fields, and every chain it
 * builds gets newly created action objects.
 */
public class RiverPurchaseHandler extends PlatformHandlerRegistry {
    private static final String TAG = "RiverPurchaseHandler";

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private RiverPurchaseHandler() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static RiverPurchaseHandler getInstance() {
        if (instance == null) {
            synchronized (RiverPurchaseHandler.class) {
                if (instance == null) {
                    instance = new RiverPurchaseHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed object, not just a non-null reference.
     */
    private static volatile RiverPurchaseHandler instance;

    /**
     * Purchase type 1 runs the async one-time chain and type 2 the subscription chain. Any other
     * type starts no chain and calls no listener, so the caller hears nothing. purchaseAction must
     * be non-null, because getPlatform is called on it before any check.
     */
    public void purchase(Activity activity, PurchaseAction purchaseAction) {
        // The same code 0 and message are used whether the checker rejects the platform or the
        // Activity is invalid, so a caller cannot tell the two cases apart by code.
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !CommonUtils.isValidActivity(activity)) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
        } else {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            // The map value is cast through ComponentHandler to PurchaseHandler. A handler
            // registered for this platform that is not a PurchaseHandler would throw
            // ClassCastException here, before any chain starts.
            PurchaseHandler purchaseHandler = (PurchaseHandler) (ComponentHandler) purchaseHandlers.get(purchaseAction.getPlatform());
            if(purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseAsyncChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else if(purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                purchaseSubscriptionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        }
    }

    /**
     * Same guard and dispatch as purchase. Type 1 uses the submit chain instead, and type 2 still
     * goes to the same subscription chain.
     */
    public void purchaseSubmit(Activity activity, PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !CommonUtils.isValidActivity(activity)) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
        } else {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) (ComponentHandler) purchaseHandlers.get(purchaseAction.getPlatform());
            if(purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseAsyncSubmitChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else if(purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                purchaseSubscriptionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        }
    }

    /**
     * Same guard and dispatch as purchase, but type 1 runs the synchronous chain, which fetches
     * the order id later than the async chains do.
     */
    public void purchaseWithChain(Activity activity, PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !CommonUtils.isValidActivity(activity)) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
        } else {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) (ComponentHandler) purchaseHandlers.get(purchaseAction.getPlatform());
            if(purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseChainSync(activity, platformConfig, purchaseHandler, purchaseAction);
            } else if(purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                purchaseSubscriptionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        }
    }

    /**
     * In this list the order id step comes first, ahead of InitAction. Consumption is placed
     * before delivery. The list is given to AsyncActionChain together with a starting value of 0
     * and the handler and action it works with.
     */
    private void purchaseAsyncChain(Activity activity, PlatformInfo.PlatformConfig platformConfig, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChainAsync activity=" + activity + " config=" + platformConfig + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        List<BaseAction> arrayList = new ArrayList<BaseAction>();
        arrayList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        arrayList.add(new InitAction("InitAction"));
        arrayList.add(new QueryPurchasesAction2("QueryPurchasesAction"));
        arrayList.add(new QueryAction("QueryAction"));
        arrayList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        arrayList.add(new ConsumeAction("ConsumeAction"));
        arrayList.add(new DeliverAsyncAction("DeliverAsyncAction"));
        ActionChain actionChain = new AsyncActionChain(activity, arrayList, 0, purchaseHandler, purchaseAction);
        // The caller's pre- and after-actions from PurchaseAction are attached before proceed, so
        // the chain has them when it starts.
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(platformConfig);
    }

    /**
     * Differs from purchaseAsyncChain in two ways. The main list has no ConsumeAction, and
     * delivery uses DeliverPutExtAction instead of DeliverAsyncAction. ConsumeAction is supplied
     * to the chain through setAfterActions instead of the main list.
     */
    private void purchaseAsyncSubmitChain(Activity activity, PlatformInfo.PlatformConfig platformConfig, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChainAsyncSubmit activity=" + activity + " config=" + platformConfig + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        List<BaseAction> arrayList = new ArrayList<BaseAction>();
        arrayList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        arrayList.add(new InitAction("InitAction"));
        arrayList.add(new QueryPurchasesAction2("QueryPurchasesAction"));
        arrayList.add(new QueryAction("QueryAction"));
        arrayList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        arrayList.add(new DeliverPutExtAction("DeliverPutExtAction"));
        ActionChain actionChain = new AsyncSubmitActionChain(activity, arrayList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        // consuming runs last, after the caller's after-actions
        actionChain.setAfterActions(new BaseAction[]{new ConsumeAction("ConsumeAction")});
        actionChain.proceed(platformConfig);
    }

    /**
     * Only the platform check is made here, with no Activity validation, so any Context is
     * accepted. The plain ActionChain runs initialisation then ShowInAppMsgsAction. The caller's
     * pre- and after-actions are not attached.
     */
    public void showInAppMessages(Context context, PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        // This cast goes straight to PurchaseHandler, without the intermediate ComponentHandler
        // cast used in the purchase entry points.
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());

        List<BaseAction> arrayList = new ArrayList<BaseAction>();
        arrayList.add(new InitAction("InitAction"));
        arrayList.add(new ShowInAppMsgsAction("ShowInAppMsgsAction"));
        ActionChain actionChain = new ActionChain(context, arrayList, 0, purchaseHandler, purchaseAction);
        actionChain.proceed(platformConfig);
    }

    /**
     * Unlike the async chains, InitAction comes first, and GetOrderIdAction runs after the product
     * query, immediately before InAppPurchaseAction. Consumption again precedes delivery.
     */
    private void purchaseChainSync(Activity activity, PlatformInfo.PlatformConfig platformConfig, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChain activity=" + activity + " config=" + platformConfig + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        List<BaseAction> arrayList = new ArrayList<BaseAction>();
        arrayList.add(new InitAction("InitAction"));
        arrayList.add(new QueryPurchasesAction2("QueryPurchasesAction"));
        arrayList.add(new QueryAction("QueryAction"));
        arrayList.add(new GetOrderIdAction("GetOrderIdAction"));
        arrayList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        arrayList.add(new ConsumeAction("ConsumeAction"));
        arrayList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new SyncActionChain(activity, arrayList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(platformConfig);
    }

    /**
     * Shared by all three purchase entry points for type 2, so subscriptions always use
     * SyncActionChain whichever entry point was called. Both the general and the
     * subscription-specific init and query steps appear. AcknowledgeAction takes the place that
     * ConsumeAction has in the one-time chains.
     */
    private void purchaseSubscriptionChain(Activity activity, PlatformInfo.PlatformConfig platformConfig, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        List<BaseAction> arrayList = new ArrayList<BaseAction>();
        arrayList.add(new InitAction("InitAction"));
        arrayList.add(new QueryPurchasesAction2("QueryPurchasesAction"));
        arrayList.add(new SubsInitAction("SubsInitAction"));
        arrayList.add(new SubsQueryAction("SubsQueryAction"));
        arrayList.add(new GetOrderIdAction("GetOrderIdAction"));
        arrayList.add(new SubsPurchaseAction("SubsPurchaseAction"));
        arrayList.add(new AcknowledgeAction("AcknowledgeAction"));
        arrayList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new SyncActionChain(activity, arrayList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(platformConfig);
    }

    /**
     * Silently does nothing when purchaseAction is null or the platform check fails, with no
     * listener call. Otherwise it calls the handler's init2 with the given context and builds no
     * action chain.
     */
    public void disconnect(Context context, PurchaseAction purchaseAction) {
        if (purchaseAction != null && getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) this.purchaseHandlers.get(purchaseAction.getPlatform());
            purchaseHandler.init2(context);
        }
    }

    /**
     * Guarded only by the platform check, not by an Activity check. The chain runs initialisation
     * then GetBillingConfigAction and carries no caller pre- or after-actions.
     */
    public void queryBillingConfig(Context context, PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());

        List<BaseAction> arrayList = new ArrayList<BaseAction>();
        arrayList.add(new InitAction("InitAction"));
        arrayList.add(new GetBillingConfigAction("GetBillingConfigAction"));
        ActionChain actionChain = new ActionChain(context, arrayList, 0, purchaseHandler, purchaseAction);
        actionChain.proceed(platformConfig);
    }

    /**
     * Validation matches the purchase entry points, including the code 0 failure, but this method
     * returns early rather than using an else branch. The given StorePurchaseData list is passed
     * on unchanged.
     */
    public void purchaseStoreData(Activity context, List<StorePurchaseData> storePurchaseData, PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !CommonUtils.isValidActivity(context)) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        purchaseStoreDataChain(context, platformConfig, storePurchaseData, purchaseHandler, purchaseAction);
    }

    /**
     * This chain has no product query and no InAppPurchaseAction. The supplied store purchase data
     * go to QueryPurchases2Action, then consumption and delivery follow inside a
     * ConsumeActionChain.
     */
    private void purchaseStoreDataChain(Activity context, PlatformInfo.PlatformConfig platformConfig, List<StorePurchaseData> storePurchaseData, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        List<BaseAction> arrayList = new ArrayList<>();
        arrayList.add(new InitAction("InitAction"));
        arrayList.add(new QueryPurchases2Action("QueryPurchases2Action", storePurchaseData));
        arrayList.add(new ConsumeAction("ConsumeAction"));
        arrayList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new ConsumeActionChain(context, arrayList, 0, purchaseHandler, purchaseAction);
        actionChain.setPreActions(purchaseAction.getPreActions());
        actionChain.setAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(platformConfig);
    }

    /**
     * Only the platform is checked, not any Activity. The chain is given the application context
     * obtained from the argument, not the argument itself.
     */
    public void restorePurchases(Context context, PurchaseAction purchaseAction) {
        if(!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())){
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, errorMsg);
        } else {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
            restorePurchasesChain(context.getApplicationContext(), platformConfig, purchaseHandler, purchaseAction);
        }
    }

    /**
     * Initialises, queries existing purchases, then runs the consume-list and
     * subscription-acknowledge steps in that order. The caller's pre- and after-actions are not
     * attached here.
     */
    private void restorePurchasesChain(Context context, PlatformInfo.PlatformConfig platformConfig, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        List<BaseAction> arrayList = new ArrayList<BaseAction>();
        arrayList.add(new InitAction("InitAction"));
        arrayList.add(new QueryPurchasesAction2("QueryPurchasesAction"));
        arrayList.add(new ConsumeListAction("ConsumeListAction"));
        arrayList.add(new SubsAckListAction("SubsAckListAction"));

        ActionChain actionChain = new RestoreActionChain(context, arrayList, 0, purchaseHandler, purchaseAction);
        actionChain.proceed(platformConfig);
    }

    /**
     * On a failed platform check the code depends on productType: 1 gives 20010, and any other
     * value, for example 2, gives 20011. This differs from the code 0 used by the other entry
     * points.
     */
    public void queryProductDetails(Context context, int productType, List<String> productIds, PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            int errorCode;
            if(productType == 1) {
                errorCode = 20010;
            } else {
                errorCode = 20011;
            }
            purchaseAction.getPurchaseListener().onFailure(errorCode, errorMsg);
        } else {
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            List<BaseAction> arrayList = new ArrayList<BaseAction>();
            arrayList.add(new InitAction("InitAction"));
            // The requested product type and id list are handed to QueryProductListAction
            // unchanged, after InitAction in a plain ActionChain.
            arrayList.add(new QueryProductListAction("QueryProductListAction", productType, productIds));
            ActionChain actionChain = new ActionChain(context, arrayList, 0, purchaseHandler, purchaseAction);
            actionChain.proceed(platformConfig);
        }
    }

    /**
     * Forwards the result straight to the platform handler without building a chain. A null
     * purchaseAction or a failed platform check makes it return silently, with no listener call.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PurchaseAction purchaseAction) {
        if(purchaseAction != null && getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) this.purchaseHandlers.get(purchaseAction.getPlatform());
            purchaseHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
