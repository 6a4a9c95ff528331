/*
 * Shows an icon tinted with the primary color beside a title and runs the given click listener.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;

/**
 * One tappable row of the exhibitor contact card: an icon in the primary color and its text.
 */
public class ContactCardListItem extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTitleView;

    public ContactCardListItem(Context context) {
        super(context);
        inflate(context, R.layout.contact_card_list_item, this);
        mIconView = (ImageView) findViewById(R.id.contact_card_list_item_icon);
        mTitleView = (TextView) findViewById(R.id.contact_card_list_item_title);
    }

    public void setData(@DrawableRes int icon, @Nullable String title, OnClickListener onClickListener) {
        mIconView.setImageResource(icon);
        // Tinting has to follow setImageResource, because each call installs a new drawable.
        Utils.tintDrawable(mIconView.getDrawable(), UIUtils.getPrimaryColor(getContext()));
        mTitleView.setText(title);
        // Each call replaces the previous listener; a null listener leaves the row without a click
        // action.
        setOnClickListener(onClickListener);
    }
}
