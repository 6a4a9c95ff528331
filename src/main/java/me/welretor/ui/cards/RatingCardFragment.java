/*
 * Hosts a RatingCardView for one rated item, carrying the item id, name and list id in its
 * arguments. onCreateView builds the card in code and shows or hides the container according to
 * the ratings cloud setting. It then reads the arguments and pushes them to the card. setItemInfo
 * and setMetaRatingData act on that card, so onCreateView must have run before either is called.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

public class RatingCardFragment extends Fragment {

    public static final String ITEM_ID = "itemid";
    public static final String ITEM_NAME = "itemname";
    public static final String LIST_ID = "listid";


    private RatingCardView mRatingCard;
    private Context mContext;

    private String mItemId;
    private String mItemName;
    private String mListId;

    /**
     * Stores the three values in the argument bundle that onCreateView reads back.
     */
    public static RatingCardFragment createInstance(String itemId, String itemName, String listId) {
        RatingCardFragment ratingCardFragment = new RatingCardFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID, itemId);
        bundle.putString(ITEM_NAME, itemName);
        bundle.putString(LIST_ID, listId);
        ratingCardFragment.setArguments(bundle);

        return ratingCardFragment;
    }

    /**
     * Pushes data only when both the id and the name are non-empty; the list id may be null. Uses
     * "item" as the view label and null for the last argument.
     */
    public void setItemInfo() {
        if (StringUtils.isNotEmpty(mItemId) && StringUtils.isNotEmpty(mItemName)) {
            mRatingCard.setItemData(mItemId, mItemName, mListId, "item", null);
        }
    }

    public void setMetaRatingData(int numberOfRatings, double averageRating) {
        mRatingCard.setMetaRatingData(numberOfRatings, averageRating);
    }

    /**
     * These setters only change fields. If arguments were supplied, onCreateView overwrites these
     * values with the argument values. Nothing reaches the card until setItemInfo runs.
     */
    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void setListId(String listId) {
        mListId = listId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mContext comes from onAttach, which runs before onCreateView.
        mRatingCard = new RatingCardView(mContext);
        if (container != null) {
            // Copies the container's own layout params and toggles the container rather than the
            // card, so a disabled setting hides the whole slot.
            mRatingCard.setLayoutParams(container.getLayoutParams());
            updateCardVisibility(container);
        }
        if (getArguments() != null) {
            mItemId = getArguments().getString(ITEM_ID, null);
            mItemName = getArguments().getString(ITEM_NAME, null);
            mListId = getArguments().getString(LIST_ID, null);
        }

        setItemInfo();
        return mRatingCard;
    }

    private void updateCardVisibility(ViewGroup container) {
        // Ratings count as enabled when the setting is absent, because of the default true.
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_RATINGS, true)) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
