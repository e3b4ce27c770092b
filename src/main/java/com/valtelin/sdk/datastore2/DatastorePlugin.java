/*
 * Buffers tracked events in a local SQLite store and uploads the unconsumed ones as one compressed
 * batch when the network is up. init does nothing unless login caching is enabled; otherwise it
 * creates the DAO and, on a background task, loads the unconsumed count, reports if online,
 * deletes consumed rows and registers a network listener. saveBizData raises an in-memory pending
 * counter and queues the insert. A report reads the unconsumed rows, waits up to three seconds for
 * them to be encoded, and hands the result to the ReportSender. On success it marks each sent
 * timestamp consumed and lowers the counter.
 */
package com.valtelin.sdk.datastore2;

import android.content.Context;

import com.valtelin.sdk.appinstance.AppInstanceIdHelper;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.NetworkUtils;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.net.NetworkStateManager;
import com.valtelin.sdk.crypto.ByteCodec;
import com.valtelin.sdk.logincache.LoginCacheHelper;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.ZipUtils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 数据埋点插件
 */
public class DatastorePlugin {
    private final static String TAG = "DatastorePlugin";

    private DatastoreDao dao;
    private ReportSender reportSender;
    private AtomicLong pendingCount = new AtomicLong(0);

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DatastorePlugin instance;

    public static DatastorePlugin getInstance() {
        if (instance == null) {
            synchronized (DatastorePlugin.class) {
                if (instance == null) {
                    instance = new DatastorePlugin();
                }
            }
        }
        return instance;
    }

    private DatastorePlugin() {

    }

