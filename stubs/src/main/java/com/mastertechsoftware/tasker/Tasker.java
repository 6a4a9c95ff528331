// Stand-in for the Tasker library, which cannot be had here: runs its tasks one after another on
// a worker thread, UI tasks on the main thread, handing each the result of the one before.
package com.mastertechsoftware.tasker;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the added tasks in order on one new thread, posting UI tasks to the main looper and waiting
 * for each to finish. Each task receives the previous task's result. A paused task holds the chain
 * until resumed, and clearing shouldContinue ends it.
 */
public class Tasker {

    private final List<DefaultTask> tasks = new ArrayList<>();

    public static Tasker create() {
        return new Tasker();
    }

    public Tasker addTask(DefaultTask task) {
        task.onUiThread = false;
        tasks.add(task);
        return this;
    }

    public Tasker addUITask(DefaultTask task) {
        task.onUiThread = true;
        tasks.add(task);
        return this;
    }

    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTasks();
            }
        }, "Tasker").start();
    }

    private void runTasks() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Object previousResult = null;
        try {
            for (final DefaultTask task : tasks) {
                task.setPreviousResult(previousResult);
                final Object[] result = new Object[1];
                if (task.onUiThread) {
                    final CountDownLatch done = new CountDownLatch(1);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                result[0] = task.run();
                            } finally {
                                done.countDown();
                            }
                        }
                    });
                    done.await();
                } else {
                    result[0] = task.run();
                }
                task.awaitResume();
                if (!task.shouldContinue()) {
                    return;
                }
                previousResult = result[0];
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
