/*
 * A poll answer row that inflates its own layout and shows an option name, a percentage label and
 * a horizontal bar whose size follows the percentage through its layout weight. The constructor
 * runs setup, which binds the child views, applies the theme primary color and starts the row at
 * 0%. The host switches each row between select mode, where the row gets a pressable selector
 * background and hides the percent, and results mode, where the background shows whether this row
 * was chosen. setAnswerSelected records that choice, and setSelectMode(false) reads it, so the
 * selection must be set before leaving select mode.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class PollAnswerItemView extends RelativeLayout {

    @BindView(R.id.poll_answer_name) TextView mName;
    @BindView(R.id.poll_answer_percent) TextView mPercent;
    @BindView(R.id.poll_answer_progress) View mProgressBar;
    @BindView(R.id.poll_answer_progress_container) LinearLayout mProgressBarContainer;

    /**
     * Holds the last value given to setAnswerSelected; only setSelectMode(false) reads it, to
     * choose between the tinted and the white background.
     */
    private boolean mIsSelected = false;
    private String mOptionId;
    private Context mContext;
    /**
     * Read once in setup and reused, so a theme color change after construction does not reach
     * this row.
     */
    private int mPrimaryColor;

    public PollAnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public String getOptionId() {
        return mOptionId;
    }

    public void setOptionId(String optionId) {
        mOptionId = optionId;
    }

    public void setName(String name) {
        mName.setText(name);
    }

    /**
     * The percent doubles as the bar's layout weight, so 40 gives weight 40; how wide that is
     * depends on the other weights in the inflated layout.
     */
    public void setPercent(int percent) {
        mPercent.setText(percent + "%");
        ((LinearLayout.LayoutParams) mProgressBar.getLayoutParams()).weight = percent;
    }

    /**
     * INVISIBLE rather than GONE keeps the percent label's space, so the row's layout stays the
     * same when results mode makes it visible again.
     */
    public void setSelectMode(boolean isInSelectMode) {
        if (isInSelectMode) {
            setBackground(getResources().getDrawable(R.drawable.v3_transparent_button_background_selector));
            mPercent.setVisibility(INVISIBLE);
        } else {
            if (mIsSelected) {
                setBackgroundColor(getResources().getColor(R.color.poll_answer_background_color));
            } else {
                setBackgroundColor(getResources().getColor(R.color.white));
            }
            mPercent.setVisibility(VISIBLE);
        }
    }

    
    /**
     * Sets name color, italic style and the percent label's colors together, so a row never mixes
     * the selected and unselected looks.
     */
    public void setAnswerSelected(boolean selected) {
        mIsSelected = selected;
        if (selected) {
            setBackgroundColor(getResources().getColor(R.color.poll_answer_background_color));
            mName.setTextColor(UIUtils.getPrimaryColor(mContext));
            mName.setTypeface(null, Typeface.ITALIC);
            mPercent.setTextColor(getResources().getColor(R.color.white));
            mPercent.setBackgroundColor(mPrimaryColor);
        } else {
            setBackground(getResources().getDrawable(R.drawable.v3_transparent_button_background_selector));
            mName.setTextColor(getResources().getColor(R.color.poll_answer_out_of_focus_text_color));
            mName.setTypeface(null, Typeface.NORMAL);
            mPercent.setTextColor(mPrimaryColor);
            mPercent.setBackgroundColor(getResources().getColor(R.color.poll_answer_background_color));
        }
    }
    
    /**
     * Must run before any setter, because the setters use the bound fields. The setPercent(0) call
     * sets the bar's starting weight to zero.
     */
    private void setup() {
        LayoutInflater.from(mContext).inflate(R.layout.poll_answer_item, this);
        ButterKnife.bind(this);
        mPrimaryColor = UIUtils.getPrimaryColor(mContext);
        mProgressBar.setBackgroundColor(mPrimaryColor);
        mPercent.setTextColor(mPrimaryColor);
        setPercent(0);
        UIUtils.setAnimateLayoutTransitionChanges(mProgressBarContainer);
    }
}
