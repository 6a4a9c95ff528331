package me.welretor.job;

/**
 * Job priorities for the queue; a job with a higher number runs first.
 */
public final class Priority {

    /**
     * Every job shown uses this one value, so priority never orders them against each other.
     */
    public static final int HIGH = 1000;

    private Priority() {
    }
}
