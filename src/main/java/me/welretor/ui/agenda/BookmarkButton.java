package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import me.welretor.R;
import me.welretor.action.Bookmarker;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;

/**
 * Toggles the bookmark of one item and shows the add or added icon for its cached state. The
 * icon follows the cache again after each step of the bookmark request.
 */
public class BookmarkButton extends ImageButton implements View.OnClickListener, Bookmarker.BookmarkerListener {

    /**
     * Told the item id on each tap, before the bookmark request starts.
     */
    public interface MetricButtonClickListener {
        void onButtonClicked(String itemId);
    }

    private Item mItem;
    private Drawable mAddDrawable;
    private Drawable mAddedDrawable;
    private MetricButtonClickListener mMetricButtonClickListener;

    public BookmarkButton(Context context) {
        this(context, null);
    }

    public BookmarkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default icons; setDrawables or setData can replace them.
        mAddDrawable = getResources().getDrawable(R.drawable.add_to_agenda);
        mAddedDrawable = getResources().getDrawable(R.drawable.added_to_agenda);
        setOnClickListener(this);
    }

    /**
     * A null drawable keeps the current added icon.
     */
    public void setData(Item item, @Nullable Drawable addedDrawable) {
        mItem = item;
        if (addedDrawable != null) {
            mAddedDrawable = addedDrawable;
        }
        refreshButtonState();
    }

    public void setDrawables(@DrawableRes int addDrawable, @DrawableRes int addedDrawable) {
        mAddDrawable = getResources().getDrawable(addDrawable);
        mAddedDrawable = getResources().getDrawable(addedDrawable);
        refreshButtonState();
    }

    public void setMetricButtonClickListener(MetricButtonClickListener listener) {
        mMetricButtonClickListener = listener;
    }

    /**
     * Shows the icon for the item's bookmark as the cache holds it now; without an item nothing
     * changes.
     */
    public void refreshButtonState() {
        if (mItem != null) {
            // The state comes from the user context cache, not from the item object.
            setImageDrawable(UserContextCacheImpl.getInstance().isFavorite(mItem.getId()) ? mAddedDrawable : mAddDrawable);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before setData do nothing.
        if (mItem == null) {
            return;
        }
        if (mMetricButtonClickListener != null) {
            // The metric fires on every tap, whether or not the request later succeeds.
            mMetricButtonClickListener.onButtonClicked(mItem.getId());
        }
        // Each tap gets its own Bookmarker, and this button listens to it.
        Bookmarker bookmarker = new Bookmarker(mItem, mItem.getId());
        bookmarker.addListener(this);
        bookmarker.executeNetworkRequest();
    }

    @Override
    public void onBookmarkLocalCacheSuccess() {
        // Every callback reads the cache again, so the icon shows whatever state the cache holds
        // after each step, failures included.
        refreshButtonState();
    }

    @Override
    public void onBookmarkNetworkSuccess(@Nullable ItemFavorite favorite) {
        refreshButtonState();
    }

    @Override
    public void onBookmarkNetworkError(ResponseException e) {
        refreshButtonState();
    }

    @Override
    public void onBookmarkNoNetworkError(ResponseException e) {
        refreshButtonState();
    }
}
