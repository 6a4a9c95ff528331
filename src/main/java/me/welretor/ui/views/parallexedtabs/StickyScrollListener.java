package me.welretor.ui.views.parallexedtabs;

/**
 * Told how far the scroll view of the tab shown is scrolled, so the header above the tabs can
 * move with it and the tabs stick once the header is gone.
 */
public interface StickyScrollListener {

    void onScrollChanged(ObservableScrollView scrollView, int scrollY);
}
