package me.welretor.job;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/**
 * The one job queue for the app's server writes. Jobs marked persist() are stored in the queue's
 * own database, so they survive a process kill and run once the network is back.
 */
public class ApiJobManager extends JobManager {

    /**
     * How many sends a job that queues itself again after a failed request (MetricJob,
     * AttendeeScanJob) makes in all.
     */
    static final int MAX_SEND_ATTEMPTS = 5;
    /**
     * The wait before such a job's second send; it doubles for each later one (30 s, 60 s,
     * 120 s, ...).
     */
    static final long FIRST_RETRY_DELAY_MS = 30 * 1000L;

    private static ApiJobManager sInstance;

    private ApiJobManager(Context context) {
        // At least one consumer thread is kept and at most three run; the library adds a consumer
        // for each three waiting jobs, and an idle one stops after 120 seconds.
        super(new Configuration.Builder(context)
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build());
    }

    /**
     * The delay to queue the given send attempt (1 for the first) with.
     */
    static long retryDelayMs(int attempt) {
        // Attempt 1 gets no delay, attempt 2 waits 30 s, attempt 3 waits 60 s, and attempt 5 waits
        // 30 000 << 3 = 240 000 ms.
        return attempt > 1 ? FIRST_RETRY_DELAY_MS << (attempt - 2) : 0;
    }

    /**
     * The queue keeps the application context, whatever context is passed.
     */
    public static synchronized ApiJobManager getInstance(Context context) {
        // Synchronized, so two first callers cannot build two queues.
        if (sInstance == null) {
            sInstance = new ApiJobManager(context.getApplicationContext());
        }
        return sInstance;
    }
}
