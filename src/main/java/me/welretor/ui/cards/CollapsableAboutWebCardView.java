package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The collapsible description card without the session parts: only a title, a subtitle and the
 * HTML text, which collapses when long.
 */
public class CollapsableAboutWebCardView extends CollapsableAgendaCardView {

    public CollapsableAboutWebCardView(Context context) {
        super(context);
        hideSessionViews();
    }

    public CollapsableAboutWebCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideSessionViews();
    }

    /**
     * Both constructors call this after super, because these views are only available once the
     * parent constructor has run.
     */
    private void hideSessionViews() {
        mAgendaButton.setVisibility(GONE);
        mWaitlistTextView.setVisibility(GONE);
        mLocationParent.setVisibility(GONE);
        setLocationVisibility(false);
        setBoothVisibility(false);
    }
}
