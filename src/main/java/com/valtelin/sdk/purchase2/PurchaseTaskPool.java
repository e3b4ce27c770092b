/*
 * Runs purchase tasks one at a time. submitTask starts a task at once when none is running and
 * otherwise queues it. runTask swaps the action's listener for a ProxyPurchaseListener, so the
 * first terminal callback (success, failure, error or cancel) finishes the action and dispatches
 * the next queued task. The single shared instance holds the running task and the FIFO waiting
 * queue, and forwards app-background, cancel and activity-result events to whichever task is
 * running. scheduleTimeout arms a delayed check; a task still waiting when it fires causes the
 * running task to be reported as failed. disposeTask ends the running task early when the app goes
 * to the background.
 */
package com.valtelin.sdk.purchase2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valtelin.sdk.purchase.PurchaseAction;
import com.valtelin.sdk.purchase.callback.ActivityResultListener;
import com.valtelin.sdk.purchase.callback.AppBackgroundListener;
import com.valtelin.sdk.purchase.callback.CancelListener;
import com.valtelin.sdk.purchaselistener.PurchaseListener;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PurchaseTaskPool implements AppBackgroundListener, CancelListener, ActivityResultListener {
    private static final String LOG_TAG = "PurchaseTaskPool";
    /**
     * Created lazily by getInstance; volatile so the double-checked lock never hands out a partly
     * built instance.
     */
    private static volatile PurchaseTaskPool instance = null;

    /**
     * Holds tasks submitted while another runs, in arrival order; dispatchNext takes from the
     * head, and preemptTask re-adds a timed-out task at the tail.
     */
    private final ConcurrentLinkedQueue<AbstractTask> waitingQueue = new ConcurrentLinkedQueue<>();
    /**
     * The one current task, or null when idle; null lets submitTask run a new task straight away.
     * It is read and written outside the synchronized methods, by timeout checks on the main
     * looper and by listener callbacks.
     */
    private volatile AbstractTask runningTask;
    /**
     * Bound to the main looper, so every TimeoutTask runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Called by a TimeoutTask for a task still queued after the delay. Failing the running task
     * through its proxy finishes it and dispatches the queue head, which may be a different task
     * than the one passed in.
     */
    private synchronized void preemptTask(AbstractTask task) {

        if (task == null) return;
        // Move the task to the tail of the queue
        waitingQueue.remove(task);
        waitingQueue.add(task);

        // If there is already a task running, must force the end of the current task
        if (runningTask != null) {
            LogHelper.w(LOG_TAG, "PurchaseTask[" + runningTask.getName() + "] force finishing!!");

            // After runTask this is the ProxyPurchaseListener installed for the running task, not
            // the caller's own listener.
            PurchaseListener listener = runningTask.getAction().getPurchaseListener();

            if (listener instanceof ProxyPurchaseListener) {
                ProxyPurchaseListener proxyPurchaseListener = (ProxyPurchaseListener) listener;
                // onFailure is sent while the proxy is not yet forced, so it forwards the failure
                // and finishes the task; forceFinished then makes the proxy drop any callback the
                // task sends later.
                proxyPurchaseListener.onFailure(0, "timeout!!force finishing.");
                proxyPurchaseListener.forceFinished();
            } else {
                listener.onFailure(0, "timeout!!force finishing.");
            }
        } else { // If no task is currently running, dispatch the next one
            dispatchNext();
        }

    }

    /**
     * Delayed check posted by scheduleTimeout. Holds the task weakly so a pending check does not
     * keep a finished task reachable. It acts only when the task is still alive, not running and
     * still in the waiting queue.
     */
    private class TimeoutTask implements Runnable {
        public static final int TIMEOUT_MS = 5000; // Timeout threshold value：5000ms
        private WeakReference<AbstractTask> taskRef;

        public TimeoutTask(AbstractTask task) {
            this.taskRef = new WeakReference<>(task);
        }

        @Override
        public void run() {
            try {
                // A cleared reference means the task was collected, so there is nothing left to
                // time out.
                if (taskRef == null || taskRef.get() == null) return;
                // The task is already running, nothing to do.
                if (taskRef.get().equals(runningTask)) return;
                // The task is no longer waiting, so it has already been executed.
                if (!waitingQueue.contains(taskRef.get())) return;

                // Reached only when the task is still queued after the delay, meaning it never
                // started.
                preemptTask(taskRef.get());
            } catch (Exception e) {
                // Any exception is printed and swallowed so it is not thrown out of the
                // main-looper callback.
                e.printStackTrace();
            }
        }
    }

    private PurchaseTaskPool() {

    }

    /**
     * Double-checked locking: the unlocked read skips the monitor once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static PurchaseTaskPool getInstance() {
        if (instance == null) {
            synchronized (PurchaseTaskPool.class) {
                if (instance == null) {
                    instance = new PurchaseTaskPool();
                }
            }
        }
        return instance;
    }

    /**
     * Lets the running task react to the app leaving the foreground, then disposes it by name.
     * That fails and force-finishes it unless its action is already confirmed.
     */
    @Override
    public void onAppIntoBackground(Context context) {
        if (runningTask != null && runningTask.getOnPurchaseAppStatusCallback() != null) {
            LogHelper.d(LOG_TAG, "onAppIntoBackground runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseAppStatusCallback().onAppIntoBackground(context);
            disposeTask(runningTask.getName());// Check if order processing exists
        }
    }

    /**
     * Forwarded only when a task is running and has a cancel callback; otherwise the event is
     * ignored.
     */
    @Override
    public void onCancel() {
        if (runningTask != null && runningTask.getOnPurchaseCancelCallback() != null) {
            LogHelper.d(LOG_TAG, "onCancel runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseCancelCallback().onCancel();
        }
    }

    /**
     * With no running task, or no lifecycle callback on it, the activity result is dropped.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (runningTask != null && runningTask.getOnPurchaseActivityLifeCycleCallback() != null) {
            LogHelper.d(LOG_TAG, "onActivityResult runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseActivityLifeCycleCallback().onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    /**
     * Starts the oldest queued task, or only logs when the queue is empty. Every caller reaches it
     * only when runningTask is null or has just been cleared, since runTask overwrites it.
     */
    private void dispatchNext() {
        if (!waitingQueue.isEmpty()) {
            // Dequeue
            AbstractTask runnableTask = waitingQueue.poll();
            if (runnableTask != null) {
                LogHelper.i(LOG_TAG, "dispatchTask[" + runnableTask.getName() + "] ready to run!!");
                runTask(runnableTask);
            }
        } else {
            LogHelper.i(LOG_TAG, "dispatchTask the queue is empty!!");
        }
    }

    /**
     * Marks the task current before starting it, so submitTask queues anything that arrives while
     * it runs.
     */
    private void runTask(AbstractTask runnableTask) {

        LogHelper.i(LOG_TAG, "PurchaseTask[" + runnableTask.getName() + "] run!!");
        // Set running tasks
        runningTask = runnableTask;
        PurchaseAction action = runnableTask.getAction();
        // Wrap the original event with the proxy
        PurchaseListener originListener = action.getPurchaseListener();
        // The proxy is what ends the task: its first terminal callback calls onTaskFinished, which
        // frees the pool for the next task. Without this swap the queue would not advance on
        // completion.
        ProxyPurchaseListener proxyPurchaseListener = new ProxyPurchaseListener(runnableTask, originListener);
        action.setPurchaseListener(proxyPurchaseListener);

        // Submit Runnable
        if (runnableTask.runOnWorkThread()) {
            // runOnWorkThread chooses between the ExecutorManager pool and the main thread for
            // run().
            ExecutorManager.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    runnableTask.run();
                }
            });
        } else {
            ExecutorManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    runnableTask.run();
                }
            });
        }
    }


    /**
     * Ends the running task early when its name matches. An empty name, a different name, or no
     * running task leaves the pool unchanged apart from a log line.
     */
    public void disposeTask(String taskName) {
        if (StringUtils.isEmpty(taskName)) {
            LogHelper.w(LOG_TAG, "disposeTask but taskName is empty!!");
            return;
        }

        LogHelper.i(LOG_TAG, "disposeTask taskName=" + taskName);
        LogHelper.i(LOG_TAG, "runningTask=" + (runningTask == null ? "NULL" : runningTask.getName()));

        if (runningTask != null && runningTask.getName().equals(taskName)) {
            PurchaseAction pAction = runningTask.getAction();
            // An action already confirmed is left alone, so a second background event for the same
            // task does not report a second failure.
            if (pAction == null || pAction.isConfirmed()) {
                return;
            }
            LogHelper.i(LOG_TAG, "purchase met exception!! force finish and callback onCancel!!");
            pAction.confirm();
            PurchaseListener originListener = pAction.getPurchaseListener();
            if (originListener != null) {
                // Reported while the proxy is not yet forced, so the failure still reaches the
                // caller's listener; forceFinished afterwards silences later callbacks from the
                // task.
                originListener.onFailure(10003, "app into background");
            }
            if (originListener instanceof ProxyPurchaseListener) {
                ProxyPurchaseListener proxyPurchaseListener = (ProxyPurchaseListener) originListener;
                proxyPurchaseListener.forceFinished();
            }
            pAction.setCancelled(true);

            runningTask = null;
            dispatchNext();
        } else {
            LogHelper.w(LOG_TAG, "runningTask is null!! or taskName not match！！");
        }
    }

    /**
     * Called by the proxy after it forwards a terminal callback. The action is finished for every
     * non-null task, but the pool moves on only when that task is the current one (or nothing is
     * running). This keeps a callback from an earlier task from ending a newer one.
     */
    private void onTaskFinished(AbstractTask purchaseTask) {
        if (purchaseTask == null) {
            LogHelper.i(LOG_TAG, "onFinished but PurchaseTask is null!!");
            return;
        }

        LogHelper.i(LOG_TAG, "PurchaseTask[" + purchaseTask.getName() + "] finished!!");

        PurchaseAction action = purchaseTask.getAction();

        action.finish(LAASGlobalApplicationProxy.getApplication());

        if (runningTask == null || purchaseTask.equals(runningTask)) {
            runningTask = null;
            dispatchNext();
        }
    }

    /**
     * Schedules a timeout check for the given task.
     *
     * @param purchaseTask the task to check
     */
    public void scheduleTimeout(AbstractTask purchaseTask) {
        // Posts a fresh check on each call. The check is not removed when the task starts; instead
        // it tests the task's state when it fires, 5000 ms later.
        mainHandler.postDelayed(new TimeoutTask(purchaseTask), TimeoutTask.TIMEOUT_MS);
    }


    /**
     * Runs the task now, or queues it if another task is running.
     */
    public synchronized void submitTask(AbstractTask purchaseTask) {
        if (purchaseTask == null) {
            LogHelper.e(LOG_TAG, "PurchaseTask is null!!");
            return;
        }

        // While a task runs, new ones wait in FIFO order. They start only when the running one
        // finishes, is disposed or is preempted.
        if (runningTask != null) {
            waitingQueue.offer(purchaseTask);
            LogHelper.e(LOG_TAG, "PurchaseTask[" + runningTask.getName() + "] is running!!");
            LogHelper.e(LOG_TAG, "PurchaseTask[" + purchaseTask.getName() + "] add waitingQueue!!");

        } else {
            runTask(purchaseTask);
        }
    }

    /**
     * Wraps the caller's listener for one task. Each callback forwards to the delegate (if any)
     * and then finishes the task in the pool. Once forced, callbacks are only logged and are
     * neither forwarded nor counted as finishing.
     */
    private class ProxyPurchaseListener implements PurchaseListener {
        private AbstractTask task;
        private PurchaseListener delegate;

        // Set once the task was force finished; later callbacks are ignored.
        private boolean forced = false;

        public ProxyPurchaseListener(AbstractTask task, PurchaseListener delegate) {
            this.delegate = delegate;
            this.task = task;
        }

        /**
         * Called by preemptTask and disposeTask after they have delivered their own failure.
         */
        public void forceFinished() {
            this.forced = true;
        }

        @Override
        public void onCancel() {
            if (forced) {
                if (task != null) {
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] onCancel");
                }

                return;
            }
            if (delegate != null) {
                delegate.onCancel();
            }
            // Finishing comes after the delegate, so the caller hears the result before the next
            // queued task is dispatched.
            onTaskFinished(task);
        }

        @Override
        public void onError(int code, String msg, Map payInfo) {
            if (forced) {
                if (task != null) {
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] onError code=" + code + " msg=" + msg);
                }

                return;
            }
            if (delegate != null) {
                delegate.onError(code, msg, payInfo);
            }
            onTaskFinished(task);
        }

        @Override
        public void onFailure(int code, String msg) {
            if (forced) {
                if (task != null) {
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] onFailure code=" + code + " msg=" + msg);
                }

                return;
            }
            if (delegate != null) {
                delegate.onFailure(code, msg);
            }
            onTaskFinished(task);
        }

        @Override
        public void onSuccess(Object data) {
            if (forced) {
                if (task != null) {
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] onSuccess");
                }

                return;
            }
            if (delegate != null) {
                delegate.onSuccess(data);
            }
            onTaskFinished(task);
        }
    }

}
