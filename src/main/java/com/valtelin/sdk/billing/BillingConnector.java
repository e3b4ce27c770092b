/*
 * Wraps a Play Billing client so that each task runs only once a connection is ready. execute runs
 * the task at once when the client is ready and the current setup listener reports a successful
 * setup. Otherwise it builds a client through the factory if needed and starts a connection, and
 * the listener later hands the setup result to the pending task and runs it. Each new attempt
 * invalidates the previous listener, so a late callback from a stale attempt drops its task.
 * billingClient, currentTask and setupListener are shared mutable state with no locking.
 */
package com.valtelin.sdk.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.valtelin.sdk.common.log.LogHelper;

import kotlin.jvm.functions.Function1;

public final class BillingConnector {

    private final String tag;

    /**
     * Invoked only when billingClient is null and execute got a non-null context; it receives the
     * application context when one exists.
     */
    private final Function1<Context, BillingClient> clientFactory;

    private final Handler mainHandler;

    /**
     * Null until the first execute with a context, and set back to null by endConnection.
     */
    private BillingClient billingClient;

    /**
     * Last task handed to execute or startConnection; it stays set after the task has run.
     */
    private BillingTask currentTask;

    /**
     * Listener of the latest connection attempt; connection state is read from it, so null counts
     * as not connected.
     */
    private BillingSetupListener setupListener;

    public BillingConnector(
        @NonNull String tag,
        @NonNull Function1<? super Context, ? extends BillingClient> builder
    ) {
        this.tag = tag;
        // The cast only narrows the wildcard type for storage; generics are erased, so there is no
        // runtime check.
        this.clientFactory = (Function1<Context, BillingClient>) builder;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public final void endConnection() {
        // Exceptions from the client are logged and swallowed so that billingClient is cleared in
        // every case.
        try {
            BillingClient client = billingClient;
            if (client != null) {
                client.endConnection();
            }
        } catch (Exception e) {
            LogHelper.exception(tag, e);
            LogHelper.e(tag, "endConnection threw exception: " + e.getMessage());
        }
        billingClient = null;
    }

    @Nullable
    public final BillingClient getBillingClient() {
        return billingClient;
    }

    @Nullable
    public final BillingTask getCurrentTask() {
        return currentTask;
    }

    /**
     * Reflects only what the listener saw (successful setup and no disconnect since), not the
     * client's own isReady.
     */
    public final boolean isConnected() {
        BillingSetupListener listener = setupListener;
        return listener != null && listener.isServiceConnected();
    }

    @NonNull
    public final Handler getMainHandler() {
        return mainHandler;
    }

    public final void execute(@Nullable Context context, @NonNull BillingTask runnable) {
        LogHelper.i(tag, "execute runnable=" + runnable.getTag()
            + " connected=" + isConnected()
            + " ready=" + (billingClient != null ? billingClient.isReady() : false)
        );
        currentTask = runnable;
        BillingClient client = this.billingClient;
        // Fast path needs all three conditions; in that path the task runs with no new setup
        // result set on it.
        if (client != null && client.isReady() && isConnected()) {
            runnable.run();
        } else {
            // An existing client that is not ready is reused; with no client and no context,
            // startConnection runs the task without any client.
            if (client == null && context != null) {
                Function1<Context, BillingClient> function = clientFactory;
                Context applicationContext = context.getApplicationContext();
                // Falls back to the given context when getApplicationContext returns null.
                billingClient = function.invoke(applicationContext != null ? applicationContext : context);
            }
            this.startConnection(runnable);
        }
    }

    private final void startConnection(BillingTask runnable) {
        currentTask = runnable;
        BillingClient client = this.billingClient;
        // With no client the task still runs, without a setup result, so it sees whatever result
        // it already had.
        if (client == null) {
            LogHelper.d(tag, "startConnection failed because client is null!!! next=" + runnable.getTag());
            BillingTask next = currentTask;
            if (next != null) {
                next.run();
            }
        } else {
            // Invalidating the old listener first means a late onBillingSetupFinished from an
            // earlier attempt clears its task instead of running it a second time.
            invalidateSetupListener();
            BillingSetupListener listener = new BillingSetupListener(runnable);
            this.setupListener = listener;
            try {
                client.startConnection(listener);
            } catch (Exception e) {
                LogHelper.exception(tag, e);
                LogHelper.e(tag, "startConnection threw exception: " + e.getMessage());
                listener.markInvalid();
                setupListener = null;
                runnable.run();
            }
        }
    }

    public final void invalidateSetupListener() {
        BillingSetupListener listener = setupListener;
        if (listener != null) {
            listener.markInvalid();
        }
        setupListener = null;
    }

    public final boolean isResponseOk(@Nullable BillingResult billingResult) {
        // Response code 0 is the OK value, as in BillingStatusCodes.OK.
        return billingResult != null && billingResult.getResponseCode() == 0;
    }

    /**
     * One listener per connection attempt; it holds a single pending task and runs it at most
     * once.
     */
    public final class BillingSetupListener implements BillingClientStateListener {

        private BillingTask nextRunnable;

        /**
         * Volatile so that markInvalid and the billing callbacks see each other's writes when they
         * run on different threads.
         */
        private volatile boolean valid;

        private volatile boolean serviceConnected;

        public BillingSetupListener(@Nullable BillingTask nextRunnable) {
            this.nextRunnable = nextRunnable;
            this.valid = true;
        }

        @Nullable
        public final BillingTask getNextRunnable() {
            return this.nextRunnable;
        }

        public final boolean getValid() {
            return this.valid;
        }

        public final boolean isServiceConnected() {
            return serviceConnected;
        }

        public final void markInvalid() {
            LogHelper.w(tag, this + " markInvalid");
            this.valid = false;
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogHelper.w(tag, this + " onBillingServiceDisconnected");
            // Only clears the flag; there is no reconnect here, so the next execute sees
            // isConnected false and starts a new connection.
            serviceConnected = false;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResponse) {
            LogHelper.d(tag, this + " Setup finished. Response code: "
                + billingResponse.getResponseCode()
            );
            LogHelper.d(tag, this + " Setup finished. Response debugMsg: "
                + billingResponse.getDebugMessage()
            );
            // A stale listener drops its task without running it.
            if (!valid) {
                nextRunnable = null;
                LogHelper.w(tag, this + " curr connection is invalid!!!");
            } else {
                if (isResponseOk(billingResponse)) {
                    LogHelper.d(tag, this + " Setup successful. Continue the next step.");
                    serviceConnected = true;
                } else {
                    LogHelper.d(tag, this + " Setup Failed.");
                    serviceConnected = false;
                }
                BillingTask next = nextRunnable;
                // valid is checked again because it may have been cleared since the first check.
                // nextRunnable is cleared before the run, so repeated setup callbacks run the task
                // only once. A failed setup still runs the task: a response code of 3 leaves
                // serviceConnected false, and the task receives that result and decides what to
                // do.
                if (valid && next != null) {
                    LogHelper.d(tag, this + " notifySetupResult. the next task is " + next.getTag());
                    nextRunnable = null;
                    next.setResult(billingResponse);
                    next.run();
                }
            }
        }

        public final void setNextRunnable(@Nullable BillingTask nextRunnable) {
            this.nextRunnable = nextRunnable;
        }

        public final void setServiceConnected(boolean serviceConnected) {
            this.serviceConnected = serviceConnected;
        }

        public final void setValid(boolean valid) {
            this.valid = valid;
        }
    }
}
