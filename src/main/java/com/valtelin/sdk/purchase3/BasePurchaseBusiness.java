/*
 * Runs the purchase side of a store billing SDK. It configures the chosen store platform with keys
 * read from SDKInformation, then either starts GooglePlayV3Activity with the PurchaseInfo and view
 * class path or hands purchases, history checks, SKU queries, billing config and in-app messages
 * to the PurchaseInstrumentation singleton. Each public entry point that talks to a store calls
 * initPlatform first, so the platform's keys are set before the instrumentation request goes out.
 * Results come back through anonymous listeners that log, track events through RiverDataMonitor,
 * update ResupplyManager or report to SDK-level callbacks. launchPurchase is left abstract.
 */
package com.valtelin.sdk.purchase3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.callback.ResultCallback2;
import com.valtelin.sdk.callback.ResultCallback3;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.util.JsonUtil;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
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
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.prefs.PrefKeys;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.purchase.PurchaseService;
import com.valtelin.sdk.data.PurchaseDao;
import com.valtelin.sdk.purchase.listener.PurchaseListener;
import com.valtelin.sdk.action.ActionResult;
import com.valtelin.sdk.billing.BillingConfig2;
import com.valtelin.sdk.billing.DeliverInfo;
import com.valtelin.sdk.billing.InAppMessageData;
import com.valtelin.sdk.filter.PurchaseFilter;
import com.valtelin.sdk.deliver2.DeliverManager;
import com.valtelin.sdk.purchase.presenter.BasePurchasePresenter;
import com.valtelin.sdk.resupply.ResupplyManager;
import com.valtelin.sdk.purchase.strategy.CustomLimitedPurchaseStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Instances pass themselves three times into PurchaseInstrumentation.purchase and once into
 * getPreRegisterReward, so the interface methods implemented here, createOrder and
 * buildPlatformParam among them, are reached from inside those instrumentation flows.
 */
