/*
 * System entry point for scheduled jobs: each start is forwarded to RiverJobManager.runJob, and
 * the system job ends when the listener calls jobFinished without asking for a retry.
 */
package com.valtelin.sdk.core.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class RiverJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        RiverJobManager.getInstance().runJob(params, new RiverJob.OnFinishedListener() {
            @Override
            public void onFinished() {
                jobFinished(params, false);
            }
        });
        // true keeps the job open until jobFinished is called; false from onStopJob means a
        // stopped job is not rescheduled.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
