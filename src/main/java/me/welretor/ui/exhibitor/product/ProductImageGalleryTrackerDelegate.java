/*
 * Tracks views of product images. A swipeable gallery's adapter calls trackImageViewFromPager with
 * the page reached, and this class sends one view metric for that page, carrying the item, the
 * product and the image file name.
 */
package me.welretor.ui.exhibitor.product;

import java.util.ArrayList;

import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.image.swipeable.ImageGalleryTracker;

/**
 * Reports which product image the user looked at, together with the exhibitor and product.
 */
public class ProductImageGalleryTrackerDelegate implements ImageGalleryTracker {

    private final String mItemId;
    private final String mProductName;
    private final String mProductId;
    private final ArrayList<String> mImages;

    public ProductImageGalleryTrackerDelegate(String itemId, String productName, String productId, ArrayList<String> images) {
        mItemId = itemId;
        mProductName = productName;
        mProductId = productId;
        mImages = images;
    }

    /**
     * A product without images reports nothing.
     */
    @Override
    public void trackImageViewFromPager(int position, boolean isFullScreen) {
        // Bounds the lookup. A position at or past the image count sends no metric instead of
        // making get throw. For an empty list, even position 0 is out of range.
        if (position < mImages.size()) {
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("exhibitorProductImage")
                    .addMetadata("ItemId", mItemId)
                    .addMetadata("ProductId", mProductId)
                    .addMetadata("ProductName", mProductName)
                    .addMetadata("ImageFileName", mImages.get(position))
                    .addMetadata("FullScreen", isFullScreen)
                    .track();
        }
    }
}
