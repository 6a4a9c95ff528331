/*
 * Shows one activity feed group in expanded form. The group passed in the arguments is drawn at
 * once, then a cursor loader queries that group's rows newest first and redraws the view when rows
 * arrive. Between onResume and onPause the fragment listens to the user context cache and restarts
 * the same loader whenever the cache reports an update.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.activityfeed.ActivityInfoView;

public class ActivityInfoExpandedFragment extends BaseFragment 
    implements LoaderManager.LoaderCallbacks<Cursor>, UserContextCacheListener{
    public static final String ACTIVITY_GROUP = "activity_group";
    public static final String LAYOUT_RESOURCE_ID = "layout_resource_id";

    private ActivityInfoView mInfoView;
    private ActivityFeedGroup mActivityGroup;
    
    /**
     * Packs the serialized group and the layout resource to inflate into the argument bundle that
     * onCreateView reads back.
     */
    public static ActivityInfoExpandedFragment createFragment(ActivityFeedGroup activityGroup, int layoutResourceId) {
        ActivityInfoExpandedFragment fragment = new ActivityInfoExpandedFragment(); 
        Bundle args = new Bundle();
        args.putSerializable(ACTIVITY_GROUP, activityGroup);
        args.putInt(LAYOUT_RESOURCE_ID, layoutResourceId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container, 
        Bundle savedInstanceState) {
        // Must be set before restartLoader, because onCreateLoader builds the query URI from this
        // group's id.
        mActivityGroup = (ActivityFeedGroup)getArguments().getSerializable(ACTIVITY_GROUP);
        getLoaderManager().restartLoader(0, null, this);
        // The title comes from the first activity's source, so the group needs at least one
        // activity or get(0) throws.
        this.setFlockActionBarTitle(mActivityGroup.getActivities().get(0).getSource().createUserViewName());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_info_expanded, container, false);
        int resourceId = getArguments().getInt(LAYOUT_RESOURCE_ID);
        // With attachToRoot true, inflate returns root, so findViewById searches root including
        // the newly added layout.
        mInfoView = (ActivityInfoView)inflater.inflate(resourceId, root, true).findViewById(R.id.activity_list_item_info);
        // The first draw uses the serialized group; the redraw in onLoadFinished calls the
        // overload without the boolean flag.
        mInfoView.setInfo(mActivityGroup, true, getViewTrackerConstant());
        return root; 
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader id 0 is the only loader here; rows of this group come back ordered by created,
        // newest first.
        return new CursorLoader(getActivity(), 
            ActivityGroupTable.buildbyActivityGroupId(mActivityGroup.getActivityGroupId()), 
            UtilCursor.IActivityQuery.PROJECTION, 
            null, null, 
            "created DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves the view as first drawn from the arguments.
        if(data.moveToFirst()) {
            // Rebuilds the group's feed items from the cursor rows, using a Gson parser from
            // Utils.
            mActivityGroup.initFeedItemList(data, Utils.createGsonParser());
            mInfoView.setInfo(mActivityGroup, getViewTrackerConstant());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void userContextCacheUpdated() {
        // This will cause an update to this user's activity feed items.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "activities";
    }

    
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so cache updates restart the loader only while
        // the fragment is resumed.
        UserContextCacheImpl.getInstance().addListener(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        UserContextCacheImpl.getInstance().removeListener(this);
    }
}
