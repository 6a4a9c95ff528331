package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five faces from unhappy (1) to happy (5) to rate satisfaction with. Once a face is chosen the
 * others fade and the bar takes no more taps.
 */
public class DDSmileyBar extends LinearLayout {

    /**
     * Index i stands for rating i + 1, so the order of the faces is the order of the ratings.
     */
    private static final String[] SMILEYS = {"\uD83D\uDE1E", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE00"};
    private static final float FADED = 0.3f;

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }

    private OnRatingChangeListener mOnRatingChangeListener;

    public DDSmileyBar(Context context) {
        this(context, null);
    }

    public DDSmileyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews(context, true);
    }

    /**
     * Builds the faces afresh, all shown fully; with enabled false they take no taps.
     */
    public void initViews(Context context, boolean enabled) {
        // Clearing first keeps a repeated call from adding a second row. The new faces also start
        // at full alpha.
        removeAllViews();
        for (int i = 0; i < SMILEYS.length; i++) {
            final int rating = i + 1;
            TextView smiley = new TextView(context);
            smiley.setText(SMILEYS[i]);
            smiley.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            smiley.setGravity(Gravity.CENTER);
            smiley.setEnabled(enabled);
            smiley.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped face is shown as chosen, and the others disabled, before the
                    // listener hears of it.
                    setUserSelectedRating(rating);
                    if (mOnRatingChangeListener != null) {
                        mOnRatingChangeListener.onRatingChanged(rating);
                    }
                }
            });
            // Width 0 with weight 1 gives each face an equal share of the row.
            addView(smiley, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Shows the rating as chosen: its face in full, the others faded, no more taps.
     */
    public void setUserSelectedRating(int rating) {
        // If the children were changed, five disabled faces are rebuilt so the loop below has one
        // per rating.
        if (getChildCount() != SMILEYS.length) {
            initViews(getContext(), false);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View smiley = getChildAt(i);
            smiley.setEnabled(false);
            // A rating outside 1 to 5 leaves every face faded.
            smiley.setAlpha(i + 1 == rating ? 1f : FADED);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        mOnRatingChangeListener = onRatingChangeListener;
    }
}
