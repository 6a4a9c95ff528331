package me.welretor.util.offline;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.Lead;

/**
 * Writes leads to the local lead table off the main thread, through the lead queue so that new
 * and changed unsynced leads get the sync service started.
 */
public class LeadContentProviderAction extends AsyncTask<Lead, Void, Void> {

    public enum LeadContentProviderActionOperations {
        /**
         * Stores a newly scanned lead as unsynced.
         */
        INSERT,
        /**
         * Rewrites a lead, found by its server id or else its temp id.
         */
        UPDATE,
        /**
         * Removes every lead that has been synced; the lead passed is only a placeholder.
         * Unsynced leads stay, so that they still reach the server.
         */
        DELETE
    }

    private final Context mContext;
    private final LeadContentProviderActionOperations mOperation;
    /**
     * Only UPDATE reads this flag; INSERT goes through queue.add, which does not take it.
     */
    private boolean mShouldSync = true;

    public LeadContentProviderAction(Context context) {
        this(context, LeadContentProviderActionOperations.INSERT);
    }

    public LeadContentProviderAction(Context context, LeadContentProviderActionOperations operation) {
        // The application context is kept, so the task does not hold an activity past its finish.
        mContext = context.getApplicationContext();
        mOperation = operation;
    }

    /**
     * For UPDATE: whether the sync service is started afterwards (true unless set).
     */
    public void setShouldSync(boolean shouldSync) {
        mShouldSync = shouldSync;
    }

    @Override
    protected Void doInBackground(Lead... leads) {
        LeadTaskQueueHelper queue = WelreTorApplication.getInstance().provideLeadTaskQueue();
        // Each lead is handled in turn. For DELETE the same bulk delete runs once per lead passed,
        // so one placeholder is enough.
        for (Lead lead : leads) {
            switch (mOperation) {
                case INSERT:
                    queue.add(lead);
                    break;
                case UPDATE:
                    queue.update(lead, mShouldSync);
                    break;
                case DELETE:
                    mContext.getContentResolver().delete(LeadsTable.CONTENT_URI,
                            LeadsTable.LeadColumns.IS_SYNCED + " = ?", new String[]{"1"});
                    break;
            }
        }
        return null;
    }
}
