/*
 * Makes up to three immediate attempts in one execute call and sends the attempt number as the
 * retry parameter. The constructor turns off the retry flag that canRetry reads.
 */
package com.valtelin.sdk.resupply;

import com.valtelin.sdk.purchase.PurchaseServer;
import com.valtelin.sdk.resupply.model.ResupplyInfo;
import com.valtelin.sdk.resupply.model.ResupplyResult;

/**
 * 新的重新发货任务
 */
public class RetryResupplyTask extends ResupplyTask {

    private int retryTime = 1;
    private static final int MAX_RETRY_TIMES = 3;

    /**
     * Constructor.
     *
     * @param resupplyInfo the resupply info
     */
    public RetryResupplyTask(String tag, ResupplyInfo resupplyInfo) {
        super(tag, resupplyInfo);
        stopRetry();
    }

    @Override
    public ResupplyResult execute(PurchaseServer serverAction) {
        putParam("retry", String.valueOf(retryTime));
        ResupplyResult result = super.execute(serverAction);
        // Returns as soon as a result is present. Otherwise, starting from retryTime 1, it tries 2
        // and then 3 and returns the third result.
        if (result.hasResult()) {
            return result;
        }
        if (retryTime == MAX_RETRY_TIMES) {
            return result;
        }
        retryTime++;
        return execute(serverAction);
    }

    @Override
    public String toString() {
        return "NewResupplyTask{" +
                "retryTime=" + retryTime +
                ", tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }
}
