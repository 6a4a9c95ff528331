/*
 * Lists the scans that AttendeeScanLoader returns for the session id in the launch intent. Each
 * row has two lines: the identifier on top, and the scan date and time below. The base activity
 * inflates the layout first. onLayoutInflated then sets the title, finds the list and starts the
 * loader, and each finished load gives the list a new adapter.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * The badges scanned at one session, newest first: each attendee's identifier and when it was
 * scanned. Scans still waiting to be sent are listed too.
 */
public class ScannedUserListActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<List<AttendeeScanViewModel>> {

    /**
     * Loader ids are scoped to this activity's LoaderManager, so this one only has to be unique
     * here.
     */
    private static final int SCANNED_USER_LOADER_ID = 1;

    /**
     * ContextualButtonManager uses the same "sessionID" key when it starts the scanner.
     */
    private static final String EXTRA_SESSION_ID = "sessionID";
    private static final String EXTRA_SCAN_COUNT = "scanCount";

    private ListView mListView;

    /**
     * The count is the one the scanner shows, as text; it titles the list.
     */
    public static Intent createIntent(Context context, String sessionId, String scanCount) {
        Intent intent = new Intent(context, ScannedUserListActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SCAN_COUNT, scanCount);
        return intent;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.scanned_user_list;
    }

    @Override
    protected void onLayoutInflated() {
        // The count text is shown exactly as the caller passed it, so "12" gives "12 " followed by
        // the scanned label.
        setFlockActionBarTitle(getIntent().getStringExtra(EXTRA_SCAN_COUNT) + " " + getString(R.string.scanned));
        showBackArrow();
        mListView = (ListView) findViewById(R.id.scanned_user_list);
        // initLoader reuses a live loader with this id, so after a configuration change its cached
        // scans are delivered without a new query.
        getSupportLoaderManager().initLoader(SCANNED_USER_LOADER_ID, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow simply closes this screen and returns to the one that launched it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<AttendeeScanViewModel>> onCreateLoader(int id, Bundle args) {
        // The session id is read from the launch intent, so the loader stays tied to one session
        // for its whole life.
        return new AttendeeScanLoader(this, getIntent().getStringExtra(EXTRA_SESSION_ID));
    }

    @Override
    public void onLoadFinished(Loader<List<AttendeeScanViewModel>> loader, List<AttendeeScanViewModel> data) {
        // A new adapter is built for each result instead of updating the old one. The data may be
        // the cached list, delivered again on restart.
        mListView.setAdapter(new ScanAdapter(this, data));
    }

    @Override
    public void onLoaderReset(Loader<List<AttendeeScanViewModel>> loader) {
        // Detaching the adapter means the list stops referring to data the loader is giving up.
        mListView.setAdapter(null);
    }

    private static class ScanAdapter extends ArrayAdapter<AttendeeScanViewModel> {

        ScanAdapter(Context context, List<AttendeeScanViewModel> scans) {
            // text1 is the field ArrayAdapter fills from toString(). getView overwrites it with
            // the identifier straight away.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, scans);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates or recycles the simple_list_item_2 row; both text fields are
            // then set below.
            View view = super.getView(position, convertView, parent);
            AttendeeScanViewModel scan = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(scan.getIdentifier());
            ((TextView) view.findViewById(android.R.id.text2)).setText(DateUtils.formatDateTime(getContext(),
                    scan.getScannedAt(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            return view;
        }
    }
}
