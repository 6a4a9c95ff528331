/*
 * Lists the items of one list by name; each row shows the name, an optional HTML summary and an
 * image, and a tap opens the item's details. createInstance stores the list id under "ARGS" and
 * the title under "TITLE", and getIntentArgs reads the id back. onCreateLoader queries that list's
 * agenda URI with the IItemsQuery projection, sorted with localized collation, and getViewImpl
 * reads the resulting rows by position.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.db.tables.ItemTable;
import me.welretor.R;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * The items of one list ("ARGS") by name, such as the subjects of an agenda group; a tap opens
 * the item.
 */
public class SubjectListFragment extends BaseItemsListFragment {

    /**
     * Positions in UtilCursor.IItemsQuery.PROJECTION of the name, summary and image url; they must
     * move with any change to that projection.
     */
    private static final int NAME = 4;
    private static final int SUMMARY = 6;
    private static final int IMAGE_URL = 7;

    private String mListId;

    public static SubjectListFragment createInstance(String listId, String title) {
        SubjectListFragment fragment = new SubjectListFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", listId);
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a title, this method leaves the action bar title unchanged.
        String title = getArguments().getString("TITLE");
        if (title != null) {
            setFlockActionBarTitle(title);
        }
    }

    @Override
    protected void getIntentArgs() {
        mListId = getArguments().getString("ARGS");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ItemTable.buildAgendaUri(mListId, null, null),
                UtilCursor.IItemsQuery.PROJECTION, null, null, "items.name COLLATE LOCALIZED");
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.generic_list_item_text)).setText(cursor.getString(NAME));
        TextView description = (TextView) view.findViewById(R.id.generic_list_item_description);
        String summary = cursor.getString(SUMMARY);
        // A blank or missing summary hides the description line. Rows are recycled, so both
        // branches set the visibility; otherwise a reused row could keep a stale summary.
        if (StringUtils.isNotBlank(summary)) {
            description.setVisibility(View.VISIBLE);
            description.setText(Html.fromHtml(summary));
        } else {
            description.setVisibility(View.GONE);
        }
        ((CircularPersonView) view.findViewById(R.id.generic_list_item_icon)).setGenericData(cursor.getString(IMAGE_URL), cursor.getString(NAME));
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    protected void startItemOnClickActivity(AbsListView l, View v, int position, long id) {
        // The adapter's getItem returns the cursor moved to the tapped row. Column 1 of
        // IItemsQuery is the item id, which the details screen opens.
        Cursor cursor = (Cursor) getAdapter().getItem(position);
        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(cursor.getString(1), getActivity());
        startActivity(intent);
    }
}
