/*
 * Shows scanned leads newest first, with a header giving the total count and the overall sync
 * state, and an icon on each row for that lead's own sync state. The superclass list view is
 * nested inside a layout that holds this header, and an invisible footer is appended. Sync state
 * arrives as ApiSyncEvent on the default EventBus: the sticky event is applied once when the view
 * is created, and later events on the main thread. Registration happens in onViewCreated and is
 * undone in onDestroy. Tapping a row opens lead details by server ID, or else by temporary ID.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.LeadsTable;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.ui.LeadDetailsFragmentActivity;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;
import me.welretor.util.UserHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class LeadListFragment extends AbstractListView {

	private static final int LEADS_LOADER_ID = 1000;
	private Context mContext;
	private View mFooterView;
	private TextView mLeadCountTextView;
	private TextView mLeadSyncStatusTextView;
	private ProgressBar mLeadSyncingProgressBar;
	private LinearLayout mLeadHeadLinearLayout;


	/**
	 * Runs on the main thread via EventBus; ignored until onViewCreated has found the status
	 * views, and for events without a status.
	 */
	public void onEventMainThread(ApiSyncEvent leadStatusEvent) {
		ApiSyncStatus leadSyncStatus = leadStatusEvent.getApiSyncStatus();
		if(mLeadSyncingProgressBar!=null && mLeadSyncStatusTextView!=null && leadSyncStatus !=null) {
			setSyncStatus(leadSyncStatus);
		}
	}

	/**
	 * The null check covers calls made before the view has been created.
	 */
	public void clearLeadActivityUI() {
		if(mLeadHeadLinearLayout!=null) {
			mLeadHeadLinearLayout.setVisibility(View.GONE);
		}
	}

	public void onLeadCount(int count){
		// Example: a count of 12 is formatted into total_scanned_leads.
		mLeadCountTextView.setText(getString(R.string.total_scanned_leads, count));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View lead_layout = inflater.inflate(R.layout.lead_activity_layout,container,false);
		// The superclass builds the list view, which is placed inside top_container to fill it;
		// the outer layout is returned so the header surrounds the list.
		View superView = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup topContainer = (ViewGroup) lead_layout.findViewById(R.id.top_container);
		topContainer.addView(superView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		return lead_layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Unregistering happens only in onDestroy, so this check avoids a second register when the
		// view is recreated for the same fragment.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		mLeadCountTextView = (TextView)view.findViewById(R.id.lead_count_textview);

		mLeadSyncStatusTextView = (TextView) view.findViewById(R.id.lead_status_overview_textview);
		mLeadSyncingProgressBar = (ProgressBar) view.findViewById(R.id.lead_syncing_progress_bar);
		mLeadHeadLinearLayout = (LinearLayout)view.findViewById(R.id.lead_count_info_linearLayout);


		mFooterView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lead_footer_framelayout, null, false);
		// The footer is appended invisible, so it takes space below the last row but shows
		// nothing.
		mFooterView.setVisibility(View.INVISIBLE);
		((ListView) getAbsListView()).addFooterView(mFooterView);

		try {
			// The sticky event keeps the last posted sync state, so the header is filled even if
			// no new event is posted after the view appears.
			ApiSyncEvent leadSyncOverviewStatusEvent = EventBus.getDefault().getStickyEvent(ApiSyncEvent.class);
			if(leadSyncOverviewStatusEvent!=null) {
				setSyncStatus(leadSyncOverviewStatusEvent.getApiSyncStatus());
			}
		}catch (Exception e) {
			DDLog.e("Offline",e.getMessage(),e);
		}
	}



	@Override
	public String getViewTrackerConstant() {
		return "leads";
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
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is already available while the superclass runs.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.leads);
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		// The count is set only when the cursor has rows; an empty result leaves the previous text
		// unchanged.
		if(cursor.moveToFirst()){
			onLeadCount(cursor.getCount());
		}
	}

	@Override
	protected void onItemSelection(AbsListView l, View v, int position,long id) {
		Cursor c = (Cursor) getAbstractAdapter().getItem(position);
		// Column 4 is the server ID and column 14 the temporary ID; argType 0 marks a server ID
		// and 1 a temporary ID when passed to createIntent.
		String serverId = c.getString(4);
		String tempId = c.getString(14);

		String argId;
		int argType;
		// A server ID takes priority when both are present; a lead with neither gets a toast and
		// opens nothing.
		if (StringUtils.isNotBlank(serverId)) {
			argId = serverId;
			argType = 0;
		} else if(StringUtils.isNotBlank(tempId)){
			argId = tempId;
			argType = 1;
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.lead_is_invalid), Toast.LENGTH_SHORT).show();
			return;
		}

		startActivity(LeadDetailsFragmentActivity.createIntent(mContext, argId, argType));
	}

	@Override
	protected void getIntentArgs() { }

	@Override
	protected CursorLoader createCursorLoader(int loaderId, Bundle arg1) {
		// Any other loader ID yields null.
		if(loaderId == LEADS_LOADER_ID) {
			return new CursorLoader(getActivity(), LeadsTable.buidLeadsListUri(),
					UtilCursor.ILeadsQuery.PROJECTION, null, null, "lead_scanned_at DESC ");
		}
		return null;
	}

	@Override
	protected void getViewImpl(View view, Context context, final Cursor cursor) {

		TextView descTextView = (TextView)view.findViewById(R.id.lead_list_item_description);

		TextView nameView = (TextView) view.findViewById(R.id.lead_list_item_text);

		ImageView chevronImageView = (ImageView) view.findViewById(R.id.cheveron_list_item_icon);

		// Columns 1 and 2 are the name parts joined by UserHelper.
		String fullName = UserHelper.createUserFullName(cursor.getString(1), cursor.getString(2), null);
		if(StringUtils.isNotBlank(fullName))
			nameView.setText(fullName);
		else {
			// Lead without a name is shown as a scanned lead
			nameView.setText(R.string.scanned_lead);
		}

		ImageView mImageView = (ImageView) view.findViewById(R.id.lead_list_item_icon);

		String imageURL = cursor.getString(7);

		// The catch keeps an unusable image URL from breaking the row; the default image covers
		// both the wait and load errors.
		try {
			PicassoHelper.with(mContext).load(imageURL).error(R.drawable.no_user_image).placeholder(R.drawable.no_user_image).fit().centerInside().into(mImageView);
		}catch (IllegalArgumentException e) {
			DDLog.e("Image URL is null", e);
		}
		descTextView.setText(constructLeadDescription(cursor));

		ImageView syncImageView = (ImageView) view.findViewById(R.id.sync_list_item_icon);
		ProgressBar syncProgressBar = (ProgressBar) view.findViewById(R.id.lead_item_syncing_progress_bar);

		// A set column 13 means the lead is syncing and shows only the spinner; otherwise a set
		// column 6 shows the chevron and an unset one shows the sync icon.
		boolean isSynced = cursor.getInt(6) > 0;
		boolean isSyncing =  cursor.getInt(13) > 0;
		if(!isSyncing) {
			syncProgressBar.setVisibility(View.GONE);
			if(isSynced) {
				chevronImageView.setVisibility(View.VISIBLE);
				syncImageView.setVisibility(View.GONE);
			} else {
				chevronImageView.setVisibility(View.GONE);
				syncImageView.setVisibility(View.VISIBLE);
			}

		} else {
			syncImageView.setVisibility(View.GONE);
			syncProgressBar.setVisibility(View.VISIBLE);
			chevronImageView.setVisibility(View.GONE);
		}

	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return getActivity().getLayoutInflater().inflate(R.layout.client_list_item, parent, false);
	}

	@Override
	protected int getLoaderIdentifier() {
		return LEADS_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {
		// Refreshing asks the server for leads and reports to the superclass receiver.
		ServerApi.getLeads(getReceiver());
	}

	@Override
	protected void goSearch() {
		//No Op
	}

	@Override
	protected int getGroupColumn() {
		// Rows are grouped by column 2.
		return 2;
	}

	/**
	 * Joins title (column 8) and company (column 20) with ", " and uses the scanned data (column
	 * 12) only when both are empty. Example: title "Manager" with no company gives "Manager"; both
	 * present gives "Manager, Acme".
	 */
	private String constructLeadDescription(Cursor cursor){
		String title = cursor.getString(8);
		String company = cursor.getString(20);
		String scannedData = cursor.getString(12);
		
		final List<String> descArray = new ArrayList<String>();
		
		if(StringUtils.isNotEmpty(title)) descArray.add(title);
		if(StringUtils.isNotEmpty(company)) descArray.add(company);
		
		if(StringUtils.isEmpty(title) && StringUtils.isEmpty(company)){
			descArray.add(scannedData);
		}		
		return StringUtils.join(descArray, ", ");
	}

	protected void setSyncStatus(ApiSyncStatus leadSyncStatus) {
		// Only SYNCING shows the spinner; the three known states show their text, and any other
		// state hides both views.
		switch (leadSyncStatus) {
			case NO_NETWORK:
				mLeadSyncingProgressBar.setVisibility(View.GONE);
				mLeadSyncStatusTextView.setText(R.string.waiting_for_network);
				mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
				break;
			case NOTHING_TO_SYNC:
				mLeadSyncingProgressBar.setVisibility(View.GONE);
				mLeadSyncStatusTextView.setText(R.string.all_leads_synced);
				mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
				break;
			case SYNCING:
				mLeadSyncingProgressBar.setVisibility(View.VISIBLE);
				mLeadSyncStatusTextView.setText(R.string.syncing_);
				mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
				break;
			default:
				mLeadSyncStatusTextView.setVisibility(View.GONE);
				mLeadSyncingProgressBar.setVisibility(View.GONE);
				break;
		}
	}
}
