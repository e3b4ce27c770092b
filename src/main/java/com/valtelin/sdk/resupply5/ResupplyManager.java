/*
 * Keeps a process-wide record of unfinished in-app purchases and re-delivers them through server
 * calls. Store purchase data, keyed by originMD5, and order records, keyed by transId, live in two
 * concurrent in-memory maps, with ResupplyDao as the persistent copy. Many public methods only
 * post work to ExecutorManager, whose runnables call the private ...Sync methods. buildDeliverTask
 * turns purchases into ResupplyTask objects, linking each purchase to its order through the
 * developer payload. dispatchTask pops a task and reDeliver runs it, maps the result onto the
 * order status, cleans up or retries, then dispatches the next, so one dispatch drains the queue.
 * init builds the DAO and loads both caches; if init has not run, DAO access creates the DAO
 * lazily from the application context.
 */
package com.valtelin.sdk.resupply5;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.resupply.ResupplyTask;
import com.valtelin.sdk.resupply.RetryResupplyTask;
import com.valtelin.sdk.config3.RoleData;
import com.valtelin.sdk.purchase.PurchaseServer;
import com.valtelin.sdk.purchase2.PurchaseBusinessFactory;
import com.valtelin.sdk.purchase2.PurchaseUtils;
import com.valtelin.sdk.resupply4.ResupplyDao;
import com.valtelin.sdk.resupply.callback.ResupplyContactCallback;
import com.valtelin.sdk.resupply.callback.ResupplyErrorCallback;
import com.valtelin.sdk.resupply.callback.ResupplyCallback;
import com.valtelin.sdk.resupply.model.ResupplyInfo;
import com.valtelin.sdk.resupply.model.ResupplyResult;
import com.valtelin.sdk.purchase.resupply.PurchaseResupplyHelper;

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

/**
 * 补单管理类：缓存订单信息与商店购买数据，并派发补单任务
 */
public class ResupplyManager {

    private static final String TAG = "ResupplyPlugin";

    // 待补单订单的过期时间(15天)
    private static final long EXPIRE_MILLIS = 15 * 24 * 60 * 60 * 1000L;

    /**
     * Compared against task.getResupplyTime() in reDeliver: a failed task that asks for a retry is
     * re-queued only while that count is below 2.
     */
    private static final int MAX_ATTEMPTS = 2;
    /**
     * 内存中订单信息达到20条时清理
     */
    private static final int MAX_MEMORY_ORDERS = 20;

    /**
     * Upper bound on how many status -1 orders one evictOldestOrderInfos pass removes from
     * orderInfoCache.
     */
    private static final int CLEAN_BATCH_SIZE = 10;

    /**
     * Passed as the limit to ResupplyDao.getOrderInfos when init preloads orderInfoCache.
     */
    private static final int QUERY_LIMIT = 15;

    // 单例
    private static volatile ResupplyManager instance = null;

    /**
     * Fallback used by buildDeliverTask when no factory is given or the given factory returns
     * null; it builds a plain ResupplyTask.
     */
    private static final DeliverTaskFactory DEFAULT_FACTORY = new DeliverTaskFactory() {
        @Override
        public ResupplyTask create(String orderId, ResupplyInfo resupplyInfo) {
            return new ResupplyTask(orderId, resupplyInfo);
        }
    };


    /**
     * Guards the lazy creation of resupplyDao and the eviction pass in putOrderInfoInMemory; both
     * share this one monitor.
     */
    private final Object lock = new Object();
    /**
     * Tasks waiting to run. Batch loads and retries append at the tail, while tasks started from
     * the resupply dialog are pushed to the head so they run next.
     */
    private final Deque<ResupplyTask> pendingTasks = new LinkedBlockingDeque<ResupplyTask>();
    /**
     * Holds a task only while reDeliver executes it, so dispatchTask can drop a polled task that
     * is equal to one already running.
     */
    private final Queue<ResupplyTask> runningTasks = new ConcurrentLinkedQueue<ResupplyTask>();
    /**
     * key为transId
     */
    private final Map<String, OrderInfo> orderInfoCache = new ConcurrentHashMap<String, OrderInfo>(
            32);

    /**
     * key为originMD5
     */
    private final Map<String, StorePurchaseData> purchaseDataCache = new ConcurrentHashMap<String, StorePurchaseData>();
    /**
     * Volatile so the unsynchronized null check in ensureDaoInitialized sees a DAO published by
     * init or by another thread.
     */
    private volatile ResupplyDao resupplyDao;

    private ResupplyManager() {
    }

    /**
     * Returns null only when no DAO exists and none can be built because the application context
     * is null. Every caller treats null as "skip the database step" and keeps its in-memory
     * change.
     */
    private ResupplyDao getResupplyDao() {
        if (!ensureDaoInitialized()) {
            LogHelper.e(TAG, "getResupplyDao failed: cannot initialize resupplyDao!");
            return null;
        }
        return resupplyDao;
    }

    /**
     * Preloads orderInfoCache from the database by transId, so rows sharing a transId collapse to
     * the last one read; a null or empty result leaves the cache unchanged.
     */
    private void loadOrderInfos() {
        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            return;
        }

