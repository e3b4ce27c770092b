/*
 * Routes in-app purchases to a store-specific flow and runs the background billing jobs tied to
 * the publish store. A purchase sets up the chosen store's keys with configurePlatform, then
 * starts GooglePlayV3Activity with the purchase details packed into an extras Bundle; store work
 * itself is handed to the PurchaseInstrumentation singleton. The other jobs are reading past store
 * purchases and queuing them with ResupplyManager, showing in-app messages, fetching the billing
 * config to record the store area, querying SKU details, and claiming a pre-registration reward.
 * Results come back through PurchaseListener callbacks, which log, track analytics through
 * RiverDataMonitor, or forward to the caller's RequestCallback.
 */
package com.valtelin.sdk.purchase2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.StatusCallback;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.JsonUtil;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform;
import com.valtelin.sdk.core.callback.OnGameActionCallback;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.flow.FlowTrack;
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager;
import com.valtelin.sdk.core.purchase.activity.GooglePlayV3Activity;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.purchase.PurchaseServer;
import com.valtelin.sdk.action.ResupplyAction;
import com.valtelin.sdk.purchase.callback.PurchaseEventAdapter;
import com.valtelin.sdk.billing.DeliverInfo;
import com.valtelin.sdk.billing.EapInAppMsgsResult;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.billing.UserBillingConfig;
import com.valtelin.sdk.deliver2.DeliverManager;
import com.valtelin.sdk.factory.DeliverFactory;
import com.valtelin.sdk.purchaselistener.PurchaseListener;
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs;
import com.valtelin.sdk.purchase.presenter.BasePurchasePresenter;
import com.valtelin.sdk.resupply2.ResupplyManager;
import com.valtelin.sdk.strategy.LimitedPurchaseStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Passed as `this` into PurchaseInstrumentation calls in up to three roles: PurchaseServer
 * (createPurchase builds orders), ContactServiceCallback and PurchaseChannel (getPlatformValue
 * maps a platform to its code). Subclasses supply startPurchase.
 */
public abstract class BasePurchaseBusiness implements PurchaseServer, ResupplyAction.ContactServiceCallback, PurchaseChannel{

    /**
     * Most log calls use this tag, but several methods log under the literal
     * "BasePurchaseBusinessImpl", so a log filter has to match both tags.
     */
    private static final String LOG_TAG = "BasePurchaseBusinessImp";

    /**
     * Holds the saved purchase Bundle and the pre-registration "reward granted" flag;
     * savePurchaseBundle writes the first, clearPreRegisterData sets the second and
     * getPreRegisterReward reads it.
     */
    protected final PurchasePrefs preRegisterRecorder = new PurchasePrefs();
    /**
     * Not assigned in this class; when non-null, createPurchase hands order building to it instead
     * of PurchaseUtils.buildOrderInfo.
     */
    protected AbstractPurchaseBusiness orderProcessor;


