/*
 * Five text stars are built once in the constructor and coloured from one shared rating: stars
 * whose index is below the rating take the selected colour, the rest the unselected one.
 * setRating, setDrawableColor and a tap all end in updateStars, so the colours follow every
 * change. Stars accept taps only while a listener is set. A tap sets the rating, then sends an
 * action metric if tracker data holds a view, then tells the listener, in that order.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.analytics.MetricBuilder;

/**
 * A row of five stars showing a rating of 0 to 5. With a rating listener set, tapping a star
 * rates; without one the bar only shows a rating (an average, say).
 */
public class DDRatingBar extends LinearLayout {

    /**
     * Fixes both the array length and every loop bound.
     */
    private static final int STARS = 5;
    private static final String STAR = "\u2605";

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }

    private final TextView[] mStars = new TextView[STARS];
    /**
     * Not clamped: 0 or less leaves every star unselected, and STARS or more selects them all.
     */
    private int mRating;
    private int mSelectedColor = Color.DKGRAY;
    private int mUnselectedColor = Color.LTGRAY;
    private OnRatingChangeListener mOnRatingChangeListener;
    private String mViewTrackerConstant;
    private String mItemId;
    private String mListId;
    private String mMetricIdentifier;

    public DDRatingBar(Context context) {
        this(context, null);
    }

    public DDRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STARS; i++) {
            // A final copy per star, so the third star (i = 2) always rates 3; the changing loop
            // variable cannot be captured by the listener.
            final int rating = i + 1;
            TextView star = new TextView(context);
            star.setText(STAR);
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarClicked(rating);
                }
            });
            // setOnClickListener makes a view clickable, so this must come after it to keep a
            // display-only bar from taking taps.
            star.setClickable(false);
            mStars[i] = star;
            addView(star);
        }
        // Paints the new stars in the default greys with rating 0, so all start unselected.
        updateStars();
    }

    public void setRating(int rating) {
        mRating = rating;
        updateStars();
    }

    /**
     * Colours of the stars up to the rating and of the others.
     */
    public void setDrawableColor(int selectedColor, int unselectedColor) {
        mSelectedColor = selectedColor;
        mUnselectedColor = unselectedColor;
        updateStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        mOnRatingChangeListener = onRatingChangeListener;
        for (TextView star : mStars) {
            // Passing null makes the stars unclickable again.
            star.setClickable(onRatingChangeListener != null);
        }
    }

    /**
     * Makes a rating by the user reported as an action: under metricIdentifier, or "rateItemButton"
     * when null, with the screen (view) and the item and list when given.
     */
    public void setTrackerData(String viewTrackerConstant, String itemId, String listId, String metricIdentifier) {
        mViewTrackerConstant = viewTrackerConstant;
        mItemId = itemId;
        mListId = listId;
        mMetricIdentifier = metricIdentifier;
    }

    private void onStarClicked(int rating) {
        // The rating is shown before tracking and notifying, so the listener finds the bar already
        // updated.
        setRating(rating);
        // Nothing is tracked until setTrackerData gives a non-null view; item and list ids are
        // added only when present.
        if (mViewTrackerConstant != null) {
            MetricBuilder metricBuilder = MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier(mMetricIdentifier != null ? mMetricIdentifier : "rateItemButton")
                    .addMetadata("View", mViewTrackerConstant)
                    .addMetadata("Rating", rating);
            if (mItemId != null) {
                metricBuilder.addMetadata("ItemId", mItemId);
            }
            if (mListId != null) {
                metricBuilder.addMetadata("ListId", mListId);
            }
            metricBuilder.track();
        }
        if (mOnRatingChangeListener != null) {
            mOnRatingChangeListener.onRatingChanged(rating);
        }
    }

    private void updateStars() {
        for (int i = 0; i < STARS; i++) {
            // Example: rating 3 gives stars 0 to 2 the selected colour and stars 3 and 4 the
            // unselected one.
            mStars[i].setTextColor(i < mRating ? mSelectedColor : mUnselectedColor);
        }
    }
}