public abstract class BasePurchaseBusiness
    implements com.valtelin.sdk.purchase.PurchaseService,
        com.valtelin.sdk.action.ResupplyAction.ContactServiceCallback,
        PurchaseLauncher {
  private static final String TAG = "BasePurchaseBusinessImp";

  /**
   * No method in this class reads this set; it is public so other classes can check whether a
   * platform is a store.
   */
  public static final Set<PlatformInfo.Platform> storePlatforms;
  /**
   * Holds only GOOGLEPLAY and backs isGooglePlay.
   */
  public static final Set<PlatformInfo.Platform> googlePlayPlatforms;
  /**
   * Membership here decides whether checkPurchaseHistory runs at all. It is not the same list as
   * the switch in isThirdPartyPurchase: this set includes GOOGLEPLAY and ONESTORE but not DMM or
   * RUSTORE.
   */
  private static final Set<PlatformInfo.Platform> thirdPartyPlatforms;
  /**
   * Keeps the fields written by preparePurchase and the pre-register reward flag read by
   * getPreRegisterReward and set by clearPrePurchase.
   */
  protected final PurchaseDao rewardRecord = new PurchaseDao();
  /**
   * Nothing in this class assigns it. While it stays null, createOrder falls back to
   * PurchaseUtils.createOrderInfo.
   */
  protected BasePurchaseHandler purchaseDelegate;

  static {
    // The three sets are filled once, at class load, before any static or instance method can read
    // them.
    storePlatforms = new HashSet<>();
    googlePlayPlatforms = new HashSet<>();
    thirdPartyPlatforms = new HashSet<>();

    storePlatforms.add(PlatformInfo.Platform.GOOGLEPLAY);
    storePlatforms.add(PlatformInfo.Platform.ONESTORE);
    storePlatforms.add(PlatformInfo.Platform.HUAWEI);
    storePlatforms.add(PlatformInfo.Platform.DMM);

    googlePlayPlatforms.add(PlatformInfo.Platform.GOOGLEPLAY);

    thirdPartyPlatforms.add(PlatformInfo.Platform.ONESTORE);
    thirdPartyPlatforms.add(PlatformInfo.Platform.GOOGLEPLAY);
    thirdPartyPlatforms.add(PlatformInfo.Platform.HUAWEI);
    thirdPartyPlatforms.add(PlatformInfo.Platform.SAMSUNG);
    thirdPartyPlatforms.add(PlatformInfo.Platform.AMAZON);
    thirdPartyPlatforms.add(PlatformInfo.Platform.APTOIDE);
  }

  /**
   * Null-safe: a null platform gives false, and only GOOGLEPLAY gives true.
   */
  public static boolean isGooglePlay(PlatformInfo.Platform paramPlatform) {
    return (paramPlatform != null && googlePlayPlatforms.contains(paramPlatform));
  }

  /**
   * Stores the purchase fields through rewardRecord under PREF_ keys; the application context is
   * passed, not the Activity.
   */
  public void preparePurchase(Activity paramActivity, PurchaseInfo paramPurchaseInfo) {
    Bundle bundle = new Bundle();
    bundle.putString("PREF_PRODUCTID", paramPurchaseInfo.getProductId());
    bundle.putString("PREF_SERVER_CODE", paramPurchaseInfo.getServerId());
    bundle.putString("PREF_ROLE_ID", paramPurchaseInfo.getRoleId());
    bundle.putString("PREF_ROLE_NAME", paramPurchaseInfo.getRoleName());
    bundle.putString("PREF_ROLE_LEVEL", paramPurchaseInfo.getRoleLevel());
    bundle.putString("PREF_CP_ORDERID", paramPurchaseInfo.getCpOrderId());
    bundle.putString("PREF_CP_SIGN", paramPurchaseInfo.getCpSign());
    bundle.putString("PREF_REMARK", paramPurchaseInfo.getRemark());
    // Every field is stored as a string except the purchase type, which is an int. A getter
    // returning null stores a null value under its key.
    bundle.putInt("PREF_PURCHASE_TYPE", paramPurchaseInfo.getPurchaseType());
    this.rewardRecord.setBundle(paramActivity.getApplicationContext(), bundle);
  }

  /**
   * Registers the purchase view callback with no extra view callback and no extra tracking map. It
   * returns whatever setWebViewCallback2 returns, so the stored code and message are only reported
   * once the view is dismissed.
   */
  protected String callbackPurchase(
      final PurchaseInfo purchaseInfo,
      final int purchaseCode,
      final String purchaseMessage,
      final ResultCallback3 resultCallback) {
    return registerPurchaseView(
        purchaseInfo, purchaseCode, purchaseMessage, resultCallback, null, null);
  }

  /**
   * A null PurchaseInfo gives false. A PurchaseInfo whose platform is null makes the enum switch
   * throw NullPointerException. GOOGLEPLAY and ONESTORE fall to the default branch and count as
   * not third-party here.
   */
  protected boolean isThirdPartyPurchase(PurchaseInfo paramPurchaseInfo) {
    if (paramPurchaseInfo == null) return false;
    switch (paramPurchaseInfo.getPlatform()) {
      case DMM:
      case HUAWEI:
      case SAMSUNG:
      case AMAZON:
      case APTOIDE:
      case RUSTORE:
        return true;
      default:
        return false;
    }
  }

  @Deprecated
  private boolean isPreRegisterAvailable(Context paramContext) {
    PlatformInfo.Platform platform = SDKInformation.getInstance().getPublishStore();
    if (PlatformInfo.Platform.GOOGLEPLAY != platform) return false;
    String str = getPreRegisterProductId(paramContext);
    return StringUtils.isNotEmpty(str);
  }

  /**
   * The purchase view class path is passed on; an empty path ends in the [10006] failure.
   */
  public void openPurchaseActivity(
      Activity paramActivity, PurchaseInfo paramPurchaseInfo) {
    LogHelper.d(
        "BasePurchaseBusinessImpl",
        "openPurchaseActivity activity="
            + paramActivity
            + " purchaseInfo="
            + paramPurchaseInfo);
    // The loading-visibility extra is added by startPurchase, not here.
    String str = getPurchaseViewClassPath();
    startPurchase(paramActivity, str, paramPurchaseInfo);
  }

  /**
   * Same as callbackPurchase but with no PurchaseInfo, so the report sent on dismissal and the
   * close_page event carry a null purchase.
   */
  protected String reportPurchaseStatus(
      int purchaseCode, String purchaseMessage, ResultCallback3 resultCallback) {
    return callbackPurchase(null, purchaseCode, purchaseMessage, resultCallback);
  }

  /**
   * The callback built here is kept under the "purchase" key. Showing the view only forwards to
   * extCallback. Dismissing it forwards first, then reports the code and message given now, then
   * tracks a close_page selection event.
   */
  public String registerPurchaseView(
      final PurchaseInfo purchaseInfo,
      final int purchaseCode,
      final String purchaseMessage,
      final ResultCallback3 resultCallback,
      final ShowViewCallback extCallback,
      final Map<String, Object> paramMap) {
    FlowTrack flowTrack = FlowTrackManager.getFlowTrack("purchase");
    // The flow id is captured when the callback is registered, not when the view closes. Without
    // an active "purchase" flow track it is an empty string.
    String str = (flowTrack != null) ? flowTrack.getFlowId() : "";
    ShowViewCallback viewCallback =
        new ShowViewCallback() {

          @Override
          public void onViewDismiss() {
            LogHelper.d("BasePurchaseBusinessImp", "Purchase WebView onViewDismiss");
            if (extCallback != null) {
              extCallback.onViewDismiss();
            }
            // The null callback means the result travels through dispatchPurchaseResult to
            // whatever PURCHASE callback is registered.
            reportPurchaseResult(purchaseInfo, purchaseCode, purchaseMessage, null);
            Map<String, Object> map = new HashMap<>();
            map.put("flowId", str);
            map.put("action", "close_page");
            // The caller's entries are added after flowId and action, so a map that has either key
            // replaces them. For example, a map holding action="pay" makes the event carry "pay"
            // instead of "close_page".
            if (paramMap != null) map.putAll(paramMap);
            RiverDataMonitor.getInstance()
                .trackConcretePurchase(purchaseInfo, "purchase_select", map);
          }

          @Override
          public void onViewShow() {
            LogHelper.d("BasePurchaseBusinessImp", "Purchase WebView onViewShow");
            if (extCallback != null) {
              extCallback.onViewShow();
            }
          }
        };
    return SDKCallbackInstance.getInstance().setWebViewCallback2("purchase", viewCallback);
  }

  private void trackInAppMessageSuccess() {
    // Builds a PurchaseInfo from the current user's role, server, user id and login account, with
    // no product. The platform is fixed to GOOGLEPLAY, and an empty extra map is sent.
    Map<String, Object> map = new HashMap<>();
    PurchaseInfo purchaseInfo = new PurchaseInfo();
    purchaseInfo.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
    purchaseInfo.setRoleId(UserInformation.getInstance().getRoleId());
    purchaseInfo.setServerId(UserInformation.getInstance().getServerId());
    purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
    purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
    RiverDataMonitor.getInstance().trackPurchaseEvent("show_iap_msg_succ", purchaseInfo, map);
  }

  /**
   * Does nothing unless the publish store is GOOGLEPLAY. initPlatform then takes its default
   * branch and sets the Google API key before the check.
   */
  public void showInAppMessages(Activity paramActivity) {
    LogHelper.d(
        "BasePurchaseBusinessImpl",
        "showInAppMessages activity=" + paramActivity);
    PlatformInfo.Platform platform;
    platform = SDKInformation.getInstance().getPublishStore();
    if (PlatformInfo.Platform.GOOGLEPLAY != platform) return;
    initPlatform(platform);
    PurchaseInstrumentation.getInstance()
        .checkShowInAppMessages(
            paramActivity,
            platform,
            new com.valtelin.sdk.callback2.PurchaseListener<InAppMessageData>() {
              public void onCancel() {
                LogHelper.i("BasePurchaseBusinessImp", "showInAppMessages onCancel");
              }

              public void onError(int param1Int, String param1String, Map<String, Object> param1Map) {
                LogHelper.e(
                    "BasePurchaseBusinessImp",
                    "showInAppMessages onError code:" + param1Int + " msg:" + param1String);
              }

              public void onFailure(int param1Int, String param1String) {
                LogHelper.w(
                    "BasePurchaseBusinessImp",
                    "showInAppMessages onFailure code:" + param1Int + " msg:" + param1String);
              }

              public void onSuccess(InAppMessageData inAppMessageData) {
                LogHelper.d("BasePurchaseBusinessImp", "result code:" + inAppMessageData.getResponseCode());
                // Only a response code of 2 tracks the success event and asks the game to open its
                // store page. Any other code is only logged.
                if (inAppMessageData.getResponseCode() == 2) {
                  trackInAppMessageSuccess();
                  openGameStore();
                }
              }
            });
  }

  /**
   * Applies per-platform configuration from SDKInformation. GOOGLEPLAY and any platform not listed
   * take the default branch, which sets the Google key. A null platform makes the switch throw
   * NullPointerException.
   */
  private void initPlatform(PlatformInfo.Platform paramPlatform) {
    // These are declared before the switch because all case labels share one scope, and both the
    // ONESTORE and default branches reuse them.
    String str1, str2;
    switch (paramPlatform) {
      case DMM:
        PlatformInfo.configureDmm();
        break;
      case HUAWEI:
        // HUAWEI reads the same GOOGLE_API_KEY entry as Google Play and APTOIDE, but unlike those
        // two it does not run the empty-key check.
        PlatformInfo.setHuaweiPayKey(SDKInformation.getInstance().getDataMap().getStringData("GOOGLE_API_KEY"));
        break;
      case SAMSUNG:
        PlatformInfo.configureSamsung(
            SDKInformation.getInstance()
                .getDataBundle()
                .getBoolData(PrefKeys.SAMSUNG_TEST_MODE, false));
        break;
      case AMAZON:
        PlatformInfo.configureAmazon();
        break;
      case APTOIDE:
        String str = SDKInformation.getInstance().getDataMap().getStringData("GOOGLE_API_KEY");
        PlatformInfo.setAptoideApiKey(str);
        checkApiKey(PlatformInfo.Platform.APTOIDE.name(), "GOOGLE_API_KEY", str);
        break;
      case RUSTORE:
        PlatformInfo.initRustore();
        break;
      case ONESTORE:
        str1 = SDKInformation.getInstance().getDataMap().getStringData("ONESTORE_API_KEY");
        str2 = SDKInformation.getInstance().getDataMap().getStringData("ONESTORE_APPID");
        // The app id is passed first and the API key second, the reverse of the order in which
        // they are read.
        PlatformInfo.configureOneStore(str2, str1);
        break;
      default:
        str1 = SDKInformation.getInstance().getDataMap().getStringData("GOOGLE_API_KEY");
        PlatformInfo.setGooglePlayApiKey(str1);
        checkApiKey(PlatformInfo.Platform.GOOGLEPLAY.name(), "GOOGLE_API_KEY", str1);
        break;
    }
  }

  /**
   * Acts only when the registered GAME_ACTION callback is an OnGameActionCallback; any other type,
   * or none, is ignored. The game callback is always invoked on the main thread through
   * TaskExecutor, whatever thread delivered the in-app message result.
   */
  private void openGameStore() {
    ResultCallback3 gameActionCallback =
        SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION);
    if (gameActionCallback instanceof OnGameActionCallback) {
      final OnGameActionCallback gameCallback = (OnGameActionCallback) gameActionCallback;
      TaskExecutor.getInstance()
          .runOnMainThread(
              new Runnable() {
                public void run() {
                  gameCallback.onOpenGameStore();
                }
              });
    }
  }

  /**
   * Shorthand for dispatchPurchaseResult with no extra map.
   */
  protected void reportPurchaseResult(
      PurchaseInfo purchaseInfo,
      int purchaseCode,
      String purchaseMessage,
      ResultCallback3 resultCallback) {
    dispatchPurchaseResult(purchaseInfo, purchaseCode, purchaseMessage, null, resultCallback);
  }

  /**
   * The resultCallback argument is not what receives the result. The PURCHASE registration is
   * removed from SDKCallbackInstance, and the value removeCallback returns is handed to
   * BasePurchasePresenter.notifyError together with the info, code, message and extras.
   */
  protected void dispatchPurchaseResult(
      PurchaseInfo purchaseInfo,
      int purchaseCode,
      String purchaseMessage,
      Map<String, Object> ext,
      ResultCallback3 resultCallback) {
    BasePurchasePresenter.notifyError(
        purchaseInfo,
        purchaseCode,
        purchaseMessage,
        ext,
        SDKCallbackInstance.getInstance()
            .removeCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
  }

  public void startPurchase(
      Activity paramActivity, String paramString, PurchaseInfo paramPurchaseInfo) {
    // The loading indicator defaults to visible when the data bundle has no
    // PURCHASE_LOADING_VISIBLE entry.
    boolean bool =
        SDKInformation.getInstance()
            .getDataBundle()
            .getBoolData(PrefKeys.PURCHASE_LOADING_VISIBLE, true);
    Bundle bundle = new Bundle();
    bundle.putBoolean("PURCHASE_LOADING_VISIBLE", bool);
    startPurchaseWithExtras(paramActivity, paramString, paramPurchaseInfo, bundle);
  }

  /**
   * Checks run in a fixed order, and the first failure ends the call with code 0: an empty path
   * gives [10006], a null PurchaseInfo gives [10007], and an invalid activity gives [10008]. Each
   * failure goes through reportPurchaseResult instead of starting any activity.
   */
  public void startPurchaseWithExtras(
      Activity paramActivity,
      String paramString,
      PurchaseInfo paramPurchaseInfo,
      Bundle paramBundle) {
    if (StringUtils.isEmpty(paramString)) {
      LogHelper.e("BasePurchaseBusinessImp", "viewClassPath is empty!!!!");
      reportPurchaseResult(paramPurchaseInfo, 0, "[10006]purchase view class path is empty", null);
      return;
    }
    if (paramPurchaseInfo == null) {
      LogHelper.e("BasePurchaseBusinessImp", "purchaseInfo is null!!!!");
      reportPurchaseResult(null, 0, "[10007]purchaseInfo is null", null);
      return;
    }
    // Defaults are filled before the platform is read, so a platform supplied by the defaults is
    // the one configured and sent to the activity.
    PurchaseUtils.fillPurchaseInfoDefaults(paramPurchaseInfo);
    PlatformInfo.Platform platform = paramPurchaseInfo.getPlatform();
    // The platform is configured before the activity check, so it is initialised even when the
    // activity turns out to be invalid.
    initPlatform(platform);
    if (ActivityUtils.isActivityValid(paramActivity)) {
      LogHelper.i(
          "BasePurchaseBusinessImp",
          "startActivity GooglePlayV3Activity platform="
              + platform
              + " purchaseInfo="
              + StringUtils.toJsonString(paramPurchaseInfo));
      Intent intent = new Intent(paramActivity, GooglePlayV3Activity.class);
      // A caller-supplied bundle is changed in place: the three keys below are added to it,
      // overwriting any existing values.
      if (paramBundle == null) paramBundle = new Bundle();
      paramBundle.putSerializable("PURCHASE_PLATFORM", platform);
      paramBundle.putString("IVIEW_CLASS_PATH", paramString);
      // putSerializable requires a Serializable, so PurchaseInfo must stay Serializable for this
      // line to compile.
      paramBundle.putSerializable("PURCHASEINFO", paramPurchaseInfo);
      // The whole bundle, including the loading flag and the three keys above, travels under the
      // single PURCHASE_EXPAND extra.
      intent.putExtra("PURCHASE_EXPAND", paramBundle);
      paramActivity.startActivity(intent);
      return;
    } else {
      LogHelper.e(
          "BasePurchaseBusinessImp",
          "openPurchase activity is invalid, cannot start purchase!");
      reportPurchaseResult(paramPurchaseInfo, 0, "[10008]activity is invalid", null);
      return;
    }
  }

  /**
   * Only logs when the key is empty; it never stops the flow. A platform configured with an empty
   * key still goes on to make its request.
   */
  private void checkApiKey(String paramString1, String paramString2, String paramString3) {
    if (StringUtils.isEmpty(paramString3)) {
      LogHelper.e(
          "BasePurchaseBusinessImp",
          "PlatformInfo apiKey is EMPTY, platform="
              + paramString1
              + " configKey="
              + paramString2
              + " is not configured!!! The next Checked platform request will fail with \"params is empty or the "
              + paramString1
              + " jar is not found!\".");
    }
  }

  /**
   * A CustomLimitedPurchaseStrategy is created only when the purchase is marked open-limited;
   * otherwise null is passed. Unlike startPurchaseWithExtras, this method does not call
   * initPlatform itself.
   */
  public void launchPlatformPurchase(
      Activity paramActivity,
      PlatformInfo.Platform paramPlatform,
      PurchaseInfo paramPurchaseInfo,
      com.valtelin.sdk.callback2.PurchaseListener<Bundle> paramPurchaseCallback) {
    CustomLimitedPurchaseStrategy customLimitedPurchaseStrategy =
        paramPurchaseInfo.isOpenLimited() ? new CustomLimitedPurchaseStrategy() : null;
    PurchaseInstrumentation.getInstance()
        .purchase(
            paramActivity,
            paramPlatform,
            paramPurchaseInfo,
            this,
            this,
            customLimitedPurchaseStrategy,
            paramPurchaseCallback,
            PurchaseUtils.buildCacheConfig(paramActivity),
            this);
  }

  /**
   * Queries the publish store for existing purchases, then queues delivery and resupply tasks for
   * them and records which ones were later acknowledged or consumed. The second listener passed to
   * the instrumentation only logs; the work is done in orderCallback.
   */
  public void checkPurchaseHistory(
      Context paramContext,
      final RoleData roleInfo) {
    PurchaseInfo purchaseInfo;
    final PlatformInfo.Platform platform;
    final PurchaseListener orderCallback;
    platform = SDKInformation.getInstance().getPublishStore();
    // Publish stores outside thirdPartyPlatforms return silently, without configuring the
    // platform.
    if (!thirdPartyPlatforms.contains(platform)) return;
    initPlatform(platform);
    purchaseInfo = new PurchaseInfo();
    purchaseInfo.setPlatform(platform);
    // Role, server and user fields are filled only when roleInfo is given. Whether roleInfo was
    // null is also passed to both addTaskBatch calls below.
    if (roleInfo != null) {
      purchaseInfo.setRoleId(roleInfo.getRoleId());
      purchaseInfo.setRoleLevel(roleInfo.getRoleLevel());
      purchaseInfo.setRoleName(roleInfo.getRoleName());
      purchaseInfo.setServerId(roleInfo.getServerId());
      purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
      purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
    }
    orderCallback =
        new PurchaseListener() {
          private static final String CHECK_TAG = "CheckPurchaseHistory";
          // Set at the end of a successful, non-empty queryPurchaseEnd. acknowledgeEnd and
          // consumeEnd iterate it, so they depend on that query having run first; iterating while
          // it is still null would throw NullPointerException.
          private List<StorePurchaseData> cachedPurchaseDatas;

          public void acknowledgeEnd(
              int param2Int1,
              String param2String,
              List<StorePurchaseData> param2List,
              Map<StorePurchaseData, ActionResult> param2Map) {
            LogHelper.d(
                "CheckPurchaseHistory",
                "acknowledgeListEnd timestamp:" + ActivityUtils.currentTimestamp());
            // Only entries that are in both the cached query result and the reported list (matched
            // with equals) are marked consume status 1 and saved in one batch. For example, cached
            // [A, B, C] with acknowledged [B] updates only B.
            if (param2Int1 == 1 && param2List != null && !param2List.isEmpty()) {
              ArrayList arrayList = new ArrayList();
              for (StorePurchaseData storePurchaseData : cachedPurchaseDatas) {
                if (param2List.contains(storePurchaseData)) {
                  storePurchaseData.setConsumeStatus(1);
                  arrayList.add(storePurchaseData);
                }
              }
              com.valtelin.sdk.resupply.ResupplyManager.getInstance()
                  .updateConsumeStatusBatch(arrayList);
            }
          }

          public void consumeEnd(
              int param2Int1,
              String param2String,
              List<StorePurchaseData> param2List,
              Map<StorePurchaseData, ActionResult> param2Map) {
            LogHelper.d(
                "CheckPurchaseHistory",
                "consumeEnd code="
                    + param2Int1
                    + " msg="
                    + param2String
                    + " consumedList="
                    + StringUtils.toJsonString((Object) param2List));
            // Same matching as acknowledgeEnd. A code other than 1, or a null or empty consumed
            // list, leaves the stored statuses untouched.
            if (param2Int1 == 1 && param2List != null && !param2List.isEmpty()) {
              ArrayList arrayList = new ArrayList();
              for (StorePurchaseData storePurchaseData : cachedPurchaseDatas) {
                if (param2List.contains(storePurchaseData)) {
                  storePurchaseData.setConsumeStatus(1);
                  arrayList.add(storePurchaseData);
                }
              }
              com.valtelin.sdk.resupply.ResupplyManager.getInstance()
                  .updateConsumeStatusBatch(arrayList);
            }
          }

          public void queryPurchaseEnd(
              int param2Int, String param2String, List<StorePurchaseData> param2List) {
            LogHelper.d(
                "CheckPurchaseHistory",
                "queryPurchaseEnd code="
                    + param2Int
                    + " msg="
                    + param2String
                    + " storePurchaseDatas="
                    + StringUtils.toJsonString((Object) param2List));
            DeliverManager handler = PurchaseFilter.DEFAULT.getHandler();
            // A query code other than 1 goes to the DEFAULT deliver handler as an error, and
            // nothing is cached.
            if (param2Int != 1) {
              handler.notifyError(param2Int, param2String);
              return;
            }
            // An empty result is reported as no purchases, and cachedPurchaseDatas keeps its
            // previous value.
            if (param2List == null || param2List.isEmpty()) {
              handler.notifyNoPurchases();
              return;
            }
            ResupplyManager.getInstance();
            // Consume modes are applied to the whole list before delivery and before it is split
            // into filtered and unfiltered tasks.
            ResupplyManager.applyConsumeModes(param2List);
            handler.deliverPurchases(param2List, purchaseInfo);
            // The list is split by the DEFAULT filter. Purchases the filter returns are queued
            // with PurchaseFilter.DEFAULT; the rest are queued without a filter. For example, [A,
            // B, C] with the filter returning [B] queues A and C plainly and B with the filter.
            List<StorePurchaseData> list = handler.filterPurchases(param2List);
            ArrayList<StorePurchaseData> arrayList = new ArrayList();
            for (StorePurchaseData storePurchaseData : param2List) {
              if (!list.contains(storePurchaseData)) arrayList.add(storePurchaseData);
            }
            ResupplyManager.getInstance().addTaskBatch(arrayList, (roleInfo != null));
            ResupplyManager.getInstance()
                .addTaskBatch(list, (roleInfo != null), PurchaseFilter.DEFAULT);
            // Cached only after both task batches are queued, so later acknowledge and consume
            // callbacks match against the most recent successful query.
            cachedPurchaseDatas = param2List;
          }
        };
    PurchaseInstrumentation.getInstance()
        .checkPurchaseHistory(
            paramContext,
            purchaseInfo,
            platform,
            orderCallback,
            new com.valtelin.sdk.callback2.PurchaseListener<List<StorePurchaseData>>() {
              public void onCancel() {
                LogHelper.w(
                    "BasePurchaseBusinessImp", "checkPurchaseHistory onCancel");
              }

              public void onError(int param2Int, String param2String, Map<String, Object> param2Map) {
                // onError and onFailure log the same "onFailure" text, with the code prefixed. For
                // example, code 5 and message "x" log "[ code = 5 ] x".
                param2String = "[ code = " + param2Int + " ] " + param2String;
                LogHelper.w(
                    "BasePurchaseBusinessImp",
                    "checkPurchaseHistory onFailure msg = " + param2String);
              }

              public void onFailure(int param2Int, String param2String) {
                param2String = "[ code = " + param2Int + " ] " + param2String;
                LogHelper.w(
                    "BasePurchaseBusinessImp",
                    "checkPurchaseHistory onFailure msg = " + param2String);
              }

              public void onSuccess(List<StorePurchaseData> param2List) {
                LogHelper.d(
                    "BasePurchaseBusinessImp",
                    "checkPurchaseHistory onSuccess res = "
                        + StringUtils.toJsonString(param2List));
              }
            });
  }

  @Deprecated
  private void clearPrePurchase(Context paramContext) {
    this.rewardRecord.markPreRegisterRewardGot(paramContext);
    UserInformation.getInstance().removePrePurchaseData();
  }

  public void disconnectBilling() {
    // Cancels whatever PurchaseInstrumentation is doing; this class keeps no connection state of
    // its own.
    PurchaseInstrumentation.getInstance().cancel();
  }

  @Deprecated
  private void handlePreRegister(Context paramContext, List<StorePurchaseData> paramList) {
    LogHelper.d(
        "BasePurchaseBusinessImpl",
        "handlePreRegister context=" + paramContext + " res=" + paramList);
    String str = getPreRegisterProductId(paramContext);
    if (StringUtils.isEmpty(str)) {
      LogHelper.i(
          "BasePurchaseBusinessImp", "handlePreRegister preProductId is null!!!");
      return;
    }
    // A null or empty purchase list marks the user as not coming from pre-registration. A missing
    // product id, by contrast, returns without touching that flag.
    if (paramList == null || paramList.isEmpty()) {
      LogHelper.i(
          "BasePurchaseBusinessImp",
          "handlePreRegister success, but not found preRegisterId!!!");
      UserInformation.getInstance().setFromPreRegister(false);
      return;
    }
    StorePurchaseData purchaseData = null;
    for (StorePurchaseData purchaseData1 : paramList) {
      if (str.equals(purchaseData1.getProductId())) {
        UserInformation.getInstance().savePrePurchaseData(purchaseData1);
        UserInformation.getInstance().setFromPreRegister(true);
        purchaseData = purchaseData1;
      }
    }
    // Only the last matching entry is passed to remove, which takes out the first element equal to
    // it. With two matches, one of them stays in the list.
    if (purchaseData != null) paramList.remove(purchaseData);
  }

  /**
   * Gets product details from the publish store and passes them to the callback as a string map
   * with code 1. The callback is called directly, so it must not be null.
   */
  public void querySkuDetails(
      Context paramContext,
      int paramInt,
      List<String> paramList,
      final RequestCallback<Map<String, String>> callback) {
    LogHelper.d(
        "BasePurchaseBusinessImpl",
        "getStoreSkuDetails context="
            + paramContext
            + " type="
            + paramInt
            + " skuList="
            + paramList
            + " callback="
            + callback);
    if (paramList == null || paramList.isEmpty()) {
      LogHelper.i(
          "BasePurchaseBusinessImp", "getStoreSkuDetails the skuList is empty");
      // A null or empty id list fails at once with code 0, before any platform setup.
      callback.onFailure(0, "the skuList is empty!");
      return;
    }
    LogHelper.d(
        "BasePurchaseBusinessImp", "before.skuList size:" + paramList.size());
    // Duplicate ids are dropped through a HashSet, which does not keep the original order. For
    // example, [a, b, a] becomes two ids in any order.
    paramList = new ArrayList(new HashSet<>(paramList));
    LogHelper.d(
        "BasePurchaseBusinessImp", "after.skuList size:" + paramList.size());
    // Uses the publish store, not a platform taken from any purchase.
    PlatformInfo.Platform platform = SDKInformation.getInstance().getPublishStore();
    initPlatform(platform);
    PurchaseInstrumentation.getInstance()
        .queryProductIdDetails(
            paramContext,
            platform,
            paramInt,
            paramList,
            PurchaseUtils.buildCacheConfig(paramContext),
            new com.valtelin.sdk.callback2.PurchaseListener<JSONObject>() {
              public void onCancel() {
                // A cancel becomes onFailure(-1, "cancel"), and errors also go through onFailure.
                // Every failure reaches the caller with code 0: only the message is kept, and the
                // original code is dropped.
                onFailure(-1, "cancel");
              }

              public void onError(int param2Int, String param2String, Map<String, Object> param2Map) {
                onFailure(param2Int, param2String);
              }

              public void onFailure(int param2Int, String param2String) {
                callback.onFailure(0, param2String);
              }

              public void onSuccess(JSONObject param2JSONObject) {
                // The JSON result is turned into a string map and delivered with code 1.
                Map<String, String> map = JsonUtil.jsonObjectToMap(param2JSONObject);
                callback.onSuccess(1, map);
              }
            });
  }

  @Deprecated
  public void getPreRegisterReward(
      final Activity activity,
      final String serverCode,
      final String roleId,
      final String roleName,
      final PurchaseService serverPurchaseAction) {
    LogHelper.d(
        "BasePurchaseBusinessImpl",
        "getGooglePreRegisterRewardIfNeed activity="
            + activity
            + " serverCode="
            + serverCode
            + " roleId="
            + roleId
            + " roleName="
            + roleName
            + " serverPurchaseAction="
            + serverPurchaseAction);
    final Context appContext = activity.getApplicationContext();
    if (!isPreRegisterAvailable(appContext)) {
      LogHelper.d(
          "BasePurchaseBusinessImp",
          "getGooglePreRegisterRewardIfNeed invalid pre register!!");
      return;
    }
    // Continues when the pre-register flag has never been set or is true. A false flag falls
    // through to the final log line and requests nothing.
    if (UserInformation.getInstance().isFromPreRegisterNotSet()
        || UserInformation.getInstance().isFromPreRegister()) {
      final String productId = getPreRegisterProductId(activity.getApplicationContext());
      LogHelper.i(
          "BasePurchaseBusinessImp",
          "getGooglePreRegisterRewardIfNeed productId=" + productId);
      // The reward is requested at most until rewardRecord records it as received.
      if (this.rewardRecord.isGetPreRegisterReward(activity)) {
        LogHelper.i(
            "BasePurchaseBusinessImp",
            "you had got the pre-register reward. id=" + productId);
        return;
      }
      // The info is built from the given role and server plus the pre-register product id. Its
      // platform is forced to GOOGLEPLAY, and defaults are filled before initPlatform configures
      // the Google key.
      final PurchaseInfo purchaseInfo =
          new PurchaseInfo(roleId, roleName, "1", serverCode, productId, "", "", "1");
      PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
      purchaseInfo.setPlatform(platform);
      PurchaseUtils.fillPurchaseInfoDefaults(purchaseInfo);
      initPlatform(platform);
      PurchaseInstrumentation.getInstance()
          .getPreRegisterReward(
              activity,
              platform,
              purchaseInfo,
              UserInformation.getInstance().getPrePurchaseData(),
              serverPurchaseAction,
              this,
              new com.valtelin.sdk.callback2.PurchaseListener<Bundle>() {
                public void onCancel() {
                  LogHelper.w(
                      "BasePurchaseBusinessImp",
                      "getPreRegisterReward onCancel");
                }

                public void onError(int param1Int, String param1String, Map<String, Object> param1Map) {
                  onFailure(param1Int, param1String);
                }

                public void onFailure(int param1Int, String param1String) {
                  String failureMsg = "[ code = " + param1Int + " ] " + param1String;
                  LogHelper.w(
                      "BasePurchaseBusinessImp",
                      "getPreRegisterReward onFailure msg = " + failureMsg);
                  // Code 20051 is handled like success: the pre-purchase state is cleared and no
                  // failure is tracked. Every other code is tracked as a failed Google Play
                  // purchase, and the state is kept so a later call can try again.
                  if (param1Int == 20051) {
                    clearPrePurchase(appContext);
                    return;
                  }
                  RiverDataMonitor.getInstance()
                      .trackPurchaseFailed(
                          purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, param1Int, param1String);
                }

                public void onSuccess(Bundle param1Bundle) {
                  LogHelper.i(
                      "BasePurchaseBusinessImp",
                      "getPreRegisterReward onSuccess");
                  clearPrePurchase(appContext);
                }
              });
      return;
    }
    LogHelper.d(
        "BasePurchaseBusinessImp", "用户不是来自于预注册！");
  }

  /**
   * Converts an order into PurchaseInfo through PurchaseUtils; subclasses can override it.
   */
  protected PurchaseInfo buildPurchaseInfo(PurchaseOrderInfo paramPurchaseOrderInfo) {
    return PurchaseUtils.toPurchaseInfo(paramPurchaseOrderInfo);
  }

  @Deprecated
  private String getPreRegisterProductId(Context paramContext) {
    return PurchaseUtils.getPreRegisterProductId2(paramContext);
  }

  /**
   * Fetches the billing config without a result callback, so only the store area and failure
   * tracking are updated.
   */
  public void fetchBillingConfig(Context paramContext) {
    LogHelper.d(
        "BasePurchaseBusinessImpl",
        "getBillingConfig context=" + paramContext);
    fetchBillingConfigWithCallback(paramContext, (ResultCallback2) null);
  }

  /**
   * Runs only for a GOOGLEPLAY publish store and otherwise returns without calling the callback. A
   * null callback is allowed at each reporting point.
   */
  public void fetchBillingConfigWithCallback(
      Context paramContext, final ResultCallback2<String> callback) {
    LogHelper.d(
        "BasePurchaseBusinessImpl",
        "getBillingConfig context=" + paramContext + " callback=" + callback);
    PlatformInfo.Platform platform = SDKInformation.getInstance().getPublishStore();
    if (PlatformInfo.Platform.GOOGLEPLAY != platform) return;
    initPlatform(platform);
    PurchaseInstrumentation.getInstance()
        .getBillingConfig(
            paramContext,
            platform,
            new com.valtelin.sdk.callback2.PurchaseListener<BillingConfig2>() {
              public void onCancel() {
                LogHelper.i(
                    "BasePurchaseBusinessImp", "getBillingConfig onCancel");
              }

              public void onError(int param1Int, String param1String, Map<String, Object> param1Map) {
                LogHelper.e(
                    "BasePurchaseBusinessImp",
                    "getBillingConfig onError code:"
                        + param1Int
                        + " msg:"
                        + param1String);
                // Both onError and onFailure track the failure and forward the original code and
                // message, unlike querySkuDetails, which forwards code 0.
                trackBillingConfigFailure(param1Int, param1String);
                if (callback != null) {
                  callback.onFailure(param1Int, param1String);
                }
              }

              public void onFailure(int param1Int, String param1String) {
                LogHelper.w(
                    "BasePurchaseBusinessImp",
                    "getBillingConfig onFailure code:"
                        + param1Int
                        + " msg:"
                        + param1String);
                trackBillingConfigFailure(param1Int, param1String);
                if (callback != null) {
                  callback.onFailure(param1Int, param1String);
                }
              }

              public void onSuccess(BillingConfig2 iBilling) {
                String country;
                LogHelper.d(
                    "BasePurchaseBusinessImp",
                    "getBillingConfig config:" + StringUtils.toJsonString(iBilling));
                // A config that is present sets the store area to its country code and returns it
                // with code 1. A null config leaves the store area unchanged and returns an empty
                // string with code 1.
                if (iBilling != null) {
                  country = iBilling.getCountryCode();
                  UserInformation.getInstance().setStoreArea(country);
                  if (callback != null) {
                    callback.onSuccess(1, country);
                  }
                } else if (callback != null) {
                  callback.onSuccess(1, "");
                }
              }
            });
  }

  /**
   * Sends a custom_sdk_func event named get_billing_config_failed with the error code and message
   * as parameters.
   */
  private void trackBillingConfigFailure(int errCode, String msg) {
    Map<String, Object> param = new HashMap<>();
    param.put("msg", msg);
    param.put("errorCode", errCode);
    RiverDataMonitor.getInstance()
        .trackEvent(
            "custom_sdk_func",
            "get_billing_config_failed",
            param);
  }

  /**
   * Forwards the request code, result code and data unchanged to PurchaseInstrumentation.
   */
  public void onBillingActivityResult(
      Activity paramActivity, int paramInt1, int paramInt2, Intent paramIntent) {
    PurchaseInstrumentation.getInstance()
        .onActivityResult2(paramActivity, paramInt1, paramInt2, paramIntent);
  }

  @Override
  public PurchaseOrderInfo createOrder(
      String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
    // A set purchaseDelegate fully replaces the default order building; PurchaseUtils is used only
    // when it is null.
    if (purchaseDelegate != null)
      return purchaseDelegate.createOrder(orderId, purchaseInfo, productDetails);
    return PurchaseUtils.createOrderInfo(orderId, purchaseInfo, productDetails);
  }

  @Override
  public String buildPlatformParam(PlatformInfo.Platform paramPlatform, String paramString) {
    return getPlatformCode(paramPlatform);
  }

  /**
   * Empty hook that subclasses may override.
   */
  public void onActivityAttached(Activity paramActivity) {}

  public abstract void launchPurchase(
      Activity paramActivity,
      PurchaseInfo paramPurchaseInfo,
      SDKCallback paramResultCallback);

  /**
   * An inner, non-static class, so onSuccess can call the enclosing object's createOrder, which is
   * where purchaseDelegate is consulted. The success message is taken as the order id. With a null
   * listener, every result is dropped.
   */
  public class OrderIdCallback implements ResultCallback2<String> {
    private PurchaseInfo purchaseInfo;
    private PurchaseProductDetails productDetails;
    private com.valtelin.sdk.callback2.PurchaseListener<PurchaseOrderInfo> listener;

    public OrderIdCallback(
        PurchaseInfo info,
        PurchaseProductDetails details,
        com.valtelin.sdk.callback2.PurchaseListener<PurchaseOrderInfo> listener) {
      purchaseInfo = info;
      productDetails = details;
      this.listener = listener;
    }

    @Override
    public void onError(int code, String msg) {
      // ResultCallback2.onError has no extra map, so null is passed as the listener's extra data.
      if (listener != null) listener.onError(code, msg, null);
    }

    @Override
    public void onFailure(int failCode, String failMsg) {
      if (listener != null) listener.onFailure(failCode, failMsg);
    }

    @Override
    public void onSuccess(int successCode, String successMsg) {
      if (listener != null)
        listener.onSuccess(
            createOrder(successMsg, purchaseInfo, productDetails));
    }
  }

  /**
   * Adapts a store purchase result into a DeliverInfo that carries the product id and the full
   * purchase data. As with OrderIdCallback, a null listener drops every result.
   */
  public class PurchaseResultAdapter implements ResultCallback2<StorePurchaseData> {
    private com.valtelin.sdk.callback2.PurchaseListener<DeliverInfo> listener;

    public PurchaseResultAdapter(
        com.valtelin.sdk.callback2.PurchaseListener<DeliverInfo>
            listener) {
      this.listener = listener;
    }

    @Override
    public void onError(int code, String msg) {
      if (listener != null) listener.onError(code, msg, null);
    }

    @Override
    public void onFailure(int failCode, String failMsg) {
      if (listener != null) listener.onFailure(failCode, failMsg);
    }

    @Override
    public void onSuccess(int successCode, StorePurchaseData successMsg) {
      if (listener != null) {
        // successMsg is dereferenced without a null check, so a success must carry a
        // StorePurchaseData.
        DeliverInfo deliverInfo = new DeliverInfo();
        deliverInfo.setProductId(successMsg.getProductId());
        deliverInfo.setStorePurchaseData(successMsg);
        listener.onSuccess(deliverInfo);
      }
    }
  }
}
