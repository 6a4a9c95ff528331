/*
 * The view registers itself as the pager's page change listener and keeps the current page and
 * scroll offset that onPageScrolled reports. onDraw places the titles of the pages from one before
 * to two after the current one at half-width steps, shifts them by the offset, and highlights the
 * one nearest the middle. onTouchEvent turns taps on the outer quarters into page changes, which
 * come back through the listener. setViewPager must come before setCurrentItem; without a pager or
 * adapter nothing is drawn and touches are ignored.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the title of a ViewPager's page in the middle with the titles of its neighbours at the
 * sides, over a footer line that marks the middle one. The titles move with the swipe; tapping
 * a side title goes to that page.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * How the footer marks the current title: not at all, or with a triangle pointing at it.
     */
    public enum IndicatorStyle {
        NONE, TRIANGLE
    }

    private static final float TEXT_SIZE_SP = 15;
    private static final float FOOTER_LINE_DP = 2;
    private static final float FOOTER_INDICATOR_DP = 6;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Footer line thickness in pixels, converted from dp in the constructor.
     */
    private final float mFooterLineHeight;
    /**
     * Room above the line for the triangle, reserved in the measured height even with style NONE.
     */
    private final float mFooterIndicatorHeight;
    private ViewPager mViewPager;
    private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.NONE;
    private int mTextColor = Color.GRAY;
    private int mSelectedColor = Color.BLACK;
    /**
     * The page reported by the pager: while swiping, the left one of the two visible pages.
     */
    private int mCurrentPage;
    /**
     * From 0 up to 1: how far the swipe has moved from mCurrentPage toward the next page.
     */
    private float mPageOffset;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mFooterLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOOTER_LINE_DP, getResources().getDisplayMetrics());
        mFooterIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOOTER_INDICATOR_DP, getResources().getDisplayMetrics());
        mFooterPaint.setStyle(Paint.Style.FILL);
        mFooterPaint.setColor(Color.BLACK);
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        mFooterIndicatorStyle = style;
        invalidate();
    }

    public void setFooterColor(int color) {
        mFooterPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the side titles.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    /**
     * Colour of the current page's title.
     */
    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaches from an earlier pager so its page changes no longer move these titles.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Set here as well as in the listener, so the redraw already uses the new page.
        mCurrentPage = item;
        invalidate();
    }

    /**
     * Redraws with the adapter's current titles.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Two text line heights leave room around the title row, plus the footer line and the
        // triangle.
        float height = (metrics.descent - metrics.ascent) * 2 + mFooterLineHeight + mFooterIndicatorHeight;
        // Width is whatever the parent offers; resolveSize lets an exact or at-most height spec
        // override the wanted height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize((int) height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int width = getWidth();
        // Titles are centred in the area above the footer.
        float footerTop = getHeight() - mFooterLineHeight - mFooterIndicatorHeight;
        // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
        // footerTop / 2.
        float baseline = footerTop / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // Titles sit half a width apart; the swipe moves them by the page offset.
        float shift = mPageOffset * width / 2;
        // Page current + 2 is included so its title can enter at the right edge as the offset
        // nears 1; pages outside the adapter are skipped.
        for (int page = mCurrentPage - 1; page <= mCurrentPage + 2; page++) {
            if (page < 0 || page >= adapter.getCount()) {
                continue;
            }
            float center = width / 2f + (page - mCurrentPage) * width / 2f - shift;
            // A title is current while its centre is within a quarter width of the middle.
            // Example: width 800, offset 0.25 gives shift 100, so the current page sits at 300 and
            // is highlighted, while the next page sits at 700 and is not.
            boolean selected = Math.abs(center - width / 2f) < width / 4f;
            mTextPaint.setColor(selected ? mSelectedColor : mTextColor);
            mTextPaint.setFakeBoldText(selected);
            CharSequence title = adapter.getPageTitle(page);
            // A page whose adapter gives no title leaves a gap.
            if (title != null) {
                canvas.drawText(title.toString(), center, baseline, mTextPaint);
            }
        }

        // The line runs the full width at the very bottom.
        canvas.drawRect(0, getHeight() - mFooterLineHeight, width, getHeight(), mFooterPaint);
        float middle = width / 2f;
        if (mFooterIndicatorStyle == IndicatorStyle.TRIANGLE) {
            mPath.reset();
            // The apex is at footerTop in the middle, and the base, twice the indicator height
            // wide, rests on top of the line.
            mPath.moveTo(middle, footerTop);
            mPath.lineTo(middle + mFooterIndicatorHeight, footerTop + mFooterIndicatorHeight);
            mPath.lineTo(middle - mFooterIndicatorHeight, footerTop + mFooterIndicatorHeight);
            mPath.close();
            canvas.drawPath(mPath, mFooterPaint);
        }
    }

    /**
     * A tap on the left or right quarter goes to the previous or next page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The left quarter goes back unless on the first page and the right quarter forward
            // unless on the last; the middle half does nothing.
            if (event.getX() < getWidth() / 4f && mCurrentPage > 0) {
                mViewPager.setCurrentItem(mCurrentPage - 1);
            } else if (event.getX() > getWidth() * 3 / 4f && mCurrentPage < mViewPager.getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(mCurrentPage + 1);
            }
        }
        // Every event is consumed, since a view that ignores ACTION_DOWN receives no ACTION_UP.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updated on each scroll step, so the drawing follows the finger.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Applied only when no scroll offset is pending; mid-swipe, setting the new page with the
        // old offset would make the titles jump.
        if (mPageOffset == 0f) {
            mCurrentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
