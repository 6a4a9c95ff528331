/*
 * The loaded scans are cached in mScans. When the loader starts again, the cached result is
 * delivered at once, and a new load runs only if nothing is cached or a content change was
 * flagged. Stopping cancels a load that is still running, and reset drops the cache.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import me.welretor.db.dao.AttendeeScanDAO;

/**
 * Loads, off the UI thread, the badge scans stored for one session, including those still waiting
 * to be sent.
 */
public class AttendeeScanLoader extends AsyncTaskLoader<List<AttendeeScanViewModel>> {

    private final String mSessionId;
    private List<AttendeeScanViewModel> mScans;

    public AttendeeScanLoader(Context context, String sessionId) {
        super(context);
        mSessionId = sessionId;
    }

    @Override
    public List<AttendeeScanViewModel> loadInBackground() {
        // Runs on the loader's background thread, with a fresh DAO for each load.
        return new AttendeeScanDAO().getAttendeeScansForSession(mSessionId);
    }

    @Override
    public void deliverResult(List<AttendeeScanViewModel> scans) {
        mScans = scans;
        // The result is cached even while stopped, so the next onStartLoading can hand it over
        // without querying again.
        if (isStarted()) {
            super.deliverResult(scans);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mScans != null) {
            deliverResult(mScans);
        }
        if (mScans == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mScans = null;
    }
}
