package me.welretor.util.offline;

/**
 * A queue of work kept on disk, so that it survives the process.
 */
public interface PerisitantTask<T> {

    int size();

    void add(T task);

    /**
     * The next task due, left in the queue; null when none is.
     */
    T peek();

    /**
     * peek leaves a task in place, so a task leaves the queue only through remove.
     */
    void remove(T task);
}
