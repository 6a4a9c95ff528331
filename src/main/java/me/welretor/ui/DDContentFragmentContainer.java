package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container the main screens show their fragments in; screens read its height to size their
 * content to the visible area.
 */
public class DDContentFragmentContainer extends FrameLayout {

    public DDContentFragmentContainer(Context context) {
        super(context);
    }

    public DDContentFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDContentFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The height available to a fragment: the laid-out height without the padding. 0 before the
     * first layout.
     */
    public int getContainerHeight() {
        // For example, a height of 800 with 24 top and 16 bottom padding gives 760.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
