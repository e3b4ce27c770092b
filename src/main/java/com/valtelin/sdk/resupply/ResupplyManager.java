/*
 * Keeps a record of in-app store purchases and of the orders that started them, and re-delivers
 * purchases whose reward has not yet been confirmed. Each record is held in two concurrent
 * in-memory caches and in the database behind ResupplyDao. Public methods mostly log their
 * arguments and hand the work to TaskExecutor, where the matching *Sync method updates the cache
 * first and the database second. Pending purchases become ResupplyTask objects in a deque, and
 * dispatchTask and reDeliver run them one after another until the deque is empty. init or
 * initWithCallback is expected first, but getResupplyDao can also create the DAO lazily from the
 * application context.
 */
package com.valtelin.sdk.resupply;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.json.TaskExecutor;
import com.valtelin.sdk.task.DefaultResupplyTask;
import com.valtelin.sdk.resupply.ResupplyTask;
import com.valtelin.sdk.db.OrderDao;
import com.valtelin.sdk.purchase3.BillingConfigFetcher;
import com.valtelin.sdk.purchase3.PurchaseUtils;
import com.valtelin.sdk.resupply2.ResupplyDao;
import com.valtelin.sdk.callback.ContactServiceAction;
import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.resupply.callback.ResupplyErrorCallback;
import com.valtelin.sdk.callback.ResupplyCallback;
import com.valtelin.sdk.bean.ResupplyInfo;
import com.valtelin.sdk.bean.ResupplyResult;
import com.valtelin.sdk.prefs.RoleInfo;
import com.valtelin.sdk.purchase.PurchaseService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class ResupplyManager {

  private static final String TAG = "ResupplyPlugin";

  // 15天
  private static final long PENDING_EXPIRY_MS = 1296000000L;

  /**
   * Declared volatile so the double-checked locking in getInstance never hands out a partly
   * constructed object.
   */
  private static volatile ResupplyManager instance;

  /**
   * Maximum number of order rows read back into orderInfoCache by loadOrderInfos during init.
   */
  private static final int LOAD_LIMIT = 15;
  /**
   * Used in two ways: putOrderInfoInMemory trims the order cache when it holds exactly this many
   * entries, and trimStoredOrders keeps at most this many stored orders with status -1.
   */
  private static final int MAX_MEMORY_ORDERS = 20;
  /**
   * Upper bound on how many status -1 orders one trimOrderInfoCache pass evicts from memory.
   */
  private static final int MAX_REMOVE_BATCH = 10;

  /**
   * Guards lazy creation of resupplyDao in ensureResupplyDao, and also serializes
   * trimOrderInfoCache calls made from putOrderInfoInMemory.
   */
  private final Object daoLock = new Object();

  /**
   * Set directly by initWithCallback, or lazily by ensureResupplyDao. Volatile so the
   * unsynchronized first null check there sees writes made by other threads.
   */
  private volatile ResupplyDao resupplyDao;

  /**
   * Tasks added through addDeliverTask and retries go to the tail, and user-confirmed tasks from
   * addResupplyTask go to the head. dispatchTask always takes from the head.
   */
  private final Deque<ResupplyTask> deliverQueue = new LinkedBlockingDeque<>();

  /**
   * Holds a task only while reDeliver executes it, so dispatchTask can see that a polled task is
   * already in flight.
   */
  private final Queue<ResupplyTask> runningTasks = new ConcurrentLinkedQueue<>();

  /**
   * Order records keyed by transId, which is the value stored as a purchase's developer payload.
   * The cache is bounded loosely by putOrderInfoInMemory trimming.
   */
  private final Map<String, PurchaseOrderInfo> orderInfoCache = new ConcurrentHashMap<>(32);

  /**
   * Store purchase records keyed by getOriginMD5. The map is filled from the database at init and
   * by saveStorePurchaseDataSync, and every recovery pass iterates it.
   */
  private final Map<String, StorePurchaseData> purchaseDataCache = new ConcurrentHashMap<>();

  private ResupplyManager() {
    //prevent the instantiation
  }

  public static ResupplyManager getInstance() {
    if (instance == null) {
      synchronized (ResupplyManager.class) {
        if (instance == null) {
          instance = new ResupplyManager();
        }
      }
    }

    return instance;
  }

  /**
   * 保存订单信息
   *
   * @param orderInfo 订单信息
   */
  public void saveOrderInfoIfNeed(PurchaseOrderInfo orderInfo) {
    LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo=" + orderInfo);
    // Invalid orders are never cached or stored. An order already cached by transId is treated as
    // already saved, so the database is not queried again.
    if (!isValidOrderInfo(orderInfo)) {
      LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo invalid!!!");
      return;
    }
    if (orderInfoCache.containsKey(orderInfo.getTransId())) {
      LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo already put!!!");
      return;
    }
    // The order is put into memory before the asynchronous insert, so lookups on other threads see
    // it at once. saveOrderInfoSync still checks the database so that no duplicate row is
    // inserted.
    putOrderInfoInMemory(orderInfo);

    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        saveOrderInfoSync(orderInfo);
      }
    });
  }

  /**
   * Runs on the caller's thread. For each cached purchase it looks up the cached order by the
   * purchase's developer payload. Orders not in memory are skipped, because only orderInfoCache is
   * consulted and not the database.
   */
  public List<PurchaseOrderInfo> collectUndeliveredOrders() {
    List<PurchaseOrderInfo> undeliveredInfos = new ArrayList<>();
    List<StorePurchaseData> purchaseDataList = new ArrayList<>();
    if (purchaseDataCache.isEmpty()) {
      return undeliveredInfos;
    }

    for (Map.Entry<String, StorePurchaseData> purchaseDeliveryMap : purchaseDataCache.entrySet()) {
      StorePurchaseData purchaseData = purchaseDeliveryMap.getValue();
      String developerPayload = purchaseData.getDeveloperPayload();
      PurchaseOrderInfo orderInfo = orderInfoCache.get(developerPayload);
      // Status -1 or 0 counts as undelivered; 1 and above count as delivered. For example, a
      // purchase whose order has status 0 is returned and queued, and one with status 2 is left
      // out.
      if (null != orderInfo && orderInfo.getStatus() < 1) {
        purchaseDataList.add(purchaseData);
        undeliveredInfos.add(orderInfo);
      }
    }

    // Every collected purchase is already in purchaseDataCache, so addTaskBatch saves none of them
    // again. What it effectively does is run recoverDeliverTasks over the whole cache and then
    // dispatch.
    if (!purchaseDataList.isEmpty()) {
      addTaskBatch(purchaseDataList);
    }
    return undeliveredInfos;
  }

  /**
   * 初始化补单管理器
   */
  public void init(Context context) {
    LogHelper.d(TAG, "init context=" + context);
    initWithCallback(context, null);
  }

  /**
   * 初始化补单管理器，带回调
   *
   * @param context   应用上下文
   * @param onInitSuccess 初始化成功回调
   */
  public void initWithCallback(Context context, final Runnable onInitSuccess) {
    LogHelper.d(TAG, "init context=" + context + " onInitSuccess=" + onInitSuccess);
    // The DAO is created on the calling thread before the background work starts, so the loaders
    // below find it ready and do not fall back to the application context.
    resupplyDao = new ResupplyDao(context);

    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // Order matters here. Both caches must be filled before recoverDeliverTasks joins
        // purchases to orders. Trimming stored orders runs last, so it cannot delete rows before
        // they are loaded.
        loadPurchaseDatas();
        loadOrderInfos();
        recoverDeliverTasks((TaskFactory) null);
        trimStoredOrders();

        if (onInitSuccess != null) {
          // The success callback runs on the main thread. Any exception it throws is logged and
          // swallowed, so it cannot disturb the executor.
          TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
              try {
                onInitSuccess.run();
              } catch (Exception e) {
                LogHelper.e(TAG, "onInitSuccess error:" + e.toString());
              }
            }
          });
        }
      }
    });
  }

  /**
   * 获取订单信息
   *
   * @param transId 交易ID（订单号）
   * @return 订单信息，如果不存在则返回null
   */
  public PurchaseOrderInfo getOrderInfoByTransId(String transId) {
    LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
    if (StringUtils.isEmpty(transId)) {
      return null;
    }
    //优先从缓存中去取
    if (orderInfoCache.get(transId) != null) {
      return orderInfoCache.get(transId);
    }
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return null;
    }
    return OrderDao.findByTransId(dao, transId);
  }

  /**
   * 更新商品详情信息
   *
   * @param transId       交易ID（订单号）
   * @param productId     商品ID
   * @param localMoney    本地货币金额
   * @param localCurrency 本地货币类型
   */
  public void updateProductDetailsAsync(final String transId,
      final String productId, final String localMoney,
      final String localCurrency) {
    LogHelper.d(TAG,
        "updateProductDetailsAsync transId=" + transId + " productId=" + productId + " localMoney=" + localMoney
            + " localCurrency=" + localCurrency);
    // All the database updates below follow one pattern: they run on the executor and do nothing
    // if the DAO cannot be obtained.
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        ResupplyDao dao = getResupplyDao();
        if (dao == null) {
          return;
        }
        OrderDao.updateProductDetails(dao, transId, productId, localMoney, localCurrency);
      }
    });
  }

  /**
   * 更新SDK订单号
   *
   * @param transId 交易ID（订单号）
   * @param orderId SDK返回的订单号
   */
  public void updateSDKOrderIdAsync(final String transId, final String orderId) {
    LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + transId + " orderId=" + orderId);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        ResupplyDao dao = getResupplyDao();
        if (dao == null) {
          return;
        }
        OrderDao.updateSdkOrderId(dao, transId, orderId);
      }
    });
  }

  /**
   * 更新发奖类型
   *
   * @param transId    交易ID（订单号）
   * @param rewardType 发奖类型
   */
  public void updateRewardTypeAsync(final String transId, final String rewardType) {
    LogHelper.d(TAG, "updateRewardTypeAsync transId=" + transId + " rewardType=" + rewardType);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        //如果缓存中存在就设置到缓存中的订单信息中去
        PurchaseOrderInfo orderInfo = orderInfoCache.get(transId);
        if (orderInfo != null) {
          orderInfo.setReward(rewardType);
        }

        ResupplyDao dao = getResupplyDao();
        if (dao == null) {
          return;
        }
        OrderDao.updateRewardType(dao, transId, rewardType);
      }
    });
  }

  /**
   * 更新订单状态
   *
   * @param transId 交易ID（订单号）
   * @param status  订单状态
   */
  public void updateOrderStatusAsync(final String transId, final int status) {
    LogHelper.d(TAG, "updateOrderStatus transId=" + transId + " status=" + status);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        updateOrderStatusSync(transId, status);
      }
    });
  }

  /**
   * 更新或插入订单信息
   *
   * @param orderInfo 订单信息
   */
  public void updateOrderStatusOrInsert(final PurchaseOrderInfo orderInfo) {
    LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        if (null == orderInfo) {
          return;
        }
        ResupplyDao dao = getResupplyDao();
        if (dao == null) {
          return;
        }
        // The database, not the cache, decides whether this is an insert or an update. A missing
        // row goes through saveOrderInfoIfNeed, which posts a second asynchronous task for the
        // insert.
        PurchaseOrderInfo existOrderInfo = OrderDao.findByTransId(dao, orderInfo.getTransId());
        if (existOrderInfo == null) {
          saveOrderInfoIfNeed(orderInfo);
        } else {
          // Product details are copied only when the stored row's details are missing or invalid
          // and the incoming ones are valid. Price micros and currency code fill the localMoney
          // and localCurrency columns.
          if (!isOrderInfoValid(existOrderInfo) && isOrderInfoValid(orderInfo)) {
            OrderDao.updateProductDetails(dao, orderInfo.getTransId(),
                orderInfo.getProductId(),
                orderInfo.getProductDetails().getPriceMicros(),
                orderInfo.getProductDetails().getCurrencyCode());
          }
          // Status is always applied to an existing row, subject to the -1..2 range that
          // updateOrderStatusSync enforces.
          updateOrderStatusSync(orderInfo.getTransId(), orderInfo.getStatus());
        }
      }
    });
  }

  /**
   * 移除缓存
   */
  public void removeOrderInfo(final String sdkOrderId) {
    LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + sdkOrderId);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        removeOrderInfoSync(sdkOrderId);
      }
    });
  }

  /**
   * 更新领取状态
   *
   * @param purchaseData 商店内购买的数据
   */
  public void updateConsumeStatus(final StorePurchaseData purchaseData) {
    LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + purchaseData);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        updateConsumeStatusSync(purchaseData);
      }
    });
  }

  /**
   * 保存商店内购买的数据
   *
   * @param storePurchaseData 商店内购买的数据
   */
  public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
    LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        saveStorePurchaseDataSync(storePurchaseData);
      }
    });
  }

  /**
   * 移除订单和商店内购买的数据
   *
   * @param purchaseData 商店内购买的数据
   */
  public void removeOrderAndPurData(final StorePurchaseData purchaseData) {
    LogHelper.d(TAG, "removeOrderAndPurData data=" + purchaseData);
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        removeOrderAndDataSync(purchaseData);
      }
    });
  }

  /**
   * 添加补单任务
   *
   * @param purchaseData SDK商店内购买的数据
   */
  public void addTask(final StorePurchaseData purchaseData) {
    LogHelper.d(TAG, "addTask storePurchaseData=" + purchaseData);
    if (purchaseData == null) {
      return;
    }
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // A purchase already cached by origin MD5 is ignored completely, and no recovery or
        // dispatch is triggered for it.
        if (purchaseDataCache.containsKey(purchaseData.getOriginMD5())) {
          return;
        }
        saveStorePurchaseDataSync(purchaseData);
        // Recovery runs over the whole cache, not just the new purchase, so any other pending
        // purchases are queued too before dispatchTask takes the head.
        recoverDeliverTasks((TaskFactory) null);
        dispatchTask();
      }
    };
    TaskExecutor.getInstance().execute(runnable);
  }

  /**
   * 进入服务器时
   *
   * @param activity 进入的活动
   */
  public void handleEnterServer(final Activity activity) {
    LogHelper.d(TAG, "handleEnterServer activity=" + activity);
    // When nothing is queued the method returns without posting to the executor. The activity
    // argument is only logged.
    if (isDeliverQueueEmpty()) {
      return;
    }

    dispatchTaskAsync();
  }

  /**
   * 异步收集未完成交付的订单
   * 在后台线程执行，不阻塞主线程
   * 收集到的未完成交付订单决策后续去补单
   */
  public void collectUndeliveredOrdersAsync() {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        collectUndeliveredOrders();
      }
    });
  }

  /**
   * 显示补单对话框
   *
   * @param activity             进入的活动
   * @param storePurchaseData    SDK商店内购买的数据
   * @param contactServiceAction 退出动作
   */
  public void showResupplyDialog(final Activity activity, final StorePurchaseData storePurchaseData,
      final ContactServiceAction<JSONObject> contactServiceAction) {
    LogHelper.d(TAG,
        "showResupplyDialog activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
    // With no purchase data the caller's action gets onResupplyCancel straight away and no dialog
    // is shown.
    if (storePurchaseData == null) {
      if (contactServiceAction != null) {
        contactServiceAction.onResupplyCancel();
      }
      return;
    }
    // Confirming the tips dialog schedules a user-driven task. Cancel or a dialog error is
    // reported to the caller's action instead.
    ResupplyDialogs.showPurchaseResupplyTipsAsync(activity, new ResupplyErrorCallback() {
      @Override
      public void onConfirm() {
        addResupplyTask(activity, storePurchaseData, contactServiceAction);
      }

      @Override
      public void onCancel() {
        if (contactServiceAction != null) {
          contactServiceAction.onResupplyCancel();
        }
      }

      @Override
      public void onError(Exception e) {
        if (contactServiceAction != null) {
          contactServiceAction.onResupplyFailure(e.getMessage(), null);
        }
      }
    });
  }

  /**
   * 批量更新领取状态
   *
   * @param storePurchaseDataList 商店内购买的数据列表
   */
  public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
    LogHelper.d(TAG,
        "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
    // Null or empty lists return before anything is posted to the executor.
    if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
      return;
    }
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        updateConsumeStatusBatchSync(storePurchaseDataList);
      }
    });
  }

  /**
   * 添加补单任务
   *
   * @param storePurchaseDataList 商店内购买的数据列表
   */
  public void addTaskBatch(List<StorePurchaseData> storePurchaseDataList) {
    addTaskBatch(storePurchaseDataList, true);
  }

  /**
   * 添加补单任务
   *
   * @param storePurchaseDataList 商店内购买的数据列表
   * @param dispatch              是否分发补单任务
   */
  public void addTaskBatch(List<StorePurchaseData> storePurchaseDataList,
      boolean dispatch) {
    addTaskBatch(storePurchaseDataList, dispatch, null);
  }

  public void addTaskBatch(final List<StorePurchaseData> storePurchaseDataList,
      final boolean dispatch,
      final TaskFactory factory) {
    LogHelper.d(TAG,
        "addTaskBatch storePurchaseDataList=" + storePurchaseDataList + " dispatch=" + (dispatch ? 1 : 0) + " factory=" + factory);
    if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
      return;
    }
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Purchases already present in the cache by origin MD5 are skipped, so calling this again
        // with the same list saves nothing twice.
        for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
          StorePurchaseData purchaseData = storePurchaseDataList.get(i);
          if (purchaseDataCache.containsKey(purchaseData.getOriginMD5())) {
            continue;
          }
          saveStorePurchaseDataSync(purchaseData);
        }

        // Recovery uses the caller's factory for every queued purchase, not only the new ones.
        // When dispatch is false the tasks stay queued until some later dispatch.
        recoverDeliverTasks(factory);
        if (dispatch) {
          dispatchTask();
        }
      }
    };
    TaskExecutor.getInstance().execute(runnable);
  }

  /**
   * 更新角色信息
   *
   * @param roleData       角色信息
   * @param uid            用户ID
   * @param loginAccount   登录账号
   * @param orderInfo 订单信息
   */
  public void updateRoleInfoAsync(final PurchaseOrderInfo orderInfo,
      final RoleInfo roleData, final String uid, final String loginAccount) {
    // Role data is attached only when every piece of identity is present.
    if (orderInfo == null || roleData == null || roleData.isEmpty() || StringUtils.isEmpty(uid)
        || StringUtils.isEmpty(loginAccount)) {
      return;
    }

    // An order that already has both a server id and a role id keeps its existing role data.
    if (!StringUtils.isEmpty(orderInfo.getServerId()) && !StringUtils.isEmpty(orderInfo.getRoleId())) {
      return;
    }

    // The caller's order object is changed on the calling thread. Only the cache and database
    // writes happen later on the executor.
    orderInfo.setServerId(roleData.getServerId());
    orderInfo.setRoleId(roleData.getRoleId());
    orderInfo.setRoleName(roleData.getRoleName());
    orderInfo.setRoleLevel(roleData.getRoleLevel());
    orderInfo.setUserId(uid);
    orderInfo.setLoginAccount(loginAccount);

    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        updateOrderRoleInfoSync(orderInfo);
      }
    });
  }

  private void removeStorePurchaseDataSync(StorePurchaseData purchaseData) {
    LogHelper.d(TAG, "removeStorePurchaseDataSync storePurchaseData=" + purchaseData);
    // The cache entry is removed even if no DAO is available. The database row is matched by order
    // id and purchase token.
    purchaseDataCache.remove(purchaseData.getOriginMD5());
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    OrderDao.deletePurchaseData(dao, purchaseData.getOrderId(), purchaseData.getPurchaseToken());
  }

  private void removeOrderAndDataSync(StorePurchaseData purchaseData) {
    LogHelper.d(TAG, "removeOrderAndDataSync storePurchaseData=" + purchaseData);
    // The purchase's developer payload is the order's transId, so this removes the linked order
    // before the purchase itself.
    removeOrderInfoSync(purchaseData.getDeveloperPayload());
    removeStorePurchaseDataSync(purchaseData);
  }

  private void saveStorePurchaseDataSync(StorePurchaseData purchaseData) {
    LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + purchaseData);
    // Invalid purchases are neither cached nor stored. Valid ones go into the cache before the DAO
    // check, so memory can hold a purchase that was never written.
    if (purchaseData != null && purchaseData.isValid()) {
      purchaseDataCache.put(purchaseData.getOriginMD5(), purchaseData);
      ResupplyDao dao = getResupplyDao();
      if (dao == null) {
        LogHelper.e(TAG, "saveStorePurchaseDataSync failed: resupplyDao cannot be initialized!");
        return;
      }
      OrderDao.insertPurchaseData(dao, purchaseData);
    }
  }

  private boolean saveOrderInfoSync(PurchaseOrderInfo orderInfo) {
    LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      LogHelper.e(TAG, "saveOrderInfoSync failed: resupplyDao cannot be initialized!");
      return false;
    }
    // Returns false both when the DAO is missing and when a row with the same transId already
    // exists. In either case nothing is inserted.
    PurchaseOrderInfo existOrderInfo = OrderDao.findByTransId(dao, orderInfo.getTransId());
    if (null != existOrderInfo) {
      return false;
    }
    OrderDao.insert(dao, orderInfo);
    return true;
  }

  private void loadOrderInfos() {
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    // At most LOAD_LIMIT (15) orders are loaded. Which rows come back is decided by the DAO query.
    List<PurchaseOrderInfo> purchaseOrderInfos = dao.getOrderInfos(LOAD_LIMIT);
    if (null == purchaseOrderInfos || purchaseOrderInfos.size() == 0) {
      return;
    }
    for (PurchaseOrderInfo orderInfo : purchaseOrderInfos) {
      orderInfoCache.put(orderInfo.getTransId(), orderInfo);
    }
  }

  private void loadPurchaseDatas() {
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    //从数据库中加载商店内互动的数据实体
    List<StorePurchaseData> purchaseDataList = dao.getAllStorePurchaseData();
    //加载到内存中
    if (purchaseDataList != null && !purchaseDataList.isEmpty()) {
      for (StorePurchaseData purchaseData : purchaseDataList) {
        purchaseDataCache.put(purchaseData.getOriginMD5(), purchaseData);
      }
    }
  }

  private void dispatchTaskAsync() {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        dispatchTask();
      }
    });
  }

  /**
   * 分发特定补单任务
   */
  private void dispatchTask() {
    LogHelper.d(TAG, "dispatchTask");

    LogHelper.e(TAG, "dispatchTask remain size:" + deliverQueue.size());
    // Only one task is taken per call. reDeliver calls this method again after each task, so the
    // queue is drained one task at a time on the current thread.
    ResupplyTask firstTask = deliverQueue.pollFirst();
    if (firstTask == null) {
      return;
    }

    // A task that is already running is dropped rather than put back. This call also does not move
    // on to the next queued task.
    if (runningTasks.contains(firstTask)) {
      LogHelper.e(TAG, "DeliverTask is running!!!");
      LogHelper.e(TAG, "deliverTask:" + StringUtils.toJson(firstTask));
      return;
    }

    // Runs synchronously on whatever thread called dispatchTask, usually the executor.
    reDeliver(firstTask);
  }

  private boolean isDeliverQueueEmpty() {
    return deliverQueue.isEmpty();
  }

  private void updateOrderInfoSync(PurchaseOrderInfo orderInfo) {
    LogHelper.d(TAG, "updateOrderInfoSync orderInfo=" + orderInfo);
    // Invalid orders are neither cached nor written.
    if (!isValidOrderInfo(orderInfo)) {
      return;
    }
    putOrderInfoInMemory(orderInfo);

    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    OrderDao.updateOrderInfo(dao, orderInfo);
  }

  private void updateOrderRoleInfoSync(PurchaseOrderInfo orderInfo) {
    LogHelper.d(TAG, "updateOrderRoleInfoSync orderInfo=" + orderInfo);
    if (!isValidOrderInfo(orderInfo)) {
      return;
    }

    putOrderInfoInMemory(orderInfo);

    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    OrderDao.updateRoleInfo(dao, orderInfo);
  }

  private void updateOrderStatusSync(final String transId, int status) {
    LogHelper.d(TAG, "updateOrderStatusSync transId=" + transId + " status=" + status);
    // Only statuses from -1 to 2 are accepted. For example, the -100 that handleResupplySuccess
    // can pass is rejected here and nothing is written.
    if (StringUtils.isEmpty(transId) || status < -1 || status > 2) {
      return;
    }
    // internal cache
    if (orderInfoCache.get(transId) != null) {
      orderInfoCache.get(transId).setStatus(status);
    }
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    OrderDao.updateOrderStatus(dao, transId, status);
  }

  private void removeOrderInfoSync(final String sdkOrderId) {
    LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + sdkOrderId);
    if (StringUtils.isEmpty(sdkOrderId)) {
      return;
    }
    // Keyed by transId, even though the parameter is named for the SDK order id.
    orderInfoCache.remove(sdkOrderId);
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    OrderDao.deleteOrderInfo(dao, sdkOrderId);
  }

  private void updateConsumeStatusSync(StorePurchaseData purchaseData) {
    LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + purchaseData);
    if (purchaseData == null || !purchaseData.isValid()) {
      return;
    }
    StorePurchaseData existData = purchaseDataCache.get(purchaseData.getOriginMD5());
    // A purchase not yet cached is saved as a whole record instead of only having its consume
    // status updated.
    if (existData == null) {
      saveStorePurchaseDataSync(purchaseData);
      return;
    }

    updateConsumeStatusByKey(purchaseData.getOriginMD5(), purchaseData);
  }

  private void updateConsumeStatusBatchSync(List<StorePurchaseData> storePurchaseDataList) {
    LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + storePurchaseDataList);
    if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
      return;
    }
    for (StorePurchaseData storePurchaseData : storePurchaseDataList) {
      // Unlike the single-item version, purchases that are not cached are skipped, not inserted.
      StorePurchaseData existData = purchaseDataCache.get(storePurchaseData.getOriginMD5());
      if (existData == null) {
        continue;
      }
      updateConsumeStatusByKey(storePurchaseData.getOriginMD5(), storePurchaseData);
    }
  }

  private boolean isOrderInfoValid(final PurchaseOrderInfo orderInfo) {
    // Checks only the product details. isValidOrderInfo instead relies on the order's own isValid
    // and also accepts null input.
    return orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isValid();
  }

  private boolean isValidOrderInfo(PurchaseOrderInfo orderInfo) {
    return orderInfo != null && orderInfo.isValid();
  }

  private void recoverDeliverTasks(TaskFactory factory) {
    // Cleanup runs first so that purchases already delivered and consumed are removed before any
    // task is built for them.
    cleanupDeliveredPurchases();
    if (purchaseDataCache.isEmpty()) {
      return;
    }

    // ConcurrentHashMap iteration stays valid even if addDeliverTask, through createDeliverTask,
    // removes entries during the loop.
    for (Map.Entry<String, StorePurchaseData> purchaseDeliveryMap : purchaseDataCache.entrySet()) {
      addDeliverTask(purchaseDeliveryMap.getValue(), factory);
    }
  }

  private void cleanupDeliveredPurchases() {
    if (purchaseDataCache.isEmpty()) {
      return;
    }
    for (Map.Entry<String, StorePurchaseData> purchaseDeliveryMap : purchaseDataCache.entrySet()) {
      StorePurchaseData purchaseData = purchaseDeliveryMap.getValue();
      PurchaseOrderInfo orderInfo = getOrderInfoByTransId(purchaseData.getDeveloperPayload());
      // Removal needs four conditions together: the order is delivered (status 1 or more), the
      // purchase is consumed, and the reward is "0". Orders looked up here may come from the
      // database when they are not cached.
      if (orderInfo != null && orderInfo.getStatus() >= 1 && purchaseData.isConsumed()
          && "0".equals(orderInfo.getReward())) {
        removeOrderAndDataSync(purchaseData);
      }
    }
  }

  private void trimOrderInfoCache() {
    List<PurchaseOrderInfo> orderInfos = new ArrayList<>();
    orderInfos.addAll(orderInfoCache.values());
    // The list is sorted by PurchaseOrderInfo's natural order and then walked from the end. Up to
    // MAX_REMOVE_BATCH entries with status -1 are evicted, and entries with other statuses are
    // never evicted here.
    Collections.sort(orderInfos);
    int removeCount = 0;
    for (int i = orderInfos.size() - 1; i >= 0; i--) {
      PurchaseOrderInfo orderInfo = orderInfos.get(i);
      if (orderInfo.getStatus() == -1) {
        orderInfoCache.remove(orderInfo.getTransId());
        removeCount++;
        if (removeCount == MAX_REMOVE_BATCH) {
          break;
        }
      }
    }
  }

  private void trimStoredOrders() {
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    // Worked example: 27 stored orders with status -1 is 7 over the limit of 20, so up to 7 rows
    // with status -1 and reward "0" are deleted.
    int notDeliveredOrders = (int) dao.getOrdersCountByStatus(-1);
    if (notDeliveredOrders > MAX_MEMORY_ORDERS) {
      dao.delOrderInfosByStatusAndReward(-1, "0",
          notDeliveredOrders - MAX_MEMORY_ORDERS);
    }
  }

  private boolean ensureResupplyDao() {
    // Fast path with no lock. The second check inside the lock stops two threads from both
    // creating a DAO.
    if (resupplyDao != null) {
      return true;
    }
    synchronized (daoLock) {
      if (resupplyDao != null) {
        return true;
      }
      // Fallback used when init was never called. It needs LAASGlobalApplicationProxy to already
      // hold a context; if it does not, this returns false and callers skip their database work.
      Context appContext = LAASGlobalApplicationProxy.getContext();
      if (appContext == null) {
        LogHelper.e(TAG, "ensureResupplyDaoInitialized failed: context is null!");
        return false;
      }
      LogHelper.w(TAG, "ensureResupplyDaoInitialized: resupplyDao was null, initializing with ApplicationContext");
      resupplyDao = new ResupplyDao(appContext);
      return true;
    }
  }

  private ResupplyDao getResupplyDao() {
    if (!ensureResupplyDao()) {
      LogHelper.e(TAG, "getResupplyDao failed: cannot initialize resupplyDao!");
      return null;
    }
    return resupplyDao;
  }

  private PurchaseService getPurchaseModeHandler(String deliverStatus) {
    // The mode string from resolveDeliverStatus picks which PurchaseService the task runs with.
    return BillingConfigFetcher.getPurchaseService(deliverStatus);
  }

  private boolean isTransactionDelivered(String transId) {
    // Treats a transId that PurchaseUtils recognises as asynchronous as already delivered.
    // resolveDeliverStatus uses this only when the order carries no purchase mode.
    return PurchaseUtils.isAsyncTransId(transId);
  }

  public boolean isDeliverable(StorePurchaseData purchaseData) {
    LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + purchaseData);
    // Returns false when the payload is already set. Otherwise it tries to recover the payload
    // from a stored order, and as a side effect writes it onto the purchase when one is found.
    if (purchaseData == null || StringUtils.isNotEmpty(purchaseData.getDeveloperPayload())) {
      return false;
    }
    return fixMissingDevPayload(purchaseData) != null;
  }

  private void addDeliverTask(StorePurchaseData purchaseData, TaskFactory factory) {
    LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + purchaseData + " factory=" + factory);
    ResupplyTask task = createDeliverTask(purchaseData, factory);
    if (task == null) {
      LogHelper.w(TAG, "addDeliverTask failed！ERROR Create DeliverTask!");
      return;
    }

    // The duplicate check uses ResupplyTask's equals. A task equal to one already queued is
    // discarded.
    if (deliverQueue.contains(task)) {
      LogHelper.w(TAG,
          "DeliverTask already in queue!!!" + purchaseData.getDeveloperPayload());
      return;
    }
    LogHelper.i(TAG, "DeliverTask:" + StringUtils.toJson(task));
    // Recovered tasks go to the tail, behind any user-confirmed task placed at the head.
    deliverQueue.offer(task);
  }

  private ResupplyTask createDeliverTask(StorePurchaseData purchaseData,
      TaskFactory factory) {
    String developerPayload = purchaseData.getDeveloperPayload();
    String orderId = purchaseData.getOrderId();
    String purchaseToken = purchaseData.getPurchaseToken();
    PurchaseOrderInfo orderInfo;
    // A purchase without a developer payload tries to recover one by matching product and
    // timestamp. If that works, developerPayload is refreshed from the purchase.
    if (StringUtils.isNotEmpty(developerPayload)) {
      orderInfo = getOrderInfoByTransId(developerPayload);
    } else {
      orderInfo = fixMissingDevPayload(purchaseData);
      developerPayload = purchaseData.getDeveloperPayload();
    }

    // The purchase itself is checked again, because fixMissingDevPayload may have just set its
    // payload. Without a payload no task can be built.
    if (StringUtils.isNotEmpty(purchaseData.getDeveloperPayload())) {

      // If no order record exists, a minimal one is made from the purchase's payload, timestamp
      // and platform, then saved.
      if (orderInfo == null) {
        orderInfo = new PurchaseOrderInfo();
        orderInfo.setTransId(purchaseData.getDeveloperPayload());
        orderInfo.setTimestamp(purchaseData.getTimestamp());
        orderInfo.setPlatform(purchaseData.getPlatform());
        saveOrderInfoIfNeed(orderInfo);
      } else if (!orderInfo.isValid()) {
        orderInfo.setTransId(purchaseData.getDeveloperPayload());
        orderInfo.setTimestamp(purchaseData.getTimestamp());
        orderInfo.setPlatform(purchaseData.getPlatform());
        updateOrderInfoSync(orderInfo);
      }

      // Delivered orders never produce a task. They are also cleaned up if the purchase is
      // consumed and the reward is "0", the same rule cleanupDeliveredPurchases applies.
      if (orderInfo.getStatus() >= 1) {
        LogHelper.w(TAG, "order already deliver!!!orderInfo:" + StringUtils.toJson(orderInfo));
        if (purchaseData.isConsumed() && "0".equals(orderInfo.getReward())) {
          LogHelper.d(TAG, "clear invalid info!!!");
          removeOrderAndDataSync(purchaseData);
        }
        return null;
      }

      // The result of the expiry check is only logged, and the task is still built.
      if (isPendingOrderExpired(purchaseData)) {
        LogHelper.i(TAG, "pending order is expired!!");
      }

      ResupplyDao dao = getResupplyDao();
      if (dao != null) {
        // The purchase row is looked up by order id, or by purchase token when there is no order
        // id. A missing row is inserted. An existing row gets the developer payload stored, which
        // covers payloads recovered above.
        if ((StringUtils.isNotEmpty(orderId) ? OrderDao.findByOrderId(dao, orderId) : OrderDao.findByPurchaseToken(dao, purchaseToken)) == null) {
          OrderDao.insertPurchaseData(dao, purchaseData);
        } else if (StringUtils.isNotEmpty(developerPayload)) {
          persistDeveloperPayload(purchaseData, developerPayload);
        }
      }

      ResupplyInfo resupplyInfo = new ResupplyInfo(orderInfo, purchaseData);
      ResupplyTask task = null;
      // A caller's factory may return null, in which case the default factory builds a plain
      // ResupplyTask.
      if (factory != null) {
        task = factory.create(purchaseData.getOrderId(), resupplyInfo);
      }
      if (task == null) {
        task = DEFAULT_FACTORY.create(purchaseData.getOrderId(), resupplyInfo);
      }

      return task;
    }
    LogHelper.w(TAG,
        "createDeliverTask failed, developerPayload is EMPTY！" + StringUtils.toJson(purchaseData));
    return null;
  }

  private void persistDeveloperPayload(StorePurchaseData purchaseData, String developerPayload) {
    // The cached copy is updated as well as the row, so later recovery passes read the recovered
    // payload without going to the database.
    StorePurchaseData purchaseCachedData = purchaseDataCache.get(purchaseData.getOriginMD5());
    if (purchaseCachedData != null) {
      purchaseCachedData.setDeveloperPayload(developerPayload);
    }

    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    OrderDao.updateDeveloperPayload(dao, purchaseData.getOrderId(), purchaseData.getPurchaseToken(),
        developerPayload);
  }

  private PurchaseOrderInfo fixMissingDevPayload(StorePurchaseData data) {
    LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + data);
    PurchaseOrderInfo orderInfo = null;
    if (StringUtils.isEmpty(data.getDeveloperPayload())) {
      String productId = data.getProductId();
      String timestamp = data.getTimestamp();
      // purchaseTime stands in when the purchase has no timestamp. This is the same fallback
      // isPendingOrderExpired uses.
      if (StringUtils.isEmpty(timestamp)) {
        timestamp = data.getPurchaseTime();
      }

      ResupplyDao dao = getResupplyDao();
      if (dao != null) {
        orderInfo = OrderDao.findByProductAndTimestamp(dao, productId, timestamp);
      }

      // The order is returned even when invalid, but the payload is set and the order cached only
      // when it is valid.
      if (isValidOrderInfo(orderInfo)) {
        data.setDeveloperPayload(orderInfo.getTransId());
        putOrderInfoInMemory(orderInfo);

        // containsValue depends on StorePurchaseData's equals and scans the whole map. When it
        // matches, the entry stored under this purchase's origin MD5 also gets the payload.
        if (purchaseDataCache.containsValue(data)) {
          purchaseDataCache.get(data.getOriginMD5()).setDeveloperPayload(orderInfo.getTransId());
        }
      }
    }
    return orderInfo;
  }

  private boolean isPendingOrderExpired(StorePurchaseData purchaseData) {
    if (purchaseData == null) {
      return false;
    }
    long now = System.currentTimeMillis();
    String timestamp = purchaseData.getTimestamp();
    if (StringUtils.isEmpty(timestamp)) {
      timestamp = purchaseData.getPurchaseTime();
    }

    try {
      // A missing or non-numeric timestamp makes parseLong throw. The exception is swallowed, so
      // such a purchase never counts as expired.
      if (now - Long.parseLong(timestamp) >= PENDING_EXPIRY_MS) {
        return true;
      }
    } catch (Exception ignored) {
      // do nothing
    }
    return false;
  }

  private void putOrderInfoInMemory(PurchaseOrderInfo orderInfo) {
    LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
    if (!isValidOrderInfo(orderInfo)) {
      return;
    }
    // Trimming starts only when the size equals the limit exactly. If no cached order has status
    // -1, nothing is evicted and the cache grows past 20.
    if (orderInfoCache.size() == MAX_MEMORY_ORDERS) {
      synchronized (daoLock) {
        trimOrderInfoCache();
      }
    }
    orderInfoCache.put(orderInfo.getTransId(), orderInfo);
  }

  /**
   * 处理检查查单的结果
   */
  private void updateOrderStatusFromResult(ResupplyResult serverResult, PurchaseOrderInfo orderInfo) {
    if (orderInfo == null) {
      return;
    }
    // Maps the server's result code onto the order's status in memory only: 1 gives 1, 10001 gives
    // 0, 20060 gives 2, and any other code gives -1. Persisting happens later in
    // handleResupplySuccess or reDeliver.
    switch (serverResult.getCode()) {
      case 1:
        orderInfo.setStatus(1);
        break;
      case 10001:
        orderInfo.setStatus(0);
        break;
      case 20060:
        orderInfo.setStatus(2);
        break;
      default:
        orderInfo.setStatus(-1);
        break;
    }
  }

  private void handleResupplySuccess(ResupplyResult serverResult, ResupplyInfo resupplyInfo) {
    LogHelper.d(TAG,
        "resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + resupplyInfo);
    if (resupplyInfo == null || resupplyInfo.getPurchaseData() == null) {
      return;
    }

    // 无订单信息时状态记为-100
    int status = resupplyInfo.getOrderInfo() == null ? -100
        : resupplyInfo.getOrderInfo().getStatus();
    String gotRewards =
        resupplyInfo.getOrderInfo() == null ? "0" : resupplyInfo.getOrderInfo().getReward();
    StorePurchaseData purchaseData = resupplyInfo.getPurchaseData();
    // Records are deleted only for a purchase that is not pending, is consumed, whose order is
    // delivered or missing, and whose reward is "0". Anything else keeps its records and just has
    // its status saved.
    if (!purchaseData.isPendingOrder() &&
        purchaseData.isConsumed() && (status >= 1 || status == -100)
        && "0".equals(gotRewards)) {
      removeOrderAndDataSync(purchaseData);
    } else {
      updateOrderStatusSync(purchaseData.getDeveloperPayload(), status);
    }
  }

  private void reDeliver(final ResupplyTask task) {
    LogHelper.d(TAG, "reDeliver task=" + task);
    // The task is marked running for the length of the synchronous execute call, which is the
    // window dispatchTask checks.
    runningTasks.add(task);

    // execute is called on the current thread. The PurchaseService is chosen from the order's
    // purchase mode, or from the fallbacks in resolveDeliverStatus.
    final ResupplyResult result = task.execute(getPurchaseModeHandler(
        resolveDeliverStatus(task.getResupplyInfo().getOrderInfo(), task.getResupplyInfo().getPurchaseData()))
    );

    runningTasks.remove(task);
    // The status from the server code is set in memory before the success or failure branches read
    // it.
    updateOrderStatusFromResult(result, task.getResupplyInfo().getOrderInfo());
    if (result.isSuccess()) {
      handleResupplySuccess(result, task.getResupplyInfo());
    } else {
      // A failed task goes back to the tail while canRetry holds and getAttempts is below 2.
      // Otherwise its final status is written.
      if (task.canRetry() && task.getAttempts() < MAX_DELIVER_ATTEMPTS) {
        deliverQueue.offerLast(task);
      } else {
        int status = task.getResupplyInfo().getOrderInfo().getStatus();
        updateOrderStatusSync(task.getResupplyInfo().getPurchaseData().getDeveloperPayload(),
            status);
      }
    }
    // The callback is posted to the main thread for every result, including failures that will be
    // retried.
    if (task.getCallback() != null) {
      final ResupplyCallback callback = task.getCallback();
      Runnable notifyCallback = new Runnable() {
        @Override
        public void run() {
          if (result.isSuccess()) {
            callback.onResupplySuccess(result.getData(), task.getResupplyInfo());
          } else {
            callback.onResupplyFailure(result.getErrorMessage(), task.getResupplyInfo());
          }
        }
      };
      TaskExecutor.getInstance().runOnMainThread(notifyCallback);
    }

    // Calls dispatchTask again so the next queued task runs in the same executor job. The queue is
    // drained through this recursion.
    dispatchTask();
  }

  private void addResupplyTask(final Activity activity,
      final StorePurchaseData purchaseData,
      final ContactServiceAction<JSONObject> contactServiceAction) {
    LogHelper.d(TAG,
        "addResupplyTask activity=" + activity + " storePurchaseData=" + purchaseData + " contactServiceAction=" + contactServiceAction);
    // Only a weak reference to the activity is kept, so a queued task does not keep a finished
    // activity alive. The proxy checks it before showing a dialog.
    final WeakReference<Activity> activityRef = new WeakReference<>(activity);
    Runnable runnable = new Runnable() {
      public void run() {
        // The factory always builds a DefaultResupplyTask for user-confirmed resupply, instead of
        // the plain default task.
        ResupplyTask task = createDeliverTask(purchaseData, new TaskFactory() {
          @Override
          public ResupplyTask create(String orderId, ResupplyInfo resupplyInfo) {
            return new DefaultResupplyTask(orderId, resupplyInfo);
          }
        });
        if (task == null) {
          return;
        }
        if (deliverQueue.contains(task)) {
          LogHelper.w(TAG, "DeliverTask already in queue!!!" + purchaseData.getDeveloperPayload());
          return;
        }

        // The callback is set only on this task, and only after the duplicate check. A task equal
        // to one already queued is dropped without notifying the caller.
        task.setCallback(new ResupplyCallbackProxy(activityRef, contactServiceAction));
        // Put at the head so the user-confirmed purchase runs before queued background tasks.
        deliverQueue.offerFirst(task);

        dispatchTask();
      }
    };
    TaskExecutor.getInstance().execute(runnable);
  }

  private void showRemindDialog(final Activity activity, final String originalError,
      final ResupplyInfo resupplyInfo,
      final ContactServiceAction<JSONObject> contactServiceAction) {
    LogHelper.d(TAG,
        "showRemindDialog activity=" + activity + " originalError=" + originalError + " resupplyInfo=" + resupplyInfo + " contactServiceAction=" + contactServiceAction);
    // After a failed user-confirmed resupply, this dialog offers contact with customer service.
    // Confirm maps to onContactService, cancel to onResupplyCancel. If the dialog itself fails,
    // the original resupply error is passed on.
    ResupplyDialogs.showContactServiceTipsAsync(activity, new ResupplyErrorCallback() {
      @Override
      public void onConfirm() {
        if (contactServiceAction != null) {
          contactServiceAction.onContactService();
        }
      }

      @Override
      public void onCancel() {
        if (contactServiceAction != null) {
          contactServiceAction.onResupplyCancel();
        }
      }

      @Override
      public void onError(Exception e) {
        if (contactServiceAction != null) {
          contactServiceAction.onResupplyFailure(originalError, resupplyInfo);
        }
      }
    });
  }

  private String resolveDeliverStatus(PurchaseOrderInfo orderInfo,
      StorePurchaseData purchaseData) {
    // A missing order gives "1". An order with an empty purchase mode gets "2" when its transId
    // counts as delivered, and otherwise keeps the empty value.
    String deliverStatus = orderInfo != null ? orderInfo.getPurchaseMode()
        : "1";
    if (StringUtils.isEmpty(deliverStatus)) {
      if (isTransactionDelivered(purchaseData.getDeveloperPayload())) {
        deliverStatus = "2";
      }
    }
    return deliverStatus;
  }

  /**
   * 修改消耗领取状态
   *
   * @param utd     缓存键（购买数据的原始MD5）
   * @param purData 商店内购买的数据
   */
  private void updateConsumeStatusByKey(String utd, StorePurchaseData purData) {
    LogHelper.d(TAG, "updateConsumeStatusSync key=" + utd + " data=" + purData);
    // internal cache
    StorePurchaseData orderInCache = purchaseDataCache.get(utd);
    if (orderInCache != null) {
      orderInCache.setConsumeStatus(purData.getConsumeStatus());
    }
    ResupplyDao dao = getResupplyDao();
    if (dao == null) {
      return;
    }
    OrderDao.updateConsumeStatus(dao, purData.getOrderId(), purData.getPurchaseToken(), purData.getConsumeStatus());
  }

  /**
   * Resolution order for each item: a cached purchase with a matching order id or token, then a
   * cached order found by developer payload, then the item's own mode. The item is changed only
   * when the mode differs.
   */
  public static void applyConsumeModes(List<StorePurchaseData> purchaseDataList) {
    if (purchaseDataList == null || purchaseDataList.isEmpty()) {
      return;
    }
    ResupplyManager manager = getInstance();
    for (StorePurchaseData data : purchaseDataList) {
      int mode = manager.resolveConsumeMode(data.getOrderId(), data.getPurchaseToken(),
              data.getDeveloperPayload(), data.getConsumeMode());
      if (mode != data.getConsumeMode()) {
        data.setConsumeMode(mode);
      }
    }
  }

  public int resolveConsumeMode(String orderId, String purchaseToken, String developerPayload, int fallback) {
    // Only memory caches are consulted here, never the database.
    StorePurchaseData cached = findPurchaseData(orderId, purchaseToken);
    if (cached != null) {
      return cached.getConsumeMode();
    }
    if (StringUtils.isNotEmpty(developerPayload)) {
      PurchaseOrderInfo orderInfo = orderInfoCache.get(developerPayload);
      if (orderInfo != null) {
        return orderInfo.getConsumeMode();
      }
    }
    return fallback;
  }

  private StorePurchaseData findPurchaseData(String orderId, String purchaseToken) {
    if (purchaseDataCache.isEmpty()) {
      return null;
    }
    // Linear scan. Each entry is checked by order id first, then by token, and the first match
    // found during iteration wins.
    for (StorePurchaseData data : purchaseDataCache.values()) {
      if (StringUtils.isNotEmpty(orderId) && orderId.equals(data.getOrderId())) {
        return data;
      }
      if (StringUtils.isNotEmpty(purchaseToken) && purchaseToken.equals(data.getPurchaseToken())) {
        return data;
      }
    }
    return null;
  }


  /**
   * Used by createDeliverTask whenever no factory is given or the given one returns null.
   */
  private static final TaskFactory DEFAULT_FACTORY = new TaskFactory() {
    @Override
    public ResupplyTask create(String orderId, ResupplyInfo resupplyInfo) {
      return new ResupplyTask(orderId, resupplyInfo);
    }
  };

  /**
   * Retry cap checked against the task's getAttempts in reDeliver. With 2, a task is requeued only
   * while it reports fewer than 2 attempts.
   */
  private static final int MAX_DELIVER_ATTEMPTS = 2;

  /**
   * Turns task results into the caller's ContactServiceAction. A failure opens the contact-service
   * dialog when the activity is still reachable, and is reported as a cancel otherwise.
   */
  private class ResupplyCallbackProxy implements ResupplyCallback<JSONObject> {

    private ContactServiceAction<JSONObject> contactServiceAction;
    private WeakReference<Activity> activityRef;

    public ResupplyCallbackProxy(final WeakReference<Activity> activityRef,
        final ContactServiceAction<JSONObject> contactServiceAction) {
      this.contactServiceAction = contactServiceAction;
      this.activityRef = activityRef;
    }

    @Override
    public void onResupplyCancel() {
      if (contactServiceAction != null) {
        contactServiceAction.onResupplyCancel();
      }
    }

    @Override
    public void onResupplyFailure(String originalError, ResupplyInfo resupplyInfo) {
      // get is called twice. The second call can return null if the activity is collected in
      // between.
      if (activityRef.get() != null) {
        showRemindDialog(activityRef.get(), originalError, resupplyInfo, contactServiceAction);
      } else {
        onResupplyCancel();
      }
    }

    @Override
    public void onResupplySuccess(JSONObject serverResult, ResupplyInfo resupplyInfo) {
      if (contactServiceAction != null) {
        contactServiceAction.onResupplySuccess(serverResult, resupplyInfo);
      }
    }
  }

  /**
   * A factory may return null to fall back to DEFAULT_FACTORY. The returned task's equals decides
   * duplicate detection in the deliver queue.
   */
  public interface TaskFactory {

    ResupplyTask create(String orderId, ResupplyInfo resupplyInfo);
  }
}
