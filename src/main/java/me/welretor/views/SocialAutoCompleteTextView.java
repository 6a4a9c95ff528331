/*
 * A tokenizer, a cursor adapter over the local content provider and an item click listener work
 * together here. Once a token reaches the threshold, the tokenizer cuts it out from the last "@"
 * or "#", the adapter's filter queries users or hashtags for it, and the chosen row is written
 * back through convertToString plus a trailing space. Chosen users are stored in mMentions under
 * their mention text, and getMetadataTags matches those keys against the current text. The ids
 * already stored are passed to the user query.
 */
package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;

/**
 * A text field that suggests attendees after "@" and hashtags after "#". A chosen attendee is
 * written as "@" and their name and becomes a mention; getMetadataTags gives the ids of the
 * mentions still in the text.
 */
public class SocialAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    private static final char MENTION = '@';
    private static final char HASHTAG = '#';
    /**
     * The presence of USER_ID in a row is what marks it as a user for the click listener and
     * convertToString.
     */
    private static final String[] USER_PROJECTION = {"user._id", UserTable.UserColumns.USER_ID,
            UserTable.UserColumns.FIRST_NAME, UserTable.UserColumns.LAST_NAME};
    /**
     * Has no USER_ID column, which is how hashtag rows are told apart from user rows.
     */
    private static final String[] HASHTAG_PROJECTION = {"_id", HashtagTable.HashtagColumns.HASHTAG_NAME};

    /**
     * Set by inject in the constructor; it stays null in edit mode, where injection is skipped.
     */
    @Inject
    CacheManager mCacheManger;

    /**
     * The mention text ("@" and the name) to the user id, in the order they were added.
     */
    private final Map<String, String> mMentions = new LinkedHashMap<>();

    public SocialAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.autoCompleteTextViewStyle);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Skips injection when the view is drawn by the layout editor.
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().appComponent().inject(this);
        }
        // Two characters match runQuery's minimum: the sign plus at least one letter, as in "@a".
        setThreshold(2);
        setTokenizer(new SocialTokenizer());
        SuggestionAdapter adapter = new SuggestionAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row of the adapter's current cursor.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                int userIdIndex = cursor.getColumnIndex(UserTable.UserColumns.USER_ID);
                // Hashtag rows have no USER_ID, so choosing one records nothing. The key is built
                // as convertToString builds the inserted text, for example "@First Last", so it
                // can later be found in the text.
                if (userIdIndex != -1) {
                    mMentions.put(MENTION + getUserName(cursor), cursor.getString(userIdIndex));
                }
            }
        });
    }

    /**
     * Makes the user a mention, for a text that already holds "@" and their name (a reply).
     */
    public void addReplyUserMention(User user) {
        // Counts only if the text holds exactly "@" plus getName(); a second put with the same key
        // replaces the id.
        mMentions.put(MENTION + user.getName(), user.getUserId());
    }

    /**
     * The ids of the users mentioned in the text; a mention deleted from the text no longer
     * counts.
     */
    public List<String> getMetadataTags() {
        // Uses plain substring search, so a mention counts wherever its text appears. Ids are
        // listed once each, in the order mMentions received them.
        String text = getText().toString();
        List<String> userIds = new ArrayList<>();
        for (Map.Entry<String, String> mention : mMentions.entrySet()) {
            if (text.contains(mention.getKey()) && !userIds.contains(mention.getValue())) {
                userIds.add(mention.getValue());
            }
        }
        return userIds;
    }

    private static String getUserName(Cursor cursor) {
        String firstName = cursor.getString(cursor.getColumnIndex(UserTable.UserColumns.FIRST_NAME));
        String lastName = cursor.getString(cursor.getColumnIndex(UserTable.UserColumns.LAST_NAME));
        // Gives whichever name is non-null, both joined by a space, or null when both are missing.
        if (firstName == null) {
            return lastName;
        }
        return lastName == null ? firstName : firstName + " " + lastName;
    }

    /**
     * Suggestions from the local database: attendees not mentioned yet, or hashtags.
     */
    private class SuggestionAdapter extends CursorAdapter {

        SuggestionAdapter(Context context) {
            // No cursor at first; each filter run supplies one. false turns off automatic requery.
            super(context, null, false);
            setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {
                    // Null gives no suggestions; a length under two leaves nothing after the sign
                    // to search.
                    if (constraint == null || constraint.length() < 2) {
                        return null;
                    }
                    // Drops the leading sign: "@jo" searches for "jo".
                    String filter = constraint.subSequence(1, constraint.length()).toString();
                    // Any token not starting with "@" is searched as a hashtag, in trending order.
                    if (constraint.charAt(0) == MENTION) {
                        return getContext().getContentResolver().query(
                                UserTable.buildMentionSearchUri(filter, new ArrayList<>(mMentions.values())),
                                USER_PROJECTION, null, null, null);
                    }
                    return getContext().getContentResolver().query(HashtagTable.buildHashtagSearchUri(filter),
                            HASHTAG_PROJECTION, null, null, HashtagTable.DEFAULT_SORT_TRENDING);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // A single-line platform row, whose root is the TextView that bindView casts to.
            return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(convertToString(cursor));
        }

        /**
         * What replaces the typed token when the suggestion is chosen.
         */
        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Only a row with the hashtag column and without USER_ID becomes "#" and its name;
            // every other row is written as a mention.
            int hashtagIndex = cursor.getColumnIndex(HashtagTable.HashtagColumns.HASHTAG_NAME);
            if (hashtagIndex != -1 && cursor.getColumnIndex(UserTable.UserColumns.USER_ID) == -1) {
                return HASHTAG + cursor.getString(hashtagIndex);
            }
            return MENTION + getUserName(cursor);
        }
    }

    /**
     * A token starts at an "@" or "#" and runs to the cursor; a chosen suggestion is followed by a
     * space.
     */
    private static class SocialTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            // Walks left from the cursor to the nearest "@" or "#" and returns its index, so the
            // token includes the sign; spaces do not stop it. A newline first, or reaching the
            // start, returns the cursor, which means no token. Example: in "hi @jo" with the
            // cursor at 6, i stops at 4 and 3 is returned.
            while (i > 0 && text.charAt(i - 1) != MENTION && text.charAt(i - 1) != HASHTAG) {
                if (text.charAt(i - 1) == '\n') {
                    return cursor;
                }
                i--;
            }
            return i > 0 ? i - 1 : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            // Runs to the next space or newline, or to the end of the text.
            while (i < text.length() && text.charAt(i) != ' ' && text.charAt(i) != '\n') {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // The space closes the token, so typing on starts a new word instead of extending the
            // suggestion.
            return text + " ";
        }
    }
}
