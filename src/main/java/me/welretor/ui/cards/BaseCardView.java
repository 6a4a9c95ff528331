package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * Base of the cards the detail and profile screens are made of.
 */
public class BaseCardView extends CardView {

    public BaseCardView(Context context) {
        super(context);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout of the card's content, for cards that inflate it themselves; 0 for none.
     */
    @LayoutRes
    public int getLayoutIdToInflate() {
        // Subclasses that have a layout of their own return it here. The base card returns 0,
        // which means there is nothing to inflate.
        return 0;
    }
}