    /**
     * Purchase entry point that each concrete subclass provides; openPurchaseView and
     * launchPurchaseFlow are the helpers available to it.
     */
    public abstract void startPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback sdkCallback);

    /**
     * True only when the publish store is GOOGLEPLAY and a non-empty pre-register product id is
     * stored; any other store returns false before the id lookup. It is the first gate in
     * getPreRegisterReward.
     */
    @Deprecated
    private boolean isGooglePreRegisterValid(Context context) {
        Platform publishStore = SDKInformation.getInstance().getPublishStore();
        if (Platform.GOOGLEPLAY != publishStore) {
            return false;
        }
        String preRegisterProductId = getPreRegisterProductId(context);
        return StringUtils.isNotEmpty(preRegisterProductId);
    }

    /**
     * Copies the purchase fields into a Bundle under PREF_* keys and saves it through
     * preRegisterRecorder. The application context is passed so the stored record does not depend
     * on the Activity's lifetime. Purchase type goes in as an int and the rest as strings, which
     * may be null.
     */
    public void savePurchaseBundle(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        preRegisterRecorder.setBundle(activity.getApplicationContext(), bundle);
    }

    /**
     * Defers a purchase result until the web view closes. A WEBVIEW ShowViewCallback is registered
     * whose dismiss handler dispatches the stored status and message, then tracks a close_page
     * event. The flow id is read now, at registration, so the event carries the purchase flow
     * active at this moment, or "" when no "purchase" flow track exists.
     */
    protected void registerPurchaseViewDismissCallback(final PurchaseInfo purchaseInfo,
                                                       final int status,
                                                       final String ret,
                                                       final StatusCallback sdkCallback) {
        final FlowTrack flowTrack = FlowTrackManager.getFlowTrack("purchase");
        final String flowId = flowTrack != null ? flowTrack.getFlowId() : "";

        ShowViewCallback callback = new ShowViewCallback() {
            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {
                // The result is dispatched before the close_page event is tracked, so the game
                // callback fires even if tracking fails.
                dispatchPurchaseResult(purchaseInfo, status, ret, null);
                Map<String, Object> flowParams = new HashMap<>();
                flowParams.put("flowId", flowId);
                flowParams.put("action", "close_page");
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "purchase_select", flowParams);
            }
        };
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
    }

    /**
     * GOOGLEPLAY and ONESTORE count as first-party stores; HUAWEI, SAMSUNG, AMAZON, APTOIDE and
     * DMM count as third-party. A null purchaseInfo, or any platform not listed, keeps the default
     * false.
     */
    protected boolean isThirdPartyStorePlatform(PurchaseInfo purchaseInfo) {
        boolean isThreePart = false;
        if (purchaseInfo != null) {
            Platform platform = purchaseInfo.getPlatform();
            switch (platform) {
                case ONESTORE:
                case GOOGLEPLAY:
                    isThreePart = false;
                    break;
                case HUAWEI:
                case SAMSUNG:
                case AMAZON:
                case APTOIDE:
                case DMM:
                    isThreePart = true;
                    break;
            }
        }
        return isThreePart;
    }

    /**
     * Does not report at once: the failure waits for the web view to be dismissed, and it is
     * reported with a null PurchaseInfo.
     */
    protected void notifyPurchaseFailure(final int status, final String ret, final StatusCallback sdkCallback) {
        registerPurchaseViewDismissCallback(null, status, ret, sdkCallback);
    }

    /**
     * Removes the PURCHASE callback registration from SDKCallbackInstance and gives what remove
     * returns to BasePurchasePresenter.notifyError, together with the status and message.
     */
    protected void dispatchPurchaseResult(PurchaseInfo purchaseInfo, int status, String ret, StatusCallback sdkCallbackInstance) {
        BasePurchasePresenter.notifyError(purchaseInfo, status, ret, null, SDKCallbackInstance.getInstance().remove(SDKCallbackInstance.SDKCallbackType.PURCHASE));
    }

    /**
     * Builds a PurchaseInfo only to carry the current user's role, server, user id and login
     * account, with platform GOOGLEPLAY, into the show_iap_msg_succ event; the flow params map is
     * sent empty.
     */
    private void trackIapMessageSuccess() {
        HashMap<String, Object> flowParams = new HashMap<>();
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(Platform.GOOGLEPLAY);
        UserInformation userInformation = UserInformation.getInstance();
        purchaseInfo.setRoleId(userInformation.getRoleId());
        purchaseInfo.setServerId(userInformation.getServerId());
        purchaseInfo.setUserId(userInformation.getUserId());
        purchaseInfo.setLoginAccount(userInformation.getLoginAccount());
        RiverDataMonitor.getInstance().trackPurchaseEvent("show_iap_msg_succ", purchaseInfo, flowParams);
    }

    /**
     * PURCHASE_LOADING_VISIBLE defaults to true when the data bundle has no value, and it reaches
     * the activity inside the expand Bundle.
     */
    public void openPurchaseView(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        boolean isDefaultLoading = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.PURCHASE_LOADING_VISIBLE, true);
        Bundle expand = new Bundle();
        expand.putBoolean("PURCHASE_LOADING_VISIBLE", isDefaultLoading);
        startPurchaseActivity(activity, viewClassPath, purchaseInfo, expand);
    }

    /**
     * Setting the granted flag makes later getPreRegisterReward calls return early; the cached
     * pre-purchase data is dropped at the same time.
     */
    @Deprecated
    private void clearPreRegisterData(Context context) {
        preRegisterRecorder.setPreRegisterRewardGranted(context);
        UserInformation.getInstance().removePrePurchaseData();
    }


    /**
     * An empty view class path or a null purchaseInfo is logged and the method returns, so no
     * activity starts and no callback fires. Defaults are filled before the platform is read, and
     * configurePlatform runs before the launch so the activity finds the store keys already set.
     */
    public void startPurchaseActivity(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo, Bundle expand) {
        if (StringUtils.isEmpty(viewClassPath)) {
            LogHelper.e(LOG_TAG, "viewClassPath is empty!!!!");
            return;
        }
        if (purchaseInfo == null) {
            LogHelper.e(LOG_TAG, "purchaseInfo is null!!!!");
            return;
        }
        PurchaseUtils.fillPurchaseInfoDefaults(purchaseInfo);

        final Platform platform = purchaseInfo.getPlatform();
        configurePlatform(platform);

        // When the activity is not valid, nothing is launched and nothing is reported back, so the
        // caller gets no result.
        if (CommonUtils.isValidActivity(activity)) {
            LogHelper.i(LOG_TAG, "startActivity GooglePlayV3Activity platform=" + platform + " purchaseInfo=" + StringUtils.toLogString(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // A caller-supplied expand Bundle is reused and changed in place; the three keys below
            // overwrite any entries with the same names.
            if (expand == null) {
                expand = new Bundle();
            }
            expand.putSerializable("PURCHASE_PLATFORM", platform);
            expand.putString("IVIEW_CLASS_PATH", viewClassPath);
            expand.putSerializable("PURCHASEINFO", purchaseInfo);
            intent.putExtra("PURCHASE_EXPAND", expand);
            activity.startActivity(intent);
        }
    }

    public void onActivityAttached(Activity activity) {

    }

    /**
     * Cancels the work PurchaseInstrumentation has running.
     */
    public void release() {
        PurchaseInstrumentation.getInstance().cancel();
    }

    public void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // The channel name serves as the view class path, which the activity reads back as
        // IVIEW_CLASS_PATH.
        openPurchaseView(activity, getChannelName(), purchaseInfo);
    }

    /**
     * 配置支付平台密钥
     */
    private void configurePlatform(Platform platform) {
        // HUAWEI and APTOIDE read the same GOOGLE_API_KEY config entry as GOOGLEPLAY. The SAMSUNG
        // sandbox flag defaults to false. The default branch covers GOOGLEPLAY and any platform
        // not listed, which all receive the Google key.
        switch (platform) {
            case DMM:
                PlatformInfo.configureDmm();
                break;
            case HUAWEI:
                PlatformInfo.setHuaweiPayKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
                break;
            case SAMSUNG:
                boolean isSandbox = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.SANDBOX_PURCHASE, false);
                PlatformInfo.configureSamsung(isSandbox);
                break;
            case AMAZON:
                PlatformInfo.configureAmazon();
                break;
            case APTOIDE:
                PlatformInfo.setAptoideApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
                break;
            case ONESTORE:
                String oneStoreApiKey = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
                String oneStoreappId = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");
                PlatformInfo.configureOneStore(oneStoreappId, oneStoreApiKey);
                break;
            default:
                PlatformInfo.setGooglePlayApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
                break;
        }
    }

    /**
     * A LimitedPurchaseStrategy is created only when the purchase has limits turned on; otherwise
     * a null strategy is passed. `this` fills the server, contact-service and channel roles in the
     * instrumentation call, and the product cache config is built from the activity.
     */
    public void launchPurchaseFlow(Activity activity, Platform platform, PurchaseInfo purchaseInfo, PurchaseListener<Bundle> resultCallback) {
        LimitedPurchaseStrategy strategy = null;
        if (purchaseInfo.isOpenLimited()) {
            strategy = new LimitedPurchaseStrategy();
        }
        PurchaseInstrumentation.getInstance().purchase(activity, platform, purchaseInfo,
                this, this, strategy, resultCallback, PurchaseUtils.buildProductCacheConfig(activity), this);
    }

    /**
     * 检测平台历史订单
     */
    public void checkPurchaseHistory(final Context context, final RoleData roleData) {
        // Only publish stores in HISTORY_PLATFORMS go on; DMM, for example, is not in that set and
        // returns here without a query.
        Platform platform = SDKInformation.getInstance().getPublishStore();
        if (!HISTORY_PLATFORMS.contains(platform)) {
            return;
        }
        configurePlatform(platform);

        // Role and account fields are filled only when roleData is non-null. That null check also
        // sets the boolean given to both ResupplyManager batch calls.
        final PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(platform);
        if (roleData != null) {
            purchaseInfo.setRoleId(roleData.getRoleId());
            purchaseInfo.setRoleLevel(roleData.getRoleLevel());
            purchaseInfo.setRoleName(roleData.getRoleName());
            purchaseInfo.setServerId(roleData.getServerId());
            purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }

        // Receives the store events during the query. purchaseDatas keeps the list from
        // queryPurchaseEnd, so consumeEnd and acknowledgeEnd can mark entries of that same list.
        PurchaseEventAdapter eventListener = new PurchaseEventAdapter() {
            private static final String HISTORY_TAG = "CheckPurchaseHistory";

            private List<StorePurchaseData> purchaseDatas;

            @Override
            public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(HISTORY_TAG, "queryPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseDatas=" + StringUtils.toLogString(storePurchaseDatas));
                DeliverManager filterRegistry = DeliverFactory.INSTANCE.getFilterRegistry();
                // Any code other than 1 is reported to the deliver registry as an error, and
                // nothing is queued.
                if (code != 1) {
                    filterRegistry.notifyError(code, msg);
                    return;
                }
                if (storePurchaseDatas == null || storePurchaseDatas.isEmpty()) {
                    filterRegistry.notifyNoPurchases();
                    return;
                }
                // The registry decides which purchases it delivers itself. Example: the store
                // returns [A, B, C] and filterPurchases returns [B]; A and C go to
                // addTaskBatchWithDispatch, and B goes to addTaskBatchWithFactory with the
                // factory. Matching uses StorePurchaseData.equals.
                filterRegistry.deliverPurchases(storePurchaseDatas, purchaseInfo);
                List<StorePurchaseData> filterData = filterRegistry.filterPurchases(storePurchaseDatas);
                List<StorePurchaseData> needDispatchPurchases = new ArrayList<>();
                for (StorePurchaseData data : storePurchaseDatas) {
                    if (!filterData.contains(data)) {
                        needDispatchPurchases.add(data);
                    }
                }
                ResupplyManager.getInstance().addTaskBatchWithDispatch(needDispatchPurchases, roleData != null);
                ResupplyManager.getInstance().addTaskBatchWithFactory(filterData, roleData != null, DeliverFactory.INSTANCE);
                // Saved after queuing, so the later consume and acknowledge callbacks mark these
                // same objects.
                this.purchaseDatas = storePurchaseDatas;
            }

            @Override
            public void consumeEnd(int code, String msg, List<StorePurchaseData> consumedList, Map<StorePurchaseData, PurchaseResult> unConsumeMap) {
                LogHelper.d(HISTORY_TAG, "consumeEnd code=" + code + " msg=" + msg + " consumedList=" + StringUtils.toLogString(consumedList));
                // Updates happen only when the code is 1 and the consumed list is non-empty.
                // Entries of the saved list that appear in consumedList get consume status 1 and
                // are persisted as one batch.
                if (code == 1) {
                    if (consumedList != null && !consumedList.isEmpty()) {
                        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
                        for (StorePurchaseData data : purchaseDatas) {
                            if (consumedList.contains(data)) {
                                data .setConsumeStatus(1); // consumed
                                storePurchaseDataList.add(data);
                            }
                        }
                        ResupplyManager.getInstance().updateConsumeStatusBatch(storePurchaseDataList);
                    }
                }
            }

            @Override
            public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> ackedList, Map<StorePurchaseData, PurchaseResult> unAckMap) {
                LogHelper.d(HISTORY_TAG, "acknowledgeListEnd timestamp:" + CommonUtils.currentTimestamp());
                // Acknowledged purchases get the same consume status 1 as consumed ones, so
                // ResupplyManager stores them the same way.
                if (code == 1) {
                    if (ackedList != null && !ackedList.isEmpty()) {
                        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
                        for (StorePurchaseData data : purchaseDatas) {
                            if (ackedList.contains(data)) {
                                data.setConsumeStatus(1);//consumed
                                storePurchaseDataList.add(data);
                            }
                        }
                        ResupplyManager.getInstance().updateConsumeStatusBatch(storePurchaseDataList);
                    }
                }
            }
        };

        // The event listener above does the history work. This PurchaseListener only logs the
        // overall outcome, and the same message is logged for both error and failure.
        PurchaseInstrumentation.getInstance().queryProductDetails(context, purchaseInfo, platform, eventListener, new PurchaseListener<List<StorePurchaseData>>() {
            @Override
            public void onSuccess(List<StorePurchaseData> res) {
                LogHelper.d(LOG_TAG, "checkPurchaseHistory onSuccess res = " + StringUtils.toLogString(res));
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                String errorMsg = "[ code = " + code + " ] " + msg;
                LogHelper.w(LOG_TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
            }

            @Override
            public void onFailure(int code, String msg) {
                String errorMsg = "[ code = " + code + " ] " + msg;
                LogHelper.w(LOG_TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(LOG_TAG, "checkPurchaseHistory onCancel");
            }
        });
    }

    @Deprecated
    private String getPreRegisterProductId(Context context) {
        // Passes straight through to PurchaseUtils.getPreRegisterProductId2.
        return PurchaseUtils.getPreRegisterProductId2(context);
    }

    /**
     * 显示应用内消息
     */
    public void showInAppMessages(Activity activity) {
        LogHelper.d("BasePurchaseBusinessImpl", "showInAppMessages activity=" + activity);
        // In-app messages are checked only when the publish store is GOOGLEPLAY; any other store
        // returns with nothing logged beyond the entry line.
        Platform currentStore = SDKInformation.getInstance().getPublishStore();
        if (Platform.GOOGLEPLAY != currentStore) {
            return;
        }
        PurchaseInstrumentation.getInstance().checkShowInAppMessages(activity, Platform.GOOGLEPLAY, new PurchaseListener<EapInAppMsgsResult>() {

            @Override
            public void onSuccess(EapInAppMsgsResult result) {
                LogHelper.d(LOG_TAG, "result code:" + result.getCode());
                // Only result code 2 leads to tracking and opening the game store; any other code
                // is just logged.
                if (result.getCode() == 2) {
                    trackIapMessageSuccess();
                    openGameStore();
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                LogHelper.e(LOG_TAG, "showInAppMessages onError code:" + code + " msg:" + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(LOG_TAG, "showInAppMessages onFailure code:" + code + " msg:" + msg);
            }

            @Override
            public void onCancel() {
                LogHelper.i(LOG_TAG, "showInAppMessages onCancel");
            }
        });
    }

    private void openGameStore() {
        // The GAME_ACTION callback is read without being removed, so it can fire again. Nothing
        // happens if none is registered or if it is not an OnGameActionCallback; otherwise
        // onOpenGameStore is posted to the main thread.
        StatusCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION);
        if (callback instanceof OnGameActionCallback) {
            final OnGameActionCallback gameActionCallback = (OnGameActionCallback) callback;
            ExecutorManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    gameActionCallback.onOpenGameStore();
                }
            });
        }
    }

    @Deprecated
    private void handlePreRegister(Context context, List<StorePurchaseData> res) {
        // Finds the pre-register product among the store results, saves it as pre-purchase data
        // and flags the user. It then removes it from the caller's list, so it is not handled as
        // an ordinary purchase.
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + res);
        String preProductId = getPreRegisterProductId(context);
        // With no stored product id, the method returns before the from-pre-register flag is
        // touched.
        if(StringUtils.isEmpty(preProductId)){
            LogHelper.i(LOG_TAG, "handlePreRegister preProductId is null!!!");
            return;
        }
        // A null or empty result list marks the user as not from pre-registration.
        if (res == null || res.isEmpty()) {
            LogHelper.i(LOG_TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInformation.getInstance().setFromPreRegister(false);
            return;
        }
        StorePurchaseData preRegisterData = null;
        // If several entries match, each one is saved in turn, so the last match is the one kept
        // and the only one removed.
        for (StorePurchaseData item : res) {
            if (preProductId.equals(item.getProductId())) {
                UserInformation.getInstance().savePrePurchaseData(item);
                UserInformation.getInstance().setFromPreRegister(true);
                preRegisterData = item;
            }
        }
        if(preRegisterData != null){
            res.remove(preRegisterData);
        }
    }

    public void querySkuDetails(Context context, int skuType, final List<String> skuList, final RequestCallback<Map<String, String>> callback) {
        // Empty or null skuList fails at once with code 0. Duplicates are removed through a
        // HashSet, which does not keep order: [a, b, a] becomes two ids in any order. Success
        // always reports code 1 with the JSON turned into a string map.
        LogHelper.d("BasePurchaseBusinessImpl", "getStoreSkuDetails context=" + context + " type=" + skuType + " skuList=" + skuList + " callback=" + callback);
        if (skuList == null || skuList.isEmpty()) {
            LogHelper.i(LOG_TAG, "getStoreSkuDetails the skuList is empty");
            callback.onFailure(0, "the skuList is empty!");
            return;
        }
        LogHelper.d(LOG_TAG, "before.skuList size:" + skuList.size());
        List<String> newSkuList = new ArrayList<>(new HashSet<>(skuList));
        LogHelper.d(LOG_TAG, "after.skuList size:" + newSkuList.size());
        Platform platform = SDKInformation.getInstance().getPublishStore();
        configurePlatform(platform);
        PurchaseInstrumentation.getInstance().queryProductDetails(context, platform, skuType, newSkuList, PurchaseUtils.buildProductCacheConfig(context), new PurchaseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Map<String, String> ret = JsonUtil.jsonObjectToMap(data);
                callback.onSuccess(1, ret);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                // Errors go through onFailure, so the extra map is dropped and the caller sees
                // code 0.
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(0, msg);
            }

            @Override
            public void onCancel() {
                // A cancel comes out as callback.onFailure(0, "cancel"), because onFailure
                // replaces the -1 with 0.
                onFailure(-1, "cancel");
            }
        });
    }

    /**
     * 获取预注册的奖励
     *
     * @param serverCode              游戏的大区
     * @param roleId                  角色ID
     * @param roleName                角色名称
     * @param serverPurchaseAction 向CP服务器发协议的Action
     */
    @Deprecated
    public void getPreRegisterReward(final Activity activity,
                                     String serverCode,
                                     String roleId,
                                     String roleName,
                                     PurchaseServer serverPurchaseAction) {
        // Checks three gates in order before asking for the reward: the Google pre-register setup
        // is valid, the user is marked as from pre-registration (or not marked yet), and the
        // reward has not been granted.
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName + " serverPurchaseAction=" + serverPurchaseAction);
        final Context context = activity.getApplicationContext();
        if (!isGooglePreRegisterValid(context)) {
            LogHelper.d(LOG_TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }
        boolean isNotSetPre = UserInformation.getInstance().isFromPreRegisterNotSet();
        boolean isFromPre = UserInformation.getInstance().isFromPreRegister();
        // The method goes on when the flag is unset or true; it stops only when the flag is set
        // and false.
        if (!isNotSetPre && !isFromPre) {
            LogHelper.d(LOG_TAG, "用户不是来自于预注册！");
            return;
        }
        String productId = getPreRegisterProductId(activity.getApplicationContext());
        LogHelper.i(LOG_TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);
        boolean gooPreRegisterKey = preRegisterRecorder.isGetPreRegisterReward(activity);
        if (gooPreRegisterKey) {
            LogHelper.i(LOG_TAG, "you had got the pre-register reward. id=" + productId);
            return;
        }
        // The Google key is set directly here instead of through configurePlatform; the GOOGLEPLAY
        // branch there would set the same value.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1", serverCode, productId, "", "", "1");
        purchaseInfo.setPlatform(Platform.GOOGLEPLAY);
        PurchaseUtils.fillPurchaseInfoDefaults(purchaseInfo);
        PlatformInfo.setGooglePlayApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));

        // The pre-purchase data saved by handlePreRegister is passed along, and may be null if
        // that step did not find a match.
        PurchaseInstrumentation.getInstance().getPreRegisterReward(activity, Platform.GOOGLEPLAY,
                purchaseInfo,
                UserInformation.getInstance().getPrePurchaseData(),
                serverPurchaseAction,
                this,
                new PurchaseListener<Bundle>() {

                    @Override
                    public void onSuccess(Bundle res) {
                        LogHelper.i(LOG_TAG, "getPreRegisterReward onSuccess");
                        clearPreRegisterData(context);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extra) {
                        onFailure(code, msg);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        String errorMsg = "[ code = " + code + " ] " + msg;
                        LogHelper.w(LOG_TAG, "getPreRegisterReward onFailure msg = " + errorMsg);
                        // Code 20051 clears the pre-register data just as success does, so later
                        // calls stop at the granted check. Other failures are tracked and leave
                        // the data in place, so the next call tries again.
                        if (code == 20051) {
                            clearPreRegisterData(context);
                        } else {
                            RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, Platform.GOOGLEPLAY, code, msg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(LOG_TAG, "getPreRegisterReward onCancel");
                    }
                });
    }

    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        // Converts an OrderInfo through PurchaseUtils.toPurchaseInfo.
        return PurchaseUtils.toPurchaseInfo(orderInfo);
    }

    public void getBillingConfig(Context context) {
        LogHelper.d("BasePurchaseBusinessImpl", "getBillingConfig context=" + context);
        // Same request as fetchBillingConfig, but with no callback: the result only updates the
        // stored store area.
        fetchBillingConfig(context, null);
    }

    public void fetchBillingConfig(Context context, final RequestCallback<String> callback) {
        LogHelper.d("BasePurchaseBusinessImpl", "getBillingConfig context=" + context + " callback=" + callback);
        // Any store other than GOOGLEPLAY returns without calling the callback, so a caller
        // waiting for it gets no answer.
        Platform currentStore = SDKInformation.getInstance().getPublishStore();
        if (Platform.GOOGLEPLAY != currentStore) {
            return;
        }
        PurchaseInstrumentation.getInstance().getBillingConfig(context, Platform.GOOGLEPLAY, new PurchaseListener<UserBillingConfig>() {
            @Override
            public void onSuccess(UserBillingConfig config) {
                LogHelper.d(LOG_TAG, "getBillingConfig config:" + StringUtils.toLogString(config));
                // A null config still reports success with "", and the stored store area stays as
                // it was.
                if (config != null) {
                    UserInformation.getInstance().setStoreArea(config.getCountryCodeValue());
                    if (callback != null) {
                        callback.onSuccess(1, config.getCountryCodeValue());
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(1, "");
                    }
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                LogHelper.e(LOG_TAG, "getBillingConfig onError code:" + code + " msg:" + msg);
                trackBillingConfigFailure(code, msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(LOG_TAG, "getBillingConfig onFailure code:" + code + " msg:" + msg);
                trackBillingConfigFailure(code, msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onCancel() {
                // On cancel only a log line is written; the callback is never called.
                LogHelper.i(LOG_TAG, "getBillingConfig onCancel");
            }
        });
    }

    /**
     * Sends a custom_sdk_func / get_billing_config_failed event carrying the message and the error
     * code.
     */
    private void trackBillingConfigFailure(int code, String msg) {
        final Map<String, Object> expand = new HashMap<>();
        expand.put("msg", msg);
        expand.put("errorCode", code);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func",
                "get_billing_config_failed",
                expand);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results are passed to onActivityResult2.
        PurchaseInstrumentation.getInstance().onActivityResult2(activity, requestCode, resultCode, data);
    }

    @Override
    public OrderInfo createPurchase(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        // orderProcessor, when set, takes precedence. Otherwise the order is built from the server
        // order id, the purchase and the product details by PurchaseUtils.
        if (orderProcessor != null) {
            return orderProcessor.buildOrder(orderId, purchaseInfo, productDetails);
        }

        OrderInfo orderInfo = PurchaseUtils.buildOrderInfo(orderId, purchaseInfo, productDetails);
        return orderInfo;
    }

    @Override
    public String getPlatformValue(Platform platform, String channelSource) {
        // The platform code depends only on the platform; channelSource does not take part in the
        // result.
        return getPlatformCode(platform);
    }

    /**
     * Turns a server order-id response into an OrderInfo through the outer instance's
     * createPurchase, so orderProcessor applies here too. With a null listener, every result is
     * dropped.
     */
    public class OrderIdCallback implements RequestCallback<String> {

        private PurchaseInfo purchaseInfo;
        private PurchaseProductDetails productDetails;
        private PurchaseListener<OrderInfo> listener;

        public OrderIdCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseListener<OrderInfo> lis) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.listener = lis;
        }

        @Override
        public void onSuccess(int code, String orderId) {
            if (listener != null) {
                listener.onSuccess(createPurchase(orderId, purchaseInfo, productDetails));
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                // RequestCallback errors carry no extra data, so the listener receives null for
                // its extra map.
                listener.onError(code, msg, null);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (listener != null) {
                listener.onFailure(code, msg);
            }
        }
    }

    /**
     * Wraps a store purchase in a DeliverInfo with its product id copied out; the three results
     * are forwarded only when a listener was given.
     */
    public class PurchaseDataCallback implements RequestCallback<StorePurchaseData> {
        private PurchaseListener<DeliverInfo> listener;

        public PurchaseDataCallback(PurchaseListener<DeliverInfo> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(int code, StorePurchaseData purchaseData) {
            if (listener != null) {
                DeliverInfo deliverInfo = new DeliverInfo();
                deliverInfo.setProductId(purchaseData.getProductId());
                deliverInfo.setStorePurchaseData(purchaseData);
                listener.onSuccess(deliverInfo);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                listener.onError(code, msg, null);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (listener != null) {
                listener.onFailure(code, msg);
            }
        }
    }

    /**
     * GOOGLEPLAY, ONESTORE, HUAWEI and DMM. This differs from HISTORY_PLATFORMS, which leaves out
     * DMM and adds SAMSUNG, AMAZON and APTOIDE.
     */
    public static final Set<Platform> SUPPORTED_PLATFORMS = new HashSet<>();

    /**
     * Decides which publish stores checkPurchaseHistory queries; both sets are filled once, in the
     * static block below.
     */
    private static final Set<Platform> HISTORY_PLATFORMS = new HashSet<>();

    static {
        SUPPORTED_PLATFORMS.add(Platform.GOOGLEPLAY);
        SUPPORTED_PLATFORMS.add(Platform.ONESTORE);
        SUPPORTED_PLATFORMS.add(Platform.HUAWEI);
        SUPPORTED_PLATFORMS.add(Platform.DMM);

        HISTORY_PLATFORMS.add(Platform.ONESTORE);
        HISTORY_PLATFORMS.add(Platform.GOOGLEPLAY);
        HISTORY_PLATFORMS.add(Platform.HUAWEI);
        HISTORY_PLATFORMS.add(Platform.SAMSUNG);
        HISTORY_PLATFORMS.add(Platform.AMAZON);
        HISTORY_PLATFORMS.add(Platform.APTOIDE);
    }
}
