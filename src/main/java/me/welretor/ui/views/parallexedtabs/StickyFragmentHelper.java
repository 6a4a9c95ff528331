package me.welretor.ui.views.parallexedtabs;

/**
 * A tab of a StickyPagerAdapter: its content scrolls in an ObservableScrollView that reports to
 * the pager's StickyScrollListener.
 */
public interface StickyFragmentHelper {

    /**
     * May come before the tab's view exists; the tab then hands it on when the view is made.
     */
    void setFragmentScrollListener(StickyScrollListener scrollListener);

    /**
     * Null while the tab has no view.
     */
    ObservableScrollView getScrollView();

    /**
     * Reports that the user chose this tab, on the profile of userId.
     */
    void trackStickyTabFragment(String userId);
}
