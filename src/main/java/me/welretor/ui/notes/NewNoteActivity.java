package me.welretor.ui.notes;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;

/**
 * Writes or edits the note of one session. The note's title (the session's) heads the screen and
 * the text is edited below; Done stores the note under the session, replacing the note stored
 * before, and closes. Up closes without storing.
 */
public class NewNoteActivity extends BaseFragmentActivity {

    /**
     * Keys of the intent extras. saveNote reads the session id and title back from the intent, so
     * both must be set through createIntent.
     */
    private static final String EXTRA_SESSION_ID = "sessionId";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";

    private EditText mContentEditText;

    /**
     * @param content the text stored so far, or null for a new note
     */
    public static Intent createIntent(Context context, String sessionId, String title, String content) {
        Intent intent = new Intent(context, NewNoteActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        return intent;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.new_note_activity;
    }

    @Override
    protected void onLayoutInflated() {
        // The title comes only from the intent and is never edited here; a missing extra leaves
        // the bar title null.
        setFlockActionBarTitle(getIntent().getStringExtra(EXTRA_TITLE));
        showBackArrow();
        mContentEditText = (EditText) findViewById(R.id.new_note_content);
        // On recreation the edit text restores the typed text over this afterwards.
        mContentEditText.setText(getIntent().getStringExtra(EXTRA_CONTENT));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up stores nothing, so text typed since opening is lost.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.done) {
            // Stored before finishing, so the notes list, which reads notes again on resume,
            // already shows the new text.
            saveNote();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveNote() {
        // An empty text is still stored as a note for the session.
        SessionNote sessionNote = new SessionNote(getIntent().getStringExtra(EXTRA_SESSION_ID),
                getIntent().getStringExtra(EXTRA_TITLE), mContentEditText.getText().toString());
        new SessionNoteDAO().saveSessionNote(sessionNote);
    }
}
