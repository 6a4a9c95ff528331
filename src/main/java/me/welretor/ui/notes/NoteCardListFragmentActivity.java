package me.welretor.ui.notes;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;

/**
 * All of the user's session notes, one NoteCard each, with a share action for all of them at
 * once. The notes are read again on every resume, so a note edited from its card shows its new
 * text on return.
 */
public class NoteCardListFragmentActivity extends BaseFragmentActivity {

    /**
     * Set in onLayoutInflated; onResume dereferences it.
     */
    private SessionNoteDAO mSessionNoteDAO;
    /**
     * Starts empty so getItemCount has a list to count before the first resume loads the notes.
     */
    private List<SessionNote> mSessionNotes = new ArrayList<>();
    private NoteCardAdapter mAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, NoteCardListFragmentActivity.class);
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.note_card_list;
    }

    @Override
    protected void onLayoutInflated() {
        setFlockActionBarTitle(getString(R.string.notes));
        showBackArrow();
        mSessionNoteDAO = new SessionNoteDAO();
        mAdapter = new NoteCardAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.note_card_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The field is replaced, not filled in place. The adapter reads the field on every call,
        // so notifying it is enough.
        mSessionNotes = mSessionNoteDAO.getSessionNotes();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_card_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_share_notes) {
            // The sheet for a list of notes lives on NoteCard; a card that is never shown opens it.
            new NoteCard(this).showBottomSheetForActions(mSessionNotes, "list");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each card is built with the activity as its context, since its share sheet needs one. "View
     * all" is hidden on the cards, as this is that list.
     */
    private class NoteCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            NoteCard noteCard = new NoteCard(NoteCardListFragmentActivity.this);
            // RecyclerView needs its own LayoutParams on item views: full width, as tall as the
            // card's content.
            noteCard.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            noteCard.adjustButtonLayout();
            // An empty holder, since the card is the item view and nothing else needs keeping.
            return new RecyclerView.ViewHolder(noteCard) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((NoteCard) holder.itemView).setup(mSessionNotes.get(position));
        }

        @Override
        public int getItemCount() {
            return mSessionNotes.size();
        }
    }
}
