/*
 * Exposes static entry points over one shared DAO that init creates; until init runs, every method
 * returns at once, or returns an empty list for the list read. Writes and deletes are checked on
 * the caller's thread and then run as tasks on the shared executor, so they finish later, in an
 * order set by that executor. The list read runs on the caller's thread.
 */
package com.valtelin.sdk.dns2;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.dns3.IPConnectInfo;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryManager {

    /**
     * Set only by init; each task reads it again when it runs.
     */
    private static DnsDaoImpl dao;

    public static void insertConnectInfoAsync(final IPConnectInfo info) {
        LogHelper.d("QueryManager", "insertIPConnectInfoAsync ipConnectInfo=" + info);
        if (info == null || dao == null) {
            return;
        }

        // the invalid info don't save
        if (!info.isValid()) {
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (dao == null) {
                    return;
                }

                // Fetches the stored row for the same host, IP and date to choose between insert
                // and update.
                IPConnectInfo oldInfo =
                        dao.getConnectInfo(info.getHost(), info.getIp(), info.getDate());
                if (oldInfo == null) {
                    dao.addConnectInfo(info);
                } else {
                    int totalSucc = oldInfo.getTotalSuccCount();
                    int totalTimeout = oldInfo.getTotalErrorCount();
                    // Updates only when either counter grew; with 3 successes and 1 error stored,
                    // an incoming 3 and 2 is written, while 3 and 1, or 2 and 1, is skipped.
                    if (totalSucc < info.getTotalSuccCount()
                            || totalTimeout < info.getTotalErrorCount()) {
                        // 不用UPDATE每个字段
                        dao.updateConnectInfo(info);
                    }
                }
            }
        };
        ExecutorManager.getInstance().submitTask(run);
    }

    public static void updateConnectInfoAsync(final IPConnectInfo info) {
        LogHelper.d("QueryManager", "updateIPConnectInfoAsync ipConnectInfo=" + info);
        if (info == null || dao == null) {
            return;
        }
        // the invalid info don't update
        if (!info.isValid()) {
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (dao != null) {
                    dao.updateConnectInfo(info);
                }
            }
        };
        ExecutorManager.getInstance().submitTask(run);
    }

    public static List<IPConnectInfo> getAllConnectInfo(String startDate) {
        LogHelper.d("QueryManager", "getAllConnectInfo date=" + startDate);
        // Runs on the calling thread, so the caller waits for the database read.
        return dao == null ? new ArrayList<IPConnectInfo>() : dao.getAllConnectInfos(startDate);
    }

    public static void deleteTableAsync() {
        LogHelper.d("QueryManager", "deleteTableAsync");
        if (dao == null) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (dao != null) {
                    dao.deleteTable();
                }
            }
        };

        ExecutorManager.getInstance().submitTask(run);
    }

    public static void clearExpiredConnectInfoAsync(final String beforeDate) {
        LogHelper.d("QueryManager", "clearExpiredConnectInfoAsync beforeDate=" + beforeDate);
        // An empty date is rejected before any task is queued.
        if (StringUtils.isEmpty(beforeDate)) {
            return;
        }

        if (dao == null) {
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (dao != null) {
                    dao.deleteConnectInfos(beforeDate);
                }
            }
        };
        ExecutorManager.getInstance().submitTask(run);
    }

    /**
     * Calling this again replaces the DAO with a new one over the same database file.
     */
    public static void init(Context applicationContext) {
        LogHelper.d("QueryManager", "init applicationContext=" + applicationContext);
        dao = new DnsDaoImpl(applicationContext);
    }
}
