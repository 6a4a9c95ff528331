/*
 * Builds a tabbed pager of exhibitor lists for one list id, with a tab per filter group loaded
 * from the database. onCreate reads the list id from the "ARGS" argument and onActivityCreated
 * starts a cursor loader for that list's filter groups. When the load finishes, the rows are
 * turned into FilterGroup objects on a later main-looper message. The pager is then built from one
 * exhibitor list fragment plus one filter-group fragment per group. Page changes and the back key
 * are forwarded to the child page fragments.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.FilterTable;
import me.welretor.model.FilterGroup;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.PagerSlidingTabStrip;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class ExhibitorTabPagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * onLoadFinished compares against this id, so it ignores results from any other loader on the
	 * same manager.
	 */
	private static final int FILTER_GROUP_LOADER_ID = 135;

	private Context mContext;
	private FragmentManager mChildFragmentManager;
	private PagerSlidingTabStrip mExhibitorTabIndicator;
	private ViewPager mExhibitorViewPager;

	private ExhibitorViewPagerAdapter mFragmentPagerAdapter;

	/**
	 * Bound to the looper of the thread that constructs the fragment; onLoadFinished uses it to
	 * run pager setup as a separate message instead of inside the loader callback.
	 */
	private Handler mHandler = new Handler();
	/**
	 * -1 means no page has been selected yet, so the first onPageSelected has no earlier page to
	 * pause.
	 */
	private int currentPageIndex = -1;

	private String mListId;

	public ExhibitorTabPagerFragment() {
	}

	/**
	 * The list id goes under "ARGS" and the title under "TITLE"; onCreate reads "ARGS" back, and
	 * initializePager hands this same bundle to the list fragment.
	 */
	public static ExhibitorTabPagerFragment createInstance(String listId, String title) {
		ExhibitorTabPagerFragment fragment = new ExhibitorTabPagerFragment();
		Bundle args = new Bundle();
		args.putString("ARGS", listId);
		args.putString("TITLE", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChildFragmentManager = getChildFragmentManager();
		// getArguments is expected to be non-null here, which holds when the fragment comes from
		// createInstance.
		mListId = getArguments().getString("ARGS");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.exhibitor_pager, container, false);
		mExhibitorViewPager = (ViewPager) view.findViewById(R.id.exhibitor_view_pager);
		mExhibitorTabIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.exhibitor_pager_indicator);
		mExhibitorTabIndicator.setThemeColor(UIUtils.getPrimaryColor(mContext));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restartLoader rather than initLoader, so a new query runs each time the activity is
		// created and any previous loader's data is dropped.
		getLoaderManager().restartLoader(FILTER_GROUP_LOADER_ID, null, this);
	}

	@Override
	public String getViewTrackerConstant() {
		return "list";
	}


	@Override
	public boolean onBackButtonPressed(int keyCode) {
		boolean backPressedHandled = false;
		if(mFragmentPagerAdapter != null){
			Fragment f = mFragmentPagerAdapter.getItem(mExhibitorViewPager.getCurrentItem());
			
			if(f != null && f.isAdded() && f instanceof BaseListFragment){
				BaseListFragment lf = (BaseListFragment)f;
				if(lf.isSearchVisible()){
					lf.quitSearch();
					((SearchHelper.SearchHandler)f).onSearchClose();
					backPressedHandled = true;
				}
				
			}
		}
		return backPressedHandled;
	}
	
	@Override
	public boolean changesToolbar() {
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// A blank or null list id yields a null loader, so no filter-group query is built.
		if (!StringUtils.isBlank(mListId)) {
			Uri uri = FilterTable.buildFilterByListID(mListId);
			loader = new CursorLoader(mContext, uri, UtilCursor.IFilterGroupQuery.PROJECTION, null, null, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		if (loader.getId() == FILTER_GROUP_LOADER_ID) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The runnable runs after the callback returns, so it checks that the activity
					// still exists and is not finishing before touching views.
					if(getActivity() != null && !getActivity().isFinishing()) {
						List<FilterGroup> groups = new ArrayList<FilterGroup>();
						if (cursor != null) {
							// Each row becomes one FilterGroup; a null cursor leaves the list
							// empty, which later hides the tab strip.
							while (cursor.moveToNext()) {
								FilterGroup filterGroupItem = new FilterGroup(cursor);
								groups.add(filterGroupItem);
							}
						}
						initializePager(groups);
					}
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void initializePager(List<FilterGroup> filterGroupList) {

		// The options menu is rebuilt each time the pager is set up.
		getActivity().invalidateOptionsMenu();

		ExhibitorListFragment exhibitorListFragment = new ExhibitorListFragment();
		// The fragment's own argument bundle is reused, so the list fragment also receives
		// "TITLE", with "ARGS" set again to the current list id.
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putString("ARGS", mListId);
		exhibitorListFragment.setArguments(args);

		// With no groups only the tab strip is hidden; the pager is still shown with the exhibitor
		// list fragment.
		if (filterGroupList == null || filterGroupList.isEmpty()) {
			mExhibitorTabIndicator.setVisibility(View.GONE);
		}

		int filterGroupCount = filterGroupList.size();

		List<ExhibitorFilterGroupListFragment> expositorFilterGroupListFragments = new ArrayList<ExhibitorFilterGroupListFragment>();

		for (FilterGroup filterGroup : filterGroupList) {
			ExhibitorFilterGroupListFragment fgItemListFragment = ExhibitorFilterGroupListFragment.getInstance(filterGroup, mListId);
			expositorFilterGroupListFragments.add(fgItemListFragment);
		}

		mExhibitorViewPager.setVisibility(View.VISIBLE);
		mFragmentPagerAdapter = new ExhibitorViewPagerAdapter(mChildFragmentManager, exhibitorListFragment, expositorFilterGroupListFragments);
		mExhibitorViewPager.setAdapter(mFragmentPagerAdapter);
		// The page-change listener is set on the tab strip, not directly on the pager.
		mExhibitorTabIndicator.setViewPager(mExhibitorViewPager);

		mExhibitorTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Pause the previously shown page and resume the newly selected one
				if (currentPageIndex != -1) {
					Fragment prevFragment = mFragmentPagerAdapter.getItem(currentPageIndex);
					if (prevFragment.isAdded()) {
						prevFragment.onPause();
					}
				}
				currentPageIndex = position;
				Fragment currFragment = mFragmentPagerAdapter.getItem(currentPageIndex);
				if (currFragment.isAdded()) {
					currFragment.onResume();
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}
}
