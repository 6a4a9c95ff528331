/*
 * Vertical LinearLayout that, when hosted in MainTabActivity, sets its minimum height to the root
 * container's height less 48dp once that container has been laid out. It waits for the first
 * global layout pass because the height is not known at inflation, and it removes its listener at
 * once so the value is computed only once.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.DDContentFragmentContainer;
import me.welretor.ui.util.UIUtils;

public class ProfileContentContainer extends LinearLayout {

    /**
     * Last computed minimum height in pixels. It stays 0 outside MainTabActivity or when the root
     * container is not found.
     */
    private int height;

    public ProfileContentContainer(Context context) {
        this(context, null);
    }

    public ProfileContentContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileContentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Outside MainTabActivity no minimum height is set.
        if (getContext() instanceof MainTabActivity) {
            final DDContentFragmentContainer fragmentContainer = (DDContentFragmentContainer) ((MainTabActivity)getContext()).findViewById(R.id.root_container);

            if (fragmentContainer != null) {
                fragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first, so later layout passes, including one caused by
                        // setMinimumHeight, do not recompute.
                        fragmentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int baseContainerHeight = fragmentContainer.getContainerHeight();
                        // Example: a 1920px container on a screen where 48dp is 144px gives a
                        // minimum height of 1776px.
                        height = baseContainerHeight - UIUtils.convertDPtoPX(48, getContext());
                        setMinimumHeight(height);
                    }
                });
            }
        }
    }
}
