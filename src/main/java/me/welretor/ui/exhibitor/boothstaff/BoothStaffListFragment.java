/*
 * Lists the booth staff users of one exhibitor, queried from the local user–exhibitor mapping by
 * the item id passed in the arguments. onCreate registers with the user context cache and
 * onDestroy unregisters; each cache update restarts the loader while the fragment is added. The
 * first load with a non-null cursor sends one "view" metric describing the users shown. A missing
 * or blank item id shows an error toast and finishes the activity. Search, sync and the options
 * menu are left empty.
 */
package me.welretor.ui.exhibitor.boothstaff;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.model.User;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

public class BoothStaffListFragment extends BaseUserListFragment implements UserContextCacheListener {

	public static final String ARG_ITEM_ID = "itemId";

	private Context mContext;
	private String mItemId;
	/**
	 * Set before the cursor is read, so tracking happens at most once per fragment instance, even
	 * when that first read fails or finds no rows.
	 */
	private boolean hasViewBeenTracked = false;

	public static BoothStaffListFragment newInstance(String itemId) {
		BoothStaffListFragment fragment = new BoothStaffListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ITEM_ID, itemId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void userContextCacheUpdated() {
		// The listener stays registered until onDestroy, so a cache update can arrive while the
		// fragment is not added; restarting the loader is skipped then.
		if (isAdded()) {
			getLoaderManager().restartLoader(getLoaderIdentifier(), null, this);
		}
	}

	@Override
	public int getCircularPersonViewType() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFlockActionBarTitle(R.string.booth_staff);
		UserContextCacheImpl.getInstance().addListener(this);
	}

	@Override
	protected void getIntentArgs() {
		// Depends on mContext, which onAttach sets; an absent key and a blank value both lead to
		// the same error toast and finish.
		if (this.getArguments() != null && getArguments().containsKey(ARG_ITEM_ID)) {
			mItemId = getArguments().getString(ARG_ITEM_ID);
			if (StringUtils.isBlank(mItemId)) {
				Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}

	@Override
	protected int getLoaderIdentifier() {
		// Identifier 0 is also the id that userContextCacheUpdated passes to restartLoader.
		return 0;
	}

	@Override
	protected void triggerDataSync() {

	}

	@Override
	protected void goSearch() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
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
	public void onDestroy() {
		super.onDestroy();
		UserContextCacheImpl.getInstance().removeListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// overriding super so we don't add any menu items
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		// Tracking runs after the base class has handled the new cursor.
		trackViewWithFollowersMetadata(cursor);
	}

	@Override
	protected CursorAdapter createCursorAdapter() {
		AbstractListView.CustomCursorAdapter adapter = new AbstractListView.CustomCursorAdapter(getActivity(), getCursor(), getGroupColumn(), false);
		return adapter;
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		// Rows are sorted by last name with localized collation, and ties are broken by user id.
		CursorLoader loader = new CursorLoader(getActivity(), UserExhibitorMappingTable.buildGetLocalBoothStaffUsersByExhibitorId(mItemId),
				UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user.user_id");
		return loader;
	}

	/**
	 * Rows are read with moveToNext from the cursor's current position, and index counts them from
	 * 0. An exception while reading logs the error and returns with no metric sent. The metric is
	 * only tracked when at least one user was read: an empty cursor sets the flag but sends
	 * nothing, and later loads send nothing either.
	 */
	private void trackViewWithFollowersMetadata(Cursor cursor) {
		if (!hasViewBeenTracked && cursor != null) {
			hasViewBeenTracked = true;
			List<TrackerHelper.TrackedUser> users = new ArrayList<TrackerHelper.TrackedUser>();
			int index = 0;
			try {
				while (cursor.moveToNext()) {
					User user = User.createUserFromCursor(cursor);
					boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
					users.add(new TrackerHelper.TrackedUser(user.getUserId(), index++, isFollowing, StringUtils.isNotBlank(user.getImageUrl())));
				}
			} catch (Exception e) {
				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
				return;
			}
			MetricBuilder metricBuilder = MetricBuilder.create();
			metricBuilder.setMetricType("view").setIdentifier("list");
			if (users.size() > 0) {
				metricBuilder.addMetadata("Users", users);
				metricBuilder.track();
			}
		}
	}
}
