/*
 * Adds no behaviour: all resupply work is inherited from ResupplyTask, which gets the order id and
 * resupply info unchanged.
 */
package com.valtelin.sdk.task;

import com.valtelin.sdk.bean.ResupplyInfo;
import com.valtelin.sdk.resupply.ResupplyTask;

/**
 * The plain resupply task: posts the purchase's receipt to the game server once per attempt, keyed
 * by the order it delivers.
 */
public class DefaultResupplyTask extends ResupplyTask {

    public DefaultResupplyTask(String orderId, ResupplyInfo resupplyInfo) {
        super(orderId, resupplyInfo);
    }
}
