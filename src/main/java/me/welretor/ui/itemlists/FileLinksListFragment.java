/*
 * Shows the files of one list, chosen by the ARGS string extra, as rows sorted by file name, and
 * lets the user open one file or check several and email their links. The list ID read in
 * getIntentArgs feeds both the cursor query and the view metric. Each row checkbox adds or removes
 * its cursor position in mCheckedPosition and then starts or refreshes a support action mode. That
 * mode's title counts the checked rows, its email item sends a numbered text of their URLs, and
 * ending it clears every check. Tapping a row body ends any mode and opens the file through
 * UrlUtil with the injected ProxyHelper.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.FileTable;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.UrlUtil;
import me.welretor.util.proxyhelper.ProxyHelper;

public class FileLinksListFragment extends AbstractListView implements ActionMode.Callback {
    private static final String TAG = LogUtils.getTag(FileLinksListFragment.class);

    /**
     * Returned by getLoaderIdentifier for this fragment's cursor query.
     */
    private static final int FILE_LINK_LOADER_ID = 1302;
    private Context mContext;
    /**
     * Set only between onCreateActionMode and onDestroyActionMode; checkbox clicks use it to
     * choose between starting a new mode and refreshing the current one.
     */
    private ActionMode mActionMode;
    /**
     * Assigned during onAttach by the application component, before any row can be opened.
     */
    @Inject
    ProxyHelper mProxyHelper;

    /**
     * Cursor positions of checked rows: getViewImpl redraws checkboxes from it,
     * onPrepareActionMode counts it and emailIntent reads URLs at these positions. As a set, a
     * position is held at most once.
     */
    private Set<Integer> mCheckedPosition = new HashSet<>();

    /**
     * List ID from the ARGS extra, used in the loader URI and the view metric; null when the extra
     * is absent.
     */
    private String listId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView mListView = ((ListView) getAbsListView());
        // A cache color hint of 0 makes the scrolling cache transparent.
        mListView.setCacheColorHint(0);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * Has no body and does not call super, so this fragment adds no options menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

    @Override
    protected void onItemSelection(AbsListView l, View v, int position, long id) {
    }

    @Override
    protected CursorLoader createCursorLoader(int arg0, Bundle arg1) {
        // Sorts by file_name with SQLite's LOCALIZED collation, which orders names by the device
        // locale; the list ID is carried in the URI, so no selection is passed.
        return new CursorLoader(mContext, FileTable.buildByListId(listId), UtilCursor.IFileQuery.PROJECTION, null, null, "file_name COLLATE LOCALIZED");
    }

    @Override
    protected void getViewImpl(View view, Context context, final Cursor cursor) {
        // Column indexes follow UtilCursor.IFileQuery.PROJECTION: 1 is the file ID, 2 the shown
        // title, 3 the URL, 6 the download ID and 7 a downloaded flag.
        final String linkTitle = cursor.getString(2);
        FrameLayout touchInterceptor = (FrameLayout) view.findViewById(R.id.touch_interceptor);
        TextView linkNameText = (TextView) view.findViewById(R.id.file_name_textView);
        final String url = cursor.getString(3);
        final String fileId = cursor.getString(1);
        // The position is captured now because the listeners below run later, when the shared
        // cursor may point at another row.
        final int position = cursor.getPosition();
        linkNameText.setText(linkTitle);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.file_multi_mode_checkBox);

        // Row views are recycled, so the check is restored from the set on every bind; otherwise a
        // reused view would keep another row's check.
        if (mCheckedPosition.contains(position)) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state.
                if (checkbox.isChecked()) {
                    mCheckedPosition.add(position);
                } else {
                    mCheckedPosition.remove(position);
                }

                // The first check starts the mode, and onCreateActionMode stores it; later clicks
                // invalidate it so onPrepareActionMode recounts, which ends the mode once no rows
                // are checked.
                if (mActionMode == null) {
                    ((MainTabActivity) getActivity()).startSupportActionMode(FileLinksListFragment.this);
                } else {
                    mActionMode.invalidate();
                }
            }
        });
        touchInterceptor.setOnClickListener(new View.OnClickListener() {
            // Read when the listener is created, while the cursor still points at this row.
            long downloadId = cursor.getLong(6);
            boolean isDownLoaded = cursor.getInt(7) == 1;

            @Override
            public void onClick(View v) {
                // Ending an open mode first also clears every check through onDestroyActionMode.
                if (mActionMode != null) {
                    mActionMode.finish();
                }

                onClicked(url, fileId, downloadId, isDownLoaded);

            }
        });

    }
    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false);
    }

    @Override
    protected void getIntentArgs() {
        String args = getIntent().getStringExtra("ARGS");
        // Without a list ID nothing can be queried, so the user is told and the activity finishes.
        if (args == null) {
            Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        listId = args;
    }

    @Override
    protected int getLoaderIdentifier() {
        return FILE_LINK_LOADER_ID;
    }

    @Override
    protected void triggerDataSync() {
    }

    @Override
    protected void goSearch() {
    }

    @Override
    protected int getGroupColumn() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the selection and clears its checks.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    protected void trackFragmentView() {
        MetricBuilder.create().setMetricType("view").setIdentifier(getViewTrackerConstant()).addMetadata("ListId", listId).track();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        mActionMode = actionMode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The menu is rebuilt on each invalidate, so it is cleared first to avoid duplicate email
        // items.
        menu.clear();
        // Example: with 3 checked rows the plural form for quantity 3 is chosen and formatted with
        // 3.
        actionMode.setTitle(getResources().getQuantityString(R.plurals.links, mCheckedPosition.size(), mCheckedPosition.size()));
        switch (mCheckedPosition.size()) {
            // No checked rows left, for example after unchecking the only one, ends the mode.
            case 0:
                actionMode.finish();
                return true;
            default:
                getActivity().getMenuInflater().inflate(R.menu.file_email_menu, menu);
                return false;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean retval = false;
        switch (menuItem.getItemId()) {
            case R.id.menu_file_email:
                emailIntent();
                retval = true;
                break;
        }
        return retval;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the reference lets the next checkbox click start a fresh mode; the adapter then
        // redraws every row unchecked.
        mActionMode = null;
        clearAllCheckMark();
    }

    private void trackFileAttachmentMetric(String linkID) {
        MetricBuilder.create().setMetricType("action").setIdentifier("attachmentButton").addMetadata("LinkId", linkID).addMetadata("Type", "file").track();
    }

    protected void onClicked(String url, String serverId, long downloadId, boolean isDownLoaded) {
        trackFileAttachmentMetric(serverId);
        UrlUtil.openFileUrl(mContext, mProxyHelper, url, downloadId, isDownLoaded);
    }

    private void clearAllCheckMark() {
        mCheckedPosition.clear();
        getAbstractAdapter().notifyDataSetChanged();
    }

    private void emailIntent() {
        try {
            StringBuilder builder = new StringBuilder();
            int index = 1;
            String text = "";


            if (getAbstractAdapter() != null) {
                Cursor cursor = getAbstractAdapter().getCursor();

                if (cursor != null) {
                    // HashSet gives no ordering, so numbering follows the set rather than list
                    // order; positions the cursor cannot reach are skipped without using up a
                    // number. Example: two reachable positions give "1. url" and "2. url", each
                    // followed by a blank line.
                    for (int position : mCheckedPosition) {
                        if (cursor.moveToPosition(position)) {
                            builder.append(index).append(". ");
                            builder.append(cursor.getString(3));
                            builder.append("\n\n");
                            index++;
                        }
                    }
                    text = builder.toString();
                }
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // A mailto URI with no address leaves recipients to the user; ACTION_SENDTO limits the
            // chooser to apps that handle mailto.
            intent.setData(Uri.fromParts("mailto", "", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.link_email_subject), EventConfigManager.getInstance(mContext).getEventConfig().getName()));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "Send Email"));
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
            Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
    }
}
