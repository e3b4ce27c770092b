/*
 * Name, request and thread choice are fixed at construction, while the three callbacks are set
 * later and may stay null. TaskManager uses the thread choice to start run() on a worker or the
 * main thread. It forwards cancels and activity results only to the running task's callbacks,
 * after checking them for null.
 */
package com.valtelin.sdk.purchase3;

import com.valtelin.sdk.purchase.PurchaseRequest;
import com.valtelin.sdk.purchase.callback.ActivityResultListener;
import com.valtelin.sdk.purchase.callback.AppBackgroundListener;
import com.valtelin.sdk.purchase.callback.CancelListener;

/**
 * One purchase-flow step run by TaskManager: a name, the request it works on, where it runs and the
 * callbacks TaskManager routes to it while it is the running task.
 */
public abstract class PurchaseTask {

    /**
     * cancelTask and release find the running task by comparing this name with equals.
     */
    private final String name;

    /**
     * When the task starts, TaskManager replaces this request's listener with its proxy.
     */
    private final PurchaseRequest action;

    private final boolean runOnWorkThread;

    private ActivityResultListener activityLifeCycleCallback;

    private CancelListener cancelCallback;

    private AppBackgroundListener appStatusCallback;

    /**
     * Runs on a worker thread by default.
     */
    public PurchaseTask(String name, PurchaseRequest action) {
        this(name, action, true);
    }

    public PurchaseTask(String name, PurchaseRequest action, boolean runOnWorkThread) {
        this.name = name;
        this.action = action;
        this.runOnWorkThread = runOnWorkThread;
    }

    public String getName() {
        return name;
    }

    public PurchaseRequest getAction() {
        return action;
    }

    public boolean runOnWorkThread() {
        return runOnWorkThread;
    }

    public ActivityResultListener getOnPurchaseActivityLifeCycleCallback() {
        return activityLifeCycleCallback;
    }

    public void setOnPurchaseActivityLifeCycleCallback(ActivityResultListener callback) {
        activityLifeCycleCallback = callback;
    }

    public CancelListener getOnPurchaseCancelCallback() {
        return cancelCallback;
    }

    public void setOnPurchaseCancelCallback(CancelListener callback) {
        cancelCallback = callback;
    }

    public AppBackgroundListener getOnPurchaseAppStatusCallback() {
        return appStatusCallback;
    }

    public void setOnPurchaseAppStatusCallback(AppBackgroundListener callback) {
        appStatusCallback = callback;
    }

    /**
     * Called once by TaskManager when the task starts; a result has to reach the request's
     * listener, because that is what ends the task and starts the next one.
     */
    public abstract void run();
}
