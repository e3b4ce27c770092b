/*
 * Collects operations made on web pages and page-load timings, and reports them as tracking
 * events. `addOperation` parses each JSON operation into a `WebOperationNode` and queues it for
 * one background writer that stores it through `WebOperationsDao`. It also groups the node by type
 * in `mOperationMap`, where `interceptUrl` adds visited hosts outside `mBaseUrl`.
 * `reportOperations`, `reportThirdPartPayResult` and `reportExistedOperations` (which rebuilds
 * groups from stored rows) send the groups as `custom_sdk_ui` events and clear them.
 * `onPageLoadStart` and `onPageLoadFinish` time pages whose URL carries `pageTriggerSource=IAP`,
 * keyed by URL hash, and report the load time after a debounce.
 */
package com.valtelin.sdk.core.monitor;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.DataBundle;
import com.valtelin.sdk.core.monitor.dao.WebOperationsDao;
import com.valtelin.sdk.core.monitor.flow.FlowTrack;
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager;
import com.valtelin.sdk.core.monitor.model.WebOperationNode;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.util.DateUtils;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.ExecutorManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集上报web页面相关的埋点
 */
public class WebOperationTrackManager {
    public static final String TAG = "WebOperationTrackManager";

    private static final String TYPE = "type";
    private static final String EVENT = "event";
    private static final String EXTENTPARAM = "extentParam";
    private static final String RESULT = "result";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";

    private static volatile WebOperationTrackManager instance;

    private String mBaseUrl;
    /**
     * Type of the latest operation that had a non-empty type; `interceptUrl` appends hosts to that
     * group.
     */
    private String mCurrentOperationType;

    /**
     * 存放当前用户操作：key --》操作类型  value --》操作
     */
    private Map<String, List<String>> mOperationMap = new HashMap<>();
    /**
     * Hands nodes from `addOperation` callers to the writer loop started by
     * `startRecordOprations`.
     */
    private BlockingDeque<WebOperationNode> mOperationQueue = new LinkedBlockingDeque<>();
    /**
     * Set once the writer loop has been scheduled, so later calls do not start another one.
     */
    private AtomicBoolean mIsStartOperate = new AtomicBoolean(false);
    
    /**
     * Keyed by `url.hashCode()`, so a second load start of the same URL replaces the earlier
     * metrics.
     */
    private Map<Integer, PageLoadMetrics> mPageLoadMetricsMap = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Quiet period in milliseconds after the last load finish before the load time is reported.
     */
    private long mPageLoadDebounceDelay = 8000;

    private WebOperationTrackManager() {
    }
    
    private static class PageLoadMetrics {
        String url;
        long startTime;
        boolean reported;
        Runnable debounceTask;
        boolean isIapTrigger;
        long loadTotalTime;
        String flowId;
        
        PageLoadMetrics(String url, long startTime) {
            this.url = url;
            this.startTime = startTime;
            this.loadTotalTime = 0;
            this.reported = false;
            this.debounceTask = null;
            this.isIapTrigger = false;
            this.flowId = null;
        }
        
    }

    private String extractPageTriggerSource(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Pattern pattern = Pattern.compile("[?&]pageTriggerSource=([^&]+)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
            return null;
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to extract pageTriggerSource from url: " + url, e);
            return null;
        }
    }

