/*
 * Pairs a sync status with the job it concerns, so EventBus subscribers can tell which queued job
 * changed state.
 */
package me.welretor.job;

import com.birbit.android.jobqueue.Job;

import me.welretor.events.ApiSyncStatus;

public class JobStatusEvent {

    public ApiSyncStatus mApiSyncStatus;
    public Job mJob;

    public JobStatusEvent(ApiSyncStatus apiSyncStatus, Job job) {
        this.mApiSyncStatus = apiSyncStatus;
        this.mJob = job;
    }
}
