/*
 * Shows a list of polls read by a loader and asks the server for global polls, driving the host
 * activity's refresh indicator. onCreate fixes GLOBAL query options and a sync helper whose
 * callback turns the indicator off. onActivityCreated builds the adapter, restarts the loader,
 * which reads those options, and starts a sync; the refresh menu item syncs again. Loader results
 * replace the adapter data only when they carry polls. The host activity is cast to
 * BaseFragmentActivity, so it must be one.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.SyncStatusUpdaterFragment;

public class PollListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<PollViewModelList>  {

    private static final int GLOBAL_POLL_LOADER_ID = 1502;
    private Context mContext;
    private PollListAdapter mPollListAdapter;
    private PollViewModelLoader.PollQueryOptions mPollQueryOptions;
    protected SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;

    /**
     * Sends the request with the sync helper's receiver so results reach PollServiceListener, then
     * turns the indicator on; onCreate must have run first, since it creates the sync helper.
     */
    public void triggerDataSync(){
        ServerApi.getGlobalPolls(mSyncStatusUpdaterFragment.getReceiver());
        ((BaseFragmentActivity)getActivity()).updateRefreshStatus(true);
    }

    public PollViewModelLoader.PollQueryOptions getPollQueryOptions() {
        return mPollQueryOptions;
    }

    public void setPollQueryOptions(PollViewModelLoader.PollQueryOptions pollQueryOptions) {
        mPollQueryOptions = pollQueryOptions;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateLoader reads it; GLOBAL ignores both ids, which are null
        // here.
        setPollQueryOptions(new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.GLOBAL, null, null));
        setHasOptionsMenu(true);


        mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
        mSyncStatusUpdaterFragment.setCallback(new PollServiceListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created before the loader starts because onLoadFinished and onLoaderReset
        // both use it.
        mPollListAdapter = new PollListAdapter(mContext, R.layout.poll_card_item);
        getAbsListView().setAdapter(mPollListAdapter);
        // restartLoader drops any earlier loader with this id, so a fresh one is built from the
        // current options.
        getLoaderManager().restartLoader(GLOBAL_POLL_LOADER_ID, null, this);
        triggerDataSync();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_refresh){
            triggerDataSync();
            return true;
        } else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<PollViewModelList> onCreateLoader(int id, Bundle args) {
        return new PollViewModelLoader(mContext, getPollQueryOptions());
    }

    @Override
    public void onLoadFinished(Loader<PollViewModelList> loader, PollViewModelList data) {
        if (isAdded()) {
            // Status 2 is a load error, status 3 means no data
            if (data != null && data.getStatus() != 2 && data.getStatus() != 3) {
                // On error or no data the adapter keeps whatever list it already showed.
                this.mPollListAdapter.setData(data.getPolls());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<PollViewModelList> loader) {
        mPollListAdapter.setData(null);
    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.poll_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh_menu_items, menu);
    }

    @Override
    public String getViewTrackerConstant() { return "polls"; }

    private class PollServiceListener implements SyncStatusUpdaterFragment.OnFinishedCallback {

        @Override
        public void onSuccess(Bundle resultData) {
            // Success and error both just hide the indicator; the isAdded check skips this once
            // the fragment has left its activity.
            if(PollListFragment.this.isAdded()){
                ((BaseFragmentActivity)getActivity()).updateRefreshStatus(false);
            }
        }

        @Override
        public void onError(Bundle resultData) {
            if(PollListFragment.this.isAdded()){
                ((BaseFragmentActivity)getActivity()).updateRefreshStatus(false);
            }
        }

        @Override
        public void onRunning() {

        }
    }
}
