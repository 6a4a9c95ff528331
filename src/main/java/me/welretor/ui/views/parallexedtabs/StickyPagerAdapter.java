package me.welretor.ui.views.parallexedtabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Pages whose fragments are StickyFragmentHelpers. When another tab comes to the front, the
 * listener is told that tab's scroll position, so the header matches the tab now shown.
 */
public abstract class StickyPagerAdapter extends FragmentPagerAdapter {

    private final StickyScrollListener mScrollListener;
    private Object mPrimaryItem;

    public StickyPagerAdapter(FragmentManager fm, StickyScrollListener scrollListener) {
        super(fm);
        mScrollListener = scrollListener;
    }

    /**
     * Makes the fragment of the page at pos.
     */
    protected abstract Fragment getPagerFragment(int pos);

    @Override
    public Fragment getItem(int position) {
        return getPagerFragment(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != mPrimaryItem) {
            mPrimaryItem = object;
            ObservableScrollView scrollView = ((StickyFragmentHelper) object).getScrollView();
            if (scrollView != null && mScrollListener != null) {
                mScrollListener.onScrollChanged(scrollView, scrollView.getScrollY());
            }
        }
    }
}
