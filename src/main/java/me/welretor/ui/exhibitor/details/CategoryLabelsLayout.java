/*
 * Builds one tinted TextView label per category and places them in rows. onMeasure and onLayout
 * apply the same wrapping rule, so measured height matches the laid-out rows. A label is moved to
 * the next row only if the row already holds one and the label would pass the content width.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * The exhibitor's categories as colored labels that fill each row left to right and wrap to the
 * next row when the width runs out.
 */
public class CategoryLabelsLayout extends ViewGroup {

    /**
     * The same gap is used between labels in a row and between rows.
     */
    private final int mSpacing;

    public CategoryLabelsLayout(Context context) {
        this(context, null);
    }

    public CategoryLabelsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = getResources().getDimensionPixelSize(R.dimen.category_label_spacing);
    }

    /**
     * One label per category, colored with the category's color or else the primary color. The
     * item id names the exhibitor the labels belong to.
     */
    public void setData(List<ExhibitorDetailsViewModel.Category> categories, String itemId) {
        // Clears old labels so repeated calls replace the set instead of adding to it.
        removeAllViews();
        for (ExhibitorDetailsViewModel.Category category : categories) {
            TextView label = (TextView) inflate(getContext(), R.layout.category_label, null);
            label.setText(category.name);
            // mutate gives each label its own background state, so tinting one label does not
            // recolor the others that share the drawable.
            Utils.tintDrawable(label.getBackground().mutate(), getLabelColor(category.color));
            addView(label);
        }
        // The layout is made visible even when the list is empty, and then it measures to just its
        // padding.
        setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content width is the width available for labels.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST caps each label at the content width, though a label may end up narrower.
            measureChild(child, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            // The rowWidth > 0 check keeps a label as wide as the row from leaving an empty row
            // above it.
            if (rowWidth > 0 && rowWidth + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight + mSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            // rowWidth carries a trailing gap. With width 300, gap 8 and labels of 100, two labels
            // give 216, and 216 + 100 = 316 > 300, so the third label wraps.
            rowWidth += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds the last row's height and the vertical padding; no gap follows the last row.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the computed height within the parent's height constraint.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Uses the same test as onMeasure, so each label lands in the row its height was
            // counted in.
            if (left > getPaddingLeft() && left + child.getMeasuredWidth() > maxRight) {
                left = getPaddingLeft();
                top += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    /**
     * A blank or unparsable color falls back to the app's primary color; a parse failure is also
     * logged.
     */
    private int getLabelColor(String color) {
        if (StringUtils.isNotBlank(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                DDLog.e("Bad category color " + color, e);
            }
        }
        return UIUtils.getPrimaryColor(getContext());
    }
}
