package me.welretor.ui.bookmarks;

import android.database.Cursor;

/**
 * One bookmarked item as the bookmarks list shows it, read from a row of BookmarksQuery.
 */
public class Bookmark {

    /**
     * The item id must stay at index 1 and the list name at index 8: the list opens items and
     * groups rows by those columns.
     */
    public interface BookmarksQuery {
        String[] PROJECTION = {
                "items._id",
                "items.id",
                "items.name",
                "items.summary",
                "items.image_url",
                "items.start_date",
                "items.end_date",
                "items.location",
                "list.name"
        };

        /**
         * These indexes must follow PROJECTION: 2 is items.name, 3 is items.summary, 4 is
         * items.image_url.
         */
        int NAME = 2;
        int SUMMARY = 3;
        int IMAGE_URL = 4;
    }

    private final String mName;
    private final String mSummary;
    private final String mImageUrl;

    /**
     * The cursor must sit on a row queried with PROJECTION; the other columns are not read here.
     */
    public Bookmark(Cursor cursor) {
        mName = cursor.getString(BookmarksQuery.NAME);
        mSummary = cursor.getString(BookmarksQuery.SUMMARY);
        mImageUrl = cursor.getString(BookmarksQuery.IMAGE_URL);
    }

    public String getName() {
        return mName;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
