package me.welretor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the job scheduler's side of JobIntentService, which Robolectric does not run (its
 * JobScheduler keeps the job and drops the work): each enqueued work item is handed to a new
 * instance of the service, created on the main thread, and its onHandleWork runs on a background
 * thread, one item at a time per service class, as the job would; work left from an earlier test's
 * app is dropped. Registered for every test in robolectric.properties.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {

    /**
     * One single-thread executor per service class name, kept across tests. It runs that service's
     * items one after another.
     */
    private static final Map<String, ExecutorService> WORKERS = new ConcurrentHashMap<>();

    @Implementation
    public static void enqueueWork(Context context, final ComponentName component, int jobId, final Intent work) {
        final FutureTask<JobIntentService> create = new FutureTask<>(() -> Robolectric.buildService(
                Class.forName(component.getClassName()).asSubclass(JobIntentService.class), work).create().get());
        // The service is made on the main thread, and the worker waits for this post to run before
        // handling the work.
        new Handler(Looper.getMainLooper()).post(create);
        final Application app = RuntimeEnvironment.getApplication();
        WORKERS.computeIfAbsent(component.getClassName(), name -> Executors.newSingleThreadExecutor()).execute(() -> {
            try {
                while (!create.isDone()) {
                    // If a later test's application has replaced this one before the service was
                    // made, the item is dropped.
                    if (RuntimeEnvironment.getApplication() != app) {
                        return;
                    }
                    Thread.sleep(10);
                }
                // onHandleWork is protected, hence the reflection. Invoking the JobIntentService
                // method dispatches to the subclass's override.
                Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(create.get(), work);
            } catch (Exception e) {
                // Failures from an earlier test's app stay silent. The current app's failures are
                // printed, not rethrown, so later items still run.
                if (RuntimeEnvironment.getApplication() == app) {
                    e.printStackTrace();
                }
            }
        });
    }
}
