/*
 * Checks CacheManager's task queue. Tasks added with addTask run one at a time on a worker thread,
 * and each reports its progress as result codes to the ResultReceiver handed to its callback.
 * Results records those codes as they arrive, and await polls for up to five seconds until enough
 * have come in. The first test covers a task that succeeds, one that returns false and one that
 * throws; the second covers cancelAllTask while one task runs and another waits.
 */
package me.welretor.cache.service;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.api.impl.base.ApiResponse;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own manager and no queue
     * carries over.
     */
    private final CacheManager mCacheManager = new CacheManager(RuntimeEnvironment.getApplication());

    @Test
    public void tasksRunOneAfterAnotherOffTheMainThreadAndAFailedOrThrowingOneReportsAnError() throws Exception {
        final List<String> ran = new CopyOnWriteArrayList<>();
        Results first = add(() -> {
            // The sleep keeps the first task busy while the other two are added, so the order in
            // ran shows they waited for it.
            Thread.sleep(200);
            ran.add("first on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
            return true;
        });
        Results failed = add(() -> {
            ran.add("second");
            // Returning false counts as failure: the receiver hears STATUS_ERROR rather than
            // STATUS_FINISHED.
            return false;
        });
        Results thrown = add(() -> {
            throw new IllegalStateException("no database");
        });

        assertEquals(Arrays.asList(CResultReceiver.STATUS_RUNNING, CResultReceiver.STATUS_FINISHED), first.await(2));
        assertEquals(Arrays.asList(CResultReceiver.STATUS_RUNNING, CResultReceiver.STATUS_ERROR), failed.await(2));
        assertEquals(Arrays.asList(CResultReceiver.STATUS_RUNNING, CResultReceiver.STATUS_ERROR), thrown.await(2));
        // Only two entries: the throwing task adds nothing, and the first task did not run on the
        // main looper.
        assertEquals(Arrays.asList("first on worker", "second"), ran);
    }

    @Test
    public void cancellingDropsTheQueuedTasksAndSilencesTheRunningOneButLaterTasksRun() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        Results running = add(() -> {
            started.countDown();
            // Busy-waits until the worker thread is interrupted, which cancelling is expected to
            // cause.
            while (!Thread.currentThread().isInterrupted()) {
                Thread.yield();
            }
            return true;
        });
        Results queued = add(() -> true);
        // Cancel only after the first task has started, so that one task is running and one is
        // still queued.
        started.await(2, TimeUnit.SECONDS);

        mCacheManager.cancelAllTask();
        Results later = add(() -> true);

        assertEquals(Arrays.asList(CResultReceiver.STATUS_RUNNING, CResultReceiver.STATUS_FINISHED), later.await(2));
        // Gives any late code from the cancelled tasks time to arrive before the check that none
        // did.
        Thread.sleep(200);
        assertEquals(Collections.singletonList(CResultReceiver.STATUS_RUNNING), running.codes);
        // The queued task heard RUNNING although it never ran, so that code is sent when a task is
        // added, not when it starts.
        assertEquals(Collections.singletonList(CResultReceiver.STATUS_RUNNING), queued.codes);
    }

    private Results add(java.util.concurrent.Callable<Boolean> task) {
        Results results = new Results();
        // cacheResult stays empty because only the result codes matter here.
        mCacheManager.addTask(task, new EventDataNetworkRequestCallBack<Object>(results) {
            @Override
            protected void cacheResult(ApiResponse<Object> response) {
            }
        });
        return results;
    }

    /** The result codes a sync's receiver hears, on the thread that sends them. */
    private static class Results extends ResultReceiver {
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        Results() {
            // With a null handler, onReceiveResult runs on the sending thread, so codes arrive
            // without a pass of the main looper.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
        }

        List<Integer> await(int size) throws InterruptedException {
            // After five seconds it returns whatever has arrived, so a missing code fails the
            // assertion instead of hanging the test.
            long end = System.currentTimeMillis() + 5000;
            while (codes.size() < size && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            return codes;
        }
    }
}
