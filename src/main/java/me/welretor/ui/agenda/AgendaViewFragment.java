/*
 * Shows an agenda as a swipeable pager with one nested list fragment per calendar day, for either
 * a list id or, in location mode, a set of agenda item ids. onCreate reads the arguments, and
 * onResume starts a chain of cursor loaders: the micro-session check, when it runs, restarts the
 * day loader, and the day loader rebuilds the pager only when the list of day strings has changed.
 * A separate filter-status loader toggles the filter menu and the action-bar subtitle. A content
 * observer, registered in onResume and removed in onPause, restarts the chain whenever the agenda
 * data changes.
 */
package me.welretor.ui.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Admin;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;
import me.welretor.views.TitlePageIndicator;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * An agenda view fragment that shows the agenda one day at a time using
 * nested fragments. Each nested fragment shows all the agenda items for
 * a single day.
 */
public class AgendaViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = LogUtils.getTag(AgendaViewFragment.class);

	/**
	 * Argument keys read back in onCreate; the list id and title use the literal keys "ARGS" and
	 * "TITLE" instead.
	 */
	private static final String AGENDA_IDS_TO_DISPLAY = "agenda_ids_to_display";
	static final String LOCATION_NAME = "location_name";
	private static final String AGENDA_SHOWCASE_VIEW = "agenda_showcase";
	private static final int MARGIN = 16;
	public static final int REQUEST_CODE = 100;
	public static final String PARENT_ID = "parent_id";
	/**
	 * Projection column templates for the filter-status query; their order fixes the indexes
	 * declared in IFilterStatusQuery.
	 */
	private static final String HAS_FILTERS = "%d as hasFilters";
	private static final String IS_FILTERED = "%d as isFilters";

	/**
	 * Loader ids keep the three cursor queries apart in onCreateLoader and onLoadFinished.
	 */
	private static final int DAYS_LOADER_ID = 123;

	private static final int AGENDA_FILTER_STATUS_LOADER_ID = 124;

	private static final int HAS_MICROSESSIONS_LOADER_ID = 144;

	@BindView(R.id.pager) ViewPager mViewPager;
	@BindView(R.id.pager_indicator) TitlePageIndicator mPageIndicator;
	@BindView(R.id.loading_agenda_progressBar) ProgressBar mLoadingIndicator;
	@BindView(R.id.loading_agenda_empty) TextView mEmptyView;
	@BindView(R.id.agenda_now_button) AgendaNowButton mNowButton;

	@BindView(R.id.agenda_container) View mAgendaContainer;

	protected String mListId;
	private String mParentId;
	private String mEventTimeZone;
	private String mLocationName;
	/**
	 * Day strings currently shown by the pager; compared with each new load so the adapter is
	 * replaced only when the days actually differ.
	 */
	private List<String> mDays;
	private ArrayList<String> mAgendaIds;
	protected boolean mFiltersExist = false;
	private boolean isLocationMode;
	private boolean mIsCurrentlyFiltering = false;

	/**
	 * Read once at construction so onActivityCreated can record the showcase as shown only the
	 * first time.
	 */
	private boolean isShowCaseAlreadyShown;
	/**
	 * Passed to every nested day fragment; stays false unless the micro-session loader reports a
	 * positive count.
	 */
	private boolean hasMicroSessions;
	private ContentObserver mContentObserver;

	/**
	 * Location-mode factory: a non-blank location name makes onCreate switch to location mode, and
	 * the day query then uses these item ids.
	 */
	public static AgendaViewFragment createInstance(ArrayList<String> agendaIds, String locationName) {
		AgendaViewFragment f = new AgendaViewFragment();
		Bundle args = new Bundle();
		args.putStringArrayList(AGENDA_IDS_TO_DISPLAY, agendaIds);
		args.putString(LOCATION_NAME, locationName);
		f.setArguments(args);
		return f;
	}

	public static AgendaViewFragment createInstance(String queryId, String title) {
		AgendaViewFragment f = new AgendaViewFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", queryId);
		args.putString("TITLE", title);
		f.setArguments(args);
		return f;

	}

	/**
	 * Adds a parent session id, which makes restartMicroSessionCountLoader skip the micro-session
	 * query and load the days directly.
	 */
	public static AgendaViewFragment createInstance(String queryId, String title, String sessionId) {
		AgendaViewFragment f = new AgendaViewFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", queryId);
		args.putString("TITLE", title);
		args.putString(PARENT_ID, sessionId);
		f.setArguments(args);
		return f;
	}

	public AgendaViewFragment() {
		isShowCaseAlreadyShown = StateManager.getIsShowCaseShown(WelreTorApplication.getInstance(), AGENDA_SHOWCASE_VIEW);
	}

	@Override
	public String getViewTrackerConstant() {
		return "list";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the load chain on every resume, so returning to the screen refreshes the days.
		restartMicroSessionCountLoader();

		// Filter status only applies to list-id agendas; location mode has no filter menu.
		if (!isLocationMode) {
			getLoaderManager().restartLoader(AGENDA_FILTER_STATUS_LOADER_ID, null, this);
		}
		// The observer watches the agenda URI of this list only, so location mode gets no change
		// notifications.
		if (StringUtils.isNotEmpty(mListId)) {
			getActivity().getContentResolver().registerContentObserver(ItemTable.buildAgendaUri(mListId, null, null), false, mContentObserver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Location mode queries days by the explicit item ids; otherwise days come from the list
		// id, narrowed by the parent id when there is one.
		if (id == DAYS_LOADER_ID) {
			if (!isLocationMode) {

				loader = new CursorLoader(getActivity(),
						ItemTable.buildDaysInAgendaUri(mListId, mParentId),
						new String[]{"Days"},
						null, null, null);
			} else {
				Log.d("DDDD", "con " + mAgendaIds.size());
				loader = new CursorLoader(getActivity(), ItemTable.buildDaysInAgendaByItemIds(mAgendaIds, mParentId), new String[]{"Days"}, null, null, null);

			}
		} else if (id == AGENDA_FILTER_STATUS_LOADER_ID) {
			loader = new CursorLoader(getActivity(),
					ItemTable.buildAgendaFilterStatusUri(mListId),
					IFilterStatusQuery.PROJECTION,
					null, null, null);
		} else if (id == HAS_MICROSESSIONS_LOADER_ID) {
			loader = new CursorLoader(getActivity(),
					ItemTable.buildHasMicroSessionUri(mListId),
					null, null, null, null);
		}
		return loader;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null) {
			if (loader.getId() == DAYS_LOADER_ID) {
				// Each row holds one epoch value in column 0; several rows may fall on the same
				// day and are merged by getDaysListFromDates.
				List<Long> daysEpoch = new ArrayList<Long>();
				Log.d("DDDD", " cursor size " + cursor.getCount());
				// First condensing all the days into one list
				while (cursor.moveToNext()) {
					daysEpoch.add(cursor.getLong(0));
				}

				List<String> days = getDaysListFromDates(daysEpoch);
				Log.d("DDDD", "days " + days + "  empty " + days.isEmpty());
					
				mLoadingIndicator.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.GONE);
				// Equal lists keep the existing adapter, so a refresh that brings the same days
				// does not reset the pager position or recreate the day fragments.
				if (!days.equals(mDays)) {
					mViewPager.setVisibility(View.VISIBLE);
					mPageIndicator.setVisibility(View.VISIBLE);
					mViewPager.setAdapter(new AgendaViewPagerAdapter(getChildFragmentManager(), days));
					mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// The Now button gets the day list and the selected page so it can
							// adjust its state for days other than the current one.
							mNowButton.setDifferentDayData(days, position);

							final int index = mViewPager.getCurrentItem();
							final AgendaViewPagerAdapter adapter = (AgendaViewPagerAdapter) mViewPager.getAdapter();
							// getItem returns the cached fragment for that day from the adapter's
							// map, so this reaches the page being shown, not a fresh instance.
							final NestedAgendaListFragment nestedAgendaListFragment = (NestedAgendaListFragment) adapter.getItem(index);
							nestedAgendaListFragment.onHorizontalScroll();
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}

					});
					mPageIndicator.setViewPager(mViewPager);
					mPageIndicator.notifyDataSetChanged();
					// Scrolls before mDays is updated; the Now button later reuses mDays for the
					// same scroll.
					autoScrollToCurrentDay(days);
					mDays = days;
				}
				// Checked outside the change test so an empty result shows the empty message even
				// when the previous load was also empty.
				if (days.isEmpty()){
					mEmptyView.setVisibility(View.VISIBLE);

				}
			} else if (loader.getId() == AGENDA_FILTER_STATUS_LOADER_ID) {
				if (cursor.moveToFirst()) {
					final boolean hasFilters = cursor.getInt(IFilterStatusQuery.HAS_FILTERS_INDEX) > 0;
					// The options menu is rebuilt only when filter availability flips, since
					// onCreateOptionsMenu reads mFiltersExist.
					if (hasFilters != mFiltersExist) {
						mFiltersExist = hasFilters;
						getActivity().invalidateOptionsMenu();
					}

					mIsCurrentlyFiltering = (cursor.getInt(IFilterStatusQuery.IS_FILTERED_INDEX) > 0) ? true : false;
					setFilterSubtitle();

				}
			} else if (loader.getId() == HAS_MICROSESSIONS_LOADER_ID) {
				if (cursor.moveToFirst()) {
					// Any count above zero counts as having micro-sessions; the days are then
					// reloaded so new day fragments receive the flag.
					hasMicroSessions = (cursor.getInt(0) > 0) ? true : false;
					restartDayLoader();
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursor) {
	}

	/**
	 * Adapter for the ViewPager that houses the agenda, containing
	 * NestedAgendaListFragments that display things by day.  This way the entire list
	 * is not being shown all at once.
	 */
	@SuppressLint("SimpleDateFormat")
	private class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

		@SuppressLint("SimpleDateFormat") private final DateFormat titleFormat = new SimpleDateFormat("EEE, MMM dd");

		/**
		 * Caches one fragment per day string; it belongs to this adapter instance, so a new
		 * adapter built after the days change starts with an empty cache.
		 */
		private Map<String, NestedAgendaListFragment> fragmentMap = new HashMap<String, NestedAgendaListFragment>();
		private List<String> days;

		/**
		 * Constructor, the adapter keeps track of how many items to show by examining
		 * the number of days stored in the given day List.
		 * @param fm
		 * @param days
		 */
		public AgendaViewPagerAdapter(FragmentManager fm, List<String> days) {
			super(fm);
			this.days = days;
		}

		/**
		 * The Fragment to display in each view of the ViewPager.
		 */
		@Override
		public Fragment getItem(int position) {

			// The day string is the cache key, so asking twice for the same position returns the
			// same fragment.
			if (!fragmentMap.containsKey(days.get(position))) {
				NestedAgendaListFragment nestedAgendaListFragment;
				if (isLocationMode) {
					nestedAgendaListFragment = NestedAgendaListFragment.createInstanceForLocation(mLocationName, days.get(position), hasMicroSessions, getArguments());
				} else {
					nestedAgendaListFragment = NestedAgendaListFragment.createInstance(mListId, days.get(position), hasMicroSessions, getArguments());
				}
				fragmentMap.put(days.get(position), nestedAgendaListFragment);
			}
			return fragmentMap.get(days.get(position));
		}

		/**
		 * The number of fragments that can be displayed.
		 */
		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Falls back to the raw day string if parsing fails, so the indicator still shows a
			// title.
			String title = days.get(position);
			DateFormat df;
			try {
				df = DateUtils.mAgendaDateFormat;
				Date d = df.parse(days.get(position));
				// Reformats the parsed day as a short weekday, month and day title.
				title = titleFormat.format(d);
			} catch (ParseException | NullPointerException e) {
				DDLog.e(TAG, e.getLocalizedMessage(), e);
			}

			return title;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Location mode is chosen only by a non-blank location name; a missing or blank name means
		// list mode.
		mLocationName = getArguments().getString(LOCATION_NAME, null);
		isLocationMode = StringUtils.isNotBlank(mLocationName);

		final Bundle bundle = getArguments();
		mListId = bundle.getString("ARGS");
		// Notifications are delivered on the main looper, so the loader restart below runs on the
		// UI thread.
		mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				onChange(selfChange, null);
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				AgendaViewFragment.this.restartMicroSessionCountLoader();
			}
		};
		mParentId = bundle.getString(AgendaViewFragment.PARENT_ID);
		mAgendaIds = getArguments().getStringArrayList(AGENDA_IDS_TO_DISPLAY);
		// Without a list id, list mode has nothing to query, so the screen shows an error and
		// closes the hosting activity.
		if (mListId == null && ! isLocationMode) {
			Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		// The event time zone, when configured, decides which calendar day each epoch falls on in
		// getDaysListFromDates.
		Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
		if (admin != null) {
			mEventTimeZone = admin.getTimeZone();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.agenda_fragment_pager, container, false);
		ButterKnife.bind(this, view);
		// The indicator's footer, text and selected colours all use the app's primary colour.
		mPageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.TRIANGLE);
		mPageIndicator.setFooterColor(UIUtils.getPrimaryColor(getActivity()));
		mPageIndicator.setTextColor(UIUtils.getPrimaryColor(getActivity()));
		mPageIndicator.setSelectedColor(UIUtils.getPrimaryColor(getActivity()));

		mLoadingIndicator.setVisibility(View.VISIBLE);

        // The hosting activity must be a MainTabActivity; the cast fails otherwise.
        MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
		if (mainTabActivity.getMode() == MainTabActivity.MODE.MORE_MENU) {
			UIUtils.setMargins(mNowButton, MARGIN, MARGIN, MARGIN, MARGIN);
		} else {
			// Converts the bottom-bar dimension from pixels to density-independent units, e.g. 112
			// px at density 2.0 gives 56, so the button clears the bar.
			int pixels =  (int)(getResources().getDimension(R.dimen.bottom_bar_with_fab_height)/getResources().getDisplayMetrics().density);
			UIUtils.setMargins(mNowButton, MARGIN, MARGIN, MARGIN, pixels);
		}

		mNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDays stays null until the first day load rebuilds the pager, so taps before
				// then do nothing.
				if (mDays != null) {
					autoScrollToCurrentDay(mDays);
				}
			}
		});

		final String actionBarTitle = getArguments().getString("TITLE");
		String noAgenda = getString(R.string.nothing_here_);
		// With a title the empty message reads "No" plus that title; otherwise the generic message
		// is used.
		if (actionBarTitle != null) {
			setFlockActionBarTitle(actionBarTitle);
			noAgenda = getString(R.string.no) + " " + actionBarTitle;
		}
		mEmptyView.setText(noAgenda);
		mEmptyView.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isShowCaseAlreadyShown) {
			StateManager.keepShowCaseSingleShotShown(getActivity(), AGENDA_SHOWCASE_VIEW);
		}
	}

	@Override
	public void onDestroy() {
		// Clears the filtering subtitle and restores the action bar so they do not carry over to
		// the next screen.
		setFlockActionBarSubTitle(null);
        showFlockActionBar();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The filter item appears only for list-id agendas whose filter-status query reported
		// filters.
		if (mFiltersExist && !isLocationMode) {
			inflater.inflate(R.menu.filter_menu, menu);
			menu.findItem(R.id.menu_filter).setVisible(true);
		}
		setFilterSubtitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.menu_filter) {
			// Opens the filter dialog for this list, with this fragment as target under
			// REQUEST_CODE.
			final AgendaFilterDialogFragment ft = AgendaFilterDialogFragment.createInstance(mListId);
			ft.setTargetFragment(this, REQUEST_CODE);
			ft.show(getFragmentManager(), "filter");
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Reads mIsCurrentlyFiltering, so it must run after the filter-status load to reflect the
	 * current state.
	 */
	public void setFilterSubtitle() {
		if (mIsCurrentlyFiltering) {
            ((MainTabActivity) getActivity()).setSubTitle(R.string.filtering_on);
		} else {
            ((MainTabActivity) getActivity()).setSubTitle(null);
		}
	}

	private void restartDayLoader() {
		// Loads that finish after the fragment is detached must not touch its loader manager.
		if (isAdded()) {
			getLoaderManager().restartLoader(DAYS_LOADER_ID, null, this);
		}
	}

	private void restartMicroSessionCountLoader() {
		// With a parent id, or when not added, the micro-session check is skipped and the days
		// load directly; restartDayLoader still checks isAdded itself.
		if (isAdded() && mParentId == null) {
			getLoaderManager().restartLoader(HAS_MICROSESSIONS_LOADER_ID, null, this);
		} else {
			restartDayLoader();
		}
	}

	/**
	 * Automatically scrolls the ViewPager to the day starting closest to the current date and time.
	 */
	private void autoScrollToCurrentDay(List<String> days) {
		if (!days.isEmpty()) {
			// DateUtils picks the position of the day closest to now, which both the pager and the
			// indicator are set to.
			final int autoScrollIndex = DateUtils.getClosestToTodayPos(days);
			mViewPager.setCurrentItem(autoScrollIndex, true);
			mPageIndicator.setCurrentItem(autoScrollIndex);

			final AgendaViewPagerAdapter adapter = (AgendaViewPagerAdapter) mViewPager.getAdapter();
			// Getting the previously instantiated item not the new instance
			final NestedAgendaListFragment currentFrag = (NestedAgendaListFragment) adapter.instantiateItem(mViewPager, autoScrollIndex);
			if (currentFrag != null) {
				currentFrag.goToNow();
			}
		}
	}

	private List<String> getDaysListFromDates(List<Long> dateList) {
		// Day strings use a fixed yyyy-MM-dd pattern with the US locale, so they do not change
		// with the device language.
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		if (!StringUtils.isEmpty(mEventTimeZone)) {
			formatter.setTimeZone(TimeZone.getTimeZone(mEventTimeZone));
		}

		// The linked set drops repeated days while keeping first-seen order: three epochs, the
		// first two on the same day, give two entries.
		final Set<String> dateSet = new LinkedHashSet<String>();
		for (Long date : dateList) {
			final Date d = new Date(date);
			dateSet.add(formatter.format(d));
		}
		final List<String> dates = new ArrayList<String>();
		for (String date : dateSet) {
			dates.add(date);
		}

		return dates;
	}

	/**
	 * Column indexes match the order of PROJECTION: hasFilters first, isFilters second.
	 */
	public interface IFilterStatusQuery {
		String[] PROJECTION = new String[] { HAS_FILTERS, IS_FILTERED };

		int HAS_FILTERS_INDEX = 0;
		int IS_FILTERED_INDEX = 1;
	}
}
