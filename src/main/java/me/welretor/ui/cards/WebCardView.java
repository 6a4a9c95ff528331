package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A titled card with an item's HTML description, collapsed when long.
 */
public class WebCardView extends CollapsableAboutWebCardView {

    public WebCardView(Context context) {
        this(context, null);
    }

    public WebCardView(Context context, AttributeSet attrs) {
        // The parent constructor has already hidden the session views, so only the subtitle is
        // left to hide here.
        super(context, attrs);
        // Only a title goes above the description.
        mSubTitle.setVisibility(GONE);
    }
}
