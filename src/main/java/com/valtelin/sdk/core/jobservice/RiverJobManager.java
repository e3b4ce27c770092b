/*
 * Bridges named jobs to the platform JobScheduler. schedule builds a JobInfo whose id is the job
 * name's hash code and keeps the job in memory. When the system later starts RiverJobService, it
 * calls runJob, which looks the job up by id and hands it to ExecutorManager. Context, scheduler
 * and component come from init or, if init was not called, lazily from the current activity's
 * application context.
 */
package com.valtelin.sdk.core.jobservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.SparseArray;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.job.JobParams;
import com.valtelin.sdk.util.ExecutorManager;

/**
 * Singleton holding scheduled jobs in memory by id. A fresh process starts with an empty map, so
 * ids scheduled before it are not run by runJob, only finished.
 */
public class RiverJobManager {
    private static final String TAG = "RiverJobManager";
    private static volatile RiverJobManager instance;
    /**
     * Entries are removed only in schedule's failure branch, never after a run, so within one
     * process a name that has been scheduled is ignored by later schedule calls.
     */
    private SparseArray<RiverJob> jobs = new SparseArray<>();
    private JobScheduler jobScheduler;
    private ComponentName componentName;

    private Context context;

    private RiverJobManager() {

    }

    /**
     * Returns null when init was never called and no activity is current; every caller then skips
     * its work.
     */
    private Context ensureContext() {
        if (context == null && LAASGlobalApplicationProxy.getCurrentActivity() != null) {
            context = LAASGlobalApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    public static RiverJobManager getInstance() {
        if (instance == null) {
            synchronized (RiverJobManager.class) {
                if (instance == null) {
                    instance = new RiverJobManager();
                }
            }
        }
        return instance;
    }

    private JobScheduler getJobScheduler() {
        if (jobScheduler == null && ensureContext() != null) {
            jobScheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        return jobScheduler;
    }

    private ComponentName getComponentName() {
        if (componentName == null && ensureContext() != null) {
            componentName = new ComponentName(ensureContext(), RiverJobService.class);
        }
        return componentName;
    }

    /**
     * Eager setup; once it has run, the lazy getters never fall back to the current activity.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.jobScheduler =
                (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.componentName = new ComponentName(this.context, RiverJobService.class);
    }

    public synchronized void schedule(JobParams jobParams,
                                      RiverJob.ScheduleFailedListener scheduleFailedListener) {
        if (jobParams == null || jobParams.getJob() == null
                || getComponentName() == null
                || getJobScheduler() == null) {
            return;
        }
        // Two names with equal hash codes share an id, so the second is dropped by the check
        // below.
        int id = jobParams.getJob().getName().hashCode();
        if (jobs.get(id) != null) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(id, getComponentName());
        // Zero means unset for both values; for example a delay of 3000 sets a minimum latency of
        // 3000 ms before the system may start the job.
        if (jobParams.getDelayTime() != 0) {
            builder.setMinimumLatency(jobParams.getDelayTime());
        }
        if (jobParams.getDeadline() != 0) {
            builder.setOverrideDeadline(jobParams.getDeadline());
        }
        // Only 1 asks for an unmetered network; any other value, 0 included, still requires some
        // network connection.
        if (jobParams.getNetworkType() == 1) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        builder.setRequiresCharging(jobParams.isCharging());
        // Null or empty extras are skipped, leaving the builder's default extras.
        if (jobParams.getExtras() != null && jobParams.getExtras().size() > 0) {
            builder.setExtras(jobParams.getExtras());
        }
        // cache job info
        jobs.put(id, jobParams.getJob());
        // schedule the job
        LogHelper.d(TAG, "Scheduling job");
        if (getJobScheduler().schedule(builder.build()) < 0) {
            jobs.remove(id);
            if (scheduleFailedListener != null) {
                scheduleFailedListener.onScheduleFailed();
            }
        }
    }

    /**
     * For an unknown id nothing runs and the listener is called at once, so the system's job ends.
     */
    public void runJob(JobParameters jobParameters,
                       RiverJob.OnFinishedListener finishedListener) {
        // The id is the name hash built in schedule.
        int id = jobParameters.getJobId();
        RiverJob job = jobs.get(id);
        if (job == null) {
            finishedListener.onFinished();
            return;
        }
        dispatchJob(job, finishedListener);
    }

    /**
     * The listener is stored on the job before the hand-off, so it is set by the time run starts
     * on either thread.
     */
    private void dispatchJob(RiverJob job,
                             RiverJob.OnFinishedListener finishedListener) {
        job.setListener(finishedListener);
        if (job.runOnWorkThread()) {
            ExecutorManager.getInstance().executeTask(job);
        } else {
            ExecutorManager.getInstance().runOnMainThread(job);
        }
    }

    /**
     * Cancels every job of this app's scheduler but leaves the in-memory map as it is, so
     * cancelled names are still blocked from rescheduling; exceptions are only printed.
     */
    public void cancelAll() {
        if (getJobScheduler() == null) {
            return;
        }
        try {
            getJobScheduler().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
