/*
 * Runs off the main thread as an AsyncTask. doInBackground takes the first user passed to execute,
 * copies its profile fields into ContentValues, and updates the user-table rows whose user id
 * matches.
 */
package me.welretor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.db.tables.UserTable;
import me.welretor.model.User;

/**
 * Writes the profile fields of an edited user into the user table, so lists and profiles read
 * from the content provider show the change.
 */
public class UserUpdateContentProviderTask extends AsyncTask<User, Void, Void> {

    private final Context mContext;

    public UserUpdateContentProviderTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(User... users) {
        // Only the first user is written; execute() with no user fails here.
        User user = users[0];
        ContentValues values = new ContentValues();
        values.put(UserTable.UserColumns.FIRST_NAME, user.getFirstName());
        values.put(UserTable.UserColumns.LAST_NAME, user.getLastName());
        values.put(UserTable.UserColumns.TITLE, user.getTitle());
        values.put(UserTable.UserColumns.COMPANY, user.getCompany());
        values.put(UserTable.UserColumns.IMAGE_URL, user.getImageUrl());
        values.put(UserTable.UserColumns.LINKED_IN_ID, user.getLinkedInId());
        // Stored as 1 or 0.
        values.put(UserTable.UserColumns.WANTS_MESSAGE, user.isAllowMessaging() ? 1 : 0);
        // Updates each row whose user id equals the user's id. If no row matches, nothing changes
        // and nothing is inserted.
        mContext.getContentResolver().update(UserTable.CONTENT_URI, values, UserTable.UserColumns.USER_ID + " = ?",
                new String[]{user.getId()});
        return null;
    }
}
