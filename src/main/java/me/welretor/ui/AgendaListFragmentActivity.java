package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.agenda.AgendaViewFragment;

/**
 * Shows the agenda of one list, opened from a route; an optional "TITLE" extra names it.
 */
public class AgendaListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String listId) {
        Intent intent = new Intent(context, AgendaListFragmentActivity.class);
        // The list id travels as "ARGS". A caller that wants a title adds "TITLE" to the returned
        // intent.
        intent.putExtra("ARGS", listId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // The extras, "ARGS" and "TITLE", become the agenda's arguments.
        return new AgendaViewFragment();
    }
}
