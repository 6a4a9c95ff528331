// Stand-in for the Tasker library, which cannot be had here: a task of a Tasker chain. A task
// that pauses itself holds the chain until it is resumed; one that clears shouldContinue ends it.
package com.mastertechsoftware.tasker;

public abstract class DefaultTask<T> {

    boolean onUiThread;
    private Object previousResult;
    private boolean paused;
    private boolean shouldContinue = true;
    private Exception error;

    public abstract T run();

    public Object getPreviousResult() {
        return previousResult;
    }

    void setPreviousResult(Object previousResult) {
        this.previousResult = previousResult;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        notifyAll();
    }

    synchronized void awaitResume() throws InterruptedException {
        while (paused) {
            wait();
        }
    }

    public boolean shouldContinue() {
        return shouldContinue;
    }

    public void setShouldContinue(boolean shouldContinue) {
        this.shouldContinue = shouldContinue;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
