package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * Hosts the pages from getTabsForPager in a ViewPager with a tab strip, and tracks which page is
 * selected.
 */
public abstract class BaseTabsFragment extends BaseFragment {

	public static final String TAB_TITLE = "tabTitle";

	private ViewPager mViewPager;
	private PagerAdapter mTabsAdapter;
	private PagerSlidingTabStrip mPageIndicator;

	private int mSelectedFragmentPosition;

	/**
	 * Example: index 1 gives "android:switcher:2131362444:1". hideViewPager looks up child
	 * fragments by these names.
	 */
	public static String makeFragmentName(int index) {
		return "android:switcher:2131362444" + ":" + index;
	}

	public PagerAdapter getmTabsAdapter() {
		return mTabsAdapter;
	}

	public void setmTabsAdapter(PagerAdapter mTabsAdapter) {
		this.mTabsAdapter = mTabsAdapter;
	}

	public void switchToPage(int pageId) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(pageId);
		}
	}

	/**
	 * Each pair is a fragment class and the Bundle passed as its arguments. That Bundle must hold
	 * TAB_TITLE, because getPageTitle reads the title from it.
	 */
	public abstract List<Pair<Class<?>, Bundle>> getTabsForPager();

	public int getSelectedFragmentPosition() {
		return mSelectedFragmentPosition;
	}

	public void setSelectedFragmentPosition(int mSelectedFragmentPosition) {
		this.mSelectedFragmentPosition = mSelectedFragmentPosition;
	}

	/**
	 * Doubles as the page change listener, so selection tracking lives next to the tab list.
	 */
	public class PagerAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener {

		private final Context mContext;

		private List<Pair<Class<?>, Bundle>> mTabs;

		public PagerAdapter(FragmentManager fm, FragmentActivity activity,
				List<Pair<Class<?>, Bundle>> pages) {
			super(fm);
			mContext = activity;
			mTabs = pages;

		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).second
					.getString(BaseTabsFragment.TAB_TITLE);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {

			// A new fragment is built from the class name and the tab's Bundle.
			// FragmentPagerAdapter asks for it only when no fragment for that position exists yet.
			return Fragment.instantiate(mContext, mTabs.get(position).first
					.getName(), mTabs.get(position).second);
		}

		/**
		 * Called when the scroll state changes. Useful for discovering when the
		 * user begins dragging, when the pager is automatically settling to the
		 * current page, or when it is fully stopped/idle.
		 *
		 * @param state
		 *            The new scroll state.
		 * @see ViewPager#SCROLL_STATE_IDLE
		 * @see ViewPager#SCROLL_STATE_DRAGGING
		 * @see ViewPager#SCROLL_STATE_SETTLING
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			// no op
		}

		/**
		 * This method will be invoked when the current page is scrolled,
		 * either as part of a programmatically initiated smooth scroll or a
		 * user initiated touch scroll.
		 *
		 * @param position
		 *            Position index of the first page currently being
		 *            displayed. Page position+1 will be visible if
		 *            positionOffset is nonzero.
		 * @param positionOffset
		 *            Value from [0, 1) indicating the offset from the page at
		 *            position.
		 * @param positionOffsetPixels
		 *            Value in pixels indicating the offset from position.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// no op
		}

		/**
		 * This method will be invoked when a new page becomes selected.
		 * Animation is not necessarily complete.
		 *
		 * @param position
		 *            Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			setSelectedFragmentPosition(position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_singlepane_empty,
				container, false);

		// The pager starts on the first page each time the view is created, so the stored
		// selection is reset to match.
		setSelectedFragmentPosition(0);

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mViewPager.setVisibility(View.VISIBLE);

		// The child fragment manager nests the tab fragments inside this fragment.
		setmTabsAdapter(new PagerAdapter(getChildFragmentManager(),
				getActivity(), getTabsForPager()));
		mViewPager.setAdapter(getmTabsAdapter());

		mPageIndicator = (PagerSlidingTabStrip) view
				.findViewById(R.id.pager_indicator);
		mPageIndicator.setVisibility(View.VISIBLE);
		mPageIndicator.setViewPager(mViewPager);
		// The adapter receives page changes through the strip, which keeps
		// mSelectedFragmentPosition current.
		mPageIndicator.setOnPageChangeListener(getmTabsAdapter());

		mPageIndicator.setThemeColor(UIUtils.getPrimaryColor(getActivity()));
		return view;
	}

	@Override
	public void onDestroy() {
		hideViewPager();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mTabsAdapter is set only in onCreateView, so the menu is refreshed only once the tabs
		// exist.
		if (mTabsAdapter != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Hides and empties the pager, then removes the fragments tagged for indexes 0 and 1 only,
	 * whatever the tab count is.
	 */
	private void hideViewPager() {
		if (mViewPager != null) {
			mViewPager.setVisibility(View.GONE);
			mViewPager.removeAllViews();
			android.support.v4.app.Fragment viewPagerFragment = null;
			for (int i = 0; i < 2; i++) {
				viewPagerFragment = getChildFragmentManager()
						.findFragmentByTag(makeFragmentName(i));
				if (viewPagerFragment != null) {
					getChildFragmentManager().beginTransaction()
							.remove(viewPagerFragment).commitAllowingStateLoss();
				}
			}
		}
	}
}