        List<OrderInfo> orderInfos = resupplyDao.getOrderInfos(QUERY_LIMIT);
        if (orderInfos == null || orderInfos.size() == 0) {
            return;
        }
        for (OrderInfo orderInfo : orderInfos) {
            orderInfoCache.put(orderInfo.getTransId(), orderInfo);
        }
    }

    /**
     * Copies every stored purchase record into purchaseDataCache keyed by originMD5; records with
     * the same originMD5 collapse to the last one read.
     */
    private void loadPurchaseData() {
        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            return;
        }

        List<StorePurchaseData> datas = resupplyDao.getAllStorePurchaseData();
        if (null != datas && !datas.isEmpty()) {
            for (StorePurchaseData data : datas) {
                purchaseDataCache.put(data.getOriginMD5(), data);
            }
        }
    }

    private boolean isPendingQueueEmpty() {
        return pendingTasks.isEmpty();
    }

    /**
     * Copies the cached orders and sorts them by OrderInfo's natural order. It then walks from the
     * end of that order and removes status -1 entries until CLEAN_BATCH_SIZE have gone. Orders
     * with any other status are never evicted, so with fewer than 10 status -1 orders the cache
     * shrinks by less, possibly by none.
     */
    private void evictOldestOrderInfos() {
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        list.addAll(orderInfoCache.values());

        Collections.sort(list);

        int count = 0;
        for (int i = list.size() - 1; i >= 0; i--) {

            if (count == CLEAN_BATCH_SIZE) {
                break;
            }

            OrderInfo orderInfo = list.get(i);
            if (orderInfo.getStatus() == -1) {
                orderInfoCache.remove(orderInfo.getTransId());
                count++;
            }
        }
    }

    /**
     * Double-checked lazy creation: the first check avoids locking on the common path, and the
     * second stops two threads that both saw null from each creating a DAO. When
     * LAASGlobalApplicationProxy.getContext() is null, the method reports false and leaves the
     * field null.
     */
    private boolean ensureDaoInitialized() {
        if (resupplyDao != null) {
            return true;
        }
        synchronized (lock) {
            if (resupplyDao != null) {
                return true;
            }
            Context context = LAASGlobalApplicationProxy.getContext();
            if (context == null) {
                LogHelper.e(TAG, "ensureResupplyDaoInitialized failed: context is null!");
                return false;
            }
            LogHelper.w(TAG, "ensureResupplyDaoInitialized: resupplyDao was null, initializing with ApplicationContext");
            resupplyDao = new ResupplyDao(context);
            return true;
        }
    }

    /**
     * Inserts the order unless a database row with the same transId already exists, and returns
     * true only when the insert was issued. It runs on an executor thread after the caller has
     * already updated the in-memory cache.
     */
    private boolean saveOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            LogHelper.e(TAG, "saveOrderInfoSync failed: resupplyDao cannot be initialized!");
            return false;
        }
        if (PurchaseResupplyHelper.findOrderByTransactionId(resupplyDao, orderInfo.getTransId()) != null) {
            return false;
        }
        PurchaseResupplyHelper.saveOrder(resupplyDao, orderInfo);
        return true;
    }

    /**
     * Lazy singleton with double-checked locking on the class; the volatile instance field makes
     * the fully constructed object visible to threads that skip the lock.
     */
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
     * 保存补单的信息
     * 优先使用内存记录，保存到数据库是备份
     */
    public void saveOrderInfoIfNeed(final OrderInfo orderInfo) {
        // Orders that are null or fail isValid are ignored, as are transIds already in
        // orderInfoCache, so repeat calls for one transaction write once. Because the memory write
        // happens on the caller's thread, getOrderInfoByTransId sees the order before the
        // background insert finishes.
        LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo=" + orderInfo);
        if (!isValidOrder(orderInfo)) {
            LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo invalid!!!");
            return;
        }

        if (orderInfoCache.containsKey(orderInfo.getTransId())) {
            LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo already put!!!");
            return;
        }

        // 先写内存，再异步写数据库
        putOrderInfoInMemory(orderInfo);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        });
    }

    /**
     * 获取未发货的订单信息，并将对应的购买数据重新加入补单任务
     */
    public List<OrderInfo> getPendingOrderInfos() {
        // Consults only orderInfoCache, not the database. It returns orders with status below 1
        // whose transId equals the developer payload of some cached purchase; purchases without
        // such an order are ignored. Example: payload T with cached order T at status 0 is
        // returned and re-queued, while status 1 excludes it.
        List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();

        List<StorePurchaseData> pendingUpdatePurData = new ArrayList<StorePurchaseData>();

        // 所有补单中的支付、预支付、未消耗的数据
        if (purchaseDataCache.isEmpty()) {
            return orderInfos;
        }

        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData data = entry.getValue();
            String payload = data.getDeveloperPayload();
            OrderInfo info = orderInfoCache.get(payload);
            // 有订单补单信息才认为是补单之列
            if (info != null && info.getStatus() < 1) {
                pendingUpdatePurData.add(data);
                orderInfos.add(info);
            }
        }
        // Matching purchases go through addTaskBatch, which re-enqueues every cached purchase and
        // dispatches on an executor thread; the returned list does not wait for that work.
        if (!pendingUpdatePurData.isEmpty()) {
            addTaskBatch(pendingUpdatePurData);
        }
        return orderInfos;
    }

    /**
     * The purchase-mode string from resolveOrderStatus selects the PurchaseServer handed to
     * ResupplyTask.execute.
     */
    private PurchaseServer getPurchaseModeHandler(String purchaseMode) {
        return PurchaseBusinessFactory.getBusiness(purchaseMode);
    }

    private boolean isPendingTransaction(String payload) {
        return PurchaseUtils.isAsyncTransId(payload);
    }

    /**
     * Drops each purchase whose linked order has status 1 or more, is consumed and has reward "0",
     * removing both order and purchase from memory and the database. Removing from a
     * ConcurrentHashMap while iterating its entrySet is allowed, because the iterator is weakly
     * consistent and does not throw.
     */
    private void clearInvalidPurchaseData() {
        if (purchaseDataCache.isEmpty()) {
            return;
        }

        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData data = entry.getValue();
            OrderInfo info = getOrderInfoByTransId(data.getDeveloperPayload());
            // 需要清理掉购买数据
            if ((info != null) && info.getStatus() >= 1) {
                if (data.isConsumed()) {
                    if ("0".equals(info.getReward())) {
                        removeOrderAndDataSync(data);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Caps the status -1 orders in the database. Any excess over MAX_MEMORY_ORDERS is passed to
     * the DAO for deletion among those with reward "0". Example: 27 such orders give
     * deleteQuantity 7, while 20 or fewer delete nothing.
     */
    private void trimOrderRecords() {
        ResupplyDao daoRef = getResupplyDao();
        if (daoRef == null) {
            return;
        }

        int statusQuantity = (int) daoRef.countOrdersByStatus(-1);
        if (statusQuantity > MAX_MEMORY_ORDERS) {
            int deleteQuantity = statusQuantity - MAX_MEMORY_ORDERS;
            daoRef.deleteOrderInfosByStatusAndReward(-1, "0", deleteQuantity);
        }
    }

    /**
     * Returns false for null data or data that already has a developer payload. Otherwise
     * fixMissingDevPayload matches an order by product and time, and any non-null match counts as
     * true. A valid match also writes its transId into the data as a side effect.
     */
    public boolean isResupplyable(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);

        if (storePurchaseData == null
                || StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            return false;
        }

        if (fixMissingDevPayload(storePurchaseData) != null) {
            return true;
        }
        return false;
    }


    /**
     * Empty ids are ignored. The cache entry is removed before the database row, so the memory
     * view changes even if the DAO cannot be created.
     */
    private void removeOrderInfoSync(String transactionId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + transactionId);
        if (StringUtils.isEmpty(transactionId)) {
            return;
        }

        orderInfoCache.remove(transactionId);

        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            return;
        }
        PurchaseResupplyHelper.removeTransaction(resupplyDao, transactionId);
    }

    /**
     * 更新或者保存订单补充信息
     */
    public void updateOrderStatusOrInsert(final OrderInfo orderInfo) {
        // All work, including the null check, runs on the executor. The database, not
        // orderInfoCache, decides between insert and update. With no stored row, the order goes
        // through saveOrderInfoIfNeed, which still skips a transId already cached in memory.
        LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null) {
                    return;
                }
                ResupplyDao resupplyDao = getResupplyDao();
                if (resupplyDao == null) {
                    return;
                }

                OrderInfo cachedOrder = PurchaseResupplyHelper.findOrderByTransactionId(resupplyDao, orderInfo.getTransId());
                if (cachedOrder == null) {
                    saveOrderInfoIfNeed(orderInfo);
                } else {
                    // Product id, price micros and currency are copied only when the stored order
                    // lacks valid details and the incoming one has them, so this never overwrites
                    // existing details.
                    if (!hasValidProductDetails(cachedOrder) && hasValidProductDetails(orderInfo)) {
                        PurchaseResupplyHelper.saveTransactionDetails(
                                resupplyDao,
                                orderInfo.getTransId(),
                                orderInfo.getProductId(),
                                orderInfo.getProductDetails().getPriceMicros(),
                                orderInfo.getProductDetails().getCurrencyCode()
                        );
                    }
                    // An existing row always gets a status push; updateOrderStatusSync drops
                    // values outside -1..2.
                    updateOrderStatusSync(
                            orderInfo.getTransId(),
                            orderInfo.getStatus()
                    );
                }
            }
        });
    }

    /**
     * 按originMD5缓存并保存购买数据
     */
    private void saveStorePurchaseDataSync(StorePurchaseData purchaseData) {
        // Null or invalid data are ignored. The cache is updated before the DAO lookup, so a
        // missing DAO still leaves the purchase in memory for enqueueAllPurchaseData.
        LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + purchaseData);
        if (purchaseData == null || !purchaseData.isValid()) {
            return;
        }
        purchaseDataCache.put(purchaseData.getOriginMD5(), purchaseData);
        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            LogHelper.e(TAG, "saveStorePurchaseDataSync failed: resupplyDao cannot be initialized!");
            return;
        }
        PurchaseResupplyHelper.saveStorePurchase(resupplyDao, purchaseData);
    }

    private void updateConsumeStatusSync(StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + purchaseData);
        if (purchaseData == null || !purchaseData.isValid()) {
            return;
        }

        // A purchase whose originMD5 has never been seen is saved in full; a known one only gets
        // its consume status copied.
        StorePurchaseData cachedData = purchaseDataCache.get(purchaseData.getOriginMD5());
        if (cachedData == null) {
            saveStorePurchaseDataSync(purchaseData);
        } else {
            updateConsumeStatusByKey(purchaseData.getOriginMD5(), purchaseData);
        }
    }

    /**
     * 异步更新购买数据的消耗状态，没有缓存时保存该数据
     */
    public void updateConsumeStatus(final StorePurchaseData purchaseData) {
        // Runs updateConsumeStatusSync on the executor; the caller returns before the cache or
        // database changes.
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + purchaseData);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusSync(purchaseData);
            }
        });

    }

    /**
     * 通过sdkOrderId删除补充信息
     */
    public void removeOrderInfo(final String sdkOrderId) {
        // Removal is queued on the executor, so the order stays in orderInfoCache until that
        // runnable runs.
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + sdkOrderId);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(sdkOrderId);
            }
        });

    }

    /**
     * Chooses the key for PurchaseBusinessFactory: "1" when there is no order, otherwise the
     * order's purchase mode. The result becomes "2" only when an order exists with an empty mode
     * and PurchaseUtils treats the payload as an async transaction id. An empty mode with any
     * other payload stays empty.
     */
    private String resolveOrderStatus(OrderInfo orderInfo, StorePurchaseData data) {
        String status = "1";
        if (orderInfo != null) {
            status = orderInfo.getPurchaseMode();
        }
        if (StringUtils.isEmpty(status) && isPendingTransaction(data.getDeveloperPayload())) {
            status = "2";
        }
        return status;
    }

    /**
     * 删除订单信息和购买数据
     */
    private void removeOrderAndDataSync(StorePurchaseData purchaseData) {
        // The order is removed by the purchase's developer payload, which is the transId key of
        // orderInfoCache.
        LogHelper.d(TAG, "removeOrderAndDataSync storePurchaseData=" + purchaseData);
        removeOrderInfoSync(purchaseData.getDeveloperPayload());
        removeStorePurchaseDataSync(purchaseData);
    }

    /**
     * 是否过期
     */
    private boolean isPendingOrderExpired(StorePurchaseData purchaseData) {
        // Compares the current time in milliseconds with the purchase timestamp, falling back to
        // purchase time when the timestamp is empty. With EXPIRE_MILLIS = 1,296,000,000 (15 days),
        // a timestamp at least that far below now counts as expired. A null or unparsable value
        // makes parseLong throw, which is swallowed and reported as not expired.
        if (purchaseData == null) {
            return false;
        }
        long currentSeconds = System.currentTimeMillis();
        String timeStamp = purchaseData.getTimestamp();
        if (StringUtils.isEmpty(timeStamp)) {
            timeStamp = purchaseData.getPurchaseTime();
        }
        try {
            long dealTime = Long.parseLong(timeStamp);
            if (currentSeconds - dealTime >= EXPIRE_MILLIS) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 派发任务
     */
    private void dispatchTask() {
        // Takes the head of pendingTasks. If an equal task is already running, the polled one is
        // discarded rather than put back, and the chain stops until something dispatches again.
        // Otherwise reDeliver runs it on this thread and calls back into dispatchTask, so one call
        // works through the queue.
        LogHelper.d(TAG, "dispatchTask");
        LogHelper.e(TAG, "dispatchTask remain size:" + pendingTasks.size());
        ResupplyTask task = pendingTasks.pollFirst();
        if (task == null) {
            return;
        }
        if (runningTasks.contains(task)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringUtils.describe(task));
            return;
        }
        reDeliver(task);
    }

    /**
     * Refreshes an existing order in memory and in the database through
     * PurchaseResupplyHelper.updateOrder; invalid orders are ignored.
     */
    private void updateOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderInfoSync orderInfo=" + orderInfo);
        if (!isValidOrder(orderInfo)) {
            return;
        }
        putOrderInfoInMemory(orderInfo);

        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            return;
        }

        PurchaseResupplyHelper.updateOrder(resupplyDao, orderInfo);
    }

    /**
     * Links the purchase to an order before building a task. With a payload, the order comes from
     * memory or the database. Without one, fixMissingDevPayload searches by product and time and
     * may write the payload into purchaseData, so developerPayload is re-read. Returns null for an
     * already delivered order, keeping that purchase out of the queue.
     */
    private ResupplyTask buildDeliverTask(StorePurchaseData purchaseData, DeliverTaskFactory taskFactory) {

        OrderInfo orderInfo = null;
        String developerPayload = purchaseData.getDeveloperPayload();
        String orderId = purchaseData.getOrderId();
        String purchaseToken = purchaseData.getPurchaseToken();
        if (StringUtils.isNotEmpty(developerPayload)) {
            orderInfo = getOrderInfoByTransId(developerPayload);
        } else {
            orderInfo = fixMissingDevPayload(purchaseData);
            developerPayload = purchaseData.getDeveloperPayload();
        }

        // Uses the payload as it is now, including one just recovered. A missing order is created
        // from the purchase's transId, timestamp and platform and then saved; an invalid one gets
        // the same fields and is updated.
        if (StringUtils.isNotEmpty(purchaseData.getDeveloperPayload())) {
            if (orderInfo == null) {
                orderInfo = new OrderInfo();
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
        }

        // Status 1 or above means delivered, so no task is built. If the purchase is also consumed
        // and the order's reward is "0", both records are deleted, the same rule
        // clearInvalidPurchaseData applies.
        if (orderInfo != null && orderInfo.getStatus() >= 1) {
            LogHelper.w(TAG, "order already deliver!!!orderInfo:" + StringUtils.describe(orderInfo));
            // 已发货并且没有奖励的
            if (purchaseData.isConsumed()) {
                if ("0".equals(orderInfo.getReward())) {
                    LogHelper.d(TAG, "clear invalid info!!!");
                    removeOrderAndDataSync(purchaseData);
                }
            }
            return null;
        }

        // Expiry is only logged; an expired purchase still gets a task.
        if (isPendingOrderExpired(purchaseData)) {
            LogHelper.i(TAG, "pending order is expired!!");
        }

        // Ensures the purchase exists in the database, looking it up by orderId, or by purchase
        // token when orderId is empty. Absent rows are inserted. Present rows with a non-empty
        // payload get it written back, which persists a payload recovered by fixMissingDevPayload.
        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao != null) {
            StorePurchaseData storePurchaseData = null;
            // NOTE: 没有orderId时使用purchase token定位
            if (StringUtils.isNotEmpty(orderId)) {
                storePurchaseData = PurchaseResupplyHelper.findStorePurchaseByOrderId(resupplyDao, orderId);
            } else {
                storePurchaseData = PurchaseResupplyHelper.findStorePurchaseByToken(resupplyDao, purchaseToken);
            }
            if (storePurchaseData == null) {
                PurchaseResupplyHelper.saveStorePurchase(resupplyDao, purchaseData);
            } else if (StringUtils.isNotEmpty(developerPayload)) {
                updateDeveloperPayload(purchaseData, developerPayload);
            }
        }

        // The factory receives the purchase's orderId. A null factory or a null result falls back
        // to DEFAULT_FACTORY, so a task is always returned from here.
        ResupplyInfo resupplyInfo = new ResupplyInfo(orderInfo, purchaseData);
        ResupplyTask task = null;
        if (taskFactory != null) {
            task = taskFactory.create(purchaseData.getOrderId(), resupplyInfo);
        }
        if (task == null) {
            task = DEFAULT_FACTORY.create(purchaseData.getOrderId(), resupplyInfo);
        }
        return task;
    }


    // 初始化
    public void init(Context context) {
        // The DAO is assigned on the caller's thread so the background loaders find it. The
        // runnable loads purchases, then orders, so enqueueAllPurchaseData can match payloads
        // against cached orders. Tasks are only queued, not dispatched, and trimOrderRecords runs
        // last.
        LogHelper.d(TAG, "init context=" + context);
        resupplyDao = new ResupplyDao(context);

        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                loadPurchaseData();
                loadOrderInfos();
                enqueueAllPurchaseData(null);
                trimOrderRecords();
            }
        });

    }

    /**
     * Queues removal of both the order, by developer payload, and the purchase, by originMD5, on
     * the executor.
     */
    public void removeOrderAndPurData(final StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "removeOrderAndPurData data=" + purchaseData);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                removeOrderAndDataSync(purchaseData);
            }
        });
    }

    /**
     * Runs dispatchTask through ExecutorManager.executeTask; from there reDeliver keeps pulling
     * tasks from pendingTasks.
     */
    private void scheduleDispatch() {
        ExecutorManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                dispatchTask();
            }
        });
    }


    /**
     * Lets callers choose the ResupplyTask subclass; addResupplyTask uses it to build
     * RetryResupplyTask instances.
     */
    public interface DeliverTaskFactory {
        ResupplyTask create(String orderId, ResupplyInfo resupplyInfo);
    }

    /**
     * First removes purchases that are delivered, consumed and reward-free, then tries to build a
     * task for each remaining cached purchase. addDeliverTask skips tasks equal to a pending one,
     * so repeated calls do not duplicate queue entries.
     */
    private void enqueueAllPurchaseData(DeliverTaskFactory taskFactory) {
        clearInvalidPurchaseData();
        if (purchaseDataCache.isEmpty()) {
            return;
        }

        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData data = entry.getValue();
            addDeliverTask(data, taskFactory);
        }
    }

    /**
     * Refreshes the order in memory, then stores its role and account fields through
     * PurchaseResupplyHelper.updateOrderRoleInfo; invalid orders are ignored.
     */
    private void updateOrderRoleInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderRoleInfoSync orderInfo=" + orderInfo);
        if (!isValidOrder(orderInfo)) {
            return;
        }
        putOrderInfoInMemory(orderInfo);

        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            return;
        }
        PurchaseResupplyHelper.updateOrderRoleInfo(resupplyDao, orderInfo);
    }

    /**
     * Eviction runs only when the cache holds exactly MAX_MEMORY_ORDERS entries at the check,
     * removing up to CLEAN_BATCH_SIZE status -1 orders under lock before the new order is stored.
     * An existing transId is simply replaced.
     */
    private void putOrderInfoInMemory(OrderInfo orderInfo) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        if (!isValidOrder(orderInfo)) {
            return;
        }

        if (orderInfoCache.size() == MAX_MEMORY_ORDERS) {
            synchronized (lock) {
                // 移除最多10条状态为-1的订单
                evictOldestOrderInfos();
            }
        }
        orderInfoCache.put(orderInfo.getTransId(), orderInfo);
    }

    /**
     * 添加任务
     */
    private void addDeliverTask(StorePurchaseData purchaseData, DeliverTaskFactory taskFactory) {
        // Appends the built task to the tail of pendingTasks. A null task, meaning an already
        // delivered order, is dropped, as is a task equal to a pending one. Nothing is dispatched
        // here.
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + purchaseData + " factory=" + taskFactory);
        ResupplyTask task = buildDeliverTask(purchaseData, taskFactory);
        if (task == null) {
            return;
        }
        if (pendingTasks.contains(task)) {
            LogHelper.w(TAG, "DeliverTask already in queue!!!" + purchaseData.getDeveloperPayload());
            return;
        }

        LogHelper.i(TAG, "DeliverTask:" + StringUtils.describe(task));

        pendingTasks.offer(task);
    }

    /**
     * Removes the cached purchase by originMD5, then passes its orderId and purchase token to
     * PurchaseResupplyHelper.removeOrder for the database side.
     */
    private void removeStorePurchaseDataSync(StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync storePurchaseData=" + purchaseData);
        purchaseDataCache.remove(purchaseData.getOriginMD5());
        ResupplyDao daoRef = getResupplyDao();
        if (daoRef == null) {
            return;
        }
        PurchaseResupplyHelper.removeOrder(daoRef, purchaseData.getOrderId(), purchaseData.getPurchaseToken());
    }

    /**
     * Queues saveStorePurchaseDataSync; unlike addTask, it stores the purchase without building or
     * dispatching any task.
     */
    public void saveStorePurchaseData(final StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + purchaseData);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                saveStorePurchaseDataSync(purchaseData);
            }
        });
    }

    /**
     * Updates only purchases already in purchaseDataCache and ignores unknown ones, whereas
     * updateConsumeStatusSync would save them.
     */
    private void updateConsumeStatusBatchSync(List<StorePurchaseData> purchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + purchaseDataList);
        if (purchaseDataList == null || purchaseDataList.isEmpty()) {
            return;
        }
        for (StorePurchaseData data : purchaseDataList) {
            if (purchaseDataCache.get(data.getOriginMD5()) != null) {
                updateConsumeStatusByKey(data.getOriginMD5(), data);
            }
        }
    }

    /**
     * Null data are rejected at once. On the executor, a purchase whose originMD5 is already
     * cached is ignored. Otherwise it is saved, every cached purchase is re-enqueued, and
     * dispatchTask works through the queue on that executor thread.
     */
    public void addTask(final StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + purchaseData);
        if (purchaseData == null) {
            return;
        }
        Runnable storePurchaseDataTask = new Runnable() {
            @Override
            public void run() {
                if (purchaseDataCache.containsKey(purchaseData.getOriginMD5())) {
                    return;
                }

                saveStorePurchaseDataSync(purchaseData);

                enqueueAllPurchaseData(null);

                dispatchTask();
            }
        };
        ExecutorManager.getInstance().submitTask(storePurchaseDataTask);
    }

    /**
     * Runs getPendingOrderInfos on the executor only to re-queue pending purchases; the returned
     * list is discarded.
     */
    public void refreshPendingOrders() {
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                getPendingOrderInfos();
            }
        });
    }

    /**
     * Same as addTaskBatchWithFactory with dispatch on and the default task type.
     */
    public void addTaskBatch(List<StorePurchaseData> purchaseDataList) {
        addTaskBatchWithDispatch(purchaseDataList, true);
    }

    public void addTaskBatchWithDispatch(List<StorePurchaseData> purchaseDataList, boolean needDispatch) {
        addTaskBatchWithFactory(purchaseDataList, needDispatch, null);
    }

    /**
     * Saves each new purchase in the list from last to first, skipping originMD5 values already
     * cached. It then enqueues every cached purchase with taskFactory, not just the new ones. With
     * needDispatch false, tasks stay queued until a later dispatch such as handleEnterServer.
     */
    public void addTaskBatchWithFactory(final List<StorePurchaseData> purchaseDataList, final boolean needDispatch,
                                        final DeliverTaskFactory taskFactory) {
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + purchaseDataList + " dispatch=" + (needDispatch ? 1 : 0) + " factory=" + taskFactory);
        if (purchaseDataList == null || purchaseDataList.isEmpty()) {
            return;
        }
        Runnable storePurchaseDataTask = new Runnable() {
            @Override
            public void run() {
                // 保存数据
                for (int i = purchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData data = purchaseDataList.get(i);
                    if (purchaseDataCache.containsKey(data.getOriginMD5())) {
                        continue;
                    }

                    saveStorePurchaseDataSync(data);
                }
                enqueueAllPurchaseData(taskFactory);
                if (needDispatch) {
                    dispatchTask();
                }
            }
        };
        ExecutorManager.getInstance().submitTask(storePurchaseDataTask);
    }

    /**
     * Updates the reward on the cached order object in place, then in the database. A transId
     * missing from memory still has its database row updated.
     */
    public void updateRewardTypeAsync(final String transId, final String reward) {
        LogHelper.d(TAG, "updateRewardTypeAsync transId=" + transId + " rewardType=" + reward);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                OrderInfo info = orderInfoCache.get(transId);
                if (info != null) {
                    info.setReward(reward);
                }
                ResupplyDao resupplyDao = getResupplyDao();
                if (resupplyDao == null) {
                    return;
                }
                PurchaseResupplyHelper.saveReward(resupplyDao, transId, reward);
            }
        });
    }

    /**
     * Writes product id, amount and currency for the transId to the database only; orderInfoCache
     * is not touched.
     */
    public void updateProductDetailsAsync(final String transId, final String productId, final String money,
                                          final String currency) {
        LogHelper.d(TAG, "updateProductDetailsAsync transId=" + transId + " productId=" + productId +
                " localMoney=" + money + " localCurrency=" + currency);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                ResupplyDao resupplyDao = getResupplyDao();
                if (resupplyDao == null) {
                    return;
                }
                PurchaseResupplyHelper.saveTransactionDetails(resupplyDao, transId, productId, money, currency);
            }
        });
    }

    /**
     * Looks in orderInfoCache first and falls back to the database; a database hit is returned
     * without being added to the cache. Empty transIds return null.
     */
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
        if (StringUtils.isEmpty(transId)) {
            return null;
        }
        if (orderInfoCache.get(transId) != null) {
            return orderInfoCache.get(transId);
        }
        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            return null;
        }
        return PurchaseResupplyHelper.findOrderByTransactionId(resupplyDao, transId);
    }

    /**
     * Queues updateOrderStatusSync, which ignores statuses outside -1..2.
     */
    public void updateOrderStatusAsync(final String transId, final int status) {
        LogHelper.d(TAG, "updateOrderStatus transId=" + transId + " status=" + status);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, status);
            }
        });

    }

    /**
     * Sets the payload on the cached copy when one exists, since the passed object may be a
     * different instance. It then saves the payload in the database against the purchase's orderId
     * and token.
     */
    private void updateDeveloperPayload(StorePurchaseData purchaseData, String payload) {
        if (purchaseDataCache.get(purchaseData.getOriginMD5()) != null) {
            purchaseDataCache.get(purchaseData.getOriginMD5()).setDeveloperPayload(payload);
        }

        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            return;
        }
        PurchaseResupplyHelper.savePayload(resupplyDao,
                purchaseData.getOrderId(),
                purchaseData.getPurchaseToken(),
                payload
        );

    }

    /**
     * Binds requestId to the transId in the database through PurchaseResupplyHelper.bindOrderId;
     * memory is not changed.
     */
    public void updateSDKOrderIdAsync(final String transId, final String requestId) {
        LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + transId + " orderId=" + requestId);
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                ResupplyDao resupplyDao = getResupplyDao();
                if (resupplyDao == null) {
                    return;
                }
                PurchaseResupplyHelper.bindOrderId(resupplyDao, transId, requestId);
            }
        });
    }

    /**
     * Null details and invalid details both count as missing.
     */
    private boolean hasValidProductDetails(OrderInfo orderInfo) {
        return orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isValid();
    }

    /**
     * Accepts only non-empty transIds and statuses from -1 to 2. For example, 2 passes, while 3 or
     * the -100 marker from handleResupplySuccess is dropped silently. Any cached order is changed
     * in place before the database.
     */
    private void updateOrderStatusSync(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusSync transId=" + transId + " status=" + status);
        if (StringUtils.isEmpty(transId) || status < -1 || status > 2) {
            return;
        }

        if (orderInfoCache.get(transId) != null) {
            orderInfoCache.get(transId).setStatus(status);
        }
        ResupplyDao daoRef = getResupplyDao();
        if (daoRef == null) {
            return;
        }

        PurchaseResupplyHelper.updateTransactionStatus(daoRef, transId, status);
    }

    /**
     * Copies only the consume status onto the cached entry under key, then updates the database
     * row found by the purchase's orderId and token.
     */
    private void updateConsumeStatusByKey(String key, StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "updateConsumeStatusSync key=" + key + " data=" + purchaseData);
        if (purchaseDataCache.get(key) != null) {
            purchaseDataCache.get(key).setConsumeStatus(purchaseData.getConsumeStatus());
        }
        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao == null) {
            return;
        }
        PurchaseResupplyHelper.updateOrderStatus(
                resupplyDao,
                purchaseData.getOrderId(),
                purchaseData.getPurchaseToken(),
                purchaseData.getConsumeStatus());
    }

    /**
     * 为缺少developerPayload的购买数据，按商品和购买时间查找订单并补全
     */
    private OrderInfo fixMissingDevPayload(StorePurchaseData purchaseData) {
        // Returns null at once if the purchase already has a payload. Otherwise it searches the
        // database by productId and timestamp, using purchase time when the timestamp is empty.
        // Without a DAO, the result is null.
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + purchaseData);
        OrderInfo orderInfo = null;
        if (!StringUtils.isEmpty(purchaseData.getDeveloperPayload())) {
            return null;
        }
        String productId = purchaseData.getProductId();
        String dealTime = purchaseData.getTimestamp();
        if (StringUtils.isEmpty(dealTime)) {
            dealTime = purchaseData.getPurchaseTime();
        }
        ResupplyDao resupplyDao = getResupplyDao();
        if (resupplyDao != null) {
            orderInfo = PurchaseResupplyHelper.findOrderByProductAndTime(resupplyDao, productId, dealTime);
        }
        // Only a valid match is applied. Its transId becomes the payload of the passed object, the
        // order is cached, and a cached purchase equal to the passed one gets the same payload. An
        // invalid non-null match is still returned, unapplied.
        if (isValidOrder(orderInfo)) {
            purchaseData.setDeveloperPayload(orderInfo.getTransId());

            putOrderInfoInMemory(orderInfo);
            if (purchaseDataCache.containsValue(purchaseData)) {
                purchaseDataCache.get(purchaseData.getOriginMD5()).setDeveloperPayload(orderInfo.getTransId());
            }
        }
        return orderInfo;
    }

    // 进入服务器时补单入口
    public void handleEnterServer(final Activity activity) {
        // Dispatch is scheduled only when a task is waiting, so an empty queue schedules nothing.
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);
        if (isPendingQueueEmpty()) {
            return;
        }

        scheduleDispatch();

    }

    private boolean isValidOrder(OrderInfo orderInfo) {
        return orderInfo != null && orderInfo.isValid();
    }


    /**
     * 重新投递任务
     */
    private void reDeliver(final ResupplyTask task) {
        // Runs the task synchronously on the calling thread and marks it as running meanwhile.
        // resolveOrderStatus picks the PurchaseServer from the order's purchase mode.
        LogHelper.d(TAG, "reDeliver task=" + task);
        runningTasks.add(task);
        final ResupplyResult result = task.execute(getPurchaseModeHandler(resolveOrderStatus(task.getResupplyInfo().getOrderInfo(), task.getResupplyInfo().getStorePurchaseData())));
        runningTasks.remove(task);

        // The result code is first mapped onto the in-memory order status. A result with data goes
        // to handleResupplySuccess. A failure that asks for a retry returns to the tail while its
        // attempt count is under MAX_ATTEMPTS. Any other failure stores the order's current
        // status.
        applyResultStatus(result, task.getResupplyInfo().getOrderInfo());
        if (result.hasResult()) {
            handleResupplySuccess(result, task.getResupplyInfo());
        } else if (task.isNeedRetry() && task.getResupplyTime() < MAX_ATTEMPTS) {    //重试一次
            pendingTasks.offerLast(task);
        } else {
            // Reads the status that applyResultStatus just set: for example, code 10001 stores 0
            // and an unlisted code stores -1.
            OrderInfo orderInfo = task.getResupplyInfo().getOrderInfo();
            int status = orderInfo.getStatus();
            updateOrderStatusSync(task.getResupplyInfo().getStorePurchaseData().getDeveloperPayload(), status);
        }

        // Callbacks are posted to the main thread; success or failure is decided by
        // result.hasResult(), the same test used above.
        if (task.getResupplyCallback() != null) {
            final ResupplyCallback<JSONObject> callback = task.getResupplyCallback();
            Runnable callbackTask = new Runnable() {
                @Override
                public void run() {
                    if (result.hasResult()) {
                        callback.onResupplySuccess(result.getResult(), task.getResupplyInfo());
                    } else {
                        callback.onResupplyFailure(result.getMessage(), task.getResupplyInfo());
                    }
                }
            };
            ExecutorManager.getInstance().runOnMainThread(callbackTask);
        }
        // Continues with the next pending task, so each reDeliver nests another dispatch until the
        // queue is drained or a running duplicate ends the chain.
        dispatchTask();
    }

    /**
     * Null or empty lists return before anything is queued; updateConsumeStatusBatchSync decides
     * which entries change.
     */
    public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
            return;
        }
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(storePurchaseDataList);
            }
        });
    }

    /**
     * A null purchase reports cancel at once. Otherwise a tips dialog is shown: confirm starts
     * addResupplyTask, a dialog error is reported as a failure with no ResupplyInfo, and cancel
     * does nothing.
     */
    public void showResupplyDialog(final Activity activity, final StorePurchaseData purchaseData,
                                   final ResupplyContactCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity + " storePurchaseData="
                + purchaseData + " contactServiceAction=" + contactServiceAction);
        if (purchaseData == null) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }

        ResupplyDialogs.showResupplyTipsAsync(activity, new ResupplyErrorCallback() {

            @Override
            public void onError(Exception dialogError) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(dialogError.getMessage(), null);
                }
            }

            @Override
            public void onConfirm() {
                addResupplyTask(activity, purchaseData, contactServiceAction);
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Validates inputs and mutates the passed order on the caller's thread, so the caller's object
     * shows the role data at once; the database write happens later on the executor.
     */
    public void updateOrderRoleInfoAsync(OrderInfo orderInfo, RoleData roleData, String userId, String loginAccount) {

        if (orderInfo == null || roleData == null || roleData.isIncomplete() || StringUtils.isEmpty(userId) || StringUtils.isEmpty(loginAccount)) {
            return;
        }
        // 仅在订单缺少角色信息时更新
        if (!StringUtils.isEmpty(orderInfo.getServerId()) && !StringUtils.isEmpty(orderInfo.getRoleId())) {
            return;
        }
        orderInfo.setServerId(roleData.getServerId());
        orderInfo.setRoleId(roleData.getRoleId());
        orderInfo.setRoleName(roleData.getRoleName());
        orderInfo.setRoleLevel(roleData.getRoleLevel());

        orderInfo.setUserId(userId);
        orderInfo.setLoginAccount(loginAccount);

        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                updateOrderRoleInfoSync(orderInfo);
            }
        });
    }

    /**
     * 补单成功后处理：满足条件时删除订单和购买数据，否则更新订单状态
     */
    private void handleResupplySuccess(ResupplyResult serverResult, ResupplyInfo resupplyInfo) {
        // Null info or missing purchase data end here with no change.
        LogHelper.d(TAG, "resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + resupplyInfo);
        if (resupplyInfo == null) {
            return;
        }
        if (resupplyInfo.getStorePurchaseData() == null) {
            return;
        }

        // -100 marks a purchase with no linked order, and reward then defaults to "0". Both values
        // are read from the order after applyResultStatus has updated it.
        int orderStatus = -100;
        if (resupplyInfo.getOrderInfo() == null) {
            orderStatus = -100;
        } else {
            orderStatus = resupplyInfo.getOrderInfo().getStatus();
        }

        String reward = "0";
        if (resupplyInfo.getOrderInfo() == null) {
            reward = "0";
        } else {
            reward = resupplyInfo.getOrderInfo().getReward();
        }

        StorePurchaseData purchaseData = resupplyInfo.getStorePurchaseData();
        // Cleanup needs a non-pending, consumed purchase whose order has status 1 or more or is
        // absent. Example: consumed, status 1, reward "0" removes order and purchase, while any
        // other reward keeps both and stores status 1. Every other case just stores the status,
        // which updateOrderStatusSync discards when it is -100.
        if (!purchaseData.isPendingOrder() && purchaseData.isConsumed() && (orderStatus >= 1
                || orderStatus == -100)) {
            if ("0".equals(reward)) {//没有奖励 清数据
                removeOrderAndDataSync(purchaseData);
            } else {    //有奖励的，不移除数据，只更新状态
                updateOrderStatusSync(purchaseData.getDeveloperPayload(), orderStatus);
            }
        } else {
            updateOrderStatusSync(purchaseData.getDeveloperPayload(), orderStatus);
        }
    }

    /**
     * Maps result codes to order statuses: 1 to 1, 10001 to 0, 20060 to 2, and any other code to
     * -1. A null order leaves nothing to update.
     */
    private void applyResultStatus(ResupplyResult result, OrderInfo info) {
        if (info == null) {
            return;
        }
        switch (result.getCode()) {
            case 1:
                info.setStatus(1);
                break;
            case 10001:
                info.setStatus(0);
                break;
            case 20060:
                info.setStatus(2);
                break;
            default:
                info.setStatus(-1);
                break;
        }
    }

    /**
     * 添加单个补单任务
     */
    private void addResupplyTask(final Activity activity, final StorePurchaseData storePurchaseData,
                                 final ResupplyContactCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity + " storePurchaseData="
                + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        // Holds the Activity through a WeakReference, so a queued task does not stop it from being
        // collected.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        Runnable storePurchaseDataTask = new Runnable() {
            @Override
            public void run() {
                // Builds a RetryResupplyTask through a one-off factory; null means the order is
                // already delivered, and then nothing is queued or reported.
                ResupplyTask task = buildDeliverTask(storePurchaseData, new DeliverTaskFactory() {
                    @Override
                    public ResupplyTask create(String orderId, ResupplyInfo resupplyInfo) {
                        return new RetryResupplyTask(orderId, resupplyInfo);
                    }
                });
                if (task == null) {
                    return;
                }

                // If an equal task is already pending, this request is dropped and
                // contactServiceAction is not called.
                if (pendingTasks.contains(task)) {
                    LogHelper.w(TAG, "DeliverTask already in queue!!!" + storePurchaseData.getDeveloperPayload());
                    return;
                }
                // The task goes to the head of the queue and is dispatched at once, so it runs
                // ahead of tasks queued by batch loads.
                task.setResupplyCallback(new ResupplyCallbackWrapper(activityRef, contactServiceAction));
                pendingTasks.offerFirst(task);

                dispatchTask();
            }
        };
        ExecutorManager.getInstance().submitTask(storePurchaseDataTask);
    }

    private void showRemindDialog(Activity activity, final String failErrorMsg,
                                  final ResupplyInfo resupplyInfo, final ResupplyContactCallback<JSONObject> contactServiceAction) {
        // Shows the contact-service dialog after a failed resupply; confirm and cancel map to the
        // matching contactServiceAction calls.
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError="
                + failErrorMsg + " resupplyInfo=" + resupplyInfo + " contactServiceAction="
                + contactServiceAction);

        ResupplyDialogs.contactServiceAsync(activity, new ResupplyErrorCallback() {

            @Override
            public void onError(Exception dialogError) {
                // A dialog error reports the original resupply failure message, not the dialog's
                // exception.
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(
                            failErrorMsg, resupplyInfo);
                }
            }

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
        });

    }


    /**
     * Adapts ResupplyCallback to ResupplyContactCallback: success passes straight through, while
     * failure opens the remind dialog only if the Activity is still reachable.
     */
    private class ResupplyCallbackWrapper implements ResupplyCallback<JSONObject> {

        private WeakReference<Activity> activityRef;
        private ResupplyContactCallback<JSONObject> contactServiceAction;

        public ResupplyCallbackWrapper(WeakReference<Activity> activityRef,
                                       ResupplyContactCallback<JSONObject> contactServiceAction) {

            this.contactServiceAction = contactServiceAction;
            this.activityRef = activityRef;
        }

        @Override
        public void onResupplySuccess(JSONObject resultData, ResupplyInfo resupplyInfo) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplySuccess(resultData, resupplyInfo);
            }
        }

        @Override
        public void onResupplyFailure(String failReason, ResupplyInfo resupplyInfo) {
            // Without a live Activity no dialog can be shown, so the failure is reported as a
            // cancel instead.
            if (null != activityRef.get()) {
                showRemindDialog(activityRef.get(), failReason,
                        resupplyInfo, contactServiceAction);
            } else {
                onResupplyCancel();
            }

        }

        @Override
        public void onResupplyCancel() {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
        }

    }


}
