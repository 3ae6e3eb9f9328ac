/*
 * Runs scheduled jobs. onStartJob maps the job id through JobType to a piece of work, wraps it in
 * a JobTask, stores it in runningTasks and starts it. onTaskFinished removes the entry and calls
 * jobFinished with the task's result. onStopJob removes and cancels a task that is still present.
 * Jobs run only while AccountUtils reports a signed-in user.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zaltavo.verizon.ssoengine.library.account.AccountUtils;
import com.zaltavo.verizon.ssoengine.library.jobs.AclKeyRenewalJob;
import com.zaltavo.verizon.ssoengine.library.jobs.EncryptionKeyRenewalJob;
import com.zaltavo.verizon.ssoengine.library.jobs.ScheduleTrigger;
import com.zaltavo.verizon.ssoengine.library.jobs.TokenRenewalJob;
import com.zaltavo.verizon.ssoengine.library.jobs.JobType;
import com.zaltavo.verizon.ssoengine.library.util.JobTask;

import java.util.HashMap;

public class ScheduledJobService extends JobService implements JobTask.JobCallback {

    /**
     * Keyed by JobParameters; onTaskFinished and onStopJob look tasks up with the params they
     * receive.
     */
    private HashMap<JobParameters,JobTask> runningTasks = new HashMap<>();

    private boolean startJob(JobParameters params) {
        // check if user is signed in
        if (!AccountUtils.isSignedIn(getApplicationContext())) {
            // Returning false tells the scheduler no work is pending, so the job ends at once.
            return false;
        }

        // get job type
        JobTask.JobWork work = null;
        int jobId = params.getJobId();
        try {
            switch (JobType.fromId(jobId)) {
                case ACL_KEY_RENEWAL:
                    work = new AclKeyRenewalJob();
                    break;
                case ENCRYPTION_KEY_RENEWAL:
                    work = new EncryptionKeyRenewalJob();
                    break;
                case TOKEN_RENEWAL:
                    work = new TokenRenewalJob();
                    break;
                case SCHEDULE_ON_BOOT:
                    work = new ScheduleTrigger(ScheduleTrigger.TriggerType.OnBoot);
                    break;
                case SCHEDULE_ON_TIMECHANGE:
                    work = new ScheduleTrigger(ScheduleTrigger.TriggerType.OnTimeChange);
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException iae) {}

        if (work == null) {
            // no work for this job id
            return false;
        }

        // prepare to run async task
        JobTask task = new JobTask(this, params, work, this);

        // store for future reference
        runningTasks.put(params, task);

        // run async task
        task.execute();

        // True keeps the job active after this method returns; jobFinished in onTaskFinished ends
        // it.
        return true;
    }

    @Override // JobTask.JobCallback
    public final void onTaskFinished(JobParameters params, Boolean taskResult) {
        // retrieve task
        if (runningTasks.containsKey(params)) {
            runningTasks.remove(params);
        }

        // The Boolean result becomes jobFinished's reschedule flag, so true asks the scheduler to
        // run the job again.
        jobFinished(params, taskResult);
    }

    @Override // JobService
    public boolean onStartJob(JobParameters params) {
        return startJob(params);
    }

    @Override // JobService
    public boolean onStopJob(JobParameters params) {
        JobTask task = runningTasks.get(params);
        if (task != null) {
            runningTasks.remove(params);
            task.cancel(false);
        }

        return false; // don't re-schedule
    }
}
