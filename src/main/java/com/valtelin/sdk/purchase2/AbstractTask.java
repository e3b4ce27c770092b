/*
 * Base for a purchase task that stores a name, a PurchaseAction, a worker-thread flag and three
 * optional listeners, leaving the work itself to run(). The listener fields are declared after the
 * accessors but behave like any other field: they start null and change only through the setters.
 * The two constructors differ only in whether runOnWorkThread keeps its default.
 */
package com.valtelin.sdk.purchase2;

import com.valtelin.sdk.purchase.callback.ActivityResultListener;
import com.valtelin.sdk.purchase.callback.AppBackgroundListener;
import com.valtelin.sdk.purchase.callback.CancelListener;
import com.valtelin.sdk.purchase.PurchaseAction;

/**
 * 基础任务抽象类,持有任务名称、动作及各类回调
 */
public abstract class AbstractTask {

    private String name;


    private PurchaseAction action;


    /**
     * Defaults to true; this initializer runs before either constructor body, so the
     * three-argument constructor's value replaces it.
     */
    private boolean runOnWorkThread = true;

    public AbstractTask(String name, PurchaseAction action){
        this.name = name;
        this.action = action;
    }

    public PurchaseAction getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    /**
     * Accessor names differ from field names: OnPurchaseActivityLifeCycleCallback maps to
     * activityLifeCycleCallback, OnPurchaseAppStatusCallback to appStatusCallback, and
     * OnPurchaseCancelCallback to cancelCallback.
     */
    public ActivityResultListener getOnPurchaseActivityLifeCycleCallback() {
        return activityLifeCycleCallback;
    }

    public AppBackgroundListener getOnPurchaseAppStatusCallback() {
        return appStatusCallback;
    }

    public CancelListener getOnPurchaseCancelCallback() {
        return cancelCallback;
    }

    /**
     * Returns the flag only; nothing in this class starts or picks a thread.
     */
    public boolean runOnWorkThread() {
        return runOnWorkThread;
    }

    public void setAction(PurchaseAction action) {
        this.action = action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnPurchaseActivityLifeCycleCallback(ActivityResultListener onPurchaseActivityLifeCycleCallback) {
        activityLifeCycleCallback = onPurchaseActivityLifeCycleCallback;
    }

    public void setOnPurchaseAppStatusCallback(AppBackgroundListener onPurchaseAppStatusCallback) {
        appStatusCallback = onPurchaseAppStatusCallback;
    }

    public void setOnPurchaseCancelCallback(CancelListener onPurchaseCancelCallback) {
        cancelCallback = onPurchaseCancelCallback;
    }

    public void setRunOnWorkThread(boolean runOnWorkThread) {
        this.runOnWorkThread = runOnWorkThread;
    }

    /**
     * Null until its setter is called, so code reading these listeners must check for null first.
     */
    private AppBackgroundListener appStatusCallback;

    private ActivityResultListener activityLifeCycleCallback;

    private CancelListener cancelCallback;

    /**
     * Subclasses supply the task body.
     */
    public abstract void run();

    public AbstractTask(String name,PurchaseAction action,boolean runOnWorkThread) {
        this.name = name;
        this.action = action;
        this.runOnWorkThread = runOnWorkThread;
    }
}