    private String extractPageUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host == null) {
                return "";
            }
            String path = uri.getPath();
            return host + (path != null ? path : "");
        } catch (Exception e) {
            LogHelper.w(TAG, "extractPageUri failed: " + e.getMessage());
            return "";
        }
    }

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns null when there is no bundle or its "purchase_info" entry is not a `PurchaseInfo`;
     * that null is then passed on to `trackConcretePurchase`.
     */
    private PurchaseInfo getPurchaseInfo(DataBundle extraData) {
        if (extraData != null) {
            Serializable serializable = extraData.getSerializableData("purchase_info");
            if (serializable instanceof PurchaseInfo) {
                return (PurchaseInfo) serializable;
            }
        }
        return null;
    }
    
    private void reportPageLoadMetrics(PageLoadMetrics metrics, PurchaseInfo purchaseInfo) {
        if (metrics == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("createWebTime", metrics.startTime);
        params.put("loadTotalTime", metrics.loadTotalTime);
        params.put("flowId", metrics.flowId);
        params.put("url", extractPageUri(metrics.url));
        params.put("action", "page_load_finish");
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "purchase_select", params);
    }

    /**
     * Deletes stored rows older than now. Nodes still waiting in the queue are written afterwards
     * and survive.
     */
    private void reset() {
        mOperationMap.clear();
        mCurrentOperationType = null;
        WebOperationsDao.getInstance().deleteBefore(System.currentTimeMillis());
    }

    /**
     * 添加操作
     */
    public void addOperation(String operation) {
        LogHelper.i(TAG, "addOperation");
        try {
            // Missing fields become "" through `optString`. Text that is not a JSON object ends in
            // the catch block, and nothing is queued.
            JSONObject json = new JSONObject(operation);
            String type = json.optString(TYPE);
            String oper = json.optString(EVENT);
            String extentParam = json.optString(EXTENTPARAM);
            WebOperationNode node = new WebOperationNode(type, oper, extentParam, DateUtils.formatCurrentTime());
            // Every parsed node is queued for storage, including one with an empty type, which is
            // never grouped.
            mOperationQueue.add(node);
            startRecordOprations();

            // An empty type neither changes `mCurrentOperationType` nor adds to any group.
            if (!TextUtils.isEmpty(type)) {
                mCurrentOperationType = type;
                addOperation(node, mOperationMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否还存在要上报的操作
     */
    public boolean existOperations() {
        return mOperationMap.size() > 0;
    }

    /**
     * 拦截url
     */
    public void interceptUrl(String url) {
        // Both the URL and a base URL set through `setSDKBaseUrl` are needed; otherwise nothing is
        // recorded.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mBaseUrl)) {
            return;
        }
        String host = Uri.parse(url).getHost();
        // Hosts containing `mBaseUrl` as a substring count as the base site and are skipped.
        if (host == null || host.contains(mBaseUrl)) {
            return;
        }
        // With no current type, or no group for it, the host is dropped. A host already in the
        // group is not added twice.
        List<String> operations = mOperationMap.get(mCurrentOperationType);
        if (operations != null && !operations.contains(host)) {
            operations.add(host);
        }
    }
    
    public void onPageLoadFinish(String url, DataBundle extraData) {
        LogHelper.i(TAG, "onPageLoadFinish url = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int key = url.hashCode();
        
        PurchaseInfo purchaseInfo = getPurchaseInfo(extraData);
        
        PageLoadMetrics metrics = mPageLoadMetricsMap.get(key);
        // Only IAP-triggered pages are timed; metrics of any other page are simply removed here.
        if (metrics != null && metrics.isIapTrigger) {
            long endTime = System.currentTimeMillis();
            // Each finish overwrites the duration measured from the load start, so the report
            // carries the time to the last finish.
            long duration = endTime - metrics.startTime;
            metrics.loadTotalTime = duration;
            LogHelper.i(TAG, "Page onPageFinished - url: " + url + " duration: " + duration + "ms");
            
            // Cancelling the pending task lets only the last finish within the delay report.
            // Example: finishes at 1000 ms and 3000 ms give one report at 11000 ms carrying the
            // 3000 ms duration.
            if (metrics.debounceTask != null) {
                mHandler.removeCallbacks(metrics.debounceTask);
            }
            
            // Report only once the page has stopped finishing loads for the debounce delay
            metrics.debounceTask = () -> {
                PageLoadMetrics currentMetrics = mPageLoadMetricsMap.get(key);
                // The metrics are removed after reporting, so a later finish for the same URL
                // finds nothing and reports nothing.
                if (currentMetrics != null && !currentMetrics.reported) {
                    currentMetrics.reported = true;
                    LogHelper.i(TAG, "Page load final completed - url: " + url + " duration: " + currentMetrics.loadTotalTime + "ms");
                    // `purchaseInfo` is the one captured by the finish call that scheduled this
                    // task.
                    reportPageLoadMetrics(currentMetrics, purchaseInfo);
                    mPageLoadMetricsMap.remove(key);
                }
            };
            
            mHandler.postDelayed(metrics.debounceTask, mPageLoadDebounceDelay);
        } else if (metrics != null) {
            mPageLoadMetricsMap.remove(key);
        }
    }
    
    public void onPageLoadStart(String url, DataBundle extraData) {
        LogHelper.i(TAG, "onPageLoadStart url = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        
        String pageTriggerSource = extractPageTriggerSource(url);
        PurchaseInfo purchaseInfo = getPurchaseInfo(extraData);
        
        // Pages without the parameter never get metrics, so their finish calls do nothing.
        if (TextUtils.isEmpty(pageTriggerSource)) {
            LogHelper.i(TAG, "Page will not be reported - pageTriggerSource is empty");
            return;
        }
        
        PageLoadMetrics metrics = new PageLoadMetrics(url, System.currentTimeMillis());
        
        // `flowId` falls back to "" when no "purchase" flow exists.
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack("purchase");
        if (flowTrack != null) {
            metrics.flowId = flowTrack.getFlowId();
        } else {
            metrics.flowId = "";
        }
        
        // The comparison is exact and case-sensitive. Only "IAP" sends a `page_load_start` event
        // and enables timing.
        if (pageTriggerSource.equals("IAP")) {
            metrics.isIapTrigger = true;
            
            Map<String, Object> startParams = new HashMap<>(4);
            startParams.put("url", extractPageUri(url));
            startParams.put("action", "page_load_start");
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "purchase_select", startParams);
        } else {
            metrics.isIapTrigger = false;
            LogHelper.i(TAG, "Page will not be reported - unknown pageTriggerSource: " + pageTriggerSource);
        }
        
        // Non-IAP metrics are stored too, only to be removed when their load finishes.
        mPageLoadMetricsMap.put(url.hashCode(), metrics);
    }

    /**
     * 上报已有的操作
     */
    public void reportExistedOperations() {
        LogHelper.i(TAG, "reportExistedOperations");
        ExecutorManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                List<WebOperationNode> existedOperations = WebOperationsDao.getInstance().queryListBefore(now);
                if (existedOperations.size() == 0) {
                    return;
                }
                LogHelper.i(TAG, "existedOperations size=" + existedOperations.size());
                Map<String, List<String>> operations = new HashMap<>();
                for (WebOperationNode node : existedOperations) {
                    // Stored nodes are grouped with the same helper as live ones, so they produce
                    // the same operation strings.
                    addOperation(node, operations);
                }
                // The report's `reset` also clears the in-memory groups and deletes stored rows
                // older than its own run time.
                reportOperations(operations);
            }
        });
    }

    /**
     * 上报操作
     */
    public void reportOperations() {
        // The live map itself is passed and read on the executor; `reset` clears it only after the
        // events are sent.
        reportOperations(mOperationMap);
    }

    /**
     * 上报第三方支付结果
     */
    public void reportThirdPartPayResult(String resutJson) {
        LogHelper.i(TAG, "reportThirdPartPayResult");
        try {
            // Gson turns the JSON object into a map; numeric values come back as `Double`. A
            // missing type makes the `isEmpty` call throw, which ends in the catch block.
            Map<String, Object> result = GsonProvider.getGson().fromJson(resutJson, Map.class);
            String type = (String) result.get(TYPE);
            if (!type.isEmpty()) {
                List<String> operations = mOperationMap.get(type);
                Map<String, Object> extentParam = new HashMap<>();
                // The operations entry is null when nothing was recorded for the type. `putAll`
                // runs afterwards, so an "operations" key in the result replaces it.
                extentParam.put("operations", operations);
                extentParam.putAll(result);
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", type, extentParam);
                // The group is dropped from memory right away, and its stored rows are deleted
                // later on the executor.
                mOperationMap.remove(type);
                mCurrentOperationType = null;
                ExecutorManager.getInstance().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        WebOperationsDao.getInstance().deleteBy(type);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSDKBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Schedules one endless loop that blocks on `take` and stores each node. An interrupt is
     * printed and the loop keeps going.
     */
    public void startRecordOprations() {
        if (mIsStartOperate.get()) {
            return;
        }
        LogHelper.i(TAG, "startRecordOprations");
        ExecutorManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        WebOperationNode node = mOperationQueue.take();
                        WebOperationsDao.getInstance().insert(node);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mIsStartOperate.set(true);
    }

    private void reportOperations(final Map<String, List<String>> operationMap) {
        LogHelper.i(TAG, "reportOperations");
        ExecutorManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> extentParam;
                // One event per type, with the type used as the event name.
                for (String key : operationMap.keySet()) {
                    extentParam = new HashMap<>();
                    extentParam.put("operations", operationMap.get(key));
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", key, extentParam);
                }
                reset();
            }
        });
    }

    /**
     * Builds "event|extentParam", or just "event" when `extentParam` is empty. Example: event
     * "click" with `extentParam` "{\"id\":1}" gives "click|{\"id\":1}". Nodes with an empty type
     * are skipped.
     */
    private void addOperation(WebOperationNode node, Map<String, List<String>> operationMap) {
        if (TextUtils.isEmpty(node.getType())) {
            return;
        }
        List<String> operations = operationMap.get(node.getType());
        if (operations == null) {
            operations = new ArrayList<>();
            operationMap.put(node.getType(), operations);
        }
        StringBuilder operationBuilder = new StringBuilder(node.getOperation());
        if (!node.getExtentParam().isEmpty()) {
            operationBuilder.append("|").append(node.getExtentParam());
        }
        operations.add(operationBuilder.toString());
    }
}
