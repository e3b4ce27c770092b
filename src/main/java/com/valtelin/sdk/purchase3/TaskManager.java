/*
 * Keeps at most one running task and a queue of waiting ones in submit order. runTask puts a
 * ProxyListener on the request; the proxy passes each result to the caller and then to
 * onTaskFinished, which clears the running task and starts the next. A task that never reports
 * holds the queue until cancelTask or the timeout of setCurrentTask. submit, preempt, cancelTask
 * and onTaskFinished lock the manager, while the timeout check and the cancel and activity-result
 * forwarding read the state without the lock.
 */
package com.valtelin.sdk.purchase3;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.purchase.PurchaseRequest;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs purchase tasks one at a time: a task submitted while another runs waits in the queue, and
 * each finish or cancel hands over to the next one. A task made current (the purchase flows) that
 * still waits after TIMEOUT_MS ends the running task, so a purchase never waits behind a stuck one.
 */
public class TaskManager {
    private static final String TAG = "PurchaseTaskManager";
    /**
     * Counted from the setCurrentTask call, not from submit.
     */
    private static final int TIMEOUT_MS = 5000;

    private static volatile TaskManager instance;

    /**
     * A concurrent queue, because the timeout check on the main thread reads it without the lock.
     */
    private final ConcurrentLinkedQueue<PurchaseTask> waitingQueue = new ConcurrentLinkedQueue<>();
    /**
     * volatile for the readers that do not take the lock.
     */
    private volatile PurchaseTask runningTask;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskManager() {
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public PurchaseTask getRunningTask() {
        return runningTask;
    }

    /**
     * Runs the task now, or queues it while another task runs.
     */
    public synchronized void submit(PurchaseTask task) {
        if (task == null) {
            LogHelper.e(TAG, "PurchaseTask is null!!");
            return;
        }
        if (runningTask != null) {
            LogHelper.w(TAG, "PurchaseTask[" + runningTask.getName() + "] is running, PurchaseTask[" + task.getName() + "] waits!!");
            waitingQueue.offer(task);
        } else {
            // runTask sets runningTask before starting the task, so any later submit queues behind
            // it.
            runTask(task);
        }
    }

    /**
     * Makes the task the current one: if it is still waiting after TIMEOUT_MS, the running task is
     * ended with a failure and this one runs next.
     */
    public void setCurrentTask(PurchaseTask task) {
        if (task == null) {
            return;
        }
        // The pending timer holds the task weakly, so it does not keep a dropped task alive.
        final WeakReference<PurchaseTask> taskRef = new WeakReference<>(task);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PurchaseTask waiting = taskRef.get();
                // Nothing happens if the task is gone, is now running, or is out of the queue.
                // Example: a task queued at 0 ms behind one that finishes at 2000 ms runs at that
                // point, and the check at 5000 ms does nothing.
                if (waiting == null || waiting.equals(runningTask) || !waitingQueue.contains(waiting)) {
                    return;
                }
                preempt(waiting);
            }
        }, TIMEOUT_MS);
    }

    /**
     * Moves the task to the front of the queue, then ends the running task so that the next poll
     * picks this task.
     */
    private synchronized void preempt(PurchaseTask task) {
        waitingQueue.remove(task);
        // Next in line.
        ConcurrentLinkedQueue<PurchaseTask> rest = new ConcurrentLinkedQueue<>(waitingQueue);
        waitingQueue.clear();
        // Example: queue [A, T, B] with T preempting becomes [T, A, B].
        waitingQueue.add(task);
        waitingQueue.addAll(rest);
        PurchaseTask running = runningTask;
        // With nothing running, the front of the queue, which is this task, starts at once.
        if (running == null) {
            dispatchNext();
            return;
        }
        LogHelper.w(TAG, "PurchaseTask[" + running.getName() + "] force finishing!!");
        PurchaseListener listener = running.getAction().getPurchaseListener();
        if (listener != null) {
            // Through the proxy: the caller hears the failure and the next task is dispatched.
            listener.onFailure(0, "timeout!!force finishing.");
        }
        // Marking the proxy after the failure is sent means any later result of the stuck task is
        // only logged.
        if (listener instanceof ProxyListener) {
            ((ProxyListener) listener).forceFinished();
        }
    }

    /**
     * Only the running task hears a cancel; queued tasks never do.
     */
    public void onCancel() {
        PurchaseTask task = runningTask;
        if (task != null && task.getOnPurchaseCancelCallback() != null) {
            LogHelper.d(TAG, "onCancel runningTask=" + task.getName());
            task.getOnPurchaseCancelCallback().onCancel();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PurchaseTask task = runningTask;
        if (task != null && task.getOnPurchaseActivityLifeCycleCallback() != null) {
            LogHelper.d(TAG, "onActivityResult runningTask=" + task.getName());
            task.getOnPurchaseActivityLifeCycleCallback().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Ends the running task of this name, unless its flow has already asked to finish: the caller
     * gets 10003 "app into background" and the next task runs.
     */
    public synchronized void cancelTask(String taskName) {
        if (StringUtils.isEmpty(taskName)) {
            LogHelper.w(TAG, "cancelTask but taskName is empty!!");
            return;
        }
        PurchaseTask task = runningTask;
        if (task == null || !taskName.equals(task.getName())) {
            LogHelper.w(TAG, "cancelTask runningTask is null or taskName not match: " + taskName);
            return;
        }
        PurchaseRequest request = task.getAction();
        // A flow that already asked to finish is left to report on its own; this also makes a
        // second cancelTask for the same task return here.
        if (request == null || request.isFinishRequested()) {
            return;
        }
        LogHelper.i(TAG, "cancelTask force finish " + taskName);
        request.requestFinish();
        PurchaseListener listener = request.getPurchaseListener();
        if (listener instanceof ProxyListener) {
            // The caller hears it once; the proxy then ignores the flow's own late result.
            ((ProxyListener) listener).forceFinished();
            // The caller's own listener is then called directly, so the forced proxy does not
            // swallow this failure and onTaskFinished does not run; instead the task is cleared
            // and the next one started below.
            listener = ((ProxyListener) listener).delegate;
        }
        if (listener != null) {
            listener.onFailure(10003, "app into background");
        }
        request.setCancelled(true);
        runningTask = null;
        dispatchNext();
    }

    /**
     * Lets go of the running task of this name (see cancelTask).
     */
    public void release(String taskName) {
        // Releasing a task whose flow has not yet asked to finish therefore also tells the caller
        // 10003.
        cancelTask(taskName);
    }

    /**
     * Only called from synchronized methods, so polling and starting the next task happen under
     * the lock.
     */
    private void dispatchNext() {
        PurchaseTask next = waitingQueue.poll();
        if (next != null) {
            runTask(next);
        } else {
            LogHelper.i(TAG, "dispatchNext the queue is empty!!");
        }
    }

    private void runTask(final PurchaseTask task) {
        LogHelper.i(TAG, "PurchaseTask[" + task.getName() + "] run!!");
        runningTask = task;
        PurchaseRequest request = task.getAction();
        // A task without a request gets no proxy, so no result can finish it through
        // onTaskFinished.
        if (request != null) {
            // The proxy wraps the listener set at start; a listener set on the request later
            // replaces the proxy.
            request.setPurchaseListener(new ProxyListener(task, request.getPurchaseListener()));
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        };
        if (task.runOnWorkThread()) {
            ExecutorManager.getInstance().submitTask(runnable);
        } else {
            ExecutorManager.getInstance().runOnMainThread(runnable);
        }
    }

    private synchronized void onTaskFinished(PurchaseTask task) {
        LogHelper.i(TAG, "PurchaseTask[" + task.getName() + "] finished!!");
        // A late result of a task that no longer runs leaves the newer running task alone.
        if (runningTask == null || task.equals(runningTask)) {
            runningTask = null;
            dispatchNext();
        }
    }

    /**
     * Passes each final result once to the caller's listener, then finishes the task. After
     * forceFinished every later result is only logged.
     */
    private class ProxyListener implements PurchaseListener<Object> {
        private final PurchaseTask task;
        private final PurchaseListener delegate;
        /**
         * Never reset; once set, the proxy passes nothing on.
         */
        private boolean forced = false;

        ProxyListener(PurchaseTask task, PurchaseListener delegate) {
            this.task = task;
            this.delegate = delegate;
        }

        void forceFinished() {
            forced = true;
        }

        private boolean ignored(String what) {
            if (forced) {
                LogHelper.w(TAG, "PurchaseTask[" + task.getName() + "] already force finished, " + what + " ignored");
            }
            return forced;
        }

        @Override
        public void onSuccess(Object data) {
            if (ignored("onSuccess")) {
                return;
            }
            if (delegate != null) {
                delegate.onSuccess(data);
            }
            // onTaskFinished runs after the caller's listener, so a submit made inside that
            // listener queues and starts as soon as this task is cleared.
            onTaskFinished(task);
        }

        @Override
        public void onCancel() {
            if (ignored("onCancel")) {
                return;
            }
            if (delegate != null) {
                delegate.onCancel();
            }
            onTaskFinished(task);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            if (ignored("onFailure")) {
                return;
            }
            if (delegate != null) {
                delegate.onFailure(errorCode, errorMsg);
            }
            onTaskFinished(task);
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> extMsgMap) {
            if (ignored("onError")) {
                return;
            }
            if (delegate != null) {
                delegate.onError(errorCode, errorMsg, extMsgMap);
            }
            onTaskFinished(task);
        }
    }
}