    /**
     * 初始化
     *
     */
    public void init(final Context context, final ReportSender requestUtils) {
        LogHelper.d(TAG, "init context=" + context + " requestUtils=" + requestUtils);
        //登录缓存未启用，则DatastorePlugin不执行初始化操作
        if (!LoginCacheHelper.INSTANCE.isCacheEnabled()) {
            // Leaving dao null here makes saveBizData, reporting and cleanup return without doing
            // anything.
            return;
        }

        dao = new DatastoreDao(context);
        this.reportSender = requestUtils;

        // These steps run in order on one task, so the count loaded first is the one
        // checkNetReportEntries tests next.
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                //检测下离线上报包是否有上报失败的包
                checkUnconsumedEntries();

                //检测下网络状况，如果为可用状态，则异步发起上报
                checkNetReportEntries(context);

                //检测已消耗掉的数据，开启异步执行删除操作
                deleteConsumedEntries();

                //异步监听网络状况
                NetworkStateManager.getInstance().addListener(new NetworkListener());
            }
        });
    }

    /**
     * 埋点数据存储
     *
     * @param type
     * @param requestEntity
     */
    public void saveBizData(final String type, RequestEntity requestEntity) {
        // Events saved before init, or after init skipped setup, are dropped here.
        if ((dao == null) || (requestEntity == null)) {
            return;
        }

        LogHelper.d(TAG, "saveBizDataSync type:" + type + " uniqueId:" + requestEntity.getValue("timeStamp"));

        // The counter is raised before the row is written, so a report that starts first may not
        // find this row in the database yet.
        pendingCount.incrementAndGet();

        final DataEntry dataEntry = buildDataEntry(type, requestEntity);

        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                insertEntry(dataEntry);
            }
        });
    }

    private void insertEntry(DataEntry dataEntry) {
        if (dao != null) {
            dao.insert(dataEntry);
        }
    }

    private DataEntry buildDataEntry(String type, RequestEntity requestEntity) {
        // The type is added to the request before serializing, so the stored text carries it too;
        // the timeStamp value becomes the key later used to mark the row consumed.
        requestEntity.put("type", type);
        String json = requestEntity.toString();
        DataEntry dataEntry = new DataEntry();
        dataEntry.setEventType(type);
        dataEntry.setTimestamp(requestEntity.getValue("timeStamp"));
        dataEntry.setUserId(requestEntity.getValue("uid"));
        dataEntry.setServerId(requestEntity.getValue("gameServerId"));
        dataEntry.setRoleId(requestEntity.getValue("roleId"));
        dataEntry.setData(json);
        dataEntry.setEventType(type);
        return dataEntry;
    }

    public void checkNetReportEntries(Context context) {
        LogHelper.d(TAG, "checkNetReportEntries context=" + context);
        // pendingCount is only an in-memory figure: it is loaded from the database at init and
        // adjusted on save and on successful report, and a report runs only while it is above
        // zero.
        if (NetworkUtils.isConnected(context) && pendingCount.get() > 0L) {
            LogHelper.i(TAG, "checkNetReportEntries has offline Datum need report");
            reportBizEntries(context);
        }
    }

    private class NetworkListener implements NetworkStateManager.NetworkStateListener {

        @Override
        public void onDisconnected() {
            //no op
        }

        @Override
        public void onConnected() {
            LogHelper.d(TAG, "DatastoreNetworkListener onConnected");
            Context context = LAASGlobalApplicationProxy.getContext();
            checkNetReportEntries(context);
            // Runs on every reconnect, whether or not any rows were pending.
            triggerOfflineReport(context);
        }


    }

    /**
     * 检测是否存在未消耗的离线数据，存在时记录其数量
     */
    private boolean checkUnconsumedEntries() {
        if (dao != null) {
            long count = dao.countByStatus(DatastoreDao.CONSUMED_STATUS_UNCONSUMED);
            // A zero count leaves pendingCount unchanged, so events saved before this check still
            // count.
            if (count > 0) {
                pendingCount.set(count);
                LogHelper.i(TAG, "exist UnConsume Entries size:" + pendingCount.get());
                return true;
            }
        }
        return false;
    }

    /**
     * 离线、在线上报埋点
     *
     * @param context
     */
    private void reportBizEntries(final Context context) {
        LogHelper.d(TAG, "reportBizEntries context=" + context);

        if ((dao == null) || (reportSender == null)) {
            return;
        }
        final Map<String, String> bizEntries = getBizEntries();
        if (bizEntries == null) {
            return;
        }

        String reportData = null;
        // Encoding runs on the executor while this thread waits up to 3000 ms; on timeout,
        // cancellation or any other error reportData stays null and nothing is sent.
        Future<String> future = ExecutorManager.getInstance().submitWithTimeout(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return encodeBizData(bizEntries);
            }
        }, null);
        try {
            reportData = future.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
            LogHelper.exception(TAG, e);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }


        if (reportData == null) {
            return;
        }

        reportSender.sendReport(context, reportData, new RequestCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                LogHelper.i(TAG,"reportOfflineDatum onError errorMsg:"+msg);
            }

            @Override
            public void onSuccess(int code, String response) {
                LogHelper.i(TAG,"reportOfflineDatum onSuccess,then update datastore");

                // The same map that was sent is marked, so only the timestamps in this batch
                // become consumed, even if new rows were saved meanwhile.
                updateConsumeStatusAsync(bizEntries);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void updateConsumeStatus(Map<String, String> consumedDatum) {
        if ((dao != null) && (consumedDatum != null) && (consumedDatum.size() > 0)) {
            LogHelper.d(TAG, "updateBizEntriesConsumeStatusSync consumedDatum size:" + consumedDatum.size());
            for (Map.Entry<String, String> entry : consumedDatum.entrySet()) {
                String uniqueId = entry.getKey();
                dao.markConsumed(uniqueId);
            }
            long count = pendingCount.get();
            // Lowers the counter by the batch size: for example, 5 pending and 3 sent leaves 2.
            pendingCount.set(count - consumedDatum.size());
        }
    }

    private String encodeBizData(Map<String, String> bizDataEntries) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each stored value is written on its own line in the HashMap's iteration order, and the
        // whole text is then gzip-compressed and passed to ByteCodec.encode.
        for (Map.Entry<String, String> entry : bizDataEntries.entrySet()) {
            stringBuilder.append(entry.getValue());
            stringBuilder.append(System.getProperty("line.separator"));
        }
        LogHelper.w(TAG, "encodeBizDatum reportData before compress size:" + stringBuilder.length());
        return ByteCodec.encode(ZipUtils.gzipCompress(stringBuilder.toString()));
    }

    private Map<String, String> getBizEntries() {
        Map<String, String> bizDataEntries = dao.queryUnconsumedEntries();
        // Returning null for an empty result lets reportBizEntries stop before encoding or
        // sending.
        if ((bizDataEntries == null) || (bizDataEntries.size() == 0)) {
            LogHelper.d(TAG, "reportBizEntries-bizDataEntries empty, break func");
            return null;
        }
        return bizDataEntries;
    }

    private void deleteConsumedEntries() {
        if (dao != null) {
            // The delete runs on its own task, so it is not ordered against the listener
            // registration that follows it in init.
            ExecutorManager.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    LogHelper.i(TAG, "execute delConsumedBizEntriesSync");
                    dao.deleteByStatus(DatastoreDao.CONSUMED_STATUS_CONSUMED);
                }
            });
        }
    }

    private void updateConsumeStatusAsync(final Map<String, String> bizEntries){
        ExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatus(bizEntries);
            }
        });
    }

    private void triggerOfflineReport(Context context) {
        AppInstanceIdHelper.scheduleReport(context);
    }

}
