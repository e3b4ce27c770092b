/*
 * Base for a named unit of work: subclasses implement run, the job manager attaches a finished
 * listener before dispatch, and runOnWorkThread chooses the worker executor or the main thread.
 */
package com.valtelin.sdk.core.jobservice;

public abstract class RiverJob implements Runnable {

    private OnFinishedListener listener;

    private String name;

    /**
     * Defaults to true, so a job runs off the main thread unless changed before dispatch.
     */
    private boolean runOnWorkThread = true;

    public RiverJob(String name) {
        this.name = name;
    }

    public OnFinishedListener getListener() {
        return listener;
    }

    public String getName() {
        return name;
    }

    public boolean runOnWorkThread() {
        return runOnWorkThread;
    }

    public void setListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    public void setRunOnWorkThread(boolean runOnWorkThread) {
        this.runOnWorkThread = runOnWorkThread;
    }

    public interface OnFinishedListener {
        void onFinished();
    }

    public interface ScheduleFailedListener {
        void onScheduleFailed();
    }
}
