/*
 * Keeps the offline lead queue in the leads table behind the content resolver, scoped to the
 * logged-in user's id. A lead counts as queued while lead_synced is 0. peek also skips leads
 * marked as syncing and returns the one with the earliest retry time. Writes that add work enqueue
 * CacheBoundService, and the single instance does the same on creation if work is left over.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import me.welretor.StateManager;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.Lead;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.repacked.StringUtils;

public class LeadTaskQueueHelper implements PerisitantTask<Lead> {

    private Context mContext;
    private static LeadTaskQueueHelper instance;

    private LeadTaskQueueHelper(Context context) {
        mContext = context;
        instance = this;
        if (size() > 0) {
            //Schedule to get the service back up to run the lead tasks, if app is killed in between
            startService();
        }
    }


    public static LeadTaskQueueHelper create(Context context, Gson gson) {
        // Returns the existing instance if there is one, so the context passed in later calls is
        // ignored.
        return instance == null ? new LeadTaskQueueHelper(context) : instance;
    }

    public void update(Lead lead, boolean shouldsync) {
        String selection;
        String[] selectionArgs;
        // Rows already known to the server are matched by server id; leads that were never
        // uploaded only have their temp id.
        if (StringUtils.isNotEmpty(lead.getId())) {
            selection = "lead_id = ?";
            selectionArgs = new String[]{lead.getId()};
        } else {
            selection = "lead_temp_id = ?";
            selectionArgs = new String[]{lead.getTempId()};
        }

        mContext.getContentResolver().update(LeadsTable.CONTENT_URI, Lead.getContentValuesForLead(lead), selection, selectionArgs);
        if (shouldsync) {
            startService();
        }
    }

    @Override
    public int size() {
        if (!StateManager.isLoggedIn(mContext))
            return 0;
        int size = 0;
        String userId = StateManager.getUserId(mContext);
        if (userId == null) {
            return 0;
        }
        // Counts leads that are syncing as well, unlike peek, so a lead in mid-upload still makes
        // the size non-zero.
        String selection = " lead_synced =0 and lead_capturer_id = ?";
        Cursor cursor = mContext.getContentResolver().query(LeadsTable.CONTENT_URI, new String[]{"lead._id"}, selection, new String[]{userId}, null);
        if (cursor != null) {
            size = cursor.getCount();
            cursor.close();
        }
        return size;
    }

    @Override
    public void add(Lead lead) {

        Uri uri = LeadsTable.CONTENT_URI;
        mContext.getContentResolver().insert(uri, Lead.getContentValuesForLead(lead));
        startService();
    }

    @Override
    public Lead peek() {
        Lead lead = null;
        String userId = StateManager.getUserId(mContext);
        if (userId == null) {
            return null;
        }
        String selection = "lead_synced =0 and lead_is_syncing =0 and lead_capturer_id = ?";
        // LIMIT is appended to the sort order so the provider returns only the earliest-due row.
        String sortorder = "lead_try_next_time LIMIT 1";
        Cursor cursor = mContext.getContentResolver().query(LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION, selection, new String[]{userId}, sortorder);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lead = new Lead(cursor);
            }
            cursor.close();
        }
        return lead;
    }

    @Override
    public void remove(Lead lead) {
        Uri uri = LeadsTable.CONTENT_URI;
        // Does not delete: it overwrites the still-unsynced row with the same temp id, so a lead
        // already marked synced leaves the queue, and a second call matches nothing.
        String selection = "lead_temp_id =  ? and lead_synced = 0";
        String args[] = {lead.getTempId()};

        mContext.getContentResolver().update(uri, Lead.getContentValuesForLead(lead), selection, args);
    }

    private void startService() {
        Intent i = new Intent(mContext, CacheBoundService.class);
        CacheBoundService.enqueueWork(mContext, i);
    }

}
