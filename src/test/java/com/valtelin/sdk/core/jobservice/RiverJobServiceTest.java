package com.valtelin.sdk.core.jobservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The system's start of a job scheduled through RiverJobManager. */
@RunWith(RobolectricTestRunner.class)
public class RiverJobServiceTest {

    @Test
    public void aJobThisProcessDidNotScheduleIsFinished() {
        // an id scheduled before the process was restarted: the new process's map lacks it
        RiverJobService service = Robolectric.setupService(RiverJobService.class);
        JobParameters params = new JobParameters(null, null, "ScheduledBeforeRestart".hashCode(), null, null,
                null, 0, false, false, false, null, null, null);
        service.onStartJob(params);
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
