package me.welretor.cache.service;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Stores the answers of the sync requests in the local database, one task at a time on its own
 * thread, so that writes never overlap and never run on the main thread.
 */
public class CacheManager {

    private static final String TAG = LogUtils.getTag(CacheManager.class);

    /**
     * The single thread is what keeps writes from overlapping; a larger pool would let two storing
     * tasks run at once.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * The tasks find the context they need themselves (the application), so none is kept.
     */
    public CacheManager(Context context) {
    }

    /**
     * Runs the task after those queued before it and tells the callback whether it returned
     * true; a task that throws counts as failed.
     */
    public synchronized void addTask(final Callable<Boolean> task, final EventDataNetworkRequestCallBack<?> callBack) {
        // This method and cancelAllTask are synchronized, so submit never meets an executor that
        // has just been shut down, which would throw RejectedExecutionException.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // A null result counts as false.
                    success = Boolean.TRUE.equals(task.call());
                } catch (Exception e) {
                    DDLog.e(TAG, e.getMessage(), e);
                }
                // After cancelAllTask the interrupted task's callback is skipped, so its receiver
                // hears neither FINISHED nor ERROR.
                if (!Thread.currentThread().isInterrupted()) {
                    callBack.onCacheComplete(success);
                }
            }
        });
    }

    /**
     * Drops the queued tasks and interrupts the running one, e.g. when the event changes and
     * their data no longer belongs; tasks added later run as usual.
     */
    public synchronized void cancelAllTask() {
        // A running task that ignores the interrupt keeps going on the old thread, while tasks
        // added later start on the new one.
        mExecutor.shutdownNow();
        mExecutor = Executors.newSingleThreadExecutor();
    }
}
