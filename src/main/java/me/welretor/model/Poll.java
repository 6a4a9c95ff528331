package me.welretor.model;

import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.welretor.db.tables.PollTable.PollColumns;
import me.welretor.image.Utils;

/**
 * A poll: a question with a few options that is open between its start and end dates. It is
 * handed to the poll screen in its arguments, so it stays Serializable.
 */
public class Poll implements Serializable {

    private String id;
    private String name;
    /**
     * The item (session) the poll belongs to; null for a poll of the whole event.
     */
    private String itemId;
    private Date startDate;
    private Date endDate;
    private List<PollOption> options;
    private PollResponses responses;

    /**
     * Reads a poll row by column name. The dates are stored in milliseconds; the options and the
     * per-option response counts are stored as JSON in the app's plain Gson format, and the total
     * count in its own column.
     */
    public Poll(Cursor cursor) {
        // itemId is not among the columns read, so a poll from a cursor always has a null itemId.
        this.id = cursor.getString(cursor.getColumnIndexOrThrow(PollColumns.POLL_ID));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow(PollColumns.POLL_NAME));
        // Both date columns must be present, and the dates are never null here, unlike Item's.
        this.startDate = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(PollColumns.START_DATE)));
        this.endDate = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(PollColumns.END_DATE)));
        // The JSON must match the Gson format the rows were written in, or fromJson throws. A NULL
        // column gives null options.
        this.options = Utils.createGsonParser().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PollColumns.OPTIONS)),
                new TypeToken<List<PollOption>>() {}.getType());
        // responses is always built from a row, even with a count of 0. Only server data can leave
        // it null.
        this.responses = new PollResponses(cursor.getInt(cursor.getColumnIndexOrThrow(PollColumns.POLL_RESPONSE_COUNT)),
                Utils.createGsonParser().<List<PollResponses.PollResponseOption>>fromJson(
                        cursor.getString(cursor.getColumnIndexOrThrow(PollColumns.RESPONSE_OPTIONS)),
                        new TypeToken<List<PollResponses.PollResponseOption>>() {}.getType()));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getItemId() {
        return itemId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<PollOption> getOptions() {
        return options;
    }

    /**
     * Null when the server sent no responses.
     */
    public PollResponses getResponses() {
        return responses;
    }
}
