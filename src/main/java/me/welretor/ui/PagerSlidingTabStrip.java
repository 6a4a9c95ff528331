/*
 * A horizontal scroll view holding one equal-width TextView per adapter page, with an underline
 * drawn under the current tab in onDraw. setViewPager must come after the pager's adapter is set;
 * it adds PageListener and builds the tabs through notifyDataSetChanged. PageListener keeps
 * mCurrentPosition and mCurrentPositionOffset in step with the pager: onDraw uses them to place
 * the underline, and updateTabColors to colour the titles. Every event is then passed on to the
 * optional delegate listener. Call notifyDataSetChanged again whenever the adapter's pages or
 * titles change.
 */
package me.welretor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.ui.util.UIUtils;

/**
 * The tab row above a ViewPager: one tab per page titled by the adapter's page title, the
 * current one underlined in the theme colour. The underline follows the swipe, and the row
 * scrolls to keep the current tab in view. Tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TAB_PADDING_DP = 16;
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    /**
     * Underline thickness in pixels, converted from 3 dp once in the constructor.
     */
    private final int mIndicatorHeight;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mThemeColor = Color.DKGRAY;
    /**
     * The tab the underline starts from; mCurrentPositionOffset is how far, from 0 to 1, it has
     * slid towards the next tab.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the weighted tabs stretch across the whole width when they
        // fit.
        setFillViewport(true);
        // A view group skips onDraw by default; without this the underline would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = UIUtils.convertDPtoPX(INDICATOR_HEIGHT_DP, context);
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(mThemeColor);
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set already.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The listener is added alongside any the pager already has, rather than replacing them.
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Gets the page changes of the pager passed on.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Colour of the underline and of the current tab's title.
     */
    public void setThemeColor(int color) {
        mThemeColor = color;
        mIndicatorPaint.setColor(color);
        updateTabColors();
        invalidate();
    }

    public void notifyDataSetChanged() {
        // Every tab is rebuilt from scratch, so titles and count always match the adapter at the
        // time of the call.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int padding = UIUtils.convertDPtoPX(TAB_PADDING_DP, getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Resyncs to the pager so the coloured title and the underline match the page it already
        // shows.
        mCurrentPosition = mPager.getCurrentItem();
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == mCurrentPosition ? mThemeColor : Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages there is no tab to underline, and getChildAt would return null.
        if (mTabsContainer.getChildCount() == 0) {
            return;
        }
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Between two tabs while swiping, the underline slides from one to the other.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Example: current tab spans 0 to 100, next spans 100 to 200, offset 0.25: left
            // becomes 25, right 125.
            left += mCurrentPositionOffset * (nextTab.getLeft() - left);
            right += mCurrentPositionOffset * (nextTab.getRight() - right);
        }
        // The underline fills the bottom mIndicatorHeight pixels of the strip.
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a swipe, position is the left-hand page and the offset measures progress
            // towards the right-hand one.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // Centres the tab: with a 300 px strip and a 100 px tab at left 400, it scrolls to
                // 400 − (300 − 100) / 2 = 300.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            // Title colours change only when a page is selected, not while the underline slides.
            updateTabColors();
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The strip has no use for scroll state and only passes it on.
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
