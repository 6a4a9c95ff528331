/*
 * Image view with an up-arrow icon that switches between expanded and collapsed when clicked. Each
 * switch runs a rotation animation, updates mIsExpanded and then notifies the listener, if one is
 * set. It starts expanded, so the first click collapses it.
 */
package me.welretor.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class CollapseButton extends AppCompatImageView {

    /**
     * Starts true, which matches the unrotated up arrow set in setup.
     */
    private boolean mIsExpanded = true;
    private OnCollapseListener mOnCollapseListener;
    private Context mContext;

    public interface OnCollapseListener {

        public void onCollapse();

        public void onExpand();
    }

    public CollapseButton(Context context) {
        this(context, null);
    }

    public CollapseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public void setOnCollapseListener(OnCollapseListener onCollapseListener) {
        mOnCollapseListener = onCollapseListener;
    }

    /**
     * Does not check the current state, so calling it twice runs the animation and notifies the
     * listener twice.
     */
    public void collapse() {
        startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
        mIsExpanded = false;

        if (mOnCollapseListener != null) {
            mOnCollapseListener.onCollapse();
        }
    }

    /**
     * Like collapse, it rotates and notifies without checking whether the button is already
     * expanded.
     */
    public void expand() {
        startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
        mIsExpanded = true;

        if (mOnCollapseListener != null) {
            mOnCollapseListener.onExpand();
        }
    }

    public void removePadding() {
        setPadding(0, 0, 0, 0);
    }

    private void setup() {
        setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
        // Example: 8 dp becomes 16 px on a screen whose density factor is 2, and that value is
        // used on all four sides.
        int padding = UIUtils.convertDPtoPX(8, mContext);
        setPadding(padding, padding, padding, padding);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse();
            }
        });
    }

    private void expandOrCollapse() {
        if (mIsExpanded) {
            collapse();
        } else {
            expand();
        }
    }
}
