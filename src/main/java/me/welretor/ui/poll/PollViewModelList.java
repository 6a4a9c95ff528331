package me.welretor.ui.poll;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.PollTable.PollColumns;
import me.welretor.model.Poll;

/**
 * Result of a poll query: the polls read, or a status saying why there are none.
 */
public class PollViewModelList {

    public static final int STATUS_OK = 1;
    /**
     * The polls could not be read.
     */
    public static final int STATUS_ERROR = 2;
    /**
     * There are no stored polls for the query.
     */
    public static final int STATUS_NO_DATA = 3;

    public interface PollQuery {
        String[] PROJECTION = {BaseColumns._ID, PollColumns.POLL_ID, PollColumns.POLL_NAME, PollColumns.USER_RESPONSE,
                PollColumns.ITEM_ID, PollColumns.START_DATE, PollColumns.END_DATE, PollColumns.POLL_RESPONSE_COUNT,
                PollColumns.POINTS, PollColumns.OPTIONS, PollColumns.RESPONSE_OPTIONS};
    }

    private final int mStatus;
    private final List<Poll> mPolls = new ArrayList<>();

    /**
     * For a status other than STATUS_OK. The poll list stays empty.
     */
    public PollViewModelList(int status) {
        mStatus = status;
    }

    /**
     * Reads every row from the current one on; the cursor must already be on its first row.
     */
    public PollViewModelList(Cursor cursor) {
        mStatus = STATUS_OK;
        // The do-while reads the current row before moving. The caller must first check that
        // moveToFirst() returned true, because an empty cursor has no row to read.
        do {
            mPolls.add(new Poll(cursor));
        } while (cursor.moveToNext());
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * The live list, not a copy.
     */
    public List<Poll> getPolls() {
        return mPolls;
    }
}
