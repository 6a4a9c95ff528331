/*
 * onCreateDialog reads the list id from "ARGS" and loads that list's filters from the provider
 * into parallel structures: ids, names and applied flags. It then builds a multi-choice dialog on
 * them. Checking a box changes only mApplied; Apply writes every flag back, and Clear sets every
 * flag false and then writes them. saveFilters relies on mFilterIds and mApplied holding the same
 * filters in the same order.
 */
package me.welretor.ui.agenda;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;

/**
 * Lets the user choose which filters of an agenda list apply. The choice is saved in the filter
 * table, the agenda is told its data changed, and the target fragment gets RESULT_OK.
 */
public class AgendaFilterDialogFragment extends DialogFragment {

    /**
     * Read by position in onCreateDialog (0 id, 1 name, 2 applied flag), so the order of these
     * columns must not change.
     */
    private static final String[] PROJECTION = {FilterTable.FilterColumns.FILTER_ID,
            FilterTable.FilterColumns.FILTER_NAME, FilterTable.FilterColumns.IS_APPLIED};

    private String mListId;
    /**
     * Filled in onCreateDialog; index i is the filter shown as the i-th choice and whose flag is
     * mApplied[i].
     */
    private final List<String> mFilterIds = new ArrayList<>();
    /**
     * Handed to the dialog as the initial checks and written by the click listener, so it always
     * holds the current choices.
     */
    private boolean[] mApplied;

    public static AgendaFilterDialogFragment createInstance(String listId) {
        AgendaFilterDialogFragment fragment = new AgendaFilterDialogFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", listId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mListId = getArguments().getString("ARGS");
        List<String> names = new ArrayList<>();
        List<Boolean> applied = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(FilterTable.buildFilterByListID(mListId),
                PROJECTION, null, null, FilterTable.DEFAULT_SORT_FILTERS);
        // A null cursor leaves no filters, and the dialog opens with an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mFilterIds.add(cursor.getString(0));
                names.add(cursor.getString(1));
                // Any positive value counts as applied, for example 1 or 2; only 0 and below count
                // as not applied.
                applied.add(cursor.getInt(2) > 0);
            }
            cursor.close();
        }
        // Copied into a primitive array because setMultiChoiceItems takes a boolean[].
        mApplied = new boolean[applied.size()];
        for (int i = 0; i < mApplied.length; i++) {
            mApplied[i] = applied.get(i);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter_agenda)
                .setMultiChoiceItems(names.toArray(new String[names.size()]), mApplied, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mApplied[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.filter_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveFilters();
                    }
                })
                .setNeutralButton(R.string.filter_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear resets every filter and saves at once, without a separate Apply.
                        for (int i = 0; i < mApplied.length; i++) {
                            mApplied[i] = false;
                        }
                        saveFilters();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void saveFilters() {
        ContentResolver resolver = getActivity().getContentResolver();
        // One update per filter, matched on both filter id and list id, so the same filter id in
        // another list is untouched. Every row is written, changed or not.
        for (int i = 0; i < mFilterIds.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(FilterTable.FilterColumns.IS_APPLIED, mApplied[i] ? 1 : 0);
            resolver.update(FilterTable.CONTENT_URI, values,
                    FilterTable.FilterColumns.FILTER_ID + " = ? AND " + FilterTable.FilterColumns.LIST_ID + " = ?",
                    new String[]{mFilterIds.get(i), mListId});
        }
        // The agenda watches its own URI, which a filter change does not reach by itself.
        resolver.notifyChange(ItemTable.buildAgendaUri(mListId, null, null), null);
        // Without a target fragment the table and the notification still change; only the result
        // callback is skipped.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
    }
}
