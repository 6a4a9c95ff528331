package me.welretor.util.offline;

/**
 * Told how one offline task (such as posting a lead) ended; original is the object the task
 * was made for.
 */
public interface TaskCallback {

    /**
     * For LeadTask, result is the List of Lead the server returned.
     */
    void onSuccess(Object result, Object original);

    void onTaskFailed(Exception e, Object original);
}
